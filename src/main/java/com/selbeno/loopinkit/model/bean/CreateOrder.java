/*
 * Holds an order's id, amount, currency and an untyped extra payload, and toString prints only the
 * id and, when present, the payload.
 */
package com.selbeno.loopinkit.model.bean;

public class CreateOrder {
    private String amount;
    private String currency;
    /**
     * Typed as Object, so it can hold any value; toString relies only on that value's own
     * toString.
     */
    private Object extInfo;

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public Object getExtInfo() {
        return extInfo;
    }

    public String getOrderid() {
        return orderid;
    }

    private String orderid;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExtInfo(Object extInfo) {
        this.extInfo = extInfo;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    @Override
    public String toString() {
        // Amount and currency are left out of this text; a null extInfo drops its part, giving for
        // example just orderid=42.
        StringBuffer buffer = new StringBuffer();
        buffer.append("orderid=" + orderid);
        if (extInfo != null) {
            buffer.append(" ,extInfo=" + extInfo.toString());
        }
        return buffer.toString();
    }
}
