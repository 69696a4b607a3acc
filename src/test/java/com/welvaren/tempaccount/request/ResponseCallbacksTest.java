/*
 * Feeds each of the three response callbacks hand-made bodies and failures directly, with no
 * network, and checks what they report to a Recorder. Each helper wraps a fresh callback around
 * the one manager, calls onSuccess and pops the newest event, so each assertion sees only the
 * answer to its own body. The bodies cover a server error code, an empty field, an HTML error
 * page, text that is not JSON, unknown JSON and a success. A last test checks that after
 * HttpCallback.cancelAll no callback reports anything.
 */
package com.welvaren.tempaccount.request;

import static org.junit.Assert.assertEquals;

import com.welvaren.tempaccount.request.TempAccountManagerTest.Recorder;
import com.welvaren.tempaccount.request.callback.HttpCallback;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three response callbacks on crafted answers. */
@RunWith(RobolectricTestRunner.class)
public class ResponseCallbacksTest {

    /**
     * A gateway error page; the 502 in the expected -6 messages comes from this body.
     */
    private static final String HTML = "<html><head><title>502 Bad Gateway</title></head></html>";

    private final TempAccountManager manager = new TempAccountManager(RuntimeEnvironment.getApplication());
    private final Recorder recorder = new Recorder();

    private String key(String body) {
        new KeyFetchCallback(manager, recorder).onSuccess(new ResponseInfo(body));
        return last();
    }

    private String login(String body) {
        new TempLoginHttpCallback(manager, recorder).onSuccess(new ResponseInfo(body));
        return last();
    }

    private String transform(String body) {
        new TransformKeyCallback(manager, recorder).onSuccess(new ResponseInfo(body));
        return last();
    }

    /**
     * Removes and returns the newest event; with no event the index is -1 and the list throws, so
     * a callback that reported nothing fails the test.
     */
    private String last() {
        return recorder.events.remove(recorder.events.size() - 1);
    }

    @Test
    public void keyFetchAnswers() {
        assertEquals("error -21 bad sign", key("{\"error_code\":103,\"error_msg\":\"bad sign\"}"));
        assertEquals("error -22 the key from net is empty", key("{\"sykey\":\"\"}"));
        assertEquals("error -6 get data failed, please check your network\n服务器错误(502)", key(HTML));
        // Unknown JSON and plain text both end as -99, with the raw body as the message.
        assertEquals("error -99 {\"other\":1}", key("{\"other\":1}"));
        assertEquals("error -99 oops", key("oops"));
        assertEquals("key id k1", key("{\"sykey\":\"k1\"}"));
    }

    @Test
    public void tempLoginAnswers() {
        // Error 104 reports the device as already bound; with bind_account present, a user holding
        // only that account is reported first, so after the error is popped the user event is
        // left.
        assertEquals("error -31 设备ID已经绑定", login("{\"error_code\":104,\"bind_account\":\"acc9\"}"));
        assertEquals("[user //acc9]", recorder.events.toString());
        recorder.events.clear();
        assertEquals("error -31 设备ID已经绑定", login("{\"error_code\":104}"));
        assertEquals("error -31 未知错误107", login("{\"error_code\":107}"));
        assertEquals("error -6 服务器错误(502)", login(HTML));
        // An empty suid gives a success with a null user rather than an error.
        assertEquals("user null", login("{\"suid\":\"\"}"));
        assertEquals("error -99 ", login("{\"username\":\"u\"}"));
        assertEquals("error -99 ", login("not json"));
        // Every answer was popped, so an empty list means no callback reported twice.
        assertEquals(0, recorder.events.size());
    }

    @Test
    public void transformKeyAnswers() {
        assertEquals("error -41 gamekey为空", transform("{\"error_code\":1003}"));
        assertEquals("error -41 未知错误7", transform("{\"error_code\":7}"));
        assertEquals("error -41 result is not expect", transform("{\"client_id\":\"x\"}"));
        // Code 2000 alone and broken JSON end as -99 with an empty message, while other codes, an
        // empty body and a body without a key give -41.
        assertEquals("error -99 ", transform("{\"error_code\":2000}"));
        assertEquals("error -99 ", transform("{bad"));
        assertEquals("error -41 ", transform(""));
        assertEquals("error -6 服务器错误(502)", transform(HTML));
    }

    @Test
    public void failuresGiveMinus5WithTheReason() {
        HttpException error = new HttpException("x", null);
        new TempLoginHttpCallback(manager, recorder).onFailure(error, "HTTP 503 Service Unavailable");
        new TransformKeyCallback(manager, recorder).onFailure(error, "java.net.SocketTimeoutException: Read timed out");
        new TempLoginHttpCallback(manager, recorder).onFailure(error, "reset");
        new KeyFetchCallback(manager, recorder).onFailure(error, "reset");
        // The reason text is mapped: an HTTP status becomes 服务器错误 with that status, a socket
        // timeout becomes 连接超时 and other text becomes 网络错误, but the key fetch callback passes the
        // reason through unchanged.
        assertEquals("[error -5 服务器错误(503), error -5 连接超时, error -5 网络错误, error -5 reset]",
                recorder.events.toString());
    }

    @Test
    public void cancelledRequestsReportNothing() {
        HttpCallback[] callbacks = {new KeyFetchCallback(manager, recorder),
                new TempLoginHttpCallback(manager, recorder), new TransformKeyCallback(manager, recorder)};
        // cancelAll runs after the callbacks are built, so it reaches callbacks that already
        // exist; each then ignores a body that would succeed as well as a failure.
        HttpCallback.cancelAll();
        for (HttpCallback callback : callbacks) {
            callback.onSuccess(new ResponseInfo("{\"sykey\":\"k\",\"suid\":\"1\",\"error_code\":2000}"));
            callback.onFailure(new HttpException("cancelled", null), "cancelled");
        }
        assertEquals(0, recorder.events.size());
    }
}
