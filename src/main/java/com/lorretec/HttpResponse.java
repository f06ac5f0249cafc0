/*
 * Result holder: the status code, the body, and the exception that is set when the request failed.
 */
package com.lorretec;

public class HttpResponse<T> {
    public int code;
    public T body;
    public Exception exception;
}
