/*
 * Stand-in for the 4399 operate SDK, which can't be had here: without the 4399 server the
 * device's clock stands for the server time.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.Calendar;

public final class ServerTimeHelper {

    private ServerTimeHelper() {
    }

    /**
     * Today's local midnight, in ms.
     */
    public static long getTodayStart(Context context) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
