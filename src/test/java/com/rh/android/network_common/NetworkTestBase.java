/*
 * A shared fixture for the network tests. Before each test it builds a Robolectric Activity and
 * starts a JDK HttpServer on a free loopback port; after each test it stops the server. Tests
 * register paths with serve or with their own contexts. Every recorded exchange overwrites the
 * volatile fields with its method, raw query, body, Content-Type and X-Token, so assertions see
 * only the latest request. Callbacks land in a Recorder, and await and settle run the Robolectric
 * main looper so that results posted to the main thread are delivered while the test thread waits.
 */
package com.rh.android.network_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.rh.android.network_common.Interface.IHttpInterceptor;
import com.rh.android.network_common.Interface.IHttpUploadAndDownloadCallBack;
import com.rh.android.network_common.Management.BaseManagment;
import com.rh.android.network_common.bean.ImageRequestBean;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** An Activity, a server on 127.0.0.1 and a callback that records what it hears. */
public abstract class NetworkTestBase {
    protected Activity activity;
    protected HttpServer server;
    protected String base;

    /** What the last exchange on the server sent. */
    protected volatile String method, query, body, contentType, header;

    /** A reply class for JSON parsing. */
    public static class Reply {
        public String name;
        /**
         * A Reply with only name set serializes with count 0, which jsonRequestSendsTheJsonObject
         * expects.
         */
        public int count;
    }

    @Before
    public void startServer() throws IOException {
        // setup() takes the Activity through creation to resume, so views built on it have a live
        // context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 lets the system pick a free port, the loopback address keeps the server local,
        // and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets handlers that block on latches or sleep hold their own threads
        // without stopping other requests from being served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Serves path with a fixed status and body, recording the request. */
    protected void serve(String path, final int status, final byte[] reply) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Recording reads the whole request body before the reply is sent.
                record(exchange);
                // The extra reply header lets tests check how response headers reach
                // BaseManagment.
                exchange.getResponseHeaders().add("X-Reply", "yes");
                // A length of -1 tells HttpServer there is no body, which the 404 with an empty
                // reply needs; otherwise the exact byte count is declared.
                exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
    }

    protected void serve(String path, String reply) {
        // Status 200, with the text sent as UTF-8 bytes.
        serve(path, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    protected void record(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        // getRawQuery keeps the percent-encoding, so tests compare against the encoded form, such
        // as id=7+%268.
        query = exchange.getRequestURI().getRawQuery();
        contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        // getFirst gives null when the header is absent, so header is null for requests without
        // X-Token.
        header = exchange.getRequestHeaders().getFirst("X-Token");
        // ISO-8859-1 maps each byte to one char, so binary bodies such as multipart files are
        // recorded without decoding errors.
        body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    /** Marks the request body with "enc:" and lowers the reply's case. */
    protected static final IHttpInterceptor INTERCEPTOR = new IHttpInterceptor() {
        @Override
        public byte[] responseProcess(byte[] response) {
            // The reply is lowercased with the default locale; a served REPLY reaches the callback
            // as reply.
            return new String(response, StandardCharsets.UTF_8).toLowerCase().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public byte[] requestProcess(byte[] request) {
            // Prefixes the already encoded form body, so a=1 is sent as enc:a=1.
            return ("enc:" + new String(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }
    };

    /** loadImage of the given type: the default image while loading, then the bitmap, or the error image. */
    protected void checkLoadImage(int type) throws Exception {
        // An 8x6 PNG; the last check waits for its width of 8.
        serve("/view.png", 200, png(8, 6));
        serve("/missing.png", 404, new byte[0]);
        ImageView view = new ImageView(activity), broken = new ImageView(activity);
        BaseManagment.loadImage(imageBean(type, "/view.png", view), activity);
        // Both loads start before any check, so the good view and the broken view load at the same
        // time.
        BaseManagment.loadImage(imageBean(type, "/missing.png", broken), activity);
        // Checked before the main looper is idled, so the default image must be set during the
        // loadImage call itself.
        assertEquals(android.R.drawable.ic_menu_gallery, shadowOf(view.getDrawable()).getCreatedFromResId());
        // A 404 must end with the error image in the broken view.
        await(() -> shadowOf(broken.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_delete);
        // A width of 8 shows that the served PNG replaced the default drawable.
        await(() -> ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 8);
    }

    private ImageRequestBean<Bitmap> imageBean(int type, String path, ImageView view) {
        ImageRequestBean<Bitmap> bean = new ImageRequestBean<>(Bitmap.class);
        bean.setType(type);
        bean.setUrl(base + path);
        bean.setShowDialog(false);
        bean.setImageView(view);
        bean.setDefaultImageID(android.R.drawable.ic_menu_gallery);
        bean.setErrorImageID(android.R.drawable.ic_delete);
        return bean;
    }

    protected static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image has all pixels zero; only its size matters to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Runs the main looper until done holds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // A 10 second limit. Each loop idles the main looper so posted callbacks run, then sleeps
        // 5 ms so server and worker threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Fails the test with "timed out" instead of hanging when done never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Runs the main looper for a while, for what must not come. */
    protected static void settle() throws InterruptedException {
        // 40 rounds of idle and a 5 ms sleep, about 200 ms in all, give late callbacks time to
        // arrive before a test asserts that they did not.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    public static class Recorder implements IHttpUploadAndDownloadCallBack {
        public final List<String> events = new ArrayList<>();
        public final List<long[]> progress = new ArrayList<>();
        public Object response;
        public String failure;

        /**
         * True once a terminal callback arrived: a non-null response, a failure message or a
         * cancel event. A success that delivers null does not count.
         */
        public boolean ended() {
            return response != null || failure != null || events.contains("cancel");
        }

        @Override
        public void onStartCallBack(String identifier) {
            // The identifier is kept in the event text so tests can compare it.
            events.add("start " + identifier);
        }

        @Override
        public void onCancelCallBack(String identifier) {
            // Cancel records no identifier, so tests match the plain word cancel.
            events.add("cancel");
        }

        @Override
        public <T> void onSuccessCallBack(T response, String identifier) {
            events.add("success " + identifier);
            this.response = response;
        }

        @Override
        public void onFailureCallBack(String failureMsg, String identifier) {
            // The message goes to failure, while events only gets the word failure.
            events.add("failure");
            failure = failureMsg;
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Each entry is {total, current, 1 for upload or 0 for download}.
            progress.add(new long[]{total, current, isUploading ? 1 : 0});
        }
    }
}
