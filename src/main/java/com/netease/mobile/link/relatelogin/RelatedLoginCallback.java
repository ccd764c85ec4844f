/*
 * Receives one related-login call's outcome: a failure code and message, or result data.
 */
package com.netease.mobile.link.relatelogin;

public interface RelatedLoginCallback {

    void onFailure(int code, String message);

    void onSuccess(Object data);
}
