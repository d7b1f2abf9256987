/*
 * A checked exception for failed transfers, built either from a text message or by wrapping an
 * underlying cause.
 */
package com.rh.android.network_common.xutils.exception;

/**
 * A transfer that failed: no connection, a timeout or a status of 400 or more.
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
