package com.netease.mpay.storage.model;

/** The name of the account that last logged in to the game. */
public class PlayInfo {
    public String account;
}
