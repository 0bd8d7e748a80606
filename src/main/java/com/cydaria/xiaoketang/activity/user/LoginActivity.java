/*
 * Logs a user in with a phone number and an SMS code. When the screen was opened for a product, it
 * then submits the saved name and age for that product. The activity is its own click handler,
 * text watcher and CompleteListener. Both controllers report to onComplete, which branches on the
 * action string: "send" starts the code-button countdown, "smsLogin" either commits the
 * information or opens the product recommendation screen, and "commit" broadcasts the close action
 * and finishes. The screen also listens for that close action, so a broadcast sent from anywhere
 * finishes it too.
 */
package com.cydaria.xiaoketang.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.activity.product.RecommendProductActivity;
import com.cydaria.xiaoketang.controller.information.InformationController;
import com.cydaria.xiaoketang.controller.user.SmsLoginController;
import com.cydaria.xiaoketang.core.activity.BaseActivityWithoutTitleBar;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.ImmersionMode;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ValidateUtil;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.statistics.EventStatistics;

/**
 * 登录页面
 */

public class LoginActivity extends BaseActivityWithoutTitleBar implements
        View.OnClickListener, TextWatcher, CompleteListener {

    private static final String DEFAULT_LOGIN_TYPE_MOBILE = "mobile";
    private EditText mobileView;
    private EditText smsCodeView;
    private Button smsCodeButton;
    private Button loginButton;
    private Dialog progressDialog;
    /**
     * The product this login is for. The intent default of -1 means none, and then a successful
     * login opens the recommendation screen instead.
     */
    private long productId;

    private String informationName;
    private String informationAge;
    private SmsLoginController smsLoginController;
    private InformationController informationController;
    private int leftSeconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionMode.setStatusBarTransparent(this);
        setContentView(R.layout.activity_login);
        productId = getIntent().getLongExtra("productId", -1);

        // Name and age are read from stored preferences once, at creation, and passed unchanged to
        // the information commit after login.
        informationName = AppContext.getInstance().getPreference("informationName");
        informationAge = AppContext.getInstance().getPreference("informationAge");
        initView();
        initController();
    }

    private void initController() {
        // The activity passes itself as the listener to both controllers, so every result arrives
        // at onComplete or onError here.
        smsLoginController = new SmsLoginController(this, this);
        informationController = new InformationController(this, this);
    }

    public void initView() {
        mobileView = findViewById(R.id.information_mobile_edit);
        smsCodeView = findViewById(R.id.information_sms_code_edit);
        smsCodeButton = findViewById(R.id.sms_code_button);

        loginButton = findViewById(R.id.submit_button);

        // One watcher serves both fields, and any edit recomputes the login button state from
        // both.
        mobileView.addTextChangedListener(this);
        smsCodeView.addTextChangedListener(this);

        smsCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        findViewById(R.id.information_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Controls are told apart by view id. Sending a code shows no dialog and does not start
        // the countdown; that waits for the "send" result.
        if (v.getId() == R.id.sms_code_button) {
            //发送短信验证码
            String mobile = mobileView.getText().toString();
            if (ValidateUtil.isPhoneNo(mobile)) {
                smsLoginController.sendSms(mobile);
            } else {
                ViewUtils.showToast("请填写正确的手机号");
            }
        } else if (v.getId() == R.id.submit_button) {
            //登陆
            String mobile = mobileView.getText().toString();
            String smsCode = smsCodeView.getText().toString();
            // The number is validated before the code, and only the first failing check shows a
            // toast.
            if (!ValidateUtil.isPhoneNo(mobile)) {
                ViewUtils.showToast("请填写正确的手机号");
            } else if (StringUtils.isBlank(smsCode)) {
                ViewUtils.showToast("请填写验证码");
            } else {
                smsLoginController.smsLogin(mobile, smsCode);
            }
        } else if (v.getId() == R.id.information_skip) {
            sendBroadcast("com.cydaria.loan.intent.action.close_information_popup");
            finish();
        }
    }

    /**
     * This runs only after the controller confirms the code was sent. Because of the
     * post-decrement, the labels count from 59 down to 0, and the tick after that makes the button
     * clickable again.
     */
    private void changeSmsCodeButton() {
        leftSeconds = 60;
        smsCodeButton.post(new Runnable() {
            @Override
            public void run() {
                if (leftSeconds-- > 0) {
                    smsCodeButton.setText(leftSeconds + "秒");
                    smsCodeButton.setClickable(false);
                    smsCodeButton.postDelayed(this, 1000);
                } else {
                    smsCodeButton.setText(getString(R.string.button_get_sms_code));
                    smsCodeButton.setClickable(true);
                }
            }
        });
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The button is enabled once both fields are non-blank. The phone format is only checked
        // when the button is clicked.
        if (StringUtils.isNotBlank(mobileView.getText().toString())
                && StringUtils.isNotBlank(smsCodeView.getText().toString())){
            loginButton.setBackgroundResource(R.mipmap.icon_information_login);
            loginButton.setEnabled(true);
        }else {
            loginButton.setBackgroundResource(R.mipmap.icon_information_login_disable);
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onComplete(CommonResult result, String action) {
        if ("send".equals(action)) {
            changeSmsCodeButton();
        } else if ("smsLogin".equals(action)) {
            EventStatistics.getInstance().sendUMengEvent(this, "login");
            // With productId 0 or higher, the information commit follows, and its "commit" result
            // later closes the screen.
            if (productId > -1) {
                informationController.commit(informationName, informationAge, productId);
            } else {
                jumpToActivity(RecommendProductActivity.class);
            }
        } else if ("commit".equals(action)) {
            EventStatistics.getInstance().sendUMengEvent(this, "apply");
            // The productId extra tells receivers which product was applied for. This activity's
            // own receiver also gets the action, and finish is called again.
            sendBroadcast("com.cydaria.loan.intent.action.close_information_popup", "productId", productId);
            finish();
        }
    }

    @Override
    public void onError(CommonResult result, String action) {

    }

    /**
     * Lists the broadcast actions this screen wants delivered to onBroadcastReceive.
     */
    @Override
    protected String[] getBroadcastReceiverIntents() {
        return new String[]{"com.cydaria.loan.intent.action.close_information_popup"};
    }

    @Override
    protected void onBroadcastReceive(Context context, Intent intent,
                                      String action) {
        if ("com.cydaria.loan.intent.action.close_information_popup".equals(action)) {
            finish();
        }
    }
}
