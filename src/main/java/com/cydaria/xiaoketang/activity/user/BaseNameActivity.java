/*
 * Shows the current user's name in an editable field. When the head bar's right button is pressed,
 * a non-blank name is sent through BaseInfoController and a name-change intent is broadcast. The
 * controller is created after the view, and it is only used inside the click handler. If
 * AppContext has no user, the field stays empty and no right-button handler is set.
 */
package com.cydaria.xiaoketang.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.controller.user.BaseInfoController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.model.User;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.core.widget.CommonTextEdit;

public class BaseNameActivity extends BaseActivity {

    private BaseInfoController baseInfoController;
    private CommonTextEdit baseInfoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_info);
        initView();
        initController();
    }

    private void initView() {
        baseInfoText = findViewById(R.id.base_info_text);
        User user = AppContext.getInstance().getUser();
        if (user != null){
            baseInfoText.setText(user.getName());
            // headBar and progressDialog are not declared here; they come from the base activity.
            headBar.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = baseInfoText.getText();
                    if (StringUtils.isNotBlank(name)) {
                        progressDialog.show();
                        baseInfoController.commitName(name);
                        // The broadcast goes out as soon as the request is started, not when the
                        // controller reports a result, so receivers hear of the change before the
                        // server answers.
                        Intent intent = new Intent("com.cydaria.loan.intent.action.change.name");
                        sendBroadcast(intent);
                    } else {
                        ViewUtils.showToast("请填写昵称");
                    }
                }
            });
        }
    }

    private void initController() {
        baseInfoController = new BaseInfoController(this);
    }

}
