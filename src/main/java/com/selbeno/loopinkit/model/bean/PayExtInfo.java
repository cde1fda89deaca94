/*
 * Serializable holder of three read-only strings, gp, gpChannelId and iap; nothing in this class
 * assigns them, so they stay null unless set by other means such as deserialization.
 */
package com.selbeno.loopinkit.model.bean;

import java.io.Serializable;

public class PayExtInfo implements Serializable{

    private String gp;
    private String gpChannelId;

    public String getGp() {
        return gp;
    }

    public String getGpChannelId() {
        return gpChannelId;
    }

    public String getIap() {
        return iap;
    }
    private String iap;
}
