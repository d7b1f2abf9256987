/*
 * Builds the shared queue lazily under the class lock: four worker threads run requests through
 * BasicNetwork, and results are posted to the main looper. The context is never used, so later
 * calls get the same queue whatever they pass.
 */
package com.rh.android.network_common.volley.toolbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rh.android.network_common.volley.ExecutorDelivery;
import com.rh.android.network_common.volley.RequestQueue;

import java.util.concurrent.Executors;

public class Volley {
    private static RequestQueue queue;

    /**
     * The one queue of the process: every caller gets it, so a request can be cancelled through
     * another VolleyManagement than the one that queued it.
     */
    public static synchronized RequestQueue newRequestQueue(Context context) {
        if (queue == null) {
            queue = new RequestQueue(new BasicNetwork(), new ExecutorDelivery(new Handler(Looper.getMainLooper())),
                    Executors.newFixedThreadPool(4));
        }
        return queue;
    }
}
