package com.netease.mpay.server.response;

import android.content.Context;

import com.netease.mpay.R;
import com.netease.mpay.server.region.Region;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.type.LoginTypes;

import java.util.ArrayList;

/**
 * A game's login modes: those that this SDK has a page or a screen for, or the game's own from its
 * stored settings, where a mode without one is unavailable.
 */
public class LoginChannelConfig {
    public ArrayList<ChannelInfo> modes = new ArrayList<>();
    public Region region;
    public int listVersion;
    public int listStyle;
    public boolean qrCodeEnabled = true;
    /** A login whose password check fails must log in again (when SecurityConfig applies it). */
    public boolean checkPassword = true;

    public static LoginChannelConfig load(Context context, String gameId) {
        LoginChannelConfig config = new LoginChannelConfig();
        config.add(LoginTypes.URS, R.string.netease_mpay__login_channel_urs, 0xFF1E88E5, false);
        config.add(LoginTypes.URS_SMS, R.string.netease_mpay__login_channel_urs_sms, 0xFF00897B, false);
        config.add(LoginTypes.OAUTH, R.string.netease_mpay__login_channel_neteaseoauth, 0xFFE53935, false);
        config.add(LoginTypes.MOBILE, R.string.netease_mpay__login_channel_mobile, 0xFF43A047, true);
        config.add(LoginTypes.MOBILE_VERIFY, R.string.netease_mpay__login_channel_mobile_verify, 0xFFFB8C00, true);
        ArrayList<ChannelInfo> stored = new AccountDatabase(context, gameId).settings().getConfig().loginModes;
        if (stored == null || stored.isEmpty()) {
            return config;
        }
        LoginChannelConfig game = new LoginChannelConfig();
        for (ChannelInfo mode : stored) {
            ChannelInfo own = config.getMode(mode.type);
            own.guestWarning = mode.guestWarning;
            game.modes.add(own);
        }
        return game;
    }

    public static LoginChannelConfig get(Context context, String gameId) {
        return load(context, gameId);
    }

    private void add(int type, int labelRes, int color, boolean preferMobile) {
        ChannelInfo mode = new ChannelInfo(type, labelRes, color);
        mode.available = true;
        mode.preferMobile = preferMobile;
        modes.add(mode);
    }

    /** Never null: a mode that the game lacks is an unavailable one with no label. */
    public ChannelInfo getMode(int type) {
        for (ChannelInfo mode : modes) {
            if (mode.type == type) {
                return mode;
            }
        }
        return new ChannelInfo(type, 0, 0xFF9E9E9E);
    }

    public ChannelInfo getChannel(int type) {
        return getMode(type);
    }

    public ChannelInfo channel(int type) {
        return getMode(type);
    }

    public ChannelInfo channelInfo(int type) {
        return getMode(type);
    }

    public ChannelInfo getLabel(int type) {
        return getMode(type);
    }

    // login screen
    public LoginChannelConfig copy() {
        LoginChannelConfig copy = new LoginChannelConfig();
        copy.modes.addAll(modes);
        copy.region = region;
        copy.listVersion = listVersion;
        copy.listStyle = listStyle;
        copy.qrCodeEnabled = qrCodeEnabled;
        copy.checkPassword = checkPassword;
        return copy;
    }

    public void removeModes(int[] types) {
        for (int type : types) {
            modes.removeIf(mode -> mode.type == type);
        }
    }

    public boolean isEnabled(Context context, int type) {
        return getMode(type).isAvailable();
    }

    /** The login view's icons: one page, one section, an icon for each available mode. */
    public LoginIcon.Group getCategory(Context context) {
        LoginIcon.Section section = new LoginIcon.Section();
        for (ChannelInfo mode : modes) {
            if (mode.isAvailable()) {
                section.icons.add(new LoginIcon(mode.type));
            }
        }
        LoginIcon.Group group = new LoginIcon.Group();
        group.sections.add(section);
        return group;
    }
}
