/*
 * Tests socket requests against a ServerSocket peer that serves one connection, and the shared
 * progress dialog across two overlapping HTTP requests. The socket test checks the JSON line sent,
 * the parsed reply, and the failure once the port is closed. The dialog test holds each server
 * reply behind its own latch, so it can check the dialog while one, then neither, request is still
 * open.
 */
package com.rh.android.network_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rh.android.network_common.Management.BaseManagment;
import com.rh.android.network_common.bean.SocketRequestBean;
import com.rh.android.network_common.bean.VolleyHttpBean;
import com.rh.android.network_common.constant.NetworkConstant;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketAndDialogTest extends NetworkTestBase {

    @Test
    public void socketRequestParsesTheReplyLineAndReportsAFailedSend() throws Exception {
        // An array, so the peer lambda can store the line it received; it is read only after
        // peer.join().
        final String[] received = new String[1];
        // Port 0 picks a free port, a backlog of 1 covers the single expected connection, and
        // loopback keeps it local.
        final ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread peer = new Thread(() -> {
            try (Socket socket = serverSocket.accept()) {
                // The request must end with a line break, since readLine waits for one; println
                // with autoflush sends the one-line reply at once.
                received[0] = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                new PrintWriter(socket.getOutputStream(), true).println("{\"name\":\"pong\",\"count\":2}");
            } catch (Exception ignored) {
            }
        });
        peer.start();
        SocketRequestBean<Reply> bean = new SocketRequestBean<>(Reply.class);
        bean.setHost("127.0.0.1");
        bean.setPort(serverSocket.getLocalPort());
        bean.setTag("sock");
        bean.setShowDialog(false);
        bean.getBodyMap().put("cmd", "ping");
        Recorder recorder = new Recorder();
        bean.setCallBack(recorder);
        BaseManagment.perSocketRequest(bean, activity);
        // The reply is delivered on the main looper, which advances only while await idles it.
        await(recorder::ended);
        // Joining ensures the peer's write to received is visible and the connection is closed
        // before the port is closed and reused below.
        peer.join();
        serverSocket.close();
        assertEquals("{\"cmd\":\"ping\"}", received[0]);
        // Recorder stores responses as Object, so the parsed Reply is cast back.
        assertEquals("pong", ((Reply) recorder.response).name);
        // For socket requests the start identifier is just the tag, so the event reads start sock.
        assertEquals("start sock", recorder.events.get(0));

        // Nothing listens on the closed port now: the failure carries the error, not the old reply.
        SocketRequestBean<Reply> dead = new SocketRequestBean<>(Reply.class);
        dead.setHost("127.0.0.1");
        dead.setPort(serverSocket.getLocalPort());
        dead.setTag("dead");
        dead.setShowDialog(false);
        Recorder failed = new Recorder();
        dead.setCallBack(failed);
        BaseManagment.perSocketRequest(dead, activity);
        await(failed::ended);
        assertNull(failed.response);
        // The message doubles as the assertion text, so a mismatch shows what was reported.
        assertTrue(failed.failure, failed.failure.startsWith("Error:"));
    }

    @Test
    public void dialogShowsUntilTheLastRequestThatWantsItEnds() throws Exception {
        final CountDownLatch first = new CountDownLatch(1), second = new CountDownLatch(1);
        // Each request blocks in the handler until its own latch opens. The query holds n=1 or
        // n=2, so contains("1") sends request 1 to first and the other to second.
        server.createContext("/slow", (HttpExchange exchange) -> {
            try {
                (exchange.getRequestURI().getQuery().contains("1") ? first : second).await();
            } catch (InterruptedException ignored) {
            }
            // A length of 2 matches the two bytes of ok.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        Recorder one = new Recorder(), two = new Recorder();
        // Neither bean calls setShowDialog, so both use the default, which this test expects to
        // show the dialog.
        BaseManagment.perHttpRequest(getBean("1", one), activity);
        BaseManagment.perHttpRequest(getBean("2", two), activity);
        // Checked right after sending, while both replies are still held by their latches.
        assertTrue(NetworkConstant.getDialog().isShow());
        first.countDown();
        await(one::ended);
        // One request has ended but the other still wants the dialog, so it must stay shown.
        assertTrue(NetworkConstant.getDialog().isShow());
        second.countDown();
        await(two::ended);
        // Only after the last request ends is the dialog hidden.
        assertFalse(NetworkConstant.getDialog().isShow());
    }

    private VolleyHttpBean<String> getBean(String id, Recorder recorder) {
        VolleyHttpBean<String> bean = new VolleyHttpBean<>(String.class);
        bean.setUrl(base + "/slow");
        // GET puts the body map into the query as n=1 or n=2, which is what the handler reads.
        bean.setMethod(NetworkConstant.HttpMethod.GET);
        bean.setTag("dialog");
        bean.getBodyMap().put("n", id);
        bean.setCallBack(recorder);
        return bean;
    }
}
