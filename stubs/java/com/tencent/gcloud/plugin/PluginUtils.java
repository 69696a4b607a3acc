/*
 * Stand-in for GCloud's plug-in loader, which can't be had here. The stand-in MSDK is plain Java,
 * so there is no native library to load: loadLibrary succeeds without doing anything.
 */
package com.tencent.gcloud.plugin;

public final class PluginUtils {
    private PluginUtils() {
    }

    public static void loadLibrary(String name) {
    }
}
