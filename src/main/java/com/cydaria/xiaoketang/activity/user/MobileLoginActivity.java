/*
 * Signs a user in with a mobile number and password, and also receives WeChat SDK callbacks.
 * Clicks go through onClick. The login button validates the fields locally, shows the shared
 * progress dialog and hands the credentials to LoginController, whose listener hides the dialog
 * and, on success, closes the screen. WeChat requests and responses carried by the launching
 * intent go to onReq and onResp, and each of them ends the screen. The screen also finishes when
 * the login broadcast arrives, which VerificationCodeActivity sends after a successful
 * registration.
 */
package com.cydaria.xiaoketang.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.controller.user.LoginController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.ValidateUtil;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.core.widget.CommonTextEdit;
import com.cydaria.xiaoketang.share.weixin.WeixinShareTool;

public class MobileLoginActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
      private CommonTextEdit mobileView;
      private CommonTextEdit passwordView;
      private View loginButton;
      private View resetPasswordView;
      private View toRegisterView;
      /**
       * Every login request uses this one listener. Success closes the screen, while an error only
       * hides the dialog, so the user stays on the filled-in form and can try again.
       */
      private CompleteListener completeListener = new CompleteListener() {
            @Override
            public void onComplete(CommonResult result, String action) {
                  progressDialog.hide();

                  finish();
            }

            @Override
            public void onError(CommonResult result, String action) {
                  progressDialog.hide();
            }
      };

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_mobile_login);

            initView();
            initListeners();
            // WeChat answers to this screen (the manifest's WXEntryActivity); a plain start carries no message.
            WXAPIFactory.createWXAPI(this, WeixinShareTool.weixinId, true).handleIntent(getIntent(), this);
      }

      private void initView() {
            mobileView = (CommonTextEdit)findViewById(R.id.login_mobile_edit);
            mobileView.setFocusable(true);
            passwordView = (CommonTextEdit)findViewById(R.id.login_password_edit);

            loginButton = findViewById(R.id.login_button);
            resetPasswordView = findViewById(R.id.login_reset_password_area);
            toRegisterView = findViewById(R.id.login_to_register_button);
      }

      private void initListeners() {
            loginButton.setOnClickListener(this);
            resetPasswordView.setOnClickListener(this);
            toRegisterView.setOnClickListener(this);
      }

      @Override
      public void onClick(View v) {
            switch (v.getId()) {
                  case R.id.login_button:
                        login();
                        break;
                  case R.id.login_to_register_button:
                        jumpToActivity(VerificationCodeActivity.class);
                        break;
                  case R.id.login_reset_password_area:
                        jumpToActivity(ForgetPasswordActivity.class);
                        break;
                  default:
                        break;
            }
      }

      private void login() {
            String mobile = mobileView.getText();
            String password = passwordView.getText();

            // The checks run in order and stop at the first failure, so if both the number and the
            // password are bad, only the mobile toast appears. The dialog is shown only when both
            // pass, and it is the listener that hides it again.
            if  (!ValidateUtil.isPhoneNo(mobile)) {
                  ViewUtils.showToast(getString(R.string.tips_login_mobile_error));
            } else if  (!ValidateUtil.verifyPasswdFormat(password)) {
                  ViewUtils.showToast(getString(R.string.tips_login_password_error));
            } else {
                  progressDialog.show();
                  new LoginController(this, completeListener).login(mobile, passwordView.getText());
            }
      }

      /*
       * 微信API请求回调，直接关闭页面
       */
      @Override
      public void onReq(BaseReq arg0) {
            // Any incoming WeChat request simply closes the screen, and no reply is sent.
            finish();
      }
      /*
       * 微信API接口Result处理方法
       */
      @Override
      public void onResp(BaseResp resp) {
            // Only ERR_OK shows anything. A response of type 2 gets the share toast, and any other
            // type is cast to SendAuth.Resp and its authorization code is shown. Cancelled or
            // failed responses end with no message.
            switch (resp.errCode) {
                  case BaseResp.ErrCode.ERR_OK:
                        if(2 == resp.getType()){
                              Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                        }else {
                              String code = ((SendAuth.Resp)resp).code;
                              Toast.makeText(this, "微信确认登录返回的code：" + code, Toast.LENGTH_LONG).show();
                        }
                        break;
                  default:
                        break;
            }
            // This runs for every response, so the screen never stays open after a WeChat
            // callback.
            finish();

      }

      @Override
      protected void onBroadcastReceive(Context context, Intent intent, String action) {
            // This matches the action that VerificationCodeActivity sends after registering, so
            // creating an account also closes the login form.
            if ("com.cydaria.loan.intent.action.login".equals(action)) {
                  finish();
            }
      }

      @Override
      protected String[] getBroadcastReceiverIntents() {
            // Lists the actions this screen listens for. Keep it equal to the string checked in
            // onBroadcastReceive.
            return new String[] {"com.cydaria.loan.intent.action.login"};
      }
}
