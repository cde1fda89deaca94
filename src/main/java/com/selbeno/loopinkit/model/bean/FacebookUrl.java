/*
 * Carries one url string, returned by getUrl; nothing here sets it.
 */
package com.selbeno.loopinkit.model.bean;

public class FacebookUrl {
    private String url;

    public String getUrl() {
        return url;
    }
}
