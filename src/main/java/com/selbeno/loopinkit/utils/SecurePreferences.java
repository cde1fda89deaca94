/*
 * Reads hash the name, fetch the stored text, decrypt it and parse it into the requested type.
 * Writes go through SecureEditor, which turns each value into text with String.valueOf and
 * encrypts it under the same hashed name. Both directions use the key built in the constructor.
 * Data written under another package name or Android ID decrypts to null, so readers return their
 * default. Change listeners are attached to the underlying file.
 */
package com.selbeno.loopinkit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences over the private file "loopin_secure_prefs". Names are stored as their
 * SHA-256 and values encrypted with AES under a key bound to this app on this device, so the
 * file shows neither. Every value is kept as text.
 */
public class SecurePreferences implements SharedPreferences {
    private static final String FILE_NAME = "loopin_secure_prefs";
    private final SharedPreferences preferences;
    private final SecretKeySpec key;

    public SecurePreferences(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // AES-128 key: the first 16 of the 32 SHA-256 bytes taken over the package name followed
        // by the Android ID.
        key = new SecretKeySpec(Arrays.copyOf(sha256(context.getPackageName() + androidId), 16), "AES");
    }

    /**
     * Checked exceptions are wrapped as IllegalStateException, because Java guarantees both
     * SHA-256 and UTF-8 on every platform.
     */
    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The same name always hashes to the same stored name, so lookups work, but the file cannot
     * give the name back. NO_WRAP keeps the Base64 text on one line.
     */
    private static String hashName(String name) {
        return Base64.encodeToString(sha256(name), Base64.NO_WRAP);
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[16];
            // A fresh random IV for each write means that storing the same value twice gives
            // different text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
            // Stored layout is the 16-byte IV followed by the ciphertext, all in Base64. For
            // example, "abc" pads to 16 cipher bytes, giving 32 bytes and 44 Base64 characters;
            // decrypt depends on this order.
            byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Takes the IV back from the first 16 bytes and decrypts the rest.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (GeneralSecurityException | IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            // A wrong key, bad padding, invalid Base64 or data shorter than 16 bytes all give
            // null, which the getters treat as an absent entry.
            return null;
        }
    }

    private String read(String name) {
        String stored = preferences.getString(hashName(name), null);
        return stored == null ? null : decrypt(stored);
    }

    /**
     * Names are hashed, so the map is keyed by the stored names.
     */
    @Override
    public Map<String, ?> getAll() {
        // Values come back as decrypted text even if they were written as ints or booleans. Any
        // value that fails to decrypt maps to null.
        Map<String, String> all = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            all.put(entry.getKey(), decrypt(String.valueOf(entry.getValue())));
        }
        return all;
    }

    @Override
    public String getString(String name, String defValue) {
        String value = read(name);
        return value == null ? defValue : value;
    }

    @Override
    public Set<String> getStringSet(String name, Set<String> defValues) {
        String value = read(name);
        // The set is stored as one text joined with newlines. Limit -1 keeps empty members: a
        // stored "a\n" reads back as {"a", ""}.
        return value == null ? defValues : new HashSet<>(Arrays.asList(value.split("\n", -1)));
    }

    @Override
    public int getInt(String name, int defValue) {
        String value = read(name);
        // Text that is not an int throws NumberFormatException, for example "1.5" written by
        // putFloat and then read here.
        return value == null ? defValue : Integer.parseInt(value);
    }

    @Override
    public long getLong(String name, long defValue) {
        String value = read(name);
        return value == null ? defValue : Long.parseLong(value);
    }

    @Override
    public float getFloat(String name, float defValue) {
        String value = read(name);
        return value == null ? defValue : Float.parseFloat(value);
    }

    @Override
    public boolean getBoolean(String name, boolean defValue) {
        String value = read(name);
        // Any text other than "true", in any letter case, reads as false, not as defValue.
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    @Override
    public boolean contains(String name) {
        // Checks only that the hashed name exists, so it is true even when the value would fail to
        // decrypt.
        return preferences.contains(hashName(name));
    }

    @Override
    public Editor edit() {
        return new SecureEditor(preferences.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners receive hashed names, not the names callers passed in.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Changes collect in the wrapped editor and take effect only on commit or apply.
     */
    private class SecureEditor implements Editor {
        private final Editor editor;

        SecureEditor(Editor editor) {
            this.editor = editor;
        }

        private Editor put(String name, Object value) {
            // String.valueOf turns 5 into "5" and true into "true", which the typed getters parse
            // back.
            editor.putString(hashName(name), encrypt(String.valueOf(value)));
            return this;
        }

        @Override
        public Editor putString(String name, String value) {
            // A null value removes the entry instead of storing the text "null".
            return value == null ? remove(name) : put(name, value);
        }

        @Override
        public Editor putStringSet(String name, Set<String> values) {
            return values == null ? remove(name) : put(name, android.text.TextUtils.join("\n", values));
        }

        @Override
        public Editor putInt(String name, int value) {
            return put(name, value);
        }

        @Override
        public Editor putLong(String name, long value) {
            return put(name, value);
        }

        @Override
        public Editor putFloat(String name, float value) {
            return put(name, value);
        }

        @Override
        public Editor putBoolean(String name, boolean value) {
            return put(name, value);
        }

        @Override
        public Editor remove(String name) {
            editor.remove(hashName(name));
            return this;
        }

        @Override
        public Editor clear() {
            // Empties the whole underlying file, including entries written without this wrapper.
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            // apply writes in the background and reports nothing; commit blocks and returns
            // whether the write succeeded.
            editor.apply();
        }
    }
}
