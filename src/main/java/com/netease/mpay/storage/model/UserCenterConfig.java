package com.netease.mpay.storage.model;

public class UserCenterConfig {
    public boolean logoutHandledByGame;
    public String forumUrl;
    public boolean prefetchHistory;
}
