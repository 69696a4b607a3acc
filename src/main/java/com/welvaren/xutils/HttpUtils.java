/*
 * Runs requests on a shared pool of daemon threads and posts every callback to the main looper.
 * send builds the full URL from params and posts onStart. Then, on a pool thread, request() either
 * serves a fresh cached body or does the network work: it opens an HttpURLConnection, registers it
 * with the callback so cancelAll can disconnect it, and reads the body as UTF-8. The cache is
 * static, shared by every HttpUtils instance and capped at 32 URLs; expiry and timeout are set per
 * instance. Any IOException or non-2xx status becomes an HttpException and so reaches onFailure.
 */
package com.welvaren.xutils;

import android.os.Handler;
import android.os.Looper;

import com.welvaren.tempaccount.request.callback.HttpCallback;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.RequestParams;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.http.client.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP(S) requests on a background thread; onStart and the answer reach the callback on the
 * main thread. A 2xx answer is onSuccess with the body, anything else onFailure with its reason.
 */
public class HttpUtils {

    /**
     * Cached pool: threads are made as needed and reused when idle, and as daemon threads they
     * don't keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-http");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** URL -> {time ms, body} of the latest answers. */
    private static final Map<String, Object[]> CACHE = Collections.synchronizedMap(
            new LinkedHashMap<String, Object[]>() {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
                    // The LinkedHashMap keeps insertion order. When a 33rd URL goes in, the oldest
                    // inserted entry is dropped; putting an existing URL again doesn't move it to
                    // the end.
                    return size() > 32;
                }
            });

    /**
     * Defaults to one minute. It is set per instance, but it is checked against the shared cache.
     */
    private long cacheExpiry = 60000L;
    /**
     * 15 seconds, used for both connecting and reading.
     */
    private int timeout = 15000;

    /** How long in ms an answer is served again from the cache; 0 turns the cache off. */
    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        cacheExpiry = expiry;
        return this;
    }

    /** Connect and read timeout in ms. */
    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public void send(final HttpMethod method, String url, RequestParams params, final HttpCallback callback) {
        String query = params == null ? "" : params.getQueryString();
        // A URL that already has a query gets "&"; for example, "a?x=1" with "y=2" gives
        // "a?x=1&y=2".
        final String fullUrl = query.isEmpty() ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        // A Handler on the main looper, so onStart and the answer run on the main thread whichever
        // thread called send.
        final Handler main = new Handler(Looper.getMainLooper());
        // Set before anything runs, so the callback's log lines show the URL.
        callback.setUrl(fullUrl);
        // Posted before the work starts, so on the main queue onStart always comes before
        // onSuccess or onFailure.
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request(method, fullUrl, callback);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new ResponseInfo(body));
                        }
                    });
                } catch (final HttpException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private String request(HttpMethod method, String url, HttpCallback callback) throws HttpException {
        Object[] cached = CACHE.get(url);
        // A hit younger than cacheExpiry skips the network and never touches the callback's
        // connection. With an expiry of 0, no entry is ever fresh.
        if (cached != null && System.currentTimeMillis() - (Long) cached[0] < cacheExpiry) {
            return (String) cached[1];
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Registered before anything is sent, so a cancel that came first stops the request
            // here with the message "cancelled".
            if (!callback.setConnection(connection)) {
                throw new HttpException("cancelled", null);
            }
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // getResponseCode connects and waits for the status line, within the timeouts.
            int status = connection.getResponseCode();
            // Integer division: 200 to 299 pass, while 304, for example, gives 3 and fails.
            if (status / 100 != 2) {
                throw new HttpException("HTTP " + status + " " + connection.getResponseMessage(), null);
            }
            String body = read(connection.getInputStream());
            // Only successful bodies are cached, keyed by the full URL including its query.
            if (cacheExpiry > 0) {
                CACHE.put(url, new Object[]{System.currentTimeMillis(), body});
            }
            return body;
        } catch (IOException e) {
            // e.toString() keeps the exception class name in the message, which HttpErrors.getCode
            // looks for; "java.net.UnknownHostException: ..." gives 3.
            throw new HttpException(e.toString(), e);
        } finally {
            if (connection != null) {
                // Disconnected on every path after opening, including after the body has been
                // read.
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The whole body is collected as bytes before decoding, so a UTF-8 character split
            // across two reads still decodes correctly.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
