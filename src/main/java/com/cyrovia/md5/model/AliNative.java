/*
 * Java entry points whose bodies live in a native library loaded by the static initializer the
 * first time the class is initialized.
 */
package com.cyrovia.md5.model;

import app.StringDecoder;

public class AliNative {
    static {
        System.loadLibrary(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public native String stringFromJNI();

    public native String getStr();

    public native String getPostUrl();

    public native String md5(String str);

    public native String one(String first, String second);

    public native String shortUrl(String first, String second);

    public native int getLayout(String value);


}
