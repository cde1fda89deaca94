/*
 * Carries one reset_token string, returned by getReset_token; nothing here sets it.
 */
package com.selbeno.loopinkit.model.bean;

public class ResetPwd {
    private String reset_token;

    public String getReset_token() {
        return reset_token;
    }
}
