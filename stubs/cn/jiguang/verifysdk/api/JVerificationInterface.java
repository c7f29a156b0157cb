// A plain stand-in for the carrier one-key sign-in SDK (see the class comment below).
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

/**
 * A plain stand-in for the carrier one-key sign-in SDK (called members only).
 * The "carrier" is the device itself: the number is the SIM's line number
 * (TelephonyManager.getLine1Number, which needs READ_PHONE_STATE), the operator comes from
 * getSimOperator. preLogin reports 7000 with the masked number, loginAuth reports 6000 with the
 * token "jv." + base64url (no padding) of the 11-digit number, which the API server stand-in
 * (stubs/server/api_server.py, /session/login/oneclick) resolves back to that number.
 * Results are delivered on the main thread.
 */
public class JVerificationInterface {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String cachedNumber; // number found by the last successful preLogin

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        String number = readNumber(context);
        String operator = operatorOf(context);
        if (number == null) {
            post(() -> listener.onResult(7001, "no SIM with a line number", null, null, null));
            return;
        }
        cachedNumber = number;
        String masked = number.substring(0, 3) + "****" + number.substring(7);
        post(() -> listener.onResult(7000, "prelogin success", operator, masked, null));
    }

    public static void loginAuth(Context context, int timeout, VerifyListener listener) {
        String number = cachedNumber != null ? cachedNumber : readNumber(context);
        String operator = operatorOf(context);
        if (number == null) {
            post(() -> listener.onResult(6001, "no SIM with a line number", operator, null));
            return;
        }
        String token = "jv." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(number.getBytes(StandardCharsets.US_ASCII));
        post(() -> listener.onResult(6000, token, operator, null));
    }

    public static void clearPreLoginCache(Context context) {
        cachedNumber = null;
    }

    private static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** The SIM's 11-digit mainland number (a leading +86 / 86 dropped), or null. */
    private static String readNumber(Context context) {
        TelephonyManager tm = telephony(context);
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return null;
        }
        String line;
        try {
            line = tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        String digits = line.replaceAll("[^0-9]", "");
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits.matches("1[3-9][0-9]{9}") ? digits : null;
    }

    private static String operatorOf(Context context) {
        TelephonyManager tm = telephony(context);
        String simOperator = tm == null ? null : tm.getSimOperator();
        if (simOperator == null) {
            return "CM";
        }
        switch (simOperator) {
            case "46001":
            case "46006":
            case "46009":
                return "CU";
            case "46003":
            case "46005":
            case "46011":
                return "CT";
            default: // 46000, 46002, 46004, 46007, 46008 and anything else
                return "CM";
        }
    }

    private static TelephonyManager telephony(Context context) {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
