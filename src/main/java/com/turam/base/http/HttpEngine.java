/*
 * Runs HTTP requests with HttpURLConnection on a cached thread pool. request escapes the query
 * string, then sends either a GET or a JSON POST body. A 2xx body is read as UTF-8, and success or
 * failure is posted to the main thread through BaseApplication's handler. Any non-2xx status
 * reaches fail with its code and message, and a 401 also posts GotoLoginEvent. Any exception
 * reaches fail with code -1.
 */
package com.turam.base.http;

import com.turam.base.BaseApplication;
import com.turam.base.utils.GsonUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpEngine {
    private static final HttpEngine INSTANCE = new HttpEngine();
    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent requests do not
     * queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpEngine getInstance() {
        return INSTANCE;
    }

    // method: 1 = GET, 其它 = POST (params 以 JSON 为 body); 回调在主线程
    public void request(int method, String url, Object params, HttpCallBack<String> callBack) {
        executor.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
                // 15-second limits for connecting and for each read; hitting either throws and
                // ends in fail with -1.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // Any method other than 1 becomes POST. With 1 no method is set, so the connection
                // keeps its default GET and params is not sent.
                if (method != 1) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    // A String is sent as is, so already-serialized JSON is not encoded twice;
                    // other objects go through Gson.
                    String body = params instanceof String ? (String) params : GsonUtil.toJson(params);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = conn.getResponseCode();
                if (code >= 200 && code < 300) {
                    String body = read(conn.getInputStream());
                    BaseApplication.getHandler().post(() -> callBack.success(body));
                } else {
                    String msg = conn.getResponseMessage();
                    // GotoLoginEvent is posted from the worker thread before fail reaches the
                    // callback on the main thread.
                    if (code == 401) EventBus.getDefault().post(new GotoLoginEvent());
                    BaseApplication.getHandler().post(() -> callBack.fail(String.valueOf(code), msg));
                }
                conn.disconnect();
            } catch (Exception e) {
                // Bad URLs, timeouts and I/O errors all end here; the message may be null.
                BaseApplication.getHandler().post(() -> callBack.fail("-1", e.getMessage()));
            }
        });
    }

    // 查询串里是原始 JSON ({ } " 空格等), 先转义非法字符
    private static String encode(String url) throws Exception {
        // URLs without a query string are used unchanged.
        int q = url.indexOf('?');
        if (q < 0) return url;
        URL u = new URL(url.substring(0, q));
        return new URI(u.getProtocol(), u.getAuthority(), u.getPath(), url.substring(q + 1), null).toASCIIString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads up to 8 KB per call until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        // Bytes are decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
