package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * A request that could not be sent (no connection, a server error) and waits to be sent again:
 * its kind, its headers and its body, as they were built.
 */
public class PendingRequestObject implements Serializable {

    private final Enumeration.PendingRequestType requestType;
    private final LinkedHashMap<String, String> headers;
    private final String body;

    public PendingRequestObject(Enumeration.PendingRequestType requestType, LinkedHashMap<String, String> headers, String body) {
        this.requestType = requestType;
        this.headers = new LinkedHashMap<>(headers);
        this.body = body;
    }

    public Enumeration.PendingRequestType getRequestType() { return requestType; }
    public LinkedHashMap<String, String> getHeaders() { return headers; }
    public String getBody() { return body; }
}
