package com.netease.mpay.server.response.urslogin;

import java.util.List;

/** The server's reply to urs/related_mobiles. */
public class RelatedMobiles {
    public List<EmailRelatedMobile> mobiles;
}
