/*
 * Registers a new account from a mobile number, an SMS verification code and a password. The code
 * button sends the SMS through RegisterController and starts a 60-second countdown on the button.
 * The register button validates the number and the code, then submits all three fields through the
 * same controller. One listener serves both calls and tells them apart by the action string,
 * "send" or "register". A successful registration broadcasts the login action, which
 * MobileLoginActivity listens for, and then closes this screen.
 */
package com.cydaria.xiaoketang.activity.user;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.constants.ColorConstants;
import com.cydaria.xiaoketang.controller.user.RegisterController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ValidateUtil;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.core.widget.CommonTextEdit;

public class VerificationCodeActivity extends BaseActivity {

      private CommonTextEdit mobileView;

      private CommonTextEdit smsCodeView;

      private CommonTextEdit passwordView;

      private Button smsCodeButton;

      private View registerButton;

      private RegisterController registerController;

      /**
       * Countdown state shared by the ticking runnable and the error callback. Setting it to zero
       * ends the countdown on the next tick.
       */
      private int leftSeconds = 60;

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_register);

            initView();

            initController();
      }

      private void register() {
            // Only the number and the code are checked here. The password goes to the controller
            // exactly as typed.
            if (!ValidateUtil.isPhoneNo(mobileView.getText())) {
                  ViewUtils.showToast("请填写正确的手机号");
            } else if (StringUtils.isBlank(smsCodeView.getText())) {
                  ViewUtils.showToast("请填写验证码");
            } else {
                  progressDialog.show();
                  registerController.register(mobileView.getText(), smsCodeView.getText(), passwordView.getText());
            }
      }

      private void initView() {
            mobileView = (CommonTextEdit)findViewById(R.id.mobile);
            smsCodeView = (CommonTextEdit)findViewById(R.id.sms_code);
            passwordView = (CommonTextEdit)findViewById(R.id.password);
            smsCodeButton = (Button)findViewById(R.id.sms_code_button);
            registerButton = findViewById(R.id.register_button);

            smsCodeButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        if (!ValidateUtil.isPhoneNo(mobileView.getText())) {
                              ViewUtils.showToast("请填写正确的手机号码");
                        } else {
                              progressDialog.show();
                              registerController.sendSms(mobileView.getText());
                              // The countdown starts as soon as the request is sent, before any
                              // reply arrives. onError cuts it short if sending fails.
                              changeSmsCodeButton();
                        }
                  }
            });

            registerButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        register();
                  }
            });
      }

      private void changeSmsCodeButton() {
            // Reset here so that every new countdown starts from the full 60.
            leftSeconds = 60;
            smsCodeButton.post(new Runnable() {
                  @Override
                  public void run() {
                        // The decrement happens after the comparison. Starting from 60, the first
                        // tick shows 59 and the tick at 1 shows 0. The next tick finds 0, restores
                        // the button and leaves the field at -1, so the button stays unclickable
                        // for about a minute.
                        if (leftSeconds-- > 0) {
                              smsCodeButton.setText(leftSeconds + "秒后获取");
                              smsCodeButton.setTextColor(Color.GRAY);
                              smsCodeButton.setBackgroundResource(R.drawable.button_disabled);
                              smsCodeButton.setClickable(false);
                              // Re-posts the same runnable each second. Only the else branch stops
                              // the chain.
                              smsCodeButton.postDelayed(this, 1000);
                        } else {
                              smsCodeButton.setText(getString(R.string.button_get_sms_code));
                              smsCodeButton.setTextColor(ColorConstants.RED);
                              smsCodeButton.setBackgroundResource(R.drawable.button_sub_red);
                              smsCodeButton.setClickable(true);
                        }
                  }
            });
      }

      private void initController() {
            registerController = new RegisterController(this, new CompleteListener() {
                  @Override
                  public void onComplete(CommonResult result, String action) {
                        progressDialog.hide();
                        if (action.equals("send")) {
                              ViewUtils.showToast("验证码已发送");
                        } else if (action.equals("register")) {
                              // This also closes MobileLoginActivity, which finishes when it
                              // receives this action.
                              sendBroadcast("com.cydaria.loan.intent.action.login");
                              finish();
                        }
                  }

                  @Override
                  public void onError(CommonResult result, String action) {
                        progressDialog.hide();
                        if ("send".equals(action)) {
                              // Zero sends the pending tick into the else branch, so the button
                              // becomes clickable again within a second and the user can request a
                              // new code.
                              leftSeconds = 0;
                        }
                  }
            });
      }
}
