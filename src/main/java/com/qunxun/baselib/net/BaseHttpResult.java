/*
 * Public fields filled by GsonResponseDeserializer; data is null when the JSON has none.
 */
package com.qunxun.baselib.net;

/**
 * The server's answer envelope: a status code, a message and the data.
 */
public class BaseHttpResult<T> {
    public int code;
    public String msg;
    public T data;
}
