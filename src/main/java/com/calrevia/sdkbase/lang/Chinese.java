/*
 * Simplified Chinese texts, tagged zh-cn through LangCode.CHINESE; every method returns a fixed
 * string.
 */
package com.calrevia.sdkbase.lang;

public class Chinese extends CalreviaLang {

    public Chinese() {
        super(LangCode.CHINESE);
    }

    @Override
    public String loginSuccess() {
        // The single %s sits at the end and receives the account name when formatted.
        return "登录成功，欢迎 %s";
    }

    @Override
    public String loginFirst() {
        return "请先登录";
    }

    @Override
    public String agreementTitle() {
        return "用户协议";
    }

    @Override
    public String agreementMsg() {
        // One message covers both the user agreement and the privacy policy.
        return "请阅读并同意用户协议和隐私政策后继续游戏。";
    }

    @Override
    public String btnConfirm() {
        return "同意";
    }

    @Override
    public String btnAgreement() {
        return "查看协议";
    }

    @Override
    public String sdkLoginFailed() {
        return "登录失败";
    }

    @Override
    public String sdkLoginCancel() {
        return "已取消登录";
    }
}
