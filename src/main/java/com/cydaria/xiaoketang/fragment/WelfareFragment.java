/*
 * Builds the welfare tab: a banner carousel, four shortcut tag slots, a corner red-packet image, a
 * popup advertisement and a list of advertisement categories, all filled from one
 * WelfareController query. onCreateView inflates once. It creates the controller before initView,
 * because initView starts a refresh and onRefresh calls the controller's queryIndex. The
 * controller's CompleteListener unpacks the result, hands each part to its setter and then ends
 * the refresh; onError only ends it. Taps on any advertisement open its link through the app's UI
 * bus. A receiver on the host activity lives from view creation to onDestroy.
 */
package com.cydaria.xiaoketang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.adapter.WelfareListAdapter;
import com.cydaria.xiaoketang.advertisement.AdvertisementPopupDialog;
import com.cydaria.xiaoketang.constants.ActivityConstants;
import com.cydaria.xiaoketang.controller.welfare.WelfareController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.image.PicassoTools;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.widget.banner.ImageCycleView;
import com.cydaria.xiaoketang.core.widget.list.RefreshableView;
import com.cydaria.xiaoketang.model.Advertisement;
import com.cydaria.xiaoketang.model.AdvertisementCategory;
import com.cydaria.xiaoketang.statistics.EventStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 福利页面
 */
public class WelfareFragment extends Fragment implements RefreshableView.RefreshListener, View.OnClickListener {

    /**
     * Cached root view. Non-null after the first onCreateView, which stops repeat inflation and
     * repeat receiver registration.
     */
    private View layout;
    private View headerView;
    private WelfareListAdapter adapter;
    /**
     * 福利列表项的分割线
     */
    private View dividerItem;

    /**
     * 福利种类
     */
    private TextView welfareCategoryName;
    private ImageView recommendTagImage;
    /**
     * 福利图片\名称\时间\参与人数\参与状态\申请按钮
     */
    private ImageView welfareItemImage;
    /**
     * Overwritten for every row built in setWelfareData, so after a fill they point at the views
     * of the last row only.
     */
    private TextView welfareName, welfareTime, participateNumber, participateStatus, toApplyButton;

    /**
     * 广播接收器
     */
    private EventBroadcastReceiver eventBroadcastReceiver;

    private WelfareController welfareController;

    /**
     * Kept from the last successful query and passed to the shared popup dialog.
     */
    private Advertisement popupAd;

    /**
     * Kept from the last successful query; onClick reads its link when the red packet is tapped.
     */
    private Advertisement cornerAd;
    private int requestCode;

    /**
     * 可刷新控件
     */
    private RefreshableView refreshView;
    /**
     * 广告栏
     */
    private ImageCycleView bannerView;

    /**
     * 红包图片
     */
    private ImageView welfareRedPackage;

    /**
     * 福利子项个数为四条
     */
    public static final int TAGS_LENGTH = 4;

    /**
     * 福利子项内的图标数组
     */
    private ImageView[] imageTags = new ImageView[TAGS_LENGTH];
    /**
     * 福利子项内的标题的名字
     */
    private TextView[] textTags = new TextView[TAGS_LENGTH];

