package com.netease.mpay.server.response;

/** An account's real-name status (a field the server leaves out is null), or its related-login status. */
public class RealnameStatusResponse {
    public Boolean adult;
    public Boolean realnameRequired;
    public Integer age;
    public boolean relatedLoginOn;
    public boolean mobileEnabled;
}
