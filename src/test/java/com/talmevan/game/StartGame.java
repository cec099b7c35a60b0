/*
 * Launches the app under Robolectric and makes the host's first calls, so the whole start sequence
 * runs and logs as it would on a device.
 */
package com.talmevan.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * The start: runs the app in Robolectric as a device would, and plays the host's (Unity's) part
 * with the game's first calls. Run it with:
 * mvn -q test -Dtest=StartGame -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        // CustomApplication comes from the manifest; then the launcher activity starts.
        CustomUnityPlayerActivity game = Robolectric.buildActivity(CustomUnityPlayerActivity.class)
                .setup().get();
        // Unity: the player accepted the agreement and asks for no permission dialog.
        game.OnAgreementFinish("1");
        game.RequestPermission("0");
        // Drains the main looper so that the work those calls queued runs before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
