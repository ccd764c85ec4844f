/*
 * The user centre's settings, which LoginTask.saveLogin stores when a login brings them.
 */
package com.netease.mpay.storage.model;

import java.io.Serializable;

public class UserCenterConfig implements Serializable {
    public boolean logoutHandledByGame;
    public String forumUrl;
    public boolean prefetchHistory;
}
