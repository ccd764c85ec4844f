package com.netease.mobile.link.model;

public class CountryZone {

    public String name;

    /** The calling code, without "+". */
    public String code;
}
