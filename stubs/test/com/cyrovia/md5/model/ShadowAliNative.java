// Stand-in for AliNative's native library (not in the repo): a Robolectric shadow, listed in
// src/test/resources/robolectric.properties, doing each native method's work in Java.
package com.cyrovia.md5.model;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The library's work, judged from AliNative's callers: {@code md5} hashes, {@code getLayout} finds a layout
 * resource by name, {@code getStr}/{@code getPostUrl}/{@code shortUrl} give the server address (the system
 * property {@value #SERVER_PROPERTY}, pointing at this machine; empty when unset), and {@code one} and
 * {@code stringFromJNI} give hidden text, which stays empty here. There is no library to load.
 */
@Implements(AliNative.class)
public class ShadowAliNative {

    public static final String SERVER_PROPERTY = "app.server";

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public String stringFromJNI() {
        return "";
    }

    @Implementation
    public String getStr() {
        return server();
    }

    @Implementation
    public String getPostUrl() {
        return server();
    }

    @Implementation
    public String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    public String one(String first, String second) {
        return "";
    }

    @Implementation
    public String shortUrl(String first, String second) {
        return server();
    }

    @Implementation
    public int getLayout(String value) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(value, "layout", context.getPackageName());
    }

    private static String server() {
        return System.getProperty(SERVER_PROPERTY, "");
    }
}
