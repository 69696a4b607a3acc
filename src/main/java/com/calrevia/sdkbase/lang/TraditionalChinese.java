/*
 * Traditional Chinese texts, tagged zh-tw through LangCode.TRADITIONAL_CHINESE; each method
 * returns a fixed string.
 */
package com.calrevia.sdkbase.lang;

public class TraditionalChinese extends CalreviaLang {

    public TraditionalChinese() {
        super(LangCode.TRADITIONAL_CHINESE);
    }

    @Override
    public String loginSuccess() {
        // The single %s sits at the end and receives the account name when formatted.
        return "登入成功，歡迎 %s";
    }

    @Override
    public String loginFirst() {
        return "請先登入";
    }

    @Override
    public String agreementTitle() {
        return "使用者協議";
    }

    @Override
    public String agreementMsg() {
        return "請閱讀並同意使用者協議和隱私權政策後繼續遊戲。";
    }

    @Override
    public String btnConfirm() {
        return "同意";
    }

    @Override
    public String btnAgreement() {
        return "查看協議";
    }

    @Override
    public String sdkLoginFailed() {
        return "登入失敗";
    }

    @Override
    public String sdkLoginCancel() {
        return "已取消登入";
    }
}
