package com.selbeno.loopinkit;

import com.selbeno.loopinkit.network.UrlBuilder;

/**
 * The MD5 text the library sends for a password.
 */
final class GameServerMd5 {
    private GameServerMd5() {
    }

    static String of(String password) throws Exception {
        return UrlBuilder.generateHashMD5(password.getBytes("UTF-8"));
    }
}
