/*
 * Builds a form of two entries, the device id from DigestUtils and the given code, and posts it
 * with HttpUtils.postForm to AppConstants.currentKey followed by a decoded suffix, returning
 * whatever text postForm gives back.
 */
package app.core;

import app.StringDecoder;
import app.util.DigestUtils;
import app.util2.AppConstants;
import app.util2.HttpUtils;

import com.cyrovia.md5.APP;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡密校验：把卡密和设备号提交到授权服务器，返回服务器的应答原文（JSON）。
 */
public class KamiVerifier {

    public String verify(String code) {
        Map<String, String> params = new HashMap<>();
        params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DigestUtils.getDeviceId(APP.context));
        params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), code);
        return HttpUtils.postForm(AppConstants.currentKey + StringDecoder.decode(new byte[]{}, new byte[]{}), params);
    }
}
