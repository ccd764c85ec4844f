package com.netease.mobile.link.api.base;

/**
 * The server's reply {code, message, data}; code 0 is success.
 */
public class ApiResponse<T> {

    public boolean success;

    /** The server's code, or -1 when no reply came. */
    public int code = -1;

    public String message = "";

    public T data;
}
