/*
 * Runs a two-step prompt that asks for a name, then an age, stores each answer in app preferences
 * and ends at LoginActivity. Each step is a separate instance of this activity. onCreate picks the
 * step from the stored answers and the informationStep extra, while submit and skip start a new
 * instance for the next step. The productId extra is passed along through jumpToActivity and the
 * skip intent. The stacked step instances are closed by the close-information broadcast.
 */
package com.cydaria.xiaoketang.activity.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.activity.user.LoginActivity;
import com.cydaria.xiaoketang.controller.information.InformationController;
import com.cydaria.xiaoketang.core.activity.BaseActivityWithoutTitleBar;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.ImmersionMode;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ValidateUtil;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.statistics.EventStatistics;

public class InformationActivity extends BaseActivityWithoutTitleBar implements CompleteListener, TextWatcher, View.OnClickListener{
    /**
     * The step values double as indexes into informationInputArea and informationEditText, so they
     * must stay 0 and 1 to match the two-slot arrays.
     */
    public static final Integer INFORMATION_STEP_NAME = 0;
    public static final Integer INFORMATION_STEP_AGE = 1;
    private InformationController informationController;
    private int currentStep = 0;
    private View informationTip;
    private View[] informationInputArea = new View[2];
    private EditText[] informationEditText = new EditText[2];
    private Button submitButton;
    private long productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionMode.setStatusBarTransparent(this);
        setContentView(R.layout.activity_information);
        // A value of -1 means no product was given; jumpToActivity forwards the id only when it is
        // above that.
        productId = getIntent().getLongExtra("productId",-1L);
        String informationName = AppContext.getInstance().getPreference("informationName");
        if(StringUtils.isNotBlank(informationName)){
            // A stored name moves the prompt past the name step. For example, a saved name with no
            // saved age yields currentStep 1, so the age field is shown.
            currentStep ++;
        }
        String informationAge = AppContext.getInstance().getPreference("informationAge");
        // Both answers already stored: go straight to login
        if(currentStep > 0 && StringUtils.isNotBlank(informationAge)){
            jumpToActivity(LoginActivity.class);
            finish();
        } else {
            // An explicit step extra overrides the choice made from stored answers. A value of 0
            // or 1 selects that step, -1 (absent) keeps it, and anything above 1, reached by
            // skipping the age step, ends the flow at login.
            Integer step = getIntent().getIntExtra("informationStep", -1);
            if (step > INFORMATION_STEP_AGE) {
                jumpToActivity(LoginActivity.class);
                finish();
            } else {
                if (step > -1) {
                    currentStep = step;
                }
                // initView must run before switchStep, because switchStep indexes the view arrays
                // by currentStep.
                initView();
                initController();
                switchStep();
            }
        }
    }

    private void initView() {
        informationTip = findViewById(R.id.information_tip);
        informationInputArea[0] = findViewById(R.id.information_name_area);
        informationEditText[0] = (EditText)findViewById(R.id.information_name_edit);
        informationInputArea[1] = findViewById(R.id.information_age_area);
        informationEditText[1] = (EditText)findViewById(R.id.information_age_edit);
        submitButton = (Button)findViewById(R.id.submit_button);

        informationEditText[0].addTextChangedListener(this);
        informationEditText[1].addTextChangedListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.information_skip).setOnClickListener(this);
    }

    private void initController() {
        informationController = new InformationController(this,this);
    }

    private void switchStep() {
        // Only the input for currentStep is visible. The other input is GONE, so it takes no
        // space.
        for(int i = 0; i < informationEditText.length; i++){
            if(i == currentStep){
                informationInputArea[i].setVisibility(View.VISIBLE);
                informationEditText[i].setVisibility(View.VISIBLE);
            } else {
                informationInputArea[i].setVisibility(View.GONE);
                informationEditText[i].setVisibility(View.GONE);
            }
        }
        // The tip is shown only on the name step, and each step sends its own statistics event
        // when it is displayed.
        if(currentStep ==INFORMATION_STEP_NAME){
            informationTip.setVisibility(View.VISIBLE);
            EventStatistics.getInstance().sendUMengEvent(this,"information_name");
        } else {
            informationTip.setVisibility(View.GONE);
            if(currentStep == INFORMATION_STEP_AGE){
                EventStatistics.getInstance().sendUMengEvent(this,"information_age");
            }

        }
    }

    @Override
    public void onComplete(CommonResult commonResult, String operation) {

    }

    @Override
    public void onError(CommonResult commonResult, String operation) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Any edit, even one that empties the field, enables submit. Blank or non-numeric input is
        // rejected later, in onClick.
        submitButton.setBackgroundResource(R.mipmap.icon_information_next);
        submitButton.setEnabled(true);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.submit_button){
            // Reads only the field for the current step, which is the one switchStep left visible.
            String text = informationEditText[currentStep].getText().toString();
            if(currentStep == INFORMATION_STEP_NAME){
                if(StringUtils.isBlank(text)){
                    ViewUtils.showToast(getString(R.string.information_name_error_tip));
                } else {
                    // After the name is saved, the new instance starts without a step extra, finds
                    // the name stored in onCreate and opens on the age step.
                    AppContext.getInstance().setPreference("informationName",text);
                    EventStatistics.getInstance().sendUMengEvent(this,"information_name_commit");
                    jumpToActivity(InformationActivity.class);
                }
            } else if(currentStep == INFORMATION_STEP_AGE){
                // The age must pass ValidateUtil.isNumber before it is stored; nothing is saved
                // when the check fails.
                if (!ValidateUtil.isNumber(text)) {
                    ViewUtils.showToast(getString(R.string.information_age_error_tip));
                } else {
                    AppContext.getInstance().setPreference("informationAge",text);
                    EventStatistics.getInstance().sendUMengEvent(this,"information_age_commit");
                    jumpToActivity(LoginActivity.class);
                }
            }
        } else if(view.getId() == R.id.information_skip){
            if(currentStep ==INFORMATION_STEP_NAME){
                EventStatistics.getInstance().sendUMengEvent(this,"information_name_skip");
            } else if(currentStep == INFORMATION_STEP_AGE) {
                EventStatistics.getInstance().sendUMengEvent(this, "information_age_skip");
            }
            // Skipping stores nothing and opens the next step directly. From the age step this
            // passes 2, which the new instance turns into a jump to login.
            Intent intent = new Intent(this,InformationActivity.class);
            intent.putExtra("informationStep",currentStep + 1);
            intent.putExtra("productId", productId);
            startActivity(intent);
        }
    }

    @Override
    protected void onBroadcastReceive(Context context, Intent intent, String action) {
        // Neither submit nor skip finishes the current instance, so the stacked step instances are
        // closed through this broadcast.
        if ("com.cydaria.loan.intent.action.close_information_popup".equals(action)) {
            finish();
        }
    }

    @Override
    protected String[] getBroadcastReceiverIntents() {
        // Declares the one action this activity listens for; it must match the action checked in
        // onBroadcastReceive.
        return new String[]{"com.cydaria.loan.intent.action.close_information_popup"};
    }

    /**
     * Overrides the base navigation so that the name-to-age and age-to-login transitions carry
     * productId along.
     */
    @Override
    public void jumpToActivity(Class<?> toPage){
        Intent intent = new Intent(this,toPage);
        if(productId > -1L) {
            intent.putExtra("productId", productId);
        }
        startActivity(intent);
    }
}
