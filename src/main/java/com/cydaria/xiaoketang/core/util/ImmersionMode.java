/*
 * Three whole-window presets for the system bars; each one overwrites the decor view's system UI
 * flags instead of adding to them, so the last call wins, including over the light status bar that
 * ViewUtils sets.
 */
package com.cydaria.xiaoketang.core.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar and navigation bar modes of a screen.
 */
public class ImmersionMode {

    /**
     * Back to the plain status bar: not translucent, not full screen, content below it.
     */
    public static void resetStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every flag, including dark status bar icons.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Full screen with the status and navigation bars hidden, when hasFocus is true.
     */
    public static void NavigationBarStatusBar(Activity activity, boolean hasFocus) {
        // With hasFocus false, the current flags stay as they are.
        if (hasFocus) {
            View decorView = activity.getWindow().getDecorView();
            // IMMERSIVE_STICKY lets a swipe show the bars briefly, then hides them again by
            // itself.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * A transparent status bar with the content drawn below it.
     */
    public static void setStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag, and with translucency cleared, setStatusBarColor below has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
