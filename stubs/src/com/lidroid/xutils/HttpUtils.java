// Stand-in for xUtils 2's HttpUtils (no served package): GET/POST/download over HttpURLConnection on a
// background thread, callbacks on the main thread, and a shared GET response cache that honours
// configDefaultHttpCacheExpiry. Written from the app's calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<String, Object[]>();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    /** Life of a cached GET response; xUtils 2's default is one minute. */
    private long cacheExpiry = 60 * 1000;

    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        cacheExpiry = expiry;
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        callBack.onStart();
        EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    String body = method == HttpRequest.HttpMethod.GET ? cached(url) : null;
                    if (body == null) {
                        HttpURLConnection conn = open(url);
                        if (method == HttpRequest.HttpMethod.POST) {
                            conn.setRequestMethod("POST");
                            conn.setDoOutput(true);
                            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            OutputStream out = conn.getOutputStream();
                            out.write((params == null ? "" : params.toFormBody()).getBytes("UTF-8"));
                            out.close();
                        }
                        body = new String(read(conn), "UTF-8");
                        if (method == HttpRequest.HttpMethod.GET) {
                            CACHE.put(url, new Object[]{System.currentTimeMillis() + cacheExpiry, body});
                        }
                    }
                    succeed(callBack, body);
                } catch (HttpException e) {
                    fail(callBack, e);
                } catch (Exception e) {
                    fail(callBack, new HttpException(e));
                }
            }
        });
    }

    /**
     * autoResume and autoRename are ignored and no progress is reported: the file is read whole
     * into memory and written from the start, unlike xUtils 2, which can resume with a range
     * request, rename from the response headers and calls onLoading.
     */
    public void download(final String url, final String target, boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        callBack.onStart();
        EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    byte[] data = read(open(url));
                    File file = new File(target);
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                    succeed(callBack, file);
                } catch (HttpException e) {
                    fail(callBack, e);
                } catch (Exception e) {
                    fail(callBack, new HttpException(e));
                }
            }
        });
    }

    private static String cached(String url) {
        Object[] entry = CACHE.get(url);
        if (entry != null && (Long) entry[0] > System.currentTimeMillis()) {
            return (String) entry[1];
        }
        CACHE.remove(url);
        return null;
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        return conn;
    }

    static byte[] read(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code >= 300) {
            throw new HttpException(code, conn.getResponseMessage());
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static <T> void succeed(final RequestCallBack<T> callBack, final Object result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>((T) result));
            }
        });
    }

    private static void fail(final RequestCallBack<?> callBack, final HttpException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }
}
