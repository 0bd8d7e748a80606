/*
 * Logs in with a phone number and an SMS code through one SmsLoginController. The code button
 * validates the number, asks the controller to send a code and starts a countdown that keeps the
 * button disabled, while the login button submits the number and code. Both requests report to a
 * single CompleteListener that tells them apart by actionType, "send" or "smsLogin". leftSeconds
 * is shared between the countdown runnable and the error callback, which zeroes it so a failed
 * send ends the countdown early.
 */
package com.cydaria.xiaoketang.fragment.login;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.constants.ColorConstants;
import com.cydaria.xiaoketang.controller.user.SmsLoginController;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ValidateUtil;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.core.widget.CommonTextEdit;
import com.cydaria.xiaoketang.core.widget.LoadingProgress;
import com.cydaria.xiaoketang.statistics.EventStatistics;

public class VerificationLoginFragment extends Fragment implements View.OnClickListener {

	private View layout;
	private CommonTextEdit mobileView;
	private CommonTextEdit smsCodeView;
	private Button smsCodeButton;
	private Button loginButton;

	/**
	 * Seconds until another code may be requested; reset to 60 at each send.
	 */
	private int leftSeconds = 60;

	private SmsLoginController smsLoginController;
	private Dialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_verification_login, container, false);

		initView();
		initListeners();
		initController();
		return layout;
	}

	/**
	 * The number is checked before the code, and a toast names the first problem; only valid input
	 * shows the dialog and sends the login request.
	 */
	private void smsLogin() {
		if (!ValidateUtil.isPhoneNo(mobileView.getText())) {
			ViewUtils.showToast("请填写正确的手机号");
		} else if (StringUtils.isBlank(smsCodeView.getText())) {
			ViewUtils.showToast("请填写验证码");
		} else {
			progressDialog.show();
			smsLoginController.smsLogin(mobileView.getText(), smsCodeView.getText());
		}
	}

	private void initView() {
		mobileView = (CommonTextEdit) layout.findViewById(R.id.mobile);
		smsCodeView = (CommonTextEdit) layout.findViewById(R.id.sms_code);
		smsCodeButton = (Button) layout.findViewById(R.id.sms_code_button);
		loginButton = (Button) layout.findViewById(R.id.verification_login_button);

		// Starts grey until the text watcher sees a valid number and a non-blank code.
		loginButton.setBackgroundResource(R.drawable.button_red_disable);

		((EditText) mobileView.findViewById(R.id.widget_common_edit_text)).addTextChangedListener(textChangeListener);
		((EditText) smsCodeView.findViewById(R.id.widget_common_edit_text)).addTextChangedListener(textChangeListener);

		progressDialog = LoadingProgress.createLoadingDialog(getContext());

	}

	private void initListeners() {
		loginButton.setOnClickListener(this);
		smsCodeButton.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
	}

	/**
	 * Re-posts itself every second on the button's message queue, so the countdown and the button
	 * updates run on the UI thread.
	 */
	private void changeSmsCodeButton() {
		leftSeconds = 60;
		smsCodeButton.post(new Runnable() {
			@Override
			public void run() {
				// Once the fragment has no context the runnable neither updates the button nor
				// re-posts, which ends the loop.
				if (VerificationLoginFragment.this.getContext() != null) {
					// Post-decrement: the run that sees 60 shows 59 and the run that sees 1 shows
					// 0. The next run sees 0, fails the test, leaves -1 and restores the button,
					// about 60 seconds after sending.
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
			}
		});
	}

	/**
	 * The same listener serves both the code request and the login request, so each branch checks
	 * actionType.
	 */
	private void initController() {
		smsLoginController = new SmsLoginController(this.getActivity(), new CompleteListener() {

			@Override
			public void onError(CommonResult data, String actionType) {
				progressDialog.hide();
				// Setting zero makes the next countdown tick restore the button, so a failed send
				// can be retried at once.
				if ("send".equals(actionType)) {
					leftSeconds = 0;
				}
			}

			@Override
			public void onComplete(CommonResult data, String actionType) {
				progressDialog.hide();
				// A sent code only gets a toast; a successful login records a statistics event and
				// closes the host activity.
				if (actionType.equals("send")) {
					ViewUtils.showToast("验证码已发送");
				} else if (actionType.equals("smsLogin")) {
					EventStatistics.getInstance().sendUMengEvent(getActivity(), "login");
					VerificationLoginFragment.this.getActivity().finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The send request goes out before the countdown starts, and an invalid number starts
		// neither.
		if (v.getId() == R.id.sms_code_button) {
			if (!ValidateUtil.isPhoneNo(mobileView.getText())) {
				ViewUtils.showToast("请填写正确的手机号码");
			} else {
				smsLoginController.sendSms(mobileView.getText());
				changeSmsCodeButton();
			}
		} else if (v.getId() == R.id.verification_login_button) {
			smsLogin();
		}
	}
	/**
	 * Null-checked because the dialog only exists after initView has run.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs on every edit in either field and enables the login button only while the number passes
	 * isPhoneNo and the code is not blank.
	 */
	private TextWatcher textChangeListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (ValidateUtil.isPhoneNo(mobileView.getText())
					&& StringUtils.isNotBlank(smsCodeView.getText())) {
				loginButton.setBackgroundResource(R.drawable.button_red);
				loginButton.setClickable(true);
			} else {
				loginButton.setBackgroundResource(R.drawable.button_red_disable);
				loginButton.setClickable(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
