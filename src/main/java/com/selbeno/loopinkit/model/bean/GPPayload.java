/*
 * Pairs a purchase string with its signature; both are fixed at construction because neither has a
 * setter. The pay channel is the only field that can change and is null until set.
 */
package com.selbeno.loopinkit.model.bean;

public class GPPayload {
    private String purchase;
    private String signature;

    private String payChannel;

    public GPPayload(String purchase, String signature) {
        this.purchase = purchase;
        this.signature = signature;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getPurchase() {
        return purchase;
    }

    public String getSignature() {
        return signature;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }
}
