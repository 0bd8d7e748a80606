/*
 * Checks the animations AnimationTools builds by sampling their transformation matrix. at()
 * initialises an animation for a 100x50 view inside a 400x800 parent and starts it at time 0. It
 * then reads the nine matrix values at a given fraction of the duration. startY takes the Y
 * translation at the start. measured() gives a view with an exact measured height for the falling
 * animation to read.
 */
package com.cydaria.xiaoketang.util;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.cydaria.xiaoketang.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationToolsTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The matrix values at the fraction of the animation, on a 100x50 view. */
    private static float[] at(Animation animation, float fraction) {
        animation.initialize(100, 50, 400, 800);
        animation.setStartTime(0);
        Transformation t = new Transformation();
        // The fraction applies to time only. With an interpolator, the distance covered at that
        // time can differ from the fraction.
        animation.getTransformation((long) (animation.getDuration() * fraction), t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values;
    }

    private static float startY(Animation a) {
        return at(a, 0)[Matrix.MTRANS_Y];
    }

    private View measured(int height) {
        View view = new View(context);
        view.measure(makeMeasureSpec(10, EXACTLY), makeMeasureSpec(height, EXACTLY));
        return view;
    }

    @Test
    public void fallsFromItsHeightWith45pxFallback() {
        Animation falling = AnimationTools.getFallingAnimation(context, measured(300));
        // A 300 px view starts 300 px above its place and lands at 0.
        assertEquals(-300f, startY(falling), 0.01);
        assertEquals(0f, at(falling, 1)[Matrix.MTRANS_Y], 0.1);
        assertEquals(1000, falling.getDuration());
        assertTrue(falling.getInterpolator() instanceof BounceInterpolator);
        // Unmeasured, and taller than the 470 px screen.
        assertEquals(-45f, startY(AnimationTools.getFallingAnimation(context, new View(context))), 0.01);
        assertEquals(-45f, startY(AnimationTools.getFallingAnimation(context, measured(1000))), 0.01);
    }

    @Test
    public void pullsUpByItsHeightToItsTop() {
        TextView text = new TextView(context);
        text.setMinHeight(80);
        text.layout(0, 30, 100, 60);
        Animation pullUp = AnimationTools.getPullUpAnimation(context, text);
        // The start of 110 equals the top, 30, plus the minimum height, 80; the animation ends at
        // the top, 30.
        assertEquals(110f, startY(pullUp), 0.01);
        assertEquals(30f, at(pullUp, 1)[Matrix.MTRANS_Y], 0.01);
        assertEquals(250, pullUp.getDuration());
        // A bare view with no size starts at 45, the same fallback the falling animation uses.
        assertEquals(45f, startY(AnimationTools.getPullUpAnimation(context, new View(context))), 0.01);
    }

    @Test
    public void translatesScalesAndRotates() {
        Animation set = AnimationTools.createTranslateAndScale(10, 20, 30, 40);
        // At the start only the (10, 20) translation is applied, at full scale.
        assertArrayEquals(new float[]{1, 0, 10, 0, 1, 20, 0, 0, 1}, at(set, 0), 0.01f);
        // Scaled to nothing about the centre (50, 25), then moved by (30, 40).
        assertArrayEquals(new float[]{0, 0, 80, 0, 0, 65, 0, 0, 1}, at(set, 1), 0.01f);
        assertEquals(500, set.getDuration());
        // Fill after keeps the final scale and position once the animation ends.
        assertTrue(set.getFillAfter());

        Animation move = AnimationTools.getTranslateAnimation(context, 1, 3, 5, 9);
        float[] middle = at(move, 0.5f);
        // Halfway through the time, x between 1 and 3 is at 2 and y between 5 and 9 is at 7.
        assertEquals(2f, middle[Matrix.MTRANS_X], 0.01);
        assertEquals(7f, middle[Matrix.MTRANS_Y], 0.01);
        assertEquals(250, move.getDuration());
        assertTrue(move.getFillAfter() && move.getFillBefore());

        // A quarter turn about the view's centre (50, 25).
        Animation rotate = AnimationTools.rotateAnimation(context, 0, 90, 0.5f, 0.5f);
        // A 90-degree turn about (50, 25) gives the rotation part [0 -1; 1 0]. The translation is
        // x = 50 + 25 = 75 and y = 25 - 50 = -25.
        assertArrayEquals(new float[]{0, -1, 75, 1, 0, -25, 0, 0, 1}, at(rotate, 1), 0.01f);
        assertEquals(250, rotate.getDuration());
        assertTrue(rotate.getFillAfter() && rotate.getFillBefore());
    }
}
