/*
 * Resets a forgotten password by phone. The user requests an SMS code, which starts a 60-second
 * lockout on the code button, then submits phone, code and new password through
 * PasswordController. The controller reports both steps to one CompleteListener, which tells them
 * apart by the action string "send" or "forget". leftSeconds is shared by the countdown runnable
 * and the error callback, so a failed send can end the lockout early. The submit handler is
 * attached only when the code field gains focus while the phone number is valid.
 */
package com.cydaria.xiaoketang.activity.user;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.constants.ColorConstants;
import com.cydaria.xiaoketang.controller.user.PasswordController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ValidateUtil;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.core.widget.CommonTextEdit;

/**
 * Description:忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity {

    private PasswordController passwordController;
    private CommonTextEdit mobileView;
    private CommonTextEdit smsCodeView;
    private Button smsCodeButton;
    private View submitButton;
    private CommonTextEdit passwordView;
    /**
     * Seconds left in the SMS-code lockout. changeSmsCodeButton resets it to 60, and a failed send
     * sets it to zero.
     */
    private int leftSeconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_password);
        initView();
        initController();
    }

    /**
     * Checks run in the order phone, password, code, and only the first failure is shown. A user
     * with a bad number and an empty code sees only the phone message.
     */
    private void forgetPassword() {
        if (!ValidateUtil.isPhoneNo(mobileView.getText())) {
            ViewUtils.showToast("请填写正确的手机号");
        } else if (!ValidateUtil.verifyPasswdFormat(passwordView.getText())) {
            ViewUtils.showToast("请填写正确的密码");
        } else if (StringUtils.isBlank(smsCodeView.getText())) {
            ViewUtils.showToast("请填写验证码");
        } else {
            progressDialog.show();
            passwordController.forgetPassword(mobileView.getText(),
                    smsCodeView.getText(), passwordView.getText());
        }
    }

    private void initView() {
        mobileView = (CommonTextEdit) findViewById(R.id.mobile);
        passwordView = (CommonTextEdit) findViewById(R.id.password);
        smsCodeView = (CommonTextEdit) findViewById(R.id.sms_code);
        smsCodeButton = (Button) findViewById(R.id.sms_code_button);
        submitButton = findViewById(R.id.submit_button);
        // The button is drawn red here but has no click handler yet; initListenersSubmit adds one
        // later.
        submitButton.setBackgroundResource(R.drawable.button_red);

        smsCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ValidateUtil.isPhoneNo(mobileView.getText())) {
                    ViewUtils.showToast("请填写正确的手机号码");
                } else {
                    progressDialog.show();
                    passwordController
                            .sendSms(mobileView.getText());
                    // The countdown starts as soon as the request is made, before the controller
                    // reports whether the code was sent.
                    changeSmsCodeButton();
                }
            }

        });
        // Each time the code field gains focus with a valid phone number, a new submit handler
        // replaces the old one. Any other focus change only greys the button, and a handler that
        // was already set stays attached.
        smsCodeView.findViewById(R.id.widget_common_edit_text)
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (ValidateUtil.isPhoneNo(mobileView.getText())
                                && hasFocus) {
                            submitButton.setBackgroundResource(R.drawable.button_red);
                            initListenersSubmit();
                        } else {
                            submitButton.setBackgroundResource(R.drawable.button_red_disable);
                        }
                    }
                });
    }

    private void initListenersSubmit() {
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forgetPassword();
            }

        });
    }

    private void changeSmsCodeButton() {
        leftSeconds = 60;
        smsCodeButton.post(new Runnable() {
            @Override
            public void run() {
                // This is a post-decrement. The first run tests 60 and shows 59, and the last
                // label shown is 0. The run after that finds 0, restores the button and stops,
                // about 60 seconds after the click.
                if (leftSeconds-- > 0) {
                    smsCodeButton.setText(leftSeconds + "秒后获取");
                    smsCodeButton.setTextColor(Color.GRAY);
                    smsCodeButton.setBackgroundResource(R.drawable.button_disabled);
                    smsCodeButton.setClickable(false);
                    smsCodeButton.postDelayed(this, 1000);
                } else {
                    smsCodeButton.setText(getString(R.string.button_get_sms_code));
                    smsCodeButton.setTextColor(ColorConstants.BLUE);
                    smsCodeButton.setBackgroundResource(R.drawable.button_sub_red);
                    smsCodeButton.setClickable(true);
                }
            }
        });
    }

    private void initController() {
        passwordController = new PasswordController(this, new CompleteListener() {
            @Override
            public void onComplete(CommonResult result, String action) {
                progressDialog.hide();
                if (action.equals("send")) {
                    ViewUtils.showToast("验证码已发送");
                } else if (action.equals("forget")) {
                    ViewUtils.showToast("找回密码成功，请重新登录");
                    finish();
                }
            }

            @Override
            public void onError(CommonResult result, String action) {
                progressDialog.hide();
                if ("send".equals(action)) {
                    // Setting this to 0 sends the next scheduled tick into the restore branch, so
                    // the code button is usable again within a second.
                    leftSeconds = 0;
                }
            }
        });
    }
}
