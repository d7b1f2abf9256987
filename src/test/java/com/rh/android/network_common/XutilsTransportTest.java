/*
 * Runs each BaseManagment job (form request, JSON request, bitmap, image loading, upload, download
 * with resume, cancel and error paths) against the local server from NetworkTestBase, with every
 * bean routed to the XUTILS_TYPE transport. Each test registers a server handler, builds a bean
 * through setUp, starts the job, waits until the Recorder sees the end of it, then checks what the
 * server captured (method, query, header, body, content type) and what the Recorder was given.
 */
package com.rh.android.network_common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.rh.android.network_common.Management.BaseManagment;
import com.rh.android.network_common.bean.HttpRequestBean;
import com.rh.android.network_common.bean.ImageRequestBean;
import com.rh.android.network_common.bean.UploadAndDownloadFile;
import com.rh.android.network_common.constant.NetworkConstant;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs over transport 101, the xutils/ package. */
@RunWith(RobolectricTestRunner.class)
public class XutilsTransportTest extends NetworkTestBase {
    /**
     * JSON reply shared by the request tests; the first test serves it upper-cased, the JSON test
     * serves it unchanged.
     */
    private static final String REPLY = "{\"name\":\"ann\",\"count\":3}";

    /**
     * Fills the fields every test needs and returns the same bean so it can be used inline. A null
     * recorder leaves the plain callback empty for beans that report through the upload/download
     * callback instead.
     */
    private <B extends HttpRequestBean<?>> B setUp(B bean, String path, Recorder recorder) {
        bean.setType(NetworkConstant.XUTILS_TYPE);
        bean.setUrl(base + path);
        bean.setTag("x");
        bean.setShowDialog(false);
        bean.setCallBack(recorder);
        return bean;
    }

    /**
     * Download beans get a null plain callback, and the Recorder is attached as the
     * upload/download callback. The target file's path is the save location.
     */
    private UploadAndDownloadFile<File> download(String path, File target, Recorder recorder) {
        UploadAndDownloadFile<File> bean = setUp(new UploadAndDownloadFile<>(File.class), path, null);
        bean.setUploadAndDownloadUrl(target.getPath());
        bean.setUploadAndDownloadCallBack(recorder);
        return bean;
    }

    @Test
    public void httpRequestSendsQueryHeadersAndPassesTheInterceptor() throws Exception {
        // The server returns the reply in upper case, yet the parsed name must be lower-case
        // "ann". The test therefore expects the reply to pass through INTERCEPTOR before parsing.
        serve("/user", REPLY.toUpperCase());
        Recorder recorder = new Recorder();
        HttpRequestBean<Reply> bean = setUp(new HttpRequestBean<>(Reply.class), "/user", recorder);
        bean.getBodyMap().put("id", "7");
        bean.getHeaderMap().put("X-Token", "secret");
        bean.setHttpInterceptor(INTERCEPTOR);
        BaseManagment.perHttpRequest(bean, activity);
        await(recorder::ended);
        assertEquals("POST", method);
        assertEquals("id=7", query);
        assertEquals("secret", header);
        assertEquals("enc:", body);
        assertEquals("ann", ((Reply) recorder.response).name);
        // The recorded events must show exactly one start and one success, both carrying the URL
        // followed by x. No failure or cancel may appear.
        assertEquals("[start " + base + "/userx, success " + base + "/userx]", recorder.events.toString());
        // BaseManagment.responseHeader is static, and after the call it must hold the X-reply
        // header of this response.
        assertEquals("yes", BaseManagment.responseHeader.get("X-reply"));
    }

    @Test
    public void jsonRequestSendsTheJsonObjectAsBody() throws Exception {
        serve("/json", REPLY);
        Recorder recorder = new Recorder();
        HttpRequestBean<Reply> bean = setUp(new HttpRequestBean<>(Reply.class), "/json", recorder);
        Reply sent = new Reply();
        sent.name = "bob";
        bean.setJsonObject(sent);
        BaseManagment.perHttpJsonRequest(bean, activity);
        await(recorder::ended);
        // Only name was set, so count is sent as its default 0. The reply's count of 3 then proves
        // the response was parsed separately.
        assertEquals("{\"name\":\"bob\",\"count\":0}", body);
        assertEquals(3, ((Reply) recorder.response).count);
    }

    @Test
    public void bitmapRequestDecodesTheImage() throws Exception {
        // Status 200 with the bytes from png(8, 6). The decoded bitmap's height must come out as
        // 6.
        serve("/img.png", 200, png(8, 6));
        Recorder recorder = new Recorder();
        ImageRequestBean<Bitmap> bean = setUp(new ImageRequestBean<>(Bitmap.class), "/img.png", recorder);
        BaseManagment.perBitmapRequest(bean, activity);
        await(recorder::ended);
        assertEquals(6, ((Bitmap) recorder.response).getHeight());
    }

    @Test
    public void loadImageShowsTheDefaultThenTheBitmapOrTheErrorImage() throws Exception {
        // Delegates to the shared image-loading check, parameterised by transport type.
        checkLoadImage(NetworkConstant.XUTILS_TYPE);
    }

