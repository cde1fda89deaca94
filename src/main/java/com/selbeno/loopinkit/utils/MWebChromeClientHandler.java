/*
 * A plain Handler subclass that only adds a no-argument constructor.
 */
package com.selbeno.loopinkit.utils;

import android.os.Handler;

class MWebChromeClientHandler extends Handler {

    public MWebChromeClientHandler() {
        super();
    }

}
