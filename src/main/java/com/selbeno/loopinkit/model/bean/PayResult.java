/*
 * Payment outcome whose fields are set only by the constructor. PayResultAction passes it to the
 * listeners and, when code is 0, tracks a purchase with its amount and currency.
 */
package com.selbeno.loopinkit.model.bean;

/**
 * The result of a payment handed to the game; code 0 is success.
 */
public class PayResult {
    private int code;
    private String desc;
    /**
     * Kept as text and passed as given to trackPurchase.
     */
    private String amount;
    private String currency;

    public PayResult(int code, String desc, String amount, String currency) {
        this.code = code;
        this.desc = desc;
        this.amount = amount;
        this.currency = currency;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
