package com.selbeno.loopinkit.interfaces;

/**
 * Login results handed to the game: the session sid on success, a status and message on failure.
 */
public interface OnLoginListener {
    void onLoginSuccess(String loginInfo);

    void onLoginFail(int code, String msg);
}
