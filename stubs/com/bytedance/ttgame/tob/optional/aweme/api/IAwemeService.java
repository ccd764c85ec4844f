/* Stand-in for a type of ByteDance's game SDK (outside code), not this project's code. */
package com.bytedance.ttgame.tob.optional.aweme.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IDouYinAuthInfoDelegate;

public interface IAwemeService {
    void setDouYinAuthInfoDelegate(IDouYinAuthInfoDelegate delegate);

    void clearDouYinAuthInfo();

    /** Asks the Douyin user to authorize the scopes; 1 when the page could not start. */
    int authorize(Activity activity, String scopes, AwemeAuthCallback callback);
}
