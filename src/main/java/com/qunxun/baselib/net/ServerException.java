/*
 * Maps any request failure to a ServerException that carries a code and a user-facing Chinese
 * message: HTTP status codes are kept, and negative codes mark local failures.
 */
package com.qunxun.baselib.net;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import retrofit2.HttpException;

/**
 * A request failure turned into a message the user can read.
 */
public class ServerException extends Exception {

    public final int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public static ServerException handleException(Throwable e) {
        if (e instanceof ServerException) {
            // Already-mapped errors pass through unchanged instead of being wrapped as code -4.
            return (ServerException) e;
        }
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            // E.g. a 404 response gives code 404 and the message 服务器错误（404）, "server error (404)".
            return new ServerException(code, "服务器错误（" + code + "）");
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new ServerException(-1, "请检查你的网络");
        }
        if (e instanceof SocketTimeoutException) {
            return new ServerException(-2, "连接超时");
        }
        if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            return new ServerException(-3, "数据解析失败");
        }
        // Any other failure keeps its own message, which may be null.
        return new ServerException(-4, e.getMessage());
    }
}
