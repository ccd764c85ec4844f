package com.netease.mpay;

import android.content.Context;

import com.netease.mpay.server.response.LoginChannelConfig;

/** Account names of the password login are e-mail addresses. */
public class AccountFormatHelper {
    public static boolean isValid(String account) {
        return account != null && account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    public static boolean isValidAccount(String account) {
        return isValid(account);
    }

    /** The template resId filled with the label of login type. */
    public static String formatError(Context context, String gameId, int resId, int type) {
        return context.getString(resId, LoginChannelConfig.load(context, gameId).getLabel(type).resolve(context));
    }

    public static String formatTemplate(Context context, String gameId, int resId, int type) {
        return formatError(context, gameId, resId, type);
    }
}