    @Test
    public void uploadSendsOneFileOrABatchAsMultipart() throws Exception {
        serve("/upload", "stored");
        File one = File.createTempFile("one", ".txt"), two = File.createTempFile("two", ".txt");
        Files.writeString(one.toPath(), "first file");
        Files.writeString(two.toPath(), "second file");
        Recorder single = new Recorder();
        UploadAndDownloadFile<String> bean = setUp(new UploadAndDownloadFile<>(), "/upload", null);
        bean.setUploadAndDownloadUrl(one.getPath());
        bean.setUploadAndDownloadCallBack(single);
        BaseManagment.uploadFile(bean, activity);
        await(single::ended);
        assertEquals("stored", single.response);
        assertTrue(contentType.startsWith("multipart/form-data"));
        // The single file must arrive under the multipart field name file, with its contents in
        // the body.
        assertTrue(body.contains("name=\"file\"") && body.contains("first file"));
        long[] last = single.progress.get(single.progress.size() - 1);
        // The last progress entry must have equal first and second values and a third value of 1.
        assertArrayEquals(new long[]{last[0], last[0], 1}, last);

        Recorder batch = new Recorder();
        UploadAndDownloadFile<String> batchBean = setUp(new UploadAndDownloadFile<>(), "/upload", null);
        // Uses a tag different from the first upload's x.
        batchBean.setTag("batch");
        // The LinkedHashSet keeps both paths in insertion order and drops duplicates.
        batchBean.setBatchUrl(new LinkedHashSet<>(Arrays.asList(one.getPath(), two.getPath())));
        batchBean.setUploadAndDownloadCallBack(batch);
        BaseManagment.uploadFile(batchBean, activity);
        await(batch::ended);
        assertEquals("stored", batch.response);
        assertTrue(body.contains("first file") && body.contains("second file"));
    }

    @Test
    public void downloadSavesTheFileAndResumesAPartialOne() throws Exception {
        final byte[] content = "0123456789".getBytes(StandardCharsets.UTF_8);
        server.createContext("/file", (HttpExchange exchange) -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            header = range;
            // The start offset comes from the Range header with every non-digit stripped, so
            // "bytes=4-" gives 4. Without Range the handler starts at 0 and answers 200.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // With from = 4 the reply is 206 with a length of 10 - 4 = 6 bytes, namely "456789".
            exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
            exchange.getResponseBody().write(content, from, content.length - from);
            exchange.close();
        });
        File target = new File(Files.createTempDirectory("dl").toFile(), "f.bin");
        Recorder whole = new Recorder();
        BaseManagment.downloadFile(download("/file", target, whole), activity);
        await(whole::ended);
        assertEquals(target, whole.response);
        assertEquals("0123456789", Files.readString(target.toPath()));
        // A whole download must end with progress {10, 10, 0}.
        assertArrayEquals(new long[]{10, 10, 0}, whole.progress.get(whole.progress.size() - 1));

        // Truncates the target to 4 bytes, so a resumed download must ask for "bytes=4-" and
        // append the remaining 6.
        Files.writeString(target.toPath(), "0123");
        Recorder resumed = new Recorder();
        UploadAndDownloadFile<File> bean = download("/file", target, resumed);
        bean.setTag("resume");
        bean.setResume(true);
        BaseManagment.downloadFile(bean, activity);
        await(resumed::ended);
        assertEquals("bytes=4-", header);
        assertEquals("0123456789", Files.readString(target.toPath()));
        // Progress after resuming is still expected to end at {10, 10, 0}, not at the 6 bytes
        // actually sent.
        assertArrayEquals(new long[]{10, 10, 0}, resumed.progress.get(resumed.progress.size() - 1));
    }

    @Test
    public void cancelDuringDownloadFiresCancelAndNoSuccess() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        server.createContext("/big", (HttpExchange exchange) -> {
            // Declares 20000 bytes but sends only the first half before blocking on the latch. The
            // download therefore stays open until the test cancels it.
            exchange.sendResponseHeaders(200, 20000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[10000]);
            out.flush();
            try {
                release.await();
                out.write(new byte[10000]);
            } catch (Exception ignored) {
            }
            exchange.close();
        });
        Recorder recorder = new Recorder();
        UploadAndDownloadFile<File> bean = download("/big", File.createTempFile("big", ".bin"), recorder);
        BaseManagment.downloadFile(bean, activity);
        // Waiting for the first progress report guarantees the cancel lands mid-transfer rather
        // than before the request starts.
        await(() -> !recorder.progress.isEmpty());
        BaseManagment.cancelUpLoadOrDownLoadFile(bean);
        // Releases the handler after cancelling so it can finish and close the exchange. settle()
        // then gives any late callbacks time to arrive before the events are checked.
        release.countDown();
        settle();
        // Only start and cancel may be recorded. A success after the cancel would fail this.
        assertEquals("[start " + base + "/bigx, cancel]", recorder.events.toString());
    }

    @Test
    public void emptyPathsThrowAndA404Fails() throws Exception {
        try {
            // No upload path or batch is set, so uploadFile must throw IllegalArgumentException
            // before any request. fail() runs only if it returns normally.
            UploadAndDownloadFile<String> noPath = setUp(new UploadAndDownloadFile<>(), "/up", null);
            BaseManagment.uploadFile(noPath, activity);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Likewise, a download bean without a target path must be rejected with
            // IllegalArgumentException.
            UploadAndDownloadFile<File> noTarget = setUp(new UploadAndDownloadFile<>(File.class), "/down", null);
            BaseManagment.downloadFile(noTarget, activity);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // A 404 with an empty body must end the request with no response and a recorded failure.
        serve("/gone", 404, new byte[0]);
        Recorder recorder = new Recorder();
        BaseManagment.perHttpRequest(setUp(new HttpRequestBean<>(Reply.class), "/gone", recorder), activity);
        await(recorder::ended);
        assertNull(recorder.response);
        assertTrue(recorder.failure != null);
    }
}
