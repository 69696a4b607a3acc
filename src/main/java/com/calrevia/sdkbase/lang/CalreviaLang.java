/*
 * Fixed sets of localized UI texts. Each subclass passes its LangCode to the constructor and
 * returns constant strings, so getCurLang reports the language its texts are written in.
 */
package com.calrevia.sdkbase.lang;

/**
 * The SDK's texts in one language. LanguageManager picks the subclass for the current language
 * code; loginSuccess is a String.format template taking the account name.
 */
public abstract class CalreviaLang {

    /**
     * Language codes as CalreviaConf stores them: bare codes, Chinese with its lowercase country.
     */
    public enum LangCode {
        CHINESE("zh-cn"),
        TRADITIONAL_CHINESE("zh-tw"),
        KOREAN("ko"),
        JAPANESE("ja"),
        ENGLISH("en");

        private final String value;

        LangCode(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    private final LangCode langCode;

    protected CalreviaLang(LangCode langCode) {
        this.langCode = langCode;
    }

    public String getCurLang() {
        // Returns the stored code's text: "ja" for Japanese, "zh-tw" for Traditional Chinese.
        return langCode.value();
    }

    /**
     * Used as String.format(loginSuccess(), name): English with the name player1 gives "Logged in.
     * Welcome, player1".
     */
    public abstract String loginSuccess();

    public abstract String loginFirst();

    public abstract String agreementTitle();

    public abstract String agreementMsg();

    public abstract String btnConfirm();

    public abstract String btnAgreement();

    public abstract String sdkLoginFailed();

    public abstract String sdkLoginCancel();
}
