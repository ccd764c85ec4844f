package com.netease.ntunisdk.activity;

import android.net.Uri;
import android.os.Bundle;

/**
 * Target of the deep link cbg-ingame://&lt;package&gt;/h5auth?url=...: keeps the page's url (still
 * URL-encoded, as the plug-in decodes it) and runs the same token flow as ChannelAuthActivity. On
 * the result the plug-in opens the page with the token in the web view.
 */
public class ChannelAuthH5Activity extends ChannelAuthActivity {
    private static String sUrl;

    public static String getUrl() {
        return sUrl;
    }

    public static void setUrl(String url) {
        sUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Uri data = getIntent().getData();
        setUrl(data == null ? null : Uri.encode(data.getQueryParameter("url")));
        getIntent().putExtra("startByUniSDK", 1);
        super.onCreate(savedInstanceState);
    }
}
