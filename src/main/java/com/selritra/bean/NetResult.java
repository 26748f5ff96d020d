/*
 * Mutable holder for a server reply: a code, a message and a Result payload. The message has a
 * setter but no getter in this class.
 */
package com.selritra.bean;

public class NetResult {
    private String code;
    private String message;
    private Result result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
