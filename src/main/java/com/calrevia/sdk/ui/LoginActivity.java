/*
 * Login panel built in code with no layout resource. onCreate stacks two centred buttons, each
 * bound to one login channel constant. A tap hands that channel to CalreviaProxy before the
 * activity closes.
 */
package com.calrevia.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calrevia.sdk.CalreviaProxy;
import com.calrevia.sdk.CalreviaProxyStubImpl;

/**
 * SDK login panel (CalreviaProxy.showLoginPanel): one button per login that needs no typed
 * input in this build. A tap starts that login and closes the panel with RESULT_OK; the result
 * reaches the registered login listener.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.addView(loginButton("游客登录", CalreviaProxyStubImpl.LOGIN_CHANNEL_GUEST));
        panel.addView(loginButton("4399登录", CalreviaProxyStubImpl.LOGIN_CHANNEL_4399));
        setContentView(panel);
    }

    /**
     * loginChannel is final so the click listener can capture it; each button keeps the channel it
     * was created with.
     */
    private Button loginButton(String text, final int loginChannel) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalreviaProxy.getInstance().login(loginChannel);
                // Set before finish so the starting activity receives RESULT_OK. Leaving by Back
                // sets nothing, and the caller gets Activity's default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
        return button;
    }
}
