/*
 * Korean texts, tagged ko through LangCode.KOREAN; each method returns a fixed string.
 */
package com.calrevia.sdkbase.lang;

public class Korean extends CalreviaLang {

    public Korean() {
        super(LangCode.KOREAN);
    }

    @Override
    public String loginSuccess() {
        // %s comes before the honorific 님, so formatting places the name mid-sentence rather than
        // at the end.
        return "로그인 성공, %s 님 환영합니다";
    }

    @Override
    public String loginFirst() {
        return "먼저 로그인해 주세요";
    }

    @Override
    public String agreementTitle() {
        return "이용약관";
    }

    @Override
    public String agreementMsg() {
        return "이용약관과 개인정보 처리방침을 읽고 동의한 후 게임을 계속해 주세요.";
    }

    @Override
    public String btnConfirm() {
        return "동의";
    }

    @Override
    public String btnAgreement() {
        return "약관 보기";
    }

    @Override
    public String sdkLoginFailed() {
        return "로그인에 실패했습니다";
    }

    @Override
    public String sdkLoginCancel() {
        return "로그인이 취소되었습니다";
    }
}
