package com.netease.mpay.view.widget;

/** A mobile number as the login view takes it: eleven digits, the first a 1. */
public class MobileInput {
    public static boolean isInvalid(String mobile) {
        return mobile == null || !mobile.matches("1\\d{10}");
    }
}
