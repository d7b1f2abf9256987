/*
 * Runs each kind of BaseManagment job through the Volley transport against the local test server.
 * It covers form GET and POST, JSON bodies, bitmap decoding and scaling, loading images into
 * views, cancellation, byte interceptors, failures and a bean sent twice. Each test sends through
 * BaseManagment and waits on a Recorder with await. It then checks both the callback result and
 * what the server recorded of the request.
 */
package com.rh.android.network_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.rh.android.network_common.Management.BaseManagment;
import com.rh.android.network_common.bean.HttpRequestBean;
import com.rh.android.network_common.bean.ImageRequestBean;
import com.rh.android.network_common.bean.VolleyHttpBean;
import com.rh.android.network_common.constant.NetworkConstant;
import com.sun.net.httpserver.HttpExchange;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs over transport 100, the volley/ package. */
@RunWith(RobolectricTestRunner.class)
public class VolleyTransportTest extends NetworkTestBase {
    /**
     * Parsed into Reply, this gives name ann and count 3.
     */
    private static final String REPLY = "{\"name\":\"ann\",\"count\":3}";

    /**
     * Common setup: a URL under the test server, tag t and no dialog. The method is left at the
     * bean's default, which the POST case relies on.
     */
    private <T> VolleyHttpBean<T> bean(Class<T> clazz, String path, Recorder recorder) {
        VolleyHttpBean<T> bean = new VolleyHttpBean<>(clazz);
        bean.setUrl(base + path);
        bean.setTag("t");
        bean.setShowDialog(false);
        bean.setCallBack(recorder);
        return bean;
    }

    @Test
    public void httpRequestSendsGetQueryAndPostFormAndParsesTheReply() throws Exception {
        serve("/user", REPLY);
        Recorder get = new Recorder();
        VolleyHttpBean<Reply> bean = bean(Reply.class, "/user?v=2", get);
        bean.setMethod(NetworkConstant.HttpMethod.GET);
        // Encoded as id=7+%268, a space becoming + and & becoming %26, and appended after the v=2
        // already in the URL.
        bean.getBodyMap().put("id", "7 &8");
        bean.getHeaderMap().put("X-Token", "secret");
        BaseManagment.perHttpRequest(bean, activity);
        await(get::ended);
        assertEquals("GET", method);
        assertEquals("v=2&id=7+%268", query);
        assertEquals("secret", header);
        assertEquals(3, ((Reply) get.response).count);
        // The identifier is the full URL with its query, followed by the tag t.
        assertEquals("[start " + base + "/user?v=2&id=7+%268t, success " + base + "/user?v=2&id=7+%268t]", get.events.toString());
        // JDK HttpServer headers normalize names to a leading capital with the rest in lower case,
        // so X-Reply goes out as X-reply.
        assertEquals("yes", BaseManagment.responseHeader.get("X-reply"));

        Recorder post = new Recorder();
        VolleyHttpBean<Reply> form = bean(Reply.class, "/user", post);
        // No method is set, so the bean's default applies; the server records POST and the form
        // body name=a+b.
        form.getBodyMap().put("name", "a b");
        BaseManagment.perHttpRequest(form, activity);
        await(post::ended);
        assertEquals("POST", method);
        assertEquals("name=a+b", body);
        assertEquals("ann", ((Reply) post.response).name);
        // Clearing response makes ended() wait for the second send of the same bean, which must
        // also succeed after the first has completed.
        post.response = null;
        BaseManagment.perHttpRequest(form, activity);
        await(post::ended);
        assertEquals("ann", ((Reply) post.response).name);
    }

    @Test
    public void jsonRequestSendsTheJsonObject() throws Exception {
        serve("/json", REPLY);
        Recorder recorder = new Recorder();
        VolleyHttpBean<Reply> bean = bean(Reply.class, "/json", recorder);
        Reply sent = new Reply();
        sent.name = "bob";
        // The object is serialized to JSON, with count 0 because it was never set.
        bean.setJsonObject(sent);
        BaseManagment.perHttpJsonRequest(bean, activity);
        await(recorder::ended);
        assertEquals("{\"name\":\"bob\",\"count\":0}", body);
        // startsWith allows a charset parameter after the media type.
        assertTrue(contentType.startsWith("application/json"));
        assertEquals(3, ((Reply) recorder.response).count);
    }

    @Test
    public void bitmapRequestDecodesAndScalesTheImage() throws Exception {
        serve("/img.png", 200, png(40, 20));
        Recorder recorder = new Recorder();
        ImageRequestBean<Bitmap> bean = new ImageRequestBean<>(Bitmap.class);
        bean.setType(NetworkConstant.VOLLEY_TYPE);
        bean.setUrl(base + "/img.png");
        bean.setShowDialog(false);
        // Only the width is limited; the 40x20 image scaled to width 20 keeps its 2:1 ratio and
        // comes out 20x10.
        bean.setMaxWidth(20);
        bean.setCallBack(recorder);
        BaseManagment.perBitmapRequest(bean, activity);
        await(recorder::ended);
        Bitmap bitmap = (Bitmap) recorder.response;
        assertEquals(20, bitmap.getWidth());
        assertEquals(10, bitmap.getHeight());
    }

