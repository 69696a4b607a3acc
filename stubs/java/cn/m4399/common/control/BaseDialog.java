/*
 * Stand-in for the 4399 SDK's common dialog, which can't be had here: a plain Dialog built from
 * a theme, a content view and whether Back cancels it.
 */
package cn.m4399.common.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class BaseDialog extends Dialog {

    private BaseDialog(Builder builder) {
        super(builder.context, builder.theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(builder.contentView);
        setCancelable(builder.cancelable);
    }

    public static class Builder {

        private final Context context;
        private int theme;
        private View contentView;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public BaseDialog build() {
            return new BaseDialog(this);
        }
    }
}
