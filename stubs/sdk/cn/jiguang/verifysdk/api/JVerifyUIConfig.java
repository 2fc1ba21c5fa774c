/*
 * Stand-in for the JVerification SDK's JVerifyUIConfig: the look of the carrier's one-key login page.
 * The builder accepts every setter the app calls; it keeps only the login button text and the custom
 * views with their click callbacks, so a run can tap those views as on the carrier's page.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class JVerifyUIConfig {

    private final String logBtnText;
    private final List<View> customViews;
    private final List<JVerifyUIClickCallback> callbacks;

    private JVerifyUIConfig(Builder b) {
        logBtnText = b.logBtnText;
        customViews = b.customViews;
        callbacks = b.callbacks;
    }

    /** Text of the page's login button. */
    public String getLogBtnText() {
        return logBtnText;
    }

    /** The custom views, in the order they were added. */
    public List<View> getCustomViews() {
        return customViews;
    }

    /** Taps a custom view as on the carrier's page; returns false when the view has no click callback. */
    public boolean clickCustomView(Context context, View view) {
        JVerifyUIClickCallback callback = callbacks.get(customViews.indexOf(view));
        if (callback == null) {
            return false;
        }
        callback.onClicked(context, view);
        return true;
    }

    public static class Builder {
        private String logBtnText;
        private final List<View> customViews = new ArrayList<>();
        private final List<JVerifyUIClickCallback> callbacks = new ArrayList<>();

        public Builder setDialogTheme(int width, int height, int offsetX, int offsetY, boolean isBottom) { return this; }
        public Builder setAuthBGImgPath(String path) { return this; }
        public Builder setNumFieldOffsetY(int y) { return this; }
        public Builder setNumFieldOffsetX(int x) { return this; }
        public Builder setNumberColor(int color) { return this; }
        public Builder setNumberSize(int size) { return this; }
        public Builder setNumberFieldHeight(int height) { return this; }
        public Builder setNumberFieldWidth(int width) { return this; }
        public Builder setSloganHidden(boolean hidden) { return this; }
        public Builder setLogoHidden(boolean hidden) { return this; }
        public Builder setLogBtnOffsetY(int y) { return this; }
        public Builder setLogBtnOffsetX(int x) { return this; }
        public Builder setLogBtnImgPath(String path) { return this; }
        public Builder setLogBtnText(String text) { logBtnText = text; return this; }
        public Builder setLogBtnTextColor(int color) { return this; }
        public Builder setLogBtnHeight(int height) { return this; }
        public Builder setLogBtnWidth(int width) { return this; }
        public Builder setPrivacyState(boolean checked) { return this; }
        public Builder setPrivacyCheckboxHidden(boolean hidden) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return this; }
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setPrivacyText(String begin, String join1, String join2, String end) { return this; }
        public Builder setPrivacyTextWidth(int width) { return this; }
        public Builder setPrivacyWithBookTitleMark(boolean mark) { return this; }
        public Builder setPrivacyTextBold(boolean bold) { return this; }
        public Builder setNeedCloseAnim(boolean anim) { return this; }
        public Builder setNeedStartAnim(boolean anim) { return this; }
        public Builder setPrivacyTextSize(int size) { return this; }
        public Builder setPrivacyOffsetX(int x) { return this; }
        public Builder setPrivacyOffsetY(int y) { return this; }
        public Builder setPrivacyUnderlineText(boolean underline) { return this; }
        public Builder setPrivacyNavColor(int color) { return this; }
        public Builder setPrivacyNavReturnBtn(View view) { return this; }
        public Builder setPrivacyNavTitleTextColor(int color) { return this; }
        public Builder setPrivacyNavTitleTextSize(int size) { return this; }
        public Builder setAppPrivacyNavTitle1(String title) { return this; }
        public Builder setPrivacyStatusBarHidden(boolean hidden) { return this; }

        /**
         * finishFlag is ignored, so a tap through clickCustomView closes nothing, unlike the real
         * SDK, which closes the login page after the tap when it is true.
         */
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            customViews.add(view);
            callbacks.add(callback);
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
