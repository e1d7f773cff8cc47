// Stand-in for the Unity engine's player view: logs what the activity asks of it.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
        Log.i(TAG, "player created");
    }

    public static void UnitySendMessage(String object, String method, String arg) {
        Log.i(TAG, object + "." + method + "(" + arg + ")");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(TAG, "player view attached");
    }

    /**
     * Claims every key event handled and passes none on, unlike Unity's player, which hands them
     * to the engine; the other methods here also only log.
     */
    public boolean injectEvent(KeyEvent event) {
        Log.d(TAG, "key event " + KeyEvent.keyCodeToString(event.getKeyCode()) + " action " + event.getAction());
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        Log.d(TAG, "motion event " + MotionEvent.actionToString(event.getAction()));
        return true;
    }

    public void lowMemory() {
        Log.i(TAG, "lowMemory");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void quit() {
        Log.i(TAG, "quit");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged(" + hasFocus + ")");
    }

    public void configurationChanged(Configuration config) {
        Log.i(TAG, "configurationChanged(" + config + ")");
    }
}
