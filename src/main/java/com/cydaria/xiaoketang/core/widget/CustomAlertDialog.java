/*
 * Collects an icon, a title, a message, two button labels with listeners and a cancelable flag
 * through chained setters, then builds a new Dialog from a fixed layout on each createDialog call.
 * Anything left unset hides its view: a null title or message removes that text, an icon id of 0
 * shows no icon, and the title area disappears when both are missing. The button labels decide
 * which buttons appear, and the divider stays only when both are shown. The int overloads resolve
 * strings through the builder's Context right away, so a bad resource id throws at that call.
 */
package com.cydaria.xiaoketang.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.xiaoketang.R;

/**
 * 自定义样式的提示对话框
 */
public class CustomAlertDialog {

    public static class Builder {

        private final Context context;
        /**
         * Defaults to true, so the back key can dismiss the dialog unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;
        /**
         * 0 means no icon; createDialog uses exactly this test.
         */
        private int iconId;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getString(messageId));
        }

        /**
         * The label is what makes the button appear; with a null listener the button still shows,
         * and a click only dismisses.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        /**
         * 按设置的内容创建对话框。点任一按钮先调用它的监听器，再关闭对话框。
         */
        public Dialog createDialog() {
            // Every call builds a separate Dialog, so reusing the builder yields a new dialog with
            // the settings current at that moment.
            final Dialog dialog = new Dialog(context);
            // Must come before setContentView, since the platform requires window features to be
            // requested first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.widget_alert_dialog);
            dialog.setCancelable(cancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background lets only the layout's own drawing show, instead
                // of the default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            ImageView iconView = (ImageView) dialog.findViewById(R.id.widget_alert_icon);
            if (iconId != 0) {
                // The icon view is made visible only here, so with iconId 0 it keeps whatever
                // visibility the layout gives it.
                iconView.setImageResource(iconId);
                iconView.setVisibility(View.VISIBLE);
            }
            TextView titleView = (TextView) dialog.findViewById(R.id.widget_alert_title);
            if (title != null) {
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            // For example, a builder given only setMessage has no title and an iconId of 0, so the
            // whole title area is removed and the message stands alone.
            if (title == null && iconId == 0) {
                dialog.findViewById(R.id.widget_alert_title_area).setVisibility(View.GONE);
            }
            TextView messageView = (TextView) dialog.findViewById(R.id.widget_alert_message);
            if (message != null) {
                messageView.setText(message);
            } else {
                messageView.setVisibility(View.GONE);
            }
            bindButton(dialog, (TextView) dialog.findViewById(R.id.widget_alert_positive),
                    positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (TextView) dialog.findViewById(R.id.widget_alert_negative),
                    negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // With only one button, for example just a positive label, the divider would separate
            // nothing, so it is hidden.
            if (positiveText == null || negativeText == null) {
                dialog.findViewById(R.id.widget_alert_button_divider).setVisibility(View.GONE);
            }
            return dialog;
        }

        private void bindButton(final Dialog dialog, TextView button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // A null label hides the button and skips attaching the click handler.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener receives the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE,
                        // the same which values the platform dialogs pass.
                        listener.onClick(dialog, which);
                    }
                    // Dismissal always follows the listener, so a listener cannot keep the dialog
                    // open.
                    dialog.dismiss();
                }
            });
        }
    }
}
