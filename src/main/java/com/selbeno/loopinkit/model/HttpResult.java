package com.selbeno.loopinkit.model;

/**
 * Every server reply: status 0 is success, info the server's message, time the server clock in
 * milliseconds and data the payload.
 */
public class HttpResult<T> {
    private int status;
    private String info;
    private long time;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public long getTime() {
        return time;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "status=" + status + " ,info=" + info + " ,time=" + time + " ,data=" + data;
    }
}
