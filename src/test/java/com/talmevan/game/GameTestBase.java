/*
 * Shared setup for the game's Robolectric tests. Before each test it clears earlier SDK state and
 * runs the activity through setup, keeping the controller for later lifecycle steps. Helpers read
 * the captured log by tag, count matches in it, drain the main looper and run code that calls
 * System.exit without ending the test JVM.
 */
package com.talmevan.game;

import android.os.Looper;

import com.reyun.game.sdk.Tracking;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The game's activity as the app starts it, and the log that the app writes. */
public abstract class GameTestBase {
    protected ActivityController<CustomUnityPlayerActivity> controller;
    protected CustomUnityPlayerActivity game;

    @Before
    public void startGame() {
        // Bugly ends the JVM on an uncaught exception unless a handler was set before it started.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        // Each test is a new process: the Reyun heartbeat of an earlier one is gone.
        Tracking.exitSdk();
        controller = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
        game = controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All that the app logged under the tag, a line a message, each between line breaks. */
    public static String log(String tag) {
        // Every message starts and ends with a line break, so a search for "\nX\n" matches only a
        // whole message: messages a and b give "\na\nb\n".
        StringBuilder text = new StringBuilder("\n");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    public static int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, so a match at the very end still counts:
        // count("xab", "ab") splits into "x" and "" and gives 1, where the default limit would
        // give 0.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** Runs code that ends the process, and stops it at System.exit. */
    protected static void expectExit(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so installing this manager changes nothing except
        // exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            code.run();
            // fail throws AssertionError, which the SecurityException catch below does not
            // swallow.
            fail("the process did not end");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
