/*
 * A VolleyError subtype with no fields or constructors of its own.
 */
package com.rh.android.network_common.volley;

public class TimeoutError extends VolleyError {
}
