/*
 * Vertical two-button panel: the constructor adds the copy button and then the cancel button, each
 * full width. setEditor then routes their clicks to one EditorCallback.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The editor a long-pressed record row opens: a copy button and a cancel button.
 */
public class RecordEditorView extends LinearLayout {

    /**
     * What the editor's buttons do.
     */
    public interface EditorCallback {
        void onCopy();

        void onCancel();
    }

    private final Button copyButton;
    private final Button cancelButton;

    public RecordEditorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        copyButton = addButton("复制订单号");
        cancelButton = addButton("取消");
    }

    /**
     * Replaces any earlier listeners on both buttons; until this runs, a tap does nothing. The
     * callback is invoked without a null check, so passing null makes a later tap throw.
     */
    public void setEditor(final EditorCallback callback) {
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCopy();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });
    }

    /**
     * Appends the button as the next child, so the order of calls sets the top-to-bottom order of
     * the buttons.
     */
    private Button addButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return button;
    }
}
