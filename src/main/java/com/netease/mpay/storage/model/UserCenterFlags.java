/*
 * A single pending flag for the user centre, false by default.
 */
package com.netease.mpay.storage.model;

public class UserCenterFlags {
    public boolean pending;
}
