/*
 * Stand-in for the 4399 operate SDK, which can't be had here: the configuration OperateCenter
 * is given. Its Builder's context is the one ResourceUtils looks resources up in. The stand-in
 * shows no floating button, so the button's style and position are only accepted.
 */
package cn.m4399.operate;

import android.content.Context;

public class OperateCenterConfig {

    /** Style of the floating button. */
    public enum PopLogoStyle {
        POPLOGOSTYLE_ONE
    }

    /** Side of the screen the floating button sits on. */
    public enum PopWinPosition {
        POS_LEFT
    }

    final Context context;
    final String gameKey;
    final boolean debugEnabled;

    private OperateCenterConfig(Builder builder) {
        context = builder.context;
        gameKey = builder.gameKey;
        debugEnabled = builder.debugEnabled;
    }

    public static class Builder {

        private final Context context;
        private String gameKey;
        private boolean debugEnabled;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            ResourceUtils.init(this.context);
        }

        public Builder setGameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle popLogoStyle) {
            return this;
        }

        public Builder setPopWinPosition(PopWinPosition popWinPosition) {
            return this;
        }

        public OperateCenterConfig build() {
            return new OperateCenterConfig(this);
        }
    }
}