    @Test
    public void loadImageShowsTheDefaultThenTheBitmapOrTheErrorImage() throws Exception {
        checkLoadImage(NetworkConstant.VOLLEY_TYPE);
    }

    @Test
    public void cancelRequestFiresCancelAndNoSuccess() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        // The reply is held until release opens, so the cancel lands while the request is in
        // flight.
        server.createContext("/slow", (HttpExchange exchange) -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        Recorder recorder = new Recorder();
        VolleyHttpBean<String> bean = bean(String.class, "/slow", recorder);
        BaseManagment.perHttpRequest(bean, activity);
        // Cancelled right after sending, before the server can reply.
        BaseManagment.cancelRequest(bean, activity);
        release.countDown();
        // settle runs the looper so that a late success would show up in events; only start and
        // cancel may appear.
        settle();
        assertEquals("[start " + base + "/slowt, cancel]", recorder.events.toString());
    }

    @Test
    public void interceptorRewritesRequestAndReplyBytes() throws Exception {
        serve("/intercept", "REPLY");
        Recorder recorder = new Recorder();
        VolleyHttpBean<String> bean = bean(String.class, "/intercept", recorder);
        bean.getBodyMap().put("a", "1");
        bean.setHttpInterceptor(INTERCEPTOR);
        // The form body a=1 passes through requestProcess before sending, and the reply REPLY
        // passes through responseProcess before parsing.
        BaseManagment.perHttpRequest(bean, activity);
        await(recorder::ended);
        assertEquals("enc:a=1", body);
        assertEquals("reply", recorder.response);
    }

    @Test
    public void serverErrorUnparsableReplyAndTimeoutEndInFailure() throws Exception {
        // A 500 with a body must still end in a failure whose message contains the status.
        serve("/boom", 500, "oops".getBytes());
        // Served with status 200, but the JSON request parses it into Reply, so only the parse can
        // fail.
        serve("/text", "not json");
        final AtomicInteger attempts = new AtomicInteger();
        server.createContext("/sleep", (HttpExchange exchange) -> {
            attempts.incrementAndGet();
            try {
                // Sleeps well past the 200 ms timeout, then closes without sending a reply.
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        Recorder boom = new Recorder(), text = new Recorder(), slow = new Recorder();
        BaseManagment.perHttpRequest(bean(Reply.class, "/boom", boom), activity);
        BaseManagment.perHttpJsonRequest(bean(Reply.class, "/text", text), activity);
        VolleyHttpBean<Reply> timed = bean(Reply.class, "/sleep", slow);
        // A 200 ms timeout for this request only.
        timed.setConnectTime(200);
        BaseManagment.perHttpJsonRequest(timed, activity);
        // All three are in flight together; the cached pool keeps the sleeping handler from
        // delaying the others.
        await(() -> boom.ended() && text.ended() && slow.ended());
        assertNull(boom.response);
        assertTrue(boom.failure.contains("500"));
        assertNull(text.response);
        assertTrue(text.failure != null);
        // The failure message must name TimeoutError.
        assertTrue(slow.failure, slow.failure.contains("TimeoutError"));
        // attempts counts requests that reached /sleep; exactly two are expected, one more than
        // the single send.
        assertEquals(2, attempts.get());
    }

    @Test
    public void beanInFlightIsSentOnceAndUnknownTypeFails() throws Exception {
        final AtomicInteger hits = new AtomicInteger();
        server.createContext("/once", (HttpExchange exchange) -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        Recorder recorder = new Recorder();
        VolleyHttpBean<String> bean = bean(String.class, "/once", recorder);
        BaseManagment.perHttpRequest(bean, activity);
        // The same bean is submitted again while its first send is in flight; only one request may
        // reach the server.
        BaseManagment.perHttpRequest(bean, activity);
        await(recorder::ended);
        // settle gives a second send time to show up before the hit count and the two events,
        // start and success, are checked.
        settle();
        assertEquals(1, hits.get());
        assertEquals(2, recorder.events.size());

        Recorder unknown = new Recorder();
        HttpRequestBean<String> other = new HttpRequestBean<>(String.class);
        // Type 7 matches no transport. The failure is checked right away, without await, so it
        // must be reported during the call itself.
        other.setType(7);
        other.setUrl(base + "/once");
        other.setShowDialog(false);
        other.setCallBack(unknown);
        BaseManagment.perHttpRequest(other, activity);
        assertEquals("type \u8fd9\u4e2a\u53c2\u6570\u9519\u8bef", unknown.failure);
    }
}
