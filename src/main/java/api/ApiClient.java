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

import z2.e_2;
import z2.s_2;
import z2.t_2;
import z2.w_2;
import z2.x_2;
import z2.y_2;

public class ApiClient {
    private static final String TAG = "WELREVEX_BASE";
    public static t_2 client;
    public static ApiClient instance;

    public Handler handler = new Handler(Looper.getMainLooper());

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
            instance.init();
        }
        return instance;
    }

    public static t_2 createClient() {
        t_2.b_2 builder = new t_2.b_2();
        return builder.a();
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

        byte[] bytes = LogUtils.uploadEnabled ? body.toString().getBytes() : AppUtils.xorEncrypt(body.toString(), "");
        UUID nonce = UUID.randomUUID();

        w_2.b_2 builder = new w_2.b_2()
                .f("Content-Type", "application/octet-stream")
                .f("X-Yb-Client", "hyc-api")
                .f("AuthToken", body.has("authToken") ? body.optString("authToken") : "")
                .l(url);

        if (LogUtils.uploadEnabled) {
            builder.f("X-Body-Original", "true");
        } else {
            builder.f("X-Body-Encrypted-Version", "v1.0");
            builder.f("Signature", Signer.sign(appKey + (body.has("authToken") ? body.optString("authToken") : "") + Signer.toMd5Hex(bytes) + nonce.toString()));
            builder.f("Nonce", nonce.toString());
        }

        if (LogUtils.debugEnabled && !LogUtils.uploadEnabled) {
            LogUtils.info(TAG, "ApiRequests OkhttpRequest run--->需要加密的字符串:" + body.toString());
            String Hex16 = "";
            for (byte b : bytes) {
                Hex16 += String.format("%02X", b & 0xFF) + " ";
            }
            LogUtils.info(TAG, "ApiRequests OkhttpRequest run--->加密结果字节流对应的16进制:" + Hex16);
            LogUtils.info(TAG, "ApiRequests OkhttpRequest run--->加密结果字节流的md5签名转16进制后的字符串:" + Signer.toMd5Hex(bytes));
        }

        x_2 requestBody = x_2.c(s_2.a("application/octet-stream"), bytes);
        w_2 request = builder.j(requestBody).g();

        LogUtils.info(TAG, "OkhttpRequest ApiRequests run--->" + "start write request data!requestProperties:" + request.i().toString());

        client.q(request).a(new e_2() {
            @Override
            public void a(z2.d_2 call, y_2 response) {
                try {
                    byte[] bytes = response.k().b();

                    if (bytes != null) {
                        try {
                            final String responseText = new String(LogUtils.uploadEnabled ? bytes : AppUtils.xorDecrypt(bytes, ""), "utf-8");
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
            public void b(z2.d_2 call, final IOException e) {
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
