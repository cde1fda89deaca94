/*
 * Unchecked exception that carries a failed HttpResult; its message is the result's info followed
 * by the status in parentheses, so info "Bad" with status 5 gives "Bad(5)".
 */
package com.selbeno.loopinkit.network;

import com.selbeno.loopinkit.model.HttpResult;

public class ApiException extends RuntimeException {

    private int status;

    private HttpResult mHttpResult;

    public ApiException(HttpResult httpResult) {
        this(getApiExceptionMessage(httpResult));
        mHttpResult = httpResult;
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    private static String getApiExceptionMessage(HttpResult httpResult) {
        return httpResult.getInfo() + "(" +httpResult.getStatus() + ")";
    }

    /**
     * Needs the HttpResult constructor; an instance made from a plain message has no result to
     * read.
     */
    public int getStatus() {
        return mHttpResult.getStatus();
    }
}
