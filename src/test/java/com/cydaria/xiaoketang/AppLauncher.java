/*
 * Walks the app screen by screen under Robolectric. launch points xiaoketang.server at an
 * in-process ApiServer unless the setting already exists, then starts SplashActivity. For up to
 * five screens it settles the main looper, prints the screen's texts, saves a screenshot, and
 * builds the next activity from the last started intent. show writes into target/, so that
 * directory must exist or FileOutputStream throws.
 */
package com.cydaria.xiaoketang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydaria.xiaoketang.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric, its host here, against the server stand-in. It does
 * only the host's part: starts SplashActivity, then each activity the app starts, lets the app's
 * requests finish, prints the texts each screen shows and writes a screenshot of it to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        if (System.getProperty("xiaoketang.server") == null) {
            // Port 0 lets the system pick a free port; an already set server name is used as it
            // stands.
            System.setProperty("xiaoketang.server", ApiServer.start(0).getUrl());
        }
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Stops after screen 5 or as soon as a screen has started no further activity.
        for (int screen = 1; activity != null && screen <= 5; screen++) {
            settle();
            show(activity, screen);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity only records the intent, so the activity is built here from
            // its class name, with that intent so its extras reach it.
            activity = next == null ? null : (Activity) Robolectric
                    .buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Lets the app's requests answer and its delayed posts (the splash's 3 s) run. */
    private static void settle() throws InterruptedException {
        // 40 rounds of 100 ms move the looper clock on by 4 s, past the splash's 3 s; the 25 ms
        // real sleeps, about 1 s in all, give the network threads time to deliver answers between
        // rounds.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName() + texts);
        // A fixed 480x800 measure and layout makes the view tree match the bitmap drawn below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
