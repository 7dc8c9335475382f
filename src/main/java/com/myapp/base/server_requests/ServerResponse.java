package com.myapp.base.server_requests;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The outcome of one request made through RequestManager: its state, the server's error code and
 * message (from the ErrorCode / ErrorMessage response headers), the response body and headers, and
 * the caller's tag. The setters return this so that a response can be built in one expression.
 */
public class ServerResponse implements Serializable {

    public enum ResponseState {
        Success,
        ServiceError,
        GeneralError,
        NetworkError
    }

    private ResponseState state;
    private int serverErrorCode = -1;
    private String errorMsg = "";
    private Object data;
    private LinkedHashMap<String, String> headers;
    private String tag;

    public ResponseState getState() {
        return state;
    }

    public ServerResponse setState(ResponseState state) {
        this.state = state;
        return this;
    }

    public int getServerErrorCode() {
        return serverErrorCode;
    }

    public ServerResponse setServerErrorCode(int serverErrorCode) {
        this.serverErrorCode = serverErrorCode;
        return this;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ServerResponse setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public Object getData() {
        return data;
    }

    public ServerResponse setData(Object data) {
        this.data = data;
        return this;
    }

    public LinkedHashMap<String, String> getHeaders() {
        return headers;
    }

    public ServerResponse setHeaders(LinkedHashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public ServerResponse setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public String toString() {
        return "ServerResponse{state=" + state + ", serverErrorCode=" + serverErrorCode
                + ", errorMsg=" + errorMsg + ", tag=" + tag + "}";
    }
}
