/*
 * Japanese texts, tagged ja through LangCode.JAPANESE; each method returns a fixed string.
 */
package com.calrevia.sdkbase.lang;

public class Japanese extends CalreviaLang {

    public Japanese() {
        super(LangCode.JAPANESE);
    }

    @Override
    public String loginSuccess() {
        // %s sits before the honorific さん, so formatting places the name mid-sentence rather than
        // at the end.
        return "ログインしました。ようこそ %s さん";
    }

    @Override
    public String loginFirst() {
        return "先にログインしてください";
    }

    @Override
    public String agreementTitle() {
        return "利用規約";
    }

    @Override
    public String agreementMsg() {
        return "利用規約とプライバシーポリシーをお読みになり、同意のうえでゲームを続けてください。";
    }

    @Override
    public String btnConfirm() {
        return "同意する";
    }

    @Override
    public String btnAgreement() {
        return "規約を見る";
    }

    @Override
    public String sdkLoginFailed() {
        return "ログインに失敗しました";
    }

    @Override
    public String sdkLoginCancel() {
        return "ログインがキャンセルされました";
    }
}
