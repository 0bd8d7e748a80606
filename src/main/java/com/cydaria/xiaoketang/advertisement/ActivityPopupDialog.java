/*
 * Shows the advertisement held in promotionAd as a full-screen PopupWindow over an activity.
 * setPromotionAd, or the public field, supplies the ad. showAdvertisementDialog then inflates the
 * layout, loads the image, dims the activity window and wires the two taps. Nothing appears while
 * promotionAd is null, and each call with an ad builds a new popup without checking for one
 * already showing.
 */
package com.cydaria.xiaoketang.advertisement;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.image.PicassoTools;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.model.Advertisement;
import com.cydaria.xiaoketang.statistics.EventStatistics;

/**
 * Process-wide singleton that shows the ad held in promotionAd. The image view fields are replaced
 * on every show and cleared when the popup is dismissed.
 */
public class ActivityPopupDialog {

    /**
     * Created eagerly when the class loads; getInstance and this public field return the same
     * object.
     */
    public static final ActivityPopupDialog instance = new ActivityPopupDialog();

    public static ActivityPopupDialog getInstance() {
        return instance;
    }

    public Advertisement promotionAd;
    private ImageView toAdvertiseImageView;
    private ImageView shutDownAdvertise;

    public void showAdvertisementDialog(final Activity activity) {
        if (promotionAd != null) {
            ViewGroup content = ((ViewGroup)activity.findViewById(android.R.id.content));
            // The first child of the content frame is the activity's root view; it is used only as
            // the anchor for showAtLocation.
            final View parent = content.getChildAt(0);
            View advertisingDialog = View.inflate(activity, R.layout.event_dialog, null);
            toAdvertiseImageView = (ImageView) advertisingDialog.findViewById(R.id.image_to_advertise);
            toAdvertiseImageView.setVisibility(View.VISIBLE);
            shutDownAdvertise = (ImageView) advertisingDialog.findViewById(R.id.shut_down_advertise);
            shutDownAdvertise.setVisibility(View.VISIBLE);

            if (StringUtils.isNotBlank(promotionAd.getImageUrl())) {
                PicassoTools.getPicasso(activity).load(promotionAd.getImageUrl()).into(toAdvertiseImageView);
            }

            // The popup is sized to the whole display in pixels, so its layout covers the screen
            // rather than wrapping its content.
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            final PopupWindow popWindow = new PopupWindow(advertisingDialog, width, height);

            popWindow.setAnimationStyle(R.style.AnimBottom);
            // Focusable together with outside-touchable lets the back key and outside touches
            // dismiss the popup, and both end in the dismiss listener below.
            popWindow.setFocusable(true);
            popWindow.setOutsideTouchable(true);
            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f,activity);
                    // Drops the views, so the singleton keeps no finished activity.
                    toAdvertiseImageView = null;
                    shutDownAdvertise = null;
                }
            });
            popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
            // Dims the whole activity window to half opacity until the popup is dismissed, by a
            // tap, the back key or an outside touch.
            backgroundAlpha(0.5f,activity);
            toAdvertiseImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // promotionAd is read when the tap happens, not when the popup was shown, so a
                    // setPromotionAd call in between changes the link that opens; a blank link
                    // only closes the popup.
                    if (StringUtils.isNotBlank(promotionAd.getLink())) {
                        AppContext.getInstance().getUiBus().openUri(promotionAd.getLink());
                    }
                    popWindow.dismiss();
                    backgroundAlpha(1f,activity);
                }
            });

            shutDownAdvertise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindow.dismiss();
                    backgroundAlpha(1f,activity);
                }
            });
            // Counted once for each popup shown, before any user tap.
            EventStatistics.getInstance().sendUMengEvent(activity,"success_advertisement");

        }
    }

    /**
     * An alpha of 1f is fully opaque and 0.5f is half; the attributes must be set back on the
     * window for the change to take effect.
     */
    private void backgroundAlpha(float bgAlpha, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public Advertisement getPromotionAd() {
        return promotionAd;
    }

    public void setPromotionAd(Advertisement promotionAd) {
        this.promotionAd = promotionAd;
    }
}
