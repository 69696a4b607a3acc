/*
 * Stand-in for the 4399 operate SDK, which can't be had here: looks resources up by name with
 * Resources.getIdentifier in the app's package. Its context comes from
 * OperateCenterConfig.Builder(context) or OperateCenter.init.
 */
package cn.m4399.operate;

import android.content.Context;

public final class ResourceUtils {

    private static Context context;

    private ResourceUtils() {
    }

    static void init(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    private static int getIdentifier(String name, String type) {
        if (context == null) {
            throw new IllegalStateException("ResourceUtils used before the operate SDK was configured");
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    /**
     * The string resource of that name, or "" when there is none.
     */
    public static String getString(String name) {
        int id = getIdentifier(name, "string");
        return id == 0 ? "" : context.getString(id);
    }
}
