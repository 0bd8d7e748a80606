/*
 * Collects a phone number and password, lets the user show or mask the password, and starts a
 * login through LoginController that closes the host activity on success. onCreateView inflates
 * the layout, initView binds the views and attaches one shared TextWatcher plus a focus listener
 * to the inner EditTexts, and initListeners wires the eye and forgotten-password views. The login
 * button only gets its click handler from the focus listener, so clicks on it do nothing until the
 * password field has gained focus while a valid number is entered. One loading dialog is shown
 * during a request, hidden on error and dismissed in onDestroy.
 */
package com.cydaria.xiaoketang.fragment.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.activity.user.ForgetPasswordActivity;
import com.cydaria.xiaoketang.controller.user.LoginController;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ValidateUtil;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.core.widget.CommonTextEdit;
import com.cydaria.xiaoketang.core.widget.LoadingProgress;
import com.cydaria.xiaoketang.statistics.EventStatistics;

public class PasswordLoginFragment extends Fragment implements View.OnClickListener {

	private View layout;

	private CommonTextEdit mobileView;
	private CommonTextEdit passwordView;
	private Button passwordEye;
	private View forgetPassword;
	private View loginButton;
	/**
	 * True while the password text is visible; because it starts true, the first eye click
	 * switches to masked input.
	 */
	private Boolean isEyeOpen = true;

	/**
	 * Created once in initView and reused by every login attempt.
	 */
	private Dialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_password_login, container, false);

		initView();

		initListeners();

		return layout;
	}

	private void initView() {
		mobileView = (CommonTextEdit) layout.findViewById(R.id.login_password_mobile);
		passwordView = (CommonTextEdit) layout.findViewById(R.id.login_password_password);
		passwordEye = (Button) layout.findViewById(R.id.login_password_eye);
		forgetPassword = layout.findViewById(R.id.login_forget_password);
		loginButton = layout.findViewById(R.id.login_password_button);

		// The button starts red; the text watcher and the focus listener repaint it as the input
		// changes.
		loginButton.setBackgroundResource(R.drawable.button_red);
		((EditText) mobileView.findViewById(R.id.widget_common_edit_text)).addTextChangedListener(textChangeListener);
		((EditText) passwordView.findViewById(R.id.widget_common_edit_text)).addTextChangedListener(textChangeListener);

		// Gaining focus with a number that passes isPhoneNo attaches the click handler; any other
		// focus change only greys the button, and a handler attached earlier stays in place.
		passwordView.findViewById(R.id.widget_common_edit_text)
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (ValidateUtil.isPhoneNo(mobileView.getText()) && hasFocus) {
							loginButton.setBackgroundResource(R.drawable.button_red);
							// the login button only reacts to clicks once the password field has had focus
							initListenersSubmit();
						} else {
							loginButton.setBackgroundResource(R.drawable.button_red_disable);
						}
					}
				});

		progressDialog = LoadingProgress.createLoadingDialog(getContext());
	}

	private void initListenersSubmit() {
		loginButton.setOnClickListener(this);
	}

	private void initListeners() {
		forgetPassword.setOnClickListener(this);
		passwordEye.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each click flips between masked and visible password input types and swaps the icon to
		// match, then puts the cursor after the last character of the password.
		case R.id.login_password_eye:
			if (isEyeOpen) {
				passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				passwordEye.setBackgroundResource(R.mipmap.icon_hide_password);
				isEyeOpen = false;
			} else {
				passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				passwordEye.setBackgroundResource(R.mipmap.icon_show_password);
				isEyeOpen = true;
			}

			((EditText) passwordView.findViewById(R.id.widget_common_edit_text)).setSelection(
					((EditText) passwordView.findViewById(R.id.widget_common_edit_text)).getText().length());
			break;
		case R.id.login_password_button:
			login();
			break;

		case R.id.login_forget_password:
			// The forgotten-password screen is started from the host activity, so this fragment
			// stays in place underneath it.
			Intent intent = new Intent(getActivity(), ForgetPasswordActivity.class);
			getActivity().startActivity(intent);
			break;
		}
	}

	/**
	 * Both fields are checked again here, and a toast is shown for the first one that fails. The
	 * password uses verifyPasswdFormat rather than the watcher's non-blank test. Only when both
	 * pass is the dialog shown and a new LoginController created for this one request.
	 */
	private void login() {
		final String mobile = mobileView.getText();
		String password = passwordView.getText();
		if (!ValidateUtil.isPhoneNo(mobile)) {
			ViewUtils.showToast(getString(R.string.tips_login_mobile_error));
		} else if (!ValidateUtil.verifyPasswdFormat(password)) {
			ViewUtils.showToast(getString(R.string.tips_login_password_error));
		} else {
			progressDialog.show();
			LoginController loginController = new LoginController(getActivity(), completeListener);
			loginController.login(mobile, passwordView.getText());
		}
	}

	/**
	 * Success records a login statistics event and finishes the host activity, leaving the dialog
	 * to be dismissed in onDestroy. Errors only hide the dialog so the user can try again.
	 */
	private CompleteListener completeListener = new CompleteListener() {
		@Override
		public void onComplete(CommonResult data, String actionType) {
			EventStatistics.getInstance().sendUMengEvent(getActivity(), "login");
			getActivity().finish();
		}

		@Override
		public void onError(CommonResult data, String actionType) {
			progressDialog.hide();
		}

	};

	/**
	 * Null-checked because the dialog only exists after initView has run.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs on every edit in either field and makes the button look and act enabled only while the
	 * number passes isPhoneNo and the password is not blank.
	 */
	private TextWatcher textChangeListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (ValidateUtil.isPhoneNo(mobileView.getText())
					&& StringUtils.isNotBlank(passwordView.getText())) {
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
