/*
 * English texts, tagged en through LangCode.ENGLISH; each method returns a fixed string.
 */
package com.calrevia.sdkbase.lang;

public class English extends CalreviaLang {

    public English() {
        super(LangCode.ENGLISH);
    }

    @Override
    public String loginSuccess() {
        // The name replaces %s at the end of the sentence, after the comma.
        return "Logged in. Welcome, %s";
    }

    @Override
    public String loginFirst() {
        return "Please log in first";
    }

    @Override
    public String agreementTitle() {
        return "User Agreement";
    }

    @Override
    public String agreementMsg() {
        // One message names both the User Agreement and the Privacy Policy, which the agreement
        // button leads to.
        return "Please read and accept the User Agreement and Privacy Policy to continue playing.";
    }

    @Override
    public String btnConfirm() {
        return "Agree";
    }

    @Override
    public String btnAgreement() {
        return "View agreement";
    }

    @Override
    public String sdkLoginFailed() {
        return "Login failed";
    }

    @Override
    public String sdkLoginCancel() {
        return "Login cancelled";
    }
}
