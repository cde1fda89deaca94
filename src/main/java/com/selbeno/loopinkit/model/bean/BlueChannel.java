/*
 * Carries one channel_code string, returned by getChannel_code; nothing here sets it.
 */
package com.selbeno.loopinkit.model.bean;

public class BlueChannel {
    private String channel_code;

    public String getChannel_code() {
        return channel_code;
    }
}
