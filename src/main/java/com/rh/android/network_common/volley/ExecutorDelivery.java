/*
 * Moves results from the queue's worker threads to the Handler's thread, so listeners and
 * RequestQueue's bookkeeping run there.
 */
package com.rh.android.network_common.volley;

import android.os.Handler;

/**
 * Delivers results on the thread of the given Handler (the main looper). A cancelled request
 * delivers nothing.
 */
public class ExecutorDelivery implements ResponseDelivery {
    private final Handler handler;

    public ExecutorDelivery(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The cancel flag is read on the delivering thread. A null response, which
                // RequestQueue passes for a request cancelled before it ran, is never read,
                // because the flag never resets.
                if (!request.isCanceled()) {
                    if (response.isSuccess()) {
                        ((Request<Object>) request).deliverResponse(response.result);
                    } else {
                        request.deliverError(response.error);
                    }
                }
                // Runs even for a cancelled request, so RequestQueue still removes it from its
                // set.
                if (runnable != null) runnable.run();
            }
        });
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        postResponse(request, Response.error(error), null);
    }
}
