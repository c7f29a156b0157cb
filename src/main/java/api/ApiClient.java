/*
 * Sends JSON bodies as POST requests through one shared OkHttp client and hands the decoded reply
 * back on the main thread. getInstance lazily builds the single ApiClient and runs init, which
 * creates the static OkHttpClient only while it is null. post encodes the body, enqueues the call,
 * and each path calls at most one Callback method, posted through the main-thread handler.
 */
package api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

import app.util.LogUtils;
import app.util.Signer;
import app.util.AppUtils;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {
    private static final String TAG = "WELREVEX_BASE";
    /**
     * Static, so every ApiClient shares one client and its connection pool.
     */
    public static OkHttpClient client;
    public static ApiClient instance;

    /**
     * Bound to the main looper so callbacks run on the UI thread, even though OkHttp delivers
     * enqueued responses on its own worker threads.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The first call constructs the instance and runs init before returning it, so the returned
     * instance already has a client.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
            instance.init();
        }
        return instance;
    }

    public static OkHttpClient createClient() {
        // Plain builder with OkHttp defaults; no timeouts, interceptors or cookie jar are added
        // here.
        return new OkHttpClient.Builder().build();
    }

    public final void init() {
        if (client == null) {
            client = createClient();
        }
    }

    public void post(String url, String appKey, JSONObject body, final Callback callback) {
        if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            return;
        }

        // The same bytes become the request body and feed the MD5 in the signature, so the
        // signature covers exactly what is sent.
        byte[] bytes = LogUtils.apiExplicitDebug ? AppUtils.getBytesWithCharset(body.toString(), "UTF-8") : AppUtils.xorEncrypt(body.toString(), "");
        UUID nonce = UUID.randomUUID();

        // The AuthToken header repeats the body's authToken field, or is empty when the field is
        // absent.
        Request.Builder builder = new Request.Builder()
                .header("Content-Type", "application/octet-stream")
                .header("X-Yb-Client", "hyc-api")
                .header("AuthToken", body.has("authToken") ? body.optString("authToken") : "")
                .url(url);

        if (LogUtils.apiExplicitDebug) {
            builder.header("X-Body-Original", "true");
        } else {
            builder.header("X-Body-Encrypted-Version", "v1.0");
            // The signature input is appKey, the auth token or an empty string, the hex MD5 of the
            // body bytes and the nonce, concatenated with no separators.
            builder.header("Signature", Signer.sign(appKey + (body.has("authToken") ? body.optString("authToken") : "") + Signer.toMd5Hex(bytes) + nonce.toString()));
            builder.header("Nonce", nonce.toString());
        }

        // The dump applies only to the encoded path: each byte becomes two uppercase hex digits
        // and a space, so bytes 0x0A and 0xFF log as "0A FF ".
        if (LogUtils.debugEnabled && !LogUtils.apiExplicitDebug) {
            LogUtils.info(TAG, "ApiRequests OkhttpRequest run--->需要加密的字符串:" + body.toString());
            String hex = "";
            for (byte b : bytes) {
                hex += String.format("%02X", b & 0xFF) + " ";
            }
            LogUtils.info(TAG, "ApiRequests OkhttpRequest run--->加密结果字节流对应的16进制:" + hex);
            LogUtils.info(TAG, "ApiRequests OkhttpRequest run--->加密结果字节流的md5签名转16进制后的字符串:" + Signer.toMd5Hex(bytes));
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
        Request request = builder.post(requestBody).build();

        LogUtils.info(TAG, "OkhttpRequest ApiRequests run--->" + "start write request data!requestProperties:" + request.headers().toString());

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException, so the outer catch reports "HTTP
                    // <code>" through onError.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    byte[] responseBytes = response.body().bytes();

                    if (responseBytes != null) {
                        try {
                            // The reply is decoded to mirror the request: raw in explicit-debug
                            // mode, otherwise through AppUtils.xorDecrypt, then read as UTF-8.
                            final String responseText = new String(LogUtils.apiExplicitDebug ? responseBytes : AppUtils.xorDecrypt(responseBytes, ""), "utf-8");
                            LogUtils.info(TAG, "OkhttpRequest ApiRequests run--->" + "receive data:" + responseText);
                            if (callback != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(responseText);
                                    }
                                });
                            }
                        } catch (final Exception exception) {
                            // A decoding failure is reported here with its message and does not
                            // reach the outer catch.
                            LogUtils.info(TAG, "OkhttpRequest ApiRequests run--->Exception:" + exception.getMessage());
                            if (callback != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(exception.getMessage());
                                    }
                                });
                            }
                            exception.printStackTrace();
                        }
                    }
                } catch (final Exception exception) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(exception.getMessage());
                            }
                        });
                    }
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getMessage());
                        }
                    });
                }
            }
        });
    }

    public interface Callback {
        void onError(String errorMessage);

        void onSuccess(String responseText);
    }
}
