/*
 * add records the request and announces it. It then hands the executor a job that performs and
 * parses the request and passes the outcome to the delivery, together with a runnable that removes
 * the request from the tracked set on the delivery thread. cancelAll walks that set, so a request
 * can be cancelled from add until its result is delivered.
 */
package com.rh.android.network_common.volley;

import com.rh.android.network_common.Interface.IHttpCallBack;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Runs requests off the main thread through the Network and hands the results to the
 * ResponseDelivery. A request that is an IHttpCallBack hears onStartCallBack(url + tag) when it
 * is added.
 */
public class RequestQueue {
    private final Network network;
    private final ResponseDelivery delivery;
    private final Executor executor;
    /** Requests added and not yet delivered; read and written on the main thread. */
    private final Set<Request<?>> currentRequests = new HashSet<>();

    public RequestQueue(Network network, ResponseDelivery delivery, Executor executor) {
        this.network = network;
        this.delivery = delivery;
        this.executor = executor;
    }

    public <T> Request<T> add(final Request<T> request) {
        currentRequests.add(request);
        if (request instanceof IHttpCallBack) {
            ((IHttpCallBack) request).onStartCallBack(request.getUrl() + request.getTag());
        }
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                currentRequests.remove(request);
            }
        };
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response<T> response;
                try {
                    // A request cancelled before its turn skips the network entirely.
                    response = request.isCanceled() ? null : request.parseNetworkResponse(network.performRequest(request));
                } catch (VolleyError e) {
                    response = Response.error(e);
                } catch (RuntimeException e) {
                    // Runtime failures in the network or the parsing still reach the error
                    // listener, and the finish runnable still runs.
                    response = Response.error(new VolleyError(e));
                }
                delivery.postResponse(request, response, finish);
            }
        });
        return request;
    }

    /**
     * Cancels every request with this tag: none of them delivers anything after this call.
     */
    public void cancelAll(Object tag) {
        // Runs on the same thread that removes finished requests, so the set does not change while
        // it is iterated.
        for (Request<?> request : currentRequests) {
            // Objects.equals lets cancelAll(null) cancel every request that has no tag.
            if (Objects.equals(tag, request.getTag())) {
                request.cancel();
            }
        }
    }
}
