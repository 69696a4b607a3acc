/*
 * A plain Dialog subclass with only a constructor; it adds no views or behavior of its own.
 */
package demo;

import android.app.Dialog;
import android.content.Context;

/**
 * The start screen's dialog type; the start screen now plays as a video in VideoDialog.
 */
public class SplashDialog extends Dialog {
    public SplashDialog(Context context) {
        super(context);
    }
}
