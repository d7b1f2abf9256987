/*
 * Adds a host and port to the HTTP request bean, with plain getters and setters; the response
 * class given to the constructor goes to the parent unchanged, and port stays 0 until set.
 */
package com.rh.android.network_common.bean;

/**
 * Socket request: the body map goes as one JSON line to host:port, and the reply line is parsed
 * into the response class.
 */
public class SocketRequestBean<T> extends HttpRequestBean<T> {
    private String host;

    private int port;

    public SocketRequestBean(Class<T> t) {
        super(t);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
