/*
 * Wraps an inflated EditText in a horizontal, vertically centered row, copies text, hint,
 * maxLength and inputType from the layout attributes onto it, and exposes the field through simple
 * accessors. State is saved and restored by this view alone: the child is kept out of the shared
 * state container, and its text travels in this view's own Bundle.
 */
package com.cydaria.xiaoketang.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cydaria.xiaoketang.R;

/**
 * 通用输入框：一个 id 为 widget_common_edit_text 的 EditText。
 * 在布局中可使用 android:text、android:hint、android:maxLength、android:inputType，它们作用于内部的输入框。
 */
public class CommonTextEdit extends LinearLayout {

    private final EditText editText;

    public CommonTextEdit(Context context) {
        this(context, null);
    }

    public CommonTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_common_text_edit, this, true);
        // Looked up after inflate has attached the layout to this view, so the id must exist in
        // that layout or the cast and every later call fail.
        editText = (EditText) findViewById(R.id.widget_common_edit_text);

        // 属性数组须按资源 id 升序排列
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.text, android.R.attr.hint, android.R.attr.maxLength, android.R.attr.inputType});
        if (a.hasValue(0)) {
            editText.setText(a.getText(0));
        }
        if (a.hasValue(1)) {
            editText.setHint(a.getText(1));
        }
        if (a.hasValue(2)) {
            // setFilters replaces every existing filter on the field, so a maxLength of 20 leaves
            // a single LengthFilter capping input at 20 characters; the 0 default never applies
            // because hasValue checked the index first.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(a.getInt(2, 0))});
        }
        if (a.hasValue(3)) {
            editText.setInputType(a.getInt(3, 0));
        }
        a.recycle();
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    // 同一页面有多个输入框时内部 id 相同，所以文字由本控件按自己的 id 保存和恢复

    @Override
    protected Parcelable onSaveInstanceState() {
        // The Bundle holds the parent's state under "super" and the current text under "text";
        // onRestoreInstanceState reads back exactly these two keys.
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putString("text", getText());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            setText(bundle.getString("text"));
        } else {
            // A state not built by onSaveInstanceState above goes to the parent unchanged.
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is stored, under this view's id, and the children are
        // skipped. With the default dispatch, each instance's inner EditText would write under the
        // same child id, and the last one written would be restored into all of them. An instance
        // with no id of its own saves nothing here.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Matches the save side: only this view's entry is read back, so the inner EditText never
        // restores state of its own.
        dispatchThawSelfOnly(container);
    }
}