    /**
     * 跳转到对用的tags页面
     */
    private LinearLayout[] tagsArea = new LinearLayout[TAGS_LENGTH];
    private String position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (layout == null) {
            // Draws from the same shared counter as the other fragments and advances it, so each
            // created view gets a distinct number.
            requestCode = ActivityConstants.REQUEST_CODE_MAINACTIVITY++;
            layout = inflater.inflate(R.layout.fragment_welfare, null, false);
            initController();
            initView();
            eventBroadcastReceiver = new EventBroadcastReceiver();
            eventBroadcastReceiver.register();
            // A statistics event is sent once per view creation, not on every resume.
            EventStatistics.getInstance().sendUMengEvent(getActivity(), "welfare");

        }
        return layout;
    }

    public void initController() {
        // The listener runs once per finished query, so every pull-to-refresh rebuilds the banner,
        // tags, corner ad and category list.
        welfareController = new WelfareController(getActivity(), new CompleteListener() {

            @Override
            public void onComplete(CommonResult result, String action) {
                // Each list may come back null; setBannerData then hides the banner, setTagsData
                // leaves the slots untouched and setWelfareData leaves the list area empty.
                final List<Advertisement> bannerList = result.getRet("bannerList", List.class,
                        Advertisement.class); // 顶部广告栏
                List<Advertisement> tagsList = result.getRet("tagsList", List.class, Advertisement.class); //四个tags广告
                List<AdvertisementCategory> categoryList = result.getRet("categoryList", List.class,
                        AdvertisementCategory.class);
                popupAd = result.getRet("popupAd", Advertisement.class);
                // The result is read under the key "connerAd", which must match the key the server
                // result uses.
                cornerAd = result.getRet("connerAd", Advertisement.class);
                setBannerData(bannerList);
                AdvertisementPopupDialog.getInstance().showWelfarePopupAdvertisement(getActivity(), popupAd);
                setCornerAd(cornerAd);
                setTagsData(tagsList);
                setBannerData(bannerList);
                setWelfareData(categoryList);
                // Called after all views are updated, so the refresh indicator stops only once the
                // new content is in place.
                refreshView.finishRefresh();
            }

            @Override
            public void onError(CommonResult result, String action) {
                // On error the previous content stays on screen; only the refresh indicator is
                // stopped.
                refreshView.finishRefresh();
            }
        });
    }

    /**
     * Clears the container first, so repeated refreshes replace the list instead of stacking
     * copies. For each category it adds a header view, then appends one row per advertisement into
     * that header's inner list. Each category's getAdvertisements() is expected to be non-null.
     */
    public void setWelfareData(final List<AdvertisementCategory> categoryList) {
        LinearLayout welfareArea = (LinearLayout) layout.findViewById(R.id.welfare_list_area);
        welfareArea.removeAllViews();
        if (categoryList == null) {
            return;
        }
        for (int i = 0; i <= categoryList.size() - 1; i++) {
            final AdvertisementCategory category = categoryList.get(i);
            final View parent = View.inflate(getContext(), R.layout.item_welfare, null);
            LinearLayout welfareItem = (LinearLayout) parent.findViewById(R.id.welfare_item_list);
            welfareCategoryName = (TextView) parent.findViewById(R.id.welfare_item_title_hot);
            recommendTagImage = (ImageView) parent.findViewById(R.id.recommend_tags);
            if (StringUtils.isNotBlank(category.getImage())) {
                recommendTagImage.setVisibility(View.VISIBLE);
                PicassoTools.getPicasso(getContext()).load(category.getImage()).into(recommendTagImage);
            } else {
                // INVISIBLE rather than GONE keeps the tag's space, so category titles stay
                // aligned whether or not they have an image.
                recommendTagImage.setVisibility(View.INVISIBLE);
            }
            welfareCategoryName.setText(category.getName());
            // The header is attached before its rows are built; rows go into welfareItem, which
            // lives inside it.
            welfareArea.addView(parent);
            for (int j = 0; j <= category.getAdvertisements().size() - 1; j++) {
                final Advertisement advertisement = category.getAdvertisements().get(j);
                View listItemArea = View.inflate(getContext(), R.layout.welfare_category_list_item, null);
                welfareItemImage = (ImageView) listItemArea.findViewById(R.id.welfare_item_image);
                welfareName = (TextView) listItemArea.findViewById(R.id.welfare_name);
                welfareTime = (TextView) listItemArea.findViewById(R.id.welfare_time);
                participateNumber = (TextView) listItemArea.findViewById(R.id.participated_number);
                participateStatus = (TextView) listItemArea.findViewById(R.id.participated_status);
                toApplyButton = (TextView) listItemArea.findViewById(R.id.to_participated_view);
                dividerItem = listItemArea.findViewById(R.id.welfare_divider_item);
                //加载福利图片
                PicassoTools.getPicasso(getContext()).load(advertisement.getImageUrl()).into(welfareItemImage);
                welfareName.setText(advertisement.getTitle());
                welfareTime.setText(advertisement.getSubTitle());
                // The count is followed by the localized people string, e.g. count 12 gives "12"
                // and then that string.
                participateNumber.setText(advertisement.getCount() + getContext().getString(R.string.people));
                toApplyButton.setText(advertisement.getButtonName());
                // Hides the divider on the last row of each category only, e.g. three
                // advertisements hide it at j = 2, and a single advertisement hides it on its only
                // row.
                if (j == categoryList.get(i).getAdvertisements().size() - 1) {
                    dividerItem.setVisibility(View.GONE);
                }
                listItemArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppContext.getInstance().getUiBus().openUri(advertisement.getLink());
                    }
                });
                // The apply button gets its own listener with the same link as the row.
                toApplyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppContext.getInstance().getUiBus().openUri(advertisement.getLink());
                    }
                });
                welfareItem.addView(listItemArea);
            }


        }
    }

    /**
     * Needs layout to be inflated and welfareController to exist, because the refresh started here
     * reaches onRefresh and the controller.
     */
    public void initView() {
        refreshView = (RefreshableView) layout.findViewById(R.id.refresh_welfare_area);
        bannerView = (ImageCycleView) layout.findViewById(R.id.banner_view);
        welfareRedPackage = (ImageView) layout.findViewById(R.id.welfare_red_package);
        welfareRedPackage.setOnClickListener(this);

        imageTags[0] = (ImageView) layout.findViewById(R.id.welfare_image_title1);
        imageTags[1] = (ImageView) layout.findViewById(R.id.welfare_image_title2);
        imageTags[2] = (ImageView) layout.findViewById(R.id.welfare_image_title3);
        imageTags[3] = (ImageView) layout.findViewById(R.id.welfare_image_title4);

        textTags[0] = (TextView) layout.findViewById(R.id.welfare_image_text1);
        textTags[1] = (TextView) layout.findViewById(R.id.welfare_image_text2);
        textTags[2] = (TextView) layout.findViewById(R.id.welfare_image_text3);
        textTags[3] = (TextView) layout.findViewById(R.id.welfare_image_text4);

        tagsArea[0] = (LinearLayout) layout.findViewById(R.id.layout_welfare_tip1);
        tagsArea[1] = (LinearLayout) layout.findViewById(R.id.layout_welfare_tip2);
        tagsArea[2] = (LinearLayout) layout.findViewById(R.id.layout_welfare_tip3);
        tagsArea[3] = (LinearLayout) layout.findViewById(R.id.layout_welfare_tip4);
        refreshView.setRefreshEnabled(true);
        refreshView.setRefreshListener(this);
        // Starts the first load without the user pulling down.
        refreshView.refresh();
    }

    @Override
    public void onRefresh(RefreshableView view) {
        // Guards against a refresh arriving before initController has run.
        if (welfareController != null) {
            welfareController.queryIndex();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventBroadcastReceiver != null) {
            eventBroadcastReceiver.unregister();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onClick(View v) {
        // Opens the corner ad only when one arrived with a non-blank link, and sends a statistics
        // event just before opening it.
        if (v.getId() == R.id.welfare_red_package) {
            if (cornerAd != null && StringUtils.isNotBlank(cornerAd.getLink())) {
                EventStatistics.getInstance().sendUMengEvent(getActivity(), "welfare_redpacket");
                AppContext.getInstance().getUiBus().openUri(cornerAd.getLink());
            }
        }

    }

    /**
     * Builds the image URL list in banner order; the click listener later maps a clicked URL back
     * to its Advertisement.
     */
    private void setBannerData(final List<Advertisement> bannerList) {
        // A null or empty list hides the banner; a later non-empty one shows it again.
        if ((bannerList != null) && (bannerList.size() != 0)) {
            bannerView.setVisibility(View.VISIBLE);
            List<String> imageUrlList = new ArrayList<>();
            for (Advertisement banner : bannerList) {
                imageUrlList.add(banner.getImageUrl());
            }
            bannerView.setImageResources(imageUrlList, new ImageCycleView.ImageCycleViewListener() {
                @Override
                public void displayImage(String imageURL, ImageView imageView) {

                }

                @Override
                public void onImageClick(String imageUrl, int position, View imageView) {
                    for (Advertisement banner : bannerList) {
                        // Matches by image URL equality, so every banner sharing the clicked URL
                        // is opened; with unique URLs that is exactly one.
                        if (banner.getImageUrl().equals(imageUrl)) {
                            EventStatistics.getInstance().sendUMengEvent(getActivity(), "welfare_banner");
                            AppContext.getInstance().getUiBus().openUri(banner.getLink());
                        }
                    }
                }

            });
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    public void setTagsData(final List<Advertisement> tagsList) {
        if (tagsList != null) {
            // There are always four slots. Slots past the end of tagsList are hidden, so 2 tags
            // leave slots 2 and 3 GONE until a longer list shows them. A null list leaves every
            // slot as it was.
            for (int i = 0; i < TAGS_LENGTH; i++) {
                if (i < tagsList.size()) {
                    tagsArea[i].setVisibility(View.VISIBLE);
                    if (StringUtils.isNotBlank(tagsList.get(i).getImageUrl())) {
                        imageTags[i].setVisibility(View.VISIBLE);
                        PicassoTools.getPicasso(getContext()).load(tagsList.get(i).getImageUrl()).into(imageTags[i]);
                    } else {
                        // INVISIBLE keeps the slot's icon space, so the title stays in place when
                        // the icon URL is blank.
                        imageTags[i].setVisibility(View.INVISIBLE);
                    }
                    textTags[i].setText(tagsList.get(i).getTitle());
                    // Captured as a final copy so each listener opens the link of its own slot,
                    // e.g. slot 2 always opens tagsList.get(2).
                    final int index = i;
                    tagsArea[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppContext.getInstance().getUiBus().openUri(tagsList.get(index).getLink());
                        }
                    });
                } else {
                    tagsArea[i].setVisibility(View.GONE);
                }
            }
        }
    }

    private void setCornerAd(Advertisement cornerAd) {
        // Shows the red packet only when there is an image URL; otherwise its visibility stays as
        // it was before.
        if (cornerAd != null && StringUtils.isNotBlank(cornerAd.getImageUrl())) {
            welfareRedPackage.setVisibility(View.VISIBLE);
            PicassoTools.getPicasso(getContext()).load(cornerAd.getImageUrl()).into(welfareRedPackage);
        }
    }

    protected class EventBroadcastReceiver extends BroadcastReceiver {

        /**
         * 注册接收器
         */
        public void register() {
            // Listens on the host activity for identity check, card binding, withdrawal, logout,
            // login, payment success and payment page close.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.cydaria.loan.intent.action.verify_identity"); //身份验证广播
            intentFilter.addAction("com.cydaria.loan.intent.action.bind_card"); //绑定银行卡后，广播
            intentFilter.addAction("com.cydaria.loan.intent.action.with_draw"); //提现广播
            intentFilter.addAction("com.cydaria.loan.intent.action.logout"); //登出广播
            intentFilter.addAction("com.cydaria.loan.intent.action.login"); //登录广播
            intentFilter.addAction("com.cydaria.loan.intent.action.pay_success"); //支付成功广播
            intentFilter.addAction("com.cydaria.loan.intent.action.close_pay");   //关闭付费页面
            getActivity().registerReceiver(this, intentFilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

        }


        public void unregister() {
            // Paired with register(); called from onDestroy only when the receiver was created.
            getActivity().unregisterReceiver(this);
        }
    }

}
