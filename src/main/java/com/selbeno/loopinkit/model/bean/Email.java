/*
 * Carries one email string, returned by getEmail; nothing here sets it.
 */
package com.selbeno.loopinkit.model.bean;

public class Email {
    private String email;

    public String getEmail() {
        return email;
    }
}
