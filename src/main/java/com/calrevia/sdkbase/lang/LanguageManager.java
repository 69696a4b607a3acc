/*
 * Returns the localized string set for the language configured in CalreviaConf. One instance is
 * cached and rebuilt whenever the configured code changes.
 */
package com.calrevia.sdkbase.lang;

import com.calrevia.sdkbase.CalreviaConf;

public final class LanguageManager {

    private static CalreviaLang instance = null;

    public static CalreviaLang getInstance() {
        String _lang = CalreviaConf.getInstance().getLang();
        // The cached set is reused only while it reports the same language code, so changing the
        // configured language makes the next call build a new set.
        if (instance != null && instance.getCurLang().equals(_lang)) {
            return instance;
        }

        if (_lang.equals(CalreviaLang.LangCode.TRADITIONAL_CHINESE.value())) {
            instance = new TraditionalChinese();
        } else if (_lang.equals(CalreviaLang.LangCode.CHINESE.value())) {
            instance = new Chinese();
        } else if (_lang.equals(CalreviaLang.LangCode.KOREAN.value())) {
            instance = new Korean();
        } else if (_lang.equals(CalreviaLang.LangCode.JAPANESE.value())) {
            instance = new Japanese();
        } else {
            // Any code not matched above, including unknown ones, falls back to English.
            instance = new English();
        }

        return instance;
    }

    private LanguageManager() {
        super();

        throw new IllegalStateException("Utility class");
    }
}
