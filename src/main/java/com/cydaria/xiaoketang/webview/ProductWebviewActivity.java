/*
 * Shows a product page in the inherited web view and, when the user tries to leave, a popup that
 * lists winners and asks whether the application succeeded. onCreate reads the product id and URL
 * and creates an ApplyController, whose results either fill the winners list or store a promotion
 * ad. It then loads the page at once, or, for logged-in users, after a temporary-token query.
 * Leaving through the head-bar back button or the back key calls backDialog and shows the popup.
 * The popup's buttons either close it or end the activity, passing the stored ad on to
 * ActivityPopupDialog.
 */
package com.cydaria.xiaoketang.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.advertisement.ActivityPopupDialog;
import com.cydaria.xiaoketang.constants.IntentConstants;
import com.cydaria.xiaoketang.controller.apply.ApplyController;
import com.cydaria.xiaoketang.controller.product.ProductController;
import com.cydaria.xiaoketang.controller.user.LoginController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.model.Advertisement;

import java.util.List;

public class ProductWebviewActivity extends WebViewActivity{

    private PopupWindow popWindow;
    private ProductController productController;
    private TextView leftWinners;
    private TextView rightWinners;
    private View backView;
    private boolean isBack = true;
    private EventBroadcastReceiver eventListener;
    private ApplyController applyController;
    private Long productId;
    private LoginController loginController;

    private String url;
    private String jsCode;
    /**
     * Static, so the last URL opened is shared by every instance of this activity.
     */
    private static String currentUrl, title;
    /**
     * Promotion ad from the "promotionAd" result; handed on to ActivityPopupDialog when the user
     * reports success.
     */
    private Advertisement advertisement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras; getLong gives 0 when "productId" is absent.
        productId = bundle.getLong("productId");
        url = currentUrl = bundle.getString("url");
        initController();
        headBar.setBackListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismissPopWindow();
                applyController.backDialog(productId);
                showAdvertisingDialog();

            }
        });

        webView.setWebViewClient(new AdWebViewClient());
        // With no URL, nothing loads. For logged-in users the temporary-token query runs first,
        // with this activity as its listener, and requestUrl is not called here.
        if(null != url) {
            if (AppContext.getInstance().isLogin()) {
                loginController = new LoginController(this);
                loginController.setCompleteListener(this);
                loginController.queryTempToken();
            } else {
                requestUrl();
            }
        }
    }
    @Override
    protected boolean loadsPageOnCreate() {
        // Stops the base class from loading a page in its own onCreate, since this class chooses
        // when to load.
        return false;
    }

    public void showAdvertisingDialog(){
        /* Inflate the layout for the menu window */
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        View rootView = parent.getChildAt(0);
        // Each call builds a new view and PopupWindow, and re-points the winner fields at the new
        // view.
        View advertisingDialog = View.inflate(this, R.layout.webview_dialog, null);
        leftWinners = (TextView) advertisingDialog.findViewById(R.id.left_winnners);
        rightWinners = (TextView) advertisingDialog.findViewById(R.id.right_winners);
        backView = advertisingDialog.findViewById(R.id.back_layout);
        TextView continueApply = (TextView) advertisingDialog.findViewById(R.id.continue_apply);
        TextView successApply = (TextView) advertisingDialog.findViewById(R.id.success_apply);

        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        int windowHeight = getResources().getDisplayMetrics().heightPixels;
        // 80% of the width and 85% of the height; on a 1080x1920 screen the popup is 864x1632.
        int width = (int) (windowWidth * 0.8);
        int height = (int) (windowHeight * 0.85);
        popWindow = new PopupWindow(advertisingDialog, width, height);
        popWindow.setAnimationStyle(R.style.AnimBottom);
        // Not focusable and not outside-touchable, so touches outside don't dismiss it and key
        // events stay with the activity, where onKeyDown can close it.
        popWindow.setFocusable(false);
        popWindow.setOutsideTouchable(false);
        popWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // Dims the whole window behind the popup; the close paths that keep the activity open
        // restore alpha 1.
        backgroundAlpha(0.5f);
        continueApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                backgroundAlpha(1);
            }
        });
        successApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // Reports status 2 for this product, passes the stored ad to ActivityPopupDialog
                // and sets the first-event flag before finishing.
                applyController.commit(2, productId);
                ActivityPopupDialog.getInstance().setPromotionAd(advertisement);
                IntentConstants.PARAM_FIRST_EVENT_DIALOG = true;
                finish();

            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // Clears the ad first, so leaving this way passes null to ActivityPopupDialog.
                advertisement = null;
                ActivityPopupDialog.getInstance().setPromotionAd(advertisement);
                IntentConstants.PARAM_FIRST_EVENT_DIALOG = true;
                finish();
            }
        });


    }
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, from 0 (transparent) to 1 (opaque).
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);

    }
    /**
     * Needs showAdvertisingDialog to have run so the winner fields exist, and needs at least four
     * list entries. Entries 0 and 2 go left and 1 and 3 go right, so ["A","B","C","D"] shows
     * "A\nC" and "B\nD".
     */
    public  void setAwardMenu (List applyList) {
        String textLeft = applyList.get(0) + "\n" + applyList.get(2);
        String textRight = applyList.get(1) + "\n" + applyList.get(3);
        leftWinners.setText(textLeft);
        rightWinners.setText(textRight);
    }

    public void initController() {
        applyController = new ApplyController(this, new CompleteListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(CommonResult result, String action) {
                // The action selects which result field is read. Errors are ignored.
                if (action.equals("luckList")) {
                    List applyList = result.getRet("luckList", List.class);
                    setAwardMenu(applyList);
                } else if (action.equals("promotionAd")) {
                    advertisement = result.getRet("promotionAd", Advertisement.class);
                }

            }

            @Override
            public void onError(CommonResult result, String action) {

            }
        });
        // Starts the ad query as soon as the controller exists; the ad arrives through the
        // "promotionAd" branch.
        applyController.queryPromotionAd(0, productId);

    }
    private void requestUrl() {
        // Posted so loading runs on the web view's message queue after the current work finishes.
        webView.post(new Runnable() {

            @Override
            public void run() {
                webView.loadUrl(url);

                if (!TextUtils.isEmpty(jsCode)) {
                    // Only when jsCode is non-empty, the hash is set 200 ms after loadUrl is
                    // called.
                    webView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            webView.loadUrl("javascript:window.location.hash=\"" + jsCode + "\"");
                        }
                    }, 200);
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnVal = true;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With the popup showing, a back press just closes it; otherwise it calls
                // backDialog and opens the popup. Back always returns false, and other keys go to
                // the base class.
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                    backgroundAlpha(1);
                } else {
                    applyController.backDialog(productId);
                    showAdvertisingDialog();
                }
               returnVal = false;
                break;
            default:
                returnVal = super.onKeyDown(keyCode, event);
                break;

        }
        return returnVal;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Closes a showing popup so it does not outlive the activity.
        dismissPopWindow();
    }
    public void dismissPopWindow() {
        if(popWindow != null && popWindow.isShowing()){
            popWindow.dismiss();
            backgroundAlpha(1);
        }
    }
}
