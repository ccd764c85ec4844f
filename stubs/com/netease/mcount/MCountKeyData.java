package com.netease.mcount;

/**
 * Stand-in for the analytics SDK's key data: where a product's events go.
 */
public class MCountKeyData {

    public final String appKey;
    public final String product;
    public final String host;
    public final String url;

    public MCountKeyData(String appKey, String product, String host, String url) {
        this.appKey = appKey;
        this.product = product;
        this.host = host;
        this.url = url;
    }

    /**
     * A sub-business that gets the events too.
     */
    public MCountKeyData(String subAppKey, String subBusiKey, String subBusiName) {
        this(subAppKey, subBusiKey + ":" + subBusiName, null, null);
    }
}
