package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

/**
 * Plain stand-in for the carrier one-key sign-in SDK: the pre-login callback.
 * code 7000 = success; operator is CM / CU / CT; securityNum is the masked number.
 */
public interface PreLoginListener {
    void onResult(int code, String content, String operator, String securityNum, JSONObject extJson);
}
