package com.selbeno.loopinkit.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Utils {

    /**
     * Files of the old SDK, such as "guest.sdk", lie in a folder named after the app's package on
     * the external storage.
     */
    static File getOldFile(String packageName, String fileName) {
        return new File(new File(Environment.getExternalStorageDirectory(), packageName), fileName);
    }

    /**
     * The file's text, or null when there is no such file.
     */
    public static String getStringFromOldFile(String packageName, String fileName) throws IOException {
        File file = getOldFile(packageName, fileName);
        if (!file.isFile()) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return new String(bytes, "UTF-8");
    }

    public static boolean isGetFile(String packageName, String fileName) {
        return getOldFile(packageName, fileName).isFile();
    }

    public static boolean deleteFile(String packageName, String fileName) {
        return getOldFile(packageName, fileName).delete();
    }

    /**
     * URL-decodes str; null stays null.
     */
    public static String decodeString(String str) {
        if (str == null) {
            return null;
        }
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Removes from, and any fragment already tagged tag, and puts to in the container under tag.
     */
    public static void removeToFragment(Fragment from, Fragment to, FragmentManager fm, String tag, int containerId) {
        FragmentTransaction transaction = fm.beginTransaction().remove(from);
        Fragment old = fm.findFragmentByTag(tag);
        if (old != null && old != from) {
            transaction.remove(old);
        }
        transaction.add(containerId, to, tag).commit();
    }

    /**
     * Hides from, so that it can come back, and puts to in the container under tag.
     */
    public static void hideToFragment(Fragment from, Fragment to, FragmentManager fm, String tag, int containerId) {
        fm.beginTransaction().hide(from).add(containerId, to, tag).commit();
    }

    /**
     * True in landscape.
     */
    public static boolean isScreenChange(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
