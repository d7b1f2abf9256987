package com.rh.android.network_common.volley;

/**
 * Raised when a request's headers or parameters cannot be given.
 */
public class AuthFailureError extends VolleyError {
}
