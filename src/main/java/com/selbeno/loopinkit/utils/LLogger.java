/*
 * Static logging helpers that all tag output "LLogger": d and i write only while ENABLE_DEBUG is
 * true, whereas e and w always write.
 */
package com.selbeno.loopinkit.utils;

import android.util.Log;

public class LLogger
{
    /**
     * Public and mutable; starts false, so debug and info output stays off until some code sets
     * it.
     */
    public static boolean ENABLE_DEBUG = false;

    public static void d (String debugInfo)
    {
        if (ENABLE_DEBUG)
        {
            Log.d(LLogger.class.getSimpleName(), debugInfo);
        }
    }

    public static void e ( String info)
    {
        Log.e(LLogger.class.getSimpleName(), info);
    }

    public static void w (String info)
    {
        Log.w(LLogger.class.getSimpleName(), info);
    }

    public static void i (String debugInfo)
    {
        if (ENABLE_DEBUG)
        {
            Log.i(LLogger.class.getSimpleName(), debugInfo);
        }
    }
    
}
