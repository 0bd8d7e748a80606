/*
 * Decides whether the home or welfare popup ad may appear and, if so, shows it as a full-screen
 * PopupWindow. The two public entry points only fix the position key. showPopupAdvertisement picks
 * a rule from the ad's showType and records each showing: type 1 records it in AppContext's
 * advertisement show-type map, and types 2 and 3 record it in a per-position SharedPreferences
 * file named "xingdai_" plus the key. writeSharedPreferences stores the ad id and the current time
 * together, so types 2 and 3 read the same record. showAdvertisementDialog builds the view, dims
 * the window and logs one event per position.
 */
package com.cydaria.xiaoketang.advertisement;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.image.PicassoTools;
import com.cydaria.xiaoketang.core.util.DateUtil;
import com.cydaria.xiaoketang.core.util.ImmersionMode;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.model.Advertisement;
import com.cydaria.xiaoketang.statistics.EventStatistics;

import java.util.Date;

public class AdvertisementPopupDialog {

    /**
     * A single shared instance; the image view fields are overwritten by each popup shown.
     */
    private static final AdvertisementPopupDialog instance = new AdvertisementPopupDialog();

    public static AdvertisementPopupDialog getInstance() {
        return instance;
    }

    private ImageView toAdvertiseImageView;
    private ImageView shutDownAdvertise;

    public void showHomePopupAdvertisement (final Activity activity, Advertisement advertisement) {
        showPopupAdvertisement(activity, advertisement, "home");
    }

    public void showWelfarePopupAdvertisement (final Activity activity, Advertisement advertisement) {
        showPopupAdvertisement(activity, advertisement, "welfare");
    }


