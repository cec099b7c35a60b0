package io.github.noodle1983;

import android.util.Log;

/**
 * Stand-in for Unity's native hot-fix loader, which loads the patched native libraries from the
 * app's files folder before the player starts. There are no native libraries here: it logs the
 * folder.
 */
public class Boostrap {
    public static void InitNativeLibBeforeUnityPlay(String filesDir) {
        Log.i("Boostrap", "InitNativeLibBeforeUnityPlay " + filesDir);
    }
}
