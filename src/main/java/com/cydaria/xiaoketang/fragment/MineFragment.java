/*
 * Shows the signed-in user's display name and avatar, and sends taps to the profile, settings,
 * change-password, lecture-list, contact and logout actions. onCreateView inflates the layout once
 * and caches it, so later calls return the same view tree. initView wires the listeners and sets
 * the first logged-in or logged-out look. onResume re-reads the name and avatar from AppContext.
 * The inner receiver is registered on the host activity when the view is built and unregistered in
 * onDestroy, and it switches the header between the two looks on logout and login broadcasts,
 * including the logout broadcast this screen sends itself.
 */
package com.cydaria.xiaoketang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.activity.apply.ApplyListActivity;
import com.cydaria.xiaoketang.activity.user.BaseNameActivity;
import com.cydaria.xiaoketang.activity.user.ChangePasswordActivity;
import com.cydaria.xiaoketang.activity.user.LoginActivity;
import com.cydaria.xiaoketang.activity.user.SettingActivity;
import com.cydaria.xiaoketang.constants.ActivityConstants;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.model.User;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.core.widget.CircleImageView;
import com.cydaria.xiaoketang.core.widget.CustomAlertDialog;
import com.cydaria.xiaoketang.util.ControllerUtils;

/**
 * 我的页面
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Avatar view: it gets the user's avatar URL through Picasso when that URL is not blank, and
     * is reset to the default icon on logout.
     */
    private CircleImageView userAvatar;
    /**
     * 用户名称
     */
    private TextView userName;
    /**
     * 退出按钮
     */
    private View logoutView;

    /**
     * 修改密码栏
     */
    private View layoutChangePassword;

    /**
     * 修改密码下面的线条
     */
    private View layoutChangePasswordLine;

    /**
     * 广播事件的接收器
     */
    private EventBroadcastReceiver eventBroadcastReceiver;

    /**
     * 请求码
     */
    private int requestCode;

    /**
     * Root view, built once in onCreateView. Once it is non-null it stops a second inflate and a
     * second receiver registration.
     */
    private View layout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (layout == null) {
            // Postfix increment: this fragment keeps the shared counter's current value and the
            // counter moves on, e.g. counter 5 gives requestCode 5 and leaves the counter at 6.
            requestCode = ActivityConstants.REQUEST_CODE_MAINACTIVITY++;
            // Inflated with no parent so the same cached tree can be returned from later
            // onCreateView calls.
            layout = inflater.inflate(R.layout.fragment_mine, null, false);
            initView();
            // 注册事件接收器
            eventBroadcastReceiver = new EventBroadcastReceiver();
            // Registered only together with the first inflate; the matching unregister is in
            // onDestroy.
            eventBroadcastReceiver.register();
        }
        return layout;
    }

    /**
     * Must run after layout is set. With a user it fills the name and avatar and shows logout,
     * leaving the password row as the layout defines it; without one it hides logout, the
     * change-password row and its divider line.
     */
    public void initView() {
        layout.findViewById(R.id.mine_setting_button).setOnClickListener(this);
        layout.findViewById(R.id.my_lecture_button).setOnClickListener(this);
        layout.findViewById(R.id.change_base_info).setOnClickListener(this);
        logoutView = layout.findViewById(R.id.mine_logout_button);
        userAvatar = (CircleImageView) layout.findViewById(R.id.user_avatar);
        layoutChangePassword = layout.findViewById(R.id.layout_change_password);
        layoutChangePasswordLine = layout.findViewById(R.id.bottom_change_password);
        logoutView.setOnClickListener(this);
        layout.findViewById(R.id.layout_change_password).setOnClickListener(this);
        layout.findViewById(R.id.layout_contact).setOnClickListener(this);
        userName = (TextView) layout.findViewById(R.id.user_mobile);
        User user = AppContext.getInstance().getUser();
        if (user != null) {
            setUserName(user);
            if (StringUtils.isNotBlank(user.getAvatar())) {
                // 加载用户头像
                Picasso.with(getContext()).load(user.getAvatar()).into(userAvatar);

            }
            logoutView.setVisibility(View.VISIBLE);
        } else {
            logoutView.setVisibility(View.GONE);
            layoutChangePassword.setVisibility(View.GONE);
            layoutChangePasswordLine.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the stored "informationName" preference over User.getName(); a null or blank
     * preference falls back, e.g. preference "" gives the user's own name.
     */
    private void setUserName(User user) {
        String informationName = AppContext.getInstance().getPreference("informationName");
        if (StringUtils.isNotBlank(informationName)) {
            userName.setText(informationName);
        } else {
            userName.setText(user.getName());
        }
    }

    @Override
    public void onClick(View v) {
        // Profile and lecture entries check login first and send a logged-out user to
        // LoginActivity; settings and change password open without that check.
        if (v.getId() == R.id.change_base_info) {
            if (!AppContext.getInstance().isLogin()) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                // 用户资料页面
                Intent intent = new Intent(getActivity(), BaseNameActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.mine_setting_button) {
            // 设置页面
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.layout_change_password) {
            // 修改密码
            Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.my_lecture_button) {
            // 我的讲座
            if (!AppContext.getInstance().isLogin()) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ApplyListActivity.class);
                getActivity().startActivity(intent);
            }
        } else if (v.getId() == R.id.layout_contact) {
            // 打开联系页面链接
            AppContext.getInstance().getUiBus().openUri("https://contact.example/activity.html");
        } else if (v.getId() == R.id.mine_logout_button) {
            // 退出登录
            new CustomAlertDialog.Builder(getActivity())
                    .setTitle(R.string.alert_logout_title)
                    .setMessage(R.string.alert_logout_message)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Clears the session first, then broadcasts logout, so this
                                    // fragment's own receiver, and any other receiver listening
                                    // for that action, resets its views.
                                    ControllerUtils.logout();
                                    Intent intent = new Intent("com.cydaria.loan.intent.action.logout");
                                    getActivity().sendBroadcast(intent);
                                }
                            }).setNegativeButton("取消", null)
                    .createDialog().show();
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so a name or avatar changed while another screen was in front
        // shows once this fragment is back.
        super.onResume();
        // 设置标题栏颜色
        ViewUtils.setTitleBarColor(getActivity(), R.color.orange);
        // 获取最新的用户信息
        initBaseInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解绑广播接收
        if (eventBroadcastReceiver != null) {
            eventBroadcastReceiver.unregister();
        }
    }


    /**
     * Same as initView's logged-in branch minus the visibility changes; a null user leaves every
     * view as it is.
     */
    public void initBaseInfo() {
        User user = AppContext.getInstance().getUser();
        if (user != null) {
            setUserName(user);
            if (StringUtils.isNotBlank(user.getAvatar())) {
                // 加载用户头像
                Picasso.with(getContext()).load(user.getAvatar()).into(userAvatar);
            }
        }
    }

    /**
     * 广播事件的接收器
     *
     */
    protected class EventBroadcastReceiver extends BroadcastReceiver {

        /**
         * 注册接收器
         */
        public void register() {
            // onReceive branches only on the logout and login actions; any other matching action
            // changes no view.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.cydaria.loan.intent.action.logout");
            intentFilter.addAction("com.cydaria.loan.intent.action.login");
            intentFilter.addAction("com.cydaria.loan.intent.action.change.vatar");
            intentFilter.addAction("com.cydaria.loan.intent.action.change.name");
            getActivity().registerReceiver(this, intentFilter);
        }

        public void unregister() {
            getActivity().unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read at receive time, so the login branch sees the user stored just before the
            // broadcast.
            User user = AppContext.getInstance().getUser();
            if ("com.cydaria.loan.intent.action.logout".equals(action)) {

                // Returns the header to the logged-out look: placeholder name, hidden logout,
                // password row and divider, and the default avatar.
                userName.setText(getString(R.string.not_login_name));
                logoutView.setVisibility(View.GONE);
                layoutChangePassword.setVisibility(View.GONE);
                layoutChangePasswordLine.setVisibility(View.GONE);
                userAvatar.setImageResource(R.mipmap.icon_avatar);
            } else if ("com.cydaria.loan.intent.action.login".equals(action)) {
                // Mirrors initView's logged-in branch, but also shows the change-password row and
                // divider that logout hid.
                if (user != null) {
                    setUserName(user);
                    if (StringUtils.isNotBlank(user.getAvatar())) {
                        Picasso.with(getContext()).load(user.getAvatar()).into(userAvatar);
                    }
                    logoutView.setVisibility(View.VISIBLE);
                    layoutChangePassword.setVisibility(View.VISIBLE);
                    layoutChangePasswordLine.setVisibility(View.VISIBLE);
                }
            }
        }
    }


}
