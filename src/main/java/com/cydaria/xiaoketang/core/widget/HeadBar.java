/*
 * Builds a title bar row from an inflated layout with back, title and right text views. On
 * construction it walks the Context to its Activity, shows that Activity's title and makes back
 * finish it; setHeadTitle, setBackListener and setRightListener then override these defaults. The
 * right view takes its label from android:text and is shown or hidden according to whether a
 * listener is set.
 */
package com.cydaria.xiaoketang.core.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydaria.xiaoketang.R;

/**
 * 页面头部栏：左边返回，中间标题，右边一个可选的按钮。
 * 标题默认是所在页面的标题（清单中的 label）；右边按钮的文字可用 android:text 指定，
 * 设置了 setRightListener 后才显示。
 */
public class HeadBar extends LinearLayout {

    private final TextView backView;
    private final TextView titleView;
    private final TextView rightView;

    public HeadBar(Context context) {
        this(context, null);
    }

    public HeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.widget_head_bar_height));
        // A background given in the layout XML is kept; only a missing one gets the default color.
        if (getBackground() == null) {
            setBackgroundResource(R.color.widget_head_bar_background);
        }
        LayoutInflater.from(context).inflate(R.layout.widget_head_bar, this, true);
        backView = (TextView) findViewById(R.id.head_bar_back);
        titleView = (TextView) findViewById(R.id.head_bar_title);
        rightView = (TextView) findViewById(R.id.head_bar_right);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // getText returns null when android:text is absent, which leaves the layout's own label in
        // place.
        CharSequence rightText = a.getText(0);
        a.recycle();
        if (rightText != null) {
            rightView.setText(rightText);
        }

        // Null when the view is built with a non-Activity Context; the title then stays as the
        // layout has it, and back does nothing.
        final Activity activity = findActivity(context);
        if (activity != null) {
            titleView.setText(activity.getTitle());
        }
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    public void setHeadTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 设置右边按钮的点击事件，并显示该按钮
     */
    public void setRightListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
        // INVISIBLE rather than GONE keeps the right view's space in the row when the listener is
        // cleared.
        rightView.setVisibility(listener == null ? INVISIBLE : VISIBLE);
    }

    /**
     * 替换返回按钮的默认动作（关闭页面）
     */
    public void setBackListener(View.OnClickListener listener) {
        // Replaces the finish action outright; passing null removes the click handling from back.
        backView.setOnClickListener(listener);
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers, such as a theme wrapper, until an Activity turns up; a
        // Context that is not a wrapper ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
