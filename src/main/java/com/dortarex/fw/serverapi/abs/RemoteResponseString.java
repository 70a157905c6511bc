/*
 * An immutable status and body pair, with no setters, read only through its getters.
 */
package com.dortarex.fw.serverapi.abs;

/**
 * The answer to one HTTP request: its status code and body text. A request that got no answer
 * has status 0 and the error text as its message.
 */
public class RemoteResponseString {

    private final int status;
    private final String message;

    public RemoteResponseString(int status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * Only 2xx counts as success: 200 and 204 pass, while 304, 404 and the no-answer status 0 do
     * not.
     */
    public boolean isSuccess() {
        return status >= 200 && status < 300;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
