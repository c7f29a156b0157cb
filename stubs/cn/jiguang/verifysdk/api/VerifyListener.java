package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

/**
 * Plain stand-in for the carrier one-key sign-in SDK: the login-auth callback.
 * code 6000 = success, content is then the login token; otherwise content is a message.
 */
public interface VerifyListener {
    void onResult(int code, String content, String operator, JSONObject extJson);
}
