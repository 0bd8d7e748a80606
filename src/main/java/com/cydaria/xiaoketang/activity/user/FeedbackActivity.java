/*
 * Collects a phone number and a message, keeps the submit button disabled until both pass their
 * checks, then sends them through FeedbackController. One TextWatcher is attached to both inputs,
 * so editing either one re-checks both. A click shows the progress dialog and commits. Both
 * outcomes hide the dialog and close the screen, but only success shows a toast.
 */
package com.cydaria.xiaoketang.activity.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.controller.user.FeedbackController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ValidateUtil;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.core.widget.CommonTextEdit;

/**
 * Description:反馈页面
 */
public class FeedbackActivity extends BaseActivity implements
        View.OnClickListener {

    private CommonTextEdit mobileText;
    private EditText messageText;
    private Button submitFeedback;
    private FeedbackController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback_loan);
        initView();
        // The controller is assigned after initView, but the button stays unclickable until text
        // is entered, so onClick cannot run before this assignment.
        controller = new FeedbackController(this, new CompleteListener() {
            @Override
            public void onComplete(CommonResult result, String action) {
                progressDialog.hide();
                ViewUtils.showToast("您的反馈已收到，工作人员会尽快与您联系！");
                finish();
            }

            @Override
            public void onError(CommonResult result, String action) {
                progressDialog.hide();
                finish();
            }
        });
    }

    private void initView() {
        mobileText = (CommonTextEdit) findViewById(R.id.feedback_mobile);
        messageText = (EditText) findViewById(R.id.feedback_message);
        submitFeedback = (Button) findViewById(R.id.submit_feedback);
        submitFeedback.setBackgroundResource(R.drawable.button_red_disable);

        messageText.clearFocus();
        mobileText.clearFocus();

        messageText.addTextChangedListener(textChangeListener);
        // The watcher goes on the EditText inside CommonTextEdit, because that is the view the
        // user types into.
        mobileText.getEditText().addTextChangedListener(textChangeListener);

        submitFeedback.setOnClickListener(this);
        // setOnClickListener marks a view clickable, so this call has to come after it to keep the
        // button disabled until the watcher turns it on.
        submitFeedback.setClickable(false);
    }

    /**
     * Field initializers run when the object is constructed, before onCreate, so this watcher
     * already exists when initView registers it.
     */
    private TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Both fields are read here instead of the charSequence argument, because the same
            // watcher fires for either field. A message typed before the number passes isPhoneNo
            // leaves the button disabled until the number is valid.
            if (StringUtils.isNotBlank(String.valueOf(messageText
                    .getText())) && ValidateUtil.isPhoneNo(mobileText.getText())) {
                submitFeedback.setBackgroundResource(R.drawable.button_red);
                submitFeedback.setClickable(true);
            } else {
                submitFeedback
                        .setBackgroundResource(R.drawable.button_red_disable);
                submitFeedback.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public void onClick(View v) {
        progressDialog.show();
        controller.commit(mobileText.getText(), String.valueOf(messageText.getText()));
    }
}
