package com.selrorel.adplus.common.http;

/**
 * The status and body of a completed request. Success means a 2xx status.
 */
public class Response {
    private final int code;
    private final String message;
    private final byte[] content;

    Response(int code, String message, byte[] content) {
        this.code = code;
        this.message = message;
        this.content = content;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public byte[] getContent() {
        return content;
    }
}
