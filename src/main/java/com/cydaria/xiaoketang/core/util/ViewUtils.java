/*
 * Toast and status bar helpers; both colour entry points end in setStatusBarColor, which paints
 * the bar and picks dark or light icons from the colour's brightness, and a null activity is
 * ignored.
 */
package com.cydaria.xiaoketang.core.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cydaria.xiaoketang.core.context.AppContext;

public class ViewUtils {

    /** Status bar colour of the screens with a head bar. */
    private static final int DEFAULT_STATUS_BAR_COLOR = 0xFFFF8A00;

    /**
     * A short toast with the application context; blank text shows nothing.
     */
    public static void showToast(String text) {
        if (StringUtils.isBlank(text)) {
            return;
        }
        // The application context lets the toast outlive the calling screen; AppContext.init must
        // have run first.
        Toast.makeText(AppContext.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void setTitleBarColor(Activity activity) {
        setStatusBarColor(activity, DEFAULT_STATUS_BAR_COLOR);
    }

    /**
     * Colours the status bar with the colour resource colorRes.
     */
    public static void setTitleBarColor(Activity activity, int colorRes) {
        if (activity == null) {
            return;
        }
        // Resolves the resource id to an ARGB value; an unknown id throws
        // Resources.NotFoundException.
        setStatusBarColor(activity, activity.getResources().getColor(colorRes));
    }

    private static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // Translucency must be cleared and system bar backgrounds drawn, or setStatusBarColor has
        // no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // Dark icons on a light bar, light icons on a dark one. Only an existing decor view is
        // touched, so a screen may still request window features before its setContentView.
        View decorView = window.peekDecorView();
        if (decorView != null) {
            int flags = decorView.getSystemUiVisibility();
            // Only the light flag is added or removed, so other system UI flags set earlier are
            // kept.
            if (isLight(color)) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    private static boolean isLight(int color) {
        // Weighted brightness from 0 to 255 in integer math: white gives 255 and counts as light,
        // while grey 128,128,128 gives 128 and counts as dark, so icons turn dark only on very
        // pale bars.
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return luminance > 200;
    }
}
