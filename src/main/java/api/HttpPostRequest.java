/*
 * Performs one signed POST on a background thread as soon as it is constructed, using
 * HttpURLConnection, and reports the decoded reply or the failure on the main thread. The
 * constructor stores url, appKey, body and callback, then passes itself to
 * BackgroundRunner.runInThread. run encodes and signs the body the same way ApiClient.post does,
 * writes it, reads the reply only on status 200 and decodes it. It then posts onSuccess, or
 * onError with the HTTP status: -1 when no status was read, -2 when decoding failed.
 */
package api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import app.util.AppUtils;
import app.util.BackgroundRunner;
import app.util.LogUtils;
import app.util.Signer;

public class HttpPostRequest implements Runnable {
    private static final String TAG = "WELREVEX_BASE";

    public Callback callback;
    public String url = null;
    public JSONObject body;
    public int maxRetries = 6;
    public List pending = new ArrayList();
    public String appKey;
    /**
     * A main-looper handler, so callback methods run on the UI thread while run itself executes on
     * the background thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public HttpPostRequest(String url, String appKey, JSONObject body, Callback callback) {
        this.appKey = appKey;
        this.url = url;
        this.body = body;
        this.callback = callback;
        // The thread is started only after every field is assigned, so run sees them all set.
        BackgroundRunner.runInThread(this);
    }

    @Override
    public void run() {
        // An invalid or non-http(s) url ends run with no callback at all.
        if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            return;
        }

        // Stays -1 unless getResponseCode returns, so failures before any status, such as a
        // connect timeout, reach onError with -1.
        int responseCode = -1;
        HttpURLConnection connection = null;
        try {
            // The body goes out as plain JSON when LogUtils.apiExplicitDebug is set, otherwise encrypted and signed.
            byte[] bytes = LogUtils.apiExplicitDebug ? AppUtils.getBytesWithCharset(body.toString(), "UTF-8") : AppUtils.xorEncrypt(body.toString(), "");
            UUID nonce = UUID.randomUUID();

            connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed; a 3xx reply is not 200 and so ends in onError with that
            // code.
            connection.setInstanceFollowRedirects(false);
            // Installs a process-wide CookieManager only if none exists yet; HttpURLConnection
            // then stores and sends cookies through it for every connection in the process.
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(new CookieManager());
            }
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.setDoInput(true);
            // Five seconds to connect and eight to wait on each read; exceeding either throws into
            // the outer catch, which reports whatever responseCode held at that moment.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("X-Yb-Client", "hyc-api");
            connection.setRequestProperty("AuthToken", body.has("authToken") ? body.optString("authToken") : "");
            if (LogUtils.apiExplicitDebug) {
                connection.setRequestProperty("X-Body-Original", "true");
            } else {
                connection.setRequestProperty("X-Body-Encrypted-Version", "v1.0");
                // The signature input is appKey, the auth token or an empty string, the MD5 hex of
                // the outgoing bytes and the nonce, joined without separators.
                connection.setRequestProperty("Signature", Signer.sign(appKey + (body.has("authToken") ? body.optString("authToken") : "") + Signer.toMd5Hex(bytes) + nonce.toString()));
                connection.setRequestProperty("Nonce", nonce.toString());
            }
            connection.setDoOutput(true);

            if (LogUtils.debugEnabled && !LogUtils.apiExplicitDebug) {
                LogUtils.info(TAG, "ApiRequests HttpPostConnect run--->需要加密的字符串:" + body.toString());
                String hex = "";
                for (byte b : bytes) {
                    hex += String.format("%02X", b & 0xFF) + " ";
                }
                LogUtils.info(TAG, "ApiRequests HttpPostConnect run--->加密结果字节流对应的16进制:" + hex);
                LogUtils.info(TAG, "ApiRequests HttpPostConnect run--->加密结果字节流的md5签名转16进制后的字符串:" + Signer.toMd5Hex(bytes));
            }

            LogUtils.info(TAG, "HttpPostConnect ApiRequests run--->" + "start write request data!requestProperties:" + connection.getRequestProperties());
            // Writing the body sends the request; getResponseCode below then blocks for the reply.
            OutputStream os = connection.getOutputStream();
            os.write(bytes);
            os.close();

            responseCode = connection.getResponseCode();
            LogUtils.info(TAG, "HttpPostConnect ApiRequests run--->" + "responseCode:" + responseCode);
            // Only exactly 200 is read; other 2xx codes such as 201 or 204 throw like errors and
            // reach onError with their code.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                LogUtils.info(TAG, "HttpPostConnect ApiRequests run--->" + "receive HTTP_OK!");
                InputStream inputStream = connection.getInputStream();
                // The reply is read in 1 KB chunks until -1, so a 2500-byte reply arrives as 1024,
                // 1024 and 452 bytes.
                byte[] buf = new byte[1024];
                int len;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((len = inputStream.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                // bytes is reused to hold the reply, replacing the request bytes.
                bytes = bos.toByteArray();
            } else {
                throw new IOException("HTTP " + responseCode);
            }

            if (bytes != null) {
                try {
                    String data = new String(LogUtils.apiExplicitDebug ? bytes : AppUtils.xorDecrypt(bytes, ""), "utf-8");
                    LogUtils.info(TAG, "HttpPostConnect ApiRequests run--->" + "receive data:" + data);
                    connection.disconnect();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback is read when the Runnable runs on the main thread, not
                            // when the reply arrived.
                            if (getCallback(HttpPostRequest.this) != null) {
                                getCallback(HttpPostRequest.this).onSuccess(data, url);
                            }
                        }
                    });
                } catch (final Exception e) {
                    LogUtils.info(TAG, "HttpPostConnect ApiRequests run--->Exception:" + e.getMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getCallback(HttpPostRequest.this) != null) {
                                // -2 marks a 200 reply that could not be decoded, distinct from
                                // real HTTP codes and from the -1 of earlier failures.
                                getCallback(HttpPostRequest.this).onError(e, -2, url);
                            }
                        }
                    });
                }
            }
        } catch (final Exception e) {
            // Copied into a final local so the Runnable captures the status current at the moment
            // of failure.
            final int code = responseCode;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCallback(HttpPostRequest.this) != null) {
                        getCallback(HttpPostRequest.this).onError(e, code, url);
                    }
                }
            });
        } finally {
            // Releases the connection on every path once it has been opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Static accessor that the posted Runnables use to read the callback at delivery time.
     */
    public static Callback getCallback(HttpPostRequest request) {
        return request.callback;
    }

    /**
     * onError receives the thrown exception, the status or -1/-2, and the request url, so one
     * callback can tell several requests apart.
     */
    public interface Callback {
        void onError(Throwable e, int httpStatusCode, String url);

        void onSuccess(String data, String url);
    }
}
