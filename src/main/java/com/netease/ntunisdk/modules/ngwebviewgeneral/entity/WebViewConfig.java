/*
 * Holds the settings for a floating web view page: it adds h5 padding, animation and
 * loading-background paths and two switches to the inherited WebviewParams fields, and exposes
 * several inherited fields under other accessor names. Instances travel as Parcelables.
 * writeToParcel writes the parent's data first and then this class's five fields, and the Parcel
 * constructor and readFromParcel read them back in that same order.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

public class WebViewConfig extends WebviewParams implements Parcelable {
    private static final String TAG = "UniSDK WebViewConfig";

    private String h5Padding; // h5页面指定位置添加 padding
    private String animationPath;
    private String loadingBackgroundPath; //加载页 背景
    private boolean isIndependentWebview = false; // 是否需要使用独立WebView
    /**
     * Defaults to true, while the independent-webview switch defaults to false; a parcelled copy
     * takes both values from the stream instead.
     */
    private boolean isExecuteFocusJS = true;
    /**
     * Configs built in code always start with the inherited isFloatView flag set true; the Parcel
     * constructor leaves that flag to whatever super(in) restores.
     */
    public WebViewConfig() {
        this.isFloatView = true;
    }

    /**
     * Must read exactly in writeToParcel's order: after the parent's fields come three strings,
     * then two bytes where any nonzero byte means true.
     */
    protected WebViewConfig(Parcel in) {
        super(in);
        h5Padding = in.readString();
        animationPath = in.readString();
        loadingBackgroundPath = in.readString();
        isIndependentWebview = in.readByte() != 0;
        isExecuteFocusJS = in.readByte() != 0;
    }

    public boolean isExecuteFocusJS() {
        return isExecuteFocusJS;
    }

    public void setExecuteFocusJS(boolean executeFocusJS) {
        isExecuteFocusJS = executeFocusJS;
    }

    public String getH5Padding() {
        return this.h5Padding;
    }

    public void setH5Padding(String h5Padding) {
        this.h5Padding = h5Padding;
    }

    /**
     * Forwards the text to the parent's float setter only when it passes isNumeric. For example
     * "1.5" becomes 1.5f, while "abc", ".5" or null are logged and leave the previous scale
     * unchanged.
     */
    public void setLoadingScale(String loadingScale) {
        if (!TextUtils.isEmpty(loadingScale) && isNumeric(loadingScale)) {
            super.setLoadingScale(Float.parseFloat(loadingScale));
        } else {
            NgWebviewLog.e(TAG, "setLoadingScale loadingScale is no numeric");
            return;
        }
    }

    /**
     * Accepts an optional minus sign, digits, and an optional fraction with at least one digit
     * after the point: "-3" and "0.25" pass, while "+2", "1.", "1e3" and "" fail.
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    public int getX() {
        return this.originX;
    }

    public void setX(int x) {
        this.originX = x;
    }

    public int getY() {
        return this.originY;
    }

    public void setY(int y) {
        this.originY = y;
    }

    public String getInterceptSchemes() {
        return this.intercept_schemes;
    }

    public void setInterceptSchemes(String intercept_schemes) {
        this.intercept_schemes = intercept_schemes;
    }
    public String getBackgroundColor() {

        return this.webviewBackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.webviewBackgroundColor = backgroundColor;
    }

    public int getCloseBtnOriginWidth() {
        return this.closeBtnWidth;
    }

    public void setCloseBtnOriginWidth(int closeBtnOriginWidth) {
        this.closeBtnWidth = closeBtnOriginWidth;
    }

    public int getCloseBtnOriginHeight() {
        return this.closeBtnHeight;
    }

    public void setCloseBtnOriginHeight(int closeBtnOriginHeight) {
        this.closeBtnHeight = closeBtnOriginHeight;
    }

    /**
     * Reads and writes the inherited isFullScreenNoAdaptive flag directly, with no inversion
     * between the two names.
     */
    public boolean isAdaptiveNotch() {
        return this.isFullScreenNoAdaptive;
    }

    public void setAdaptiveNotch(boolean adaptiveNotch) {
        this.isFullScreenNoAdaptive = adaptiveNotch;
    }

    public boolean isIndependentWebview() {
        return this.isIndependentWebview;
    }

    public void setIndependentWebview(boolean independentWebview) {
        this.isIndependentWebview = independentWebview;
    }

    public String getAnimationPath() {
        return this.animationPath;
    }

    public void setAnimationPath(String animationPath) {
        this.animationPath = animationPath;
    }

    public String getLoadingBackgroundPath() {
        return loadingBackgroundPath;
    }

    public void setLoadingBackgroundPath(String loadingBackgroundPath) {
        this.loadingBackgroundPath = loadingBackgroundPath;
    }

    @Override
    public String toString() {
        return "WebViewConfig{" +
                "h5Padding='" + h5Padding + '\'' +
                ", animationPath='" + animationPath + '\'' +
                ", loadingBackgroundPath='" + loadingBackgroundPath + '\'' +
                ", isIndependentWebview=" + isIndependentWebview +
                ", isExecuteFocusJS=" + isExecuteFocusJS +
                "} " + super.toString();
    }

    public static final Creator<WebViewConfig> CREATOR = new Creator<WebViewConfig>() {
        @Override
        public WebViewConfig createFromParcel(Parcel in) {
            return new WebViewConfig(in);
        }

        @Override
        public WebViewConfig[] newArray(int size) {
            return new WebViewConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent data goes first so the order matches the Parcel constructor and readFromParcel; a
        // new field must be added at the same position in all three places.
        super.writeToParcel(dest, flags);
        dest.writeString(h5Padding);
        dest.writeString(animationPath);
        dest.writeString(loadingBackgroundPath);
        dest.writeByte((byte) (isIndependentWebview ? 1 : 0));
        dest.writeByte((byte) (isExecuteFocusJS ? 1 : 0));
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Refills an existing instance in the constructor's order, overwriting every field this
        // class owns.
        super.readFromParcel(in);
        h5Padding = in.readString();
        animationPath = in.readString();
        loadingBackgroundPath = in.readString();
        isIndependentWebview = in.readByte() != 0;
        isExecuteFocusJS = in.readByte() != 0;
    }
}
