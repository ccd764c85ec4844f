/*
 * Holds a bind flag and a URL; unlike AuthInfoResp, toString prints every field.
 */
package com.netease.ntunisdk.netease_douyinlink.task.resp;

public class BindStatusResp {
    public boolean hasBound;
    public String managerUrl;

    @Override
    public String toString() {
        return "BindStatusResp{hasBound=" + hasBound + ", managerUrl=" + managerUrl + "}";
    }
}
