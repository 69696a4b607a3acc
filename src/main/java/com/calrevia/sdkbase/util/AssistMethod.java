/*
 * Builds an IStatistic by reflection from a class name and initializes it with the context and
 * game key.
 */
package com.calrevia.sdkbase.util;

import android.content.Context;

import com.calrevia.sdkbase.define.IStatistic;

public class AssistMethod {
    public static IStatistic getStatisticSDk(Context activity, String reflectClassName,String gameKey) {
        IStatistic logInput = null;
        try {
            logInput = (IStatistic) Class.forName(reflectClassName).newInstance();
            logInput.init(activity, gameKey);
        } catch (Exception e) {
            JoyLogger.e(AssistMethod.class, "getStatisticSDk error,className:"+reflectClassName);
        }
        return logInput;
    }
}
