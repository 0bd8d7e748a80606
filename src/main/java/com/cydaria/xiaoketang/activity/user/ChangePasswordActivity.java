/*
 * Lets the user set a new password. Focus on the field's inner edit text controls how the submit
 * button looks and when it gets its click handler. A click checks the text with ValidateUtil
 * before PasswordController sends it. The controller is created before the views, so its listener
 * exists before any click can reach onClick. Success shows a toast and closes the screen; an error
 * only hides the progress dialog, so the user can try again.
 */
package com.cydaria.xiaoketang.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.controller.user.PasswordController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.ValidateUtil;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.core.widget.CommonTextEdit;

/**
 * Description:修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements
        View.OnClickListener {

    private PasswordController passwordController;
    private Button submitButton;
    private CommonTextEdit newPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        initController();
        initView();
    }

    private void initView() {
        newPasswordView = (CommonTextEdit) findViewById(R.id.new_password);
        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setBackgroundResource(R.drawable.button_red);

        // The focus listener is attached to the inner edit text found by id inside CommonTextEdit,
        // not to the wrapper. Until this field first gains focus, the button is drawn red but has
        // no click handler.
        newPasswordView.findViewById(R.id.widget_common_edit_text)
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            submitButton
                                    .setBackgroundResource(R.drawable.button_red);
                            initListenersSubmit();
                        } else {
                            submitButton
                                    .setBackgroundResource(R.drawable.button_red_disable);
                        }
                    }
                });
    }

    private void initListenersSubmit() {
        submitButton.setOnClickListener(this);
    }

    private void initController() {
        passwordController = new PasswordController(this, new CompleteListener() {
            @Override
            public void onComplete(CommonResult result, String action) {
                ViewUtils.showToast(getString(R.string.reset_password_success));
                finish();
            }

            @Override
            public void onError(CommonResult result, String action) {
                progressDialog.hide();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The password is checked on every click, so an invalid one only shows a toast and never
        // opens the progress dialog.
        if (ValidateUtil.verifyPasswdFormat(newPasswordView.getText())) {
            progressDialog.show();
            passwordController.changePassword(newPasswordView.getText());
        } else {
            ViewUtils.showToast("请输入6-16位新密码");
        }
    }

}
