// Stand-in for ShareSDK (not served by any registry): initSDK only remembers that it was called.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static boolean initialized;

    public static void initSDK(Context context) {
        initialized = true;
    }
}
