package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ErrorResult;
import com.netease.mpay.intent.IntentData;

/**
 * The screen of a target that this code base does not hold (registration, mobile-code login, web
 * links and the others in the README): it cancels the listeners its data carries and ends at
 * once, through its data, with an ErrorResult that says the page is not available.
 */
class PlaceholderController extends BaseController {
    PlaceholderController(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData createIntentData(Intent intent) {
        return IntentData.find(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorResult result = new ErrorResult(activity.getString(R.string.netease_mpay__page_unavailable));
        if (intentData == null) {
            result.deliver(activity);
        } else {
            intentData.onUnavailable();
            intentData.finishWithResult(activity, result);
        }
    }
}