    /**
     * show首页和福利的弹窗广告
     * @param activity 当前页的activity
     * @param popupAd  广告实体
     * @param key      广告位置(home或welfare)
     */
    private void showPopupAdvertisement(final Activity activity, final Advertisement popupAd, String key) {
        if (popupAd != null) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("xingdai_" + key, Context.MODE_PRIVATE);
            // The cast expects the map to hold Strings; only type 1 uses this value, and only to
            // test it for null.
            String advertisementIdCache = (String) AppContext.getInstance().getAdvertisementShowTypeMap().get(key);
            long advertisingId = popupAd.getAdvertisementId();
            String currentShowAdvertisementTime = DateUtil.formatToString();
            // A position-qualified id: key home and id 42 give home_42, so the same ad id under
            // home and under welfare is tracked separately.
            String currentAdvertisementId = key+"_"+advertisingId;
            //防止getShowType为null时的报错
            String showType = popupAd.getShowType();
            if (showType == null) {
                showType = "1";
            }
            // Values other than 1, 2 and 3 match no case and show nothing.
            switch (showType) {
                //showType为1代表打开app后，弹窗一次，重新打开app时不会再弹出来(这里的app指的是主程序ui，不包括相关service和broadcast)
                case "1":
                    // Any entry for this key blocks the popup, even one left by a different ad id,
                    // for as long as the map keeps it.
                    if (advertisementIdCache == null) {
                        //第一次看的话就显示弹窗，将这个广告id放入缓存之中--本次打开不再弹出
                        AppContext.getInstance().getAdvertisementShowTypeMap().put(key,currentAdvertisementId);
                        showAdvertisementDialog(activity,popupAd,key);
                    }
                    break;
                //showType为2时，弹窗一次之后的再次弹出与cycletime字段有关
                case "2":
                    Date currentDate = DateUtil.formatDate(currentShowAdvertisementTime);
                    String storageShowAdvertisementTime = sharedPreferences.getString("data",null);
                    //当能取到SharedPreferences中的时间数值时
                    if (storageShowAdvertisementTime != null) {
                        Date storageDate = DateUtil.formatDate(storageShowAdvertisementTime);
                        // The stored-to-current difference is divided by 1000 and compared with
                        // getCycleTime in that unit. For example, a difference of 5,400,000 gives
                        // 5400, which shows the ad when cycleTime is 3600 and skips it when
                        // cycleTime is 7200.
                        long between = DateUtil.getDiffMillis(storageDate,currentDate)/1000;
                        //判断是否在时间段以外打开
                        if (between >= popupAd.getCycleTime()) {
                            //时间到了，插入当前的时间和advertisementId
                            writeSharedPreferences(activity, currentAdvertisementId,key);
                            // The stored time is refreshed before showing, so the next cycle is
                            // measured from this showing.
                            showAdvertisementDialog(activity, popupAd,key);
                        }
                    }
                    //SharedPreferences中为空的时候的处理
                    if (storageShowAdvertisementTime == null) {
                        //先存入时间和advertisementId，再弹出
                        writeSharedPreferences(activity, currentAdvertisementId,key);
                        showAdvertisementDialog(activity, popupAd,key);
                    }
                    break;
                //showType为3时，有新advertisementId的时候即弹出,这里没有存时间戳
                case "3":
                    String storageAdvertiseId =sharedPreferences.getString("storageAdvertiseId",null);
                    // A missing stored id is null, which never equals currentAdvertisementId, so
                    // the first call shows the ad. The same id is then skipped until another id is
                    // written for this position.
                    if (!currentAdvertisementId.equals(storageAdvertiseId)) {
                        writeSharedPreferences(activity, currentAdvertisementId,key);
                        showAdvertisementDialog(activity, popupAd,key);
                    }
                    break;
            }
        }
    }

    /**
     * 弹出框的视图的处理
     * @param activity
     * @param popupAd
     */
    private void showAdvertisementDialog(final Activity activity, final Advertisement popupAd, String key) {
        // Builds and shows the full-screen popup. The window stays dimmed to 0.5 until the popup
        // is dismissed.
        ViewGroup content = ((ViewGroup)activity.findViewById(Window.ID_ANDROID_CONTENT));
        // The content frame's first child serves only as the anchor window for showAtLocation.
        final View parent = content.getChildAt(0);
        View advertisingDialog = View.inflate(activity, R.layout.advertising_dialog, null);
        toAdvertiseImageView = (ImageView) advertisingDialog.findViewById(R.id.image_to_advertise);
        toAdvertiseImageView.setVisibility(View.VISIBLE);
        shutDownAdvertise = (ImageView) advertisingDialog.findViewById(R.id.shut_down_advertise);
        shutDownAdvertise.setVisibility(View.VISIBLE);

        if (StringUtils.isNotBlank(popupAd.getImageUrl())) {
            PicassoTools.getPicasso(activity).load(popupAd.getImageUrl()).into(toAdvertiseImageView);
        }

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Full display size in pixels, so the layout covers the whole screen.
        final PopupWindow popWindow = new PopupWindow(advertisingDialog, width, height);
        popWindow.setAnimationStyle(R.style.AnimBottom);
        // Focusable plus outside-touchable lets the back key and outside touches close the popup
        // through the dismiss listener, which restores full opacity.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f,activity);
            }
        });
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.5f,activity);
        toAdvertiseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link opens through the UI bus only when it is not blank; either way the
                // popup then closes.
                if (StringUtils.isNotBlank(popupAd.getLink())) {
                    AppContext.getInstance().getUiBus().openUri(popupAd.getLink());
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
                // Only the close button resets the status bar. A tap on the image, the back key or
                // an outside touch dismisses the popup without this call.
                ImmersionMode.resetStatusBar(activity);
            }
        });
        //首页广告和福利广告的统计
        if ("home".equals(key)) {
            // Sent as soon as the popup is shown, before any tap; keys other than home and welfare
            // send no event.
            EventStatistics.getInstance().sendUMengEvent(activity,"home_advertisement");
        } else if ("welfare".equals(key)) {
            EventStatistics.getInstance().sendUMengEvent(activity,"welfare_advertisement");
        }
    }

    private void backgroundAlpha(float bgAlpha, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 存入当前的id和以及展示时间
     * @param context       用于构建SharedPreferences的context
     * @param objAdvertiseId     每个广告的独有id
     * @param key           存储的广告位置(home或welfare)
     */
    private void writeSharedPreferences(Context context, String objAdvertiseId, String key){
        // The id and the time are written in one edit, so the stored time and id always describe
        // the same showing, whichever of types 2 and 3 wrote them.
        String currentDate = DateUtil.formatToString();
        SharedPreferences mySharedPreferences= context.getSharedPreferences("xingdai_" + key, Context.MODE_APPEND);//打开 SharedPreferences文件
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("storageAdvertiseId",objAdvertiseId);
        editor.putString("data",currentDate);
        // commit writes synchronously, so the showing is recorded before the popup appears, and a
        // later call that reads the same file sees it.
        editor.commit();
    }
}
