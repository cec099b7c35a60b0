package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayerActivity, the engine host's activity. The real one runs the
 * Unity player in its window; this one is a plain Activity so that the game's Java side can run.
 */
public class UnityPlayerActivity extends Activity {
}
