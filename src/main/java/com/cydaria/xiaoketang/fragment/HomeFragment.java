/*
 * Shows the home screen: a pull-to-refresh product list whose header holds a banner carousel and a
 * row of category shortcuts, plus a corner ad image. IndexController fetches the home data, and
 * its CompleteListener fills the banner, popup ad, corner ad, categories and list, then ends the
 * refresh. Pull-to-refresh passes false to queryHome and load-more passes true. The callback
 * replaces or appends products according to the result's loadMore variable. A broadcast receiver
 * registered with the layout can trigger a list refresh and is unregistered in onDestroy.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.activity.product.ProductListActivity;
import com.cydaria.xiaoketang.adapter.ProductListAdapter;
import com.cydaria.xiaoketang.advertisement.AdvertisementPopupDialog;
import com.cydaria.xiaoketang.constants.ActivityConstants;
import com.cydaria.xiaoketang.controller.index.IndexController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.image.PicassoTools;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.listener.OnLoadMoreListener;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ViewUtils;
import com.cydaria.xiaoketang.core.widget.banner.ImageCycleView;
import com.cydaria.xiaoketang.core.widget.list.RefreshableListView;
import com.cydaria.xiaoketang.core.widget.list.RefreshableView;
import com.cydaria.xiaoketang.model.Advertisement;
import com.cydaria.xiaoketang.model.Product;
import com.cydaria.xiaoketang.model.ProductCategory;
import com.cydaria.xiaoketang.statistics.EventStatistics;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements
        RefreshableView.RefreshListener, OnLoadMoreListener, View.OnClickListener {

    private View layout;
    private View headerView;
    private RefreshableListView listView;
    private TextView refreshListText;
    private Button refreshListButton;
    private ImageCycleView bannerView;
    private LinearLayout productCategoryArea;
    private ProductListAdapter adapter;
    private IndexController indexController;
    private int requestCode;
    private Advertisement popupAd;
    private Advertisement cornerAd;
    private ImageView redPackage;
    /**
     * Stays true until the first successful load. While it is true, an error swaps in the
     * empty-state text and hides the banner.
     */
    private Boolean isFirstLoad = true;
    private ImageView toAdvertiseImageView;


    /**
     * Created with the fragment, registered when the layout is first built and unregistered in
     * onDestroy.
     */
    protected EventBroadcastReceiver broadcastReceiver = new EventBroadcastReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 已创建过的Layout直接复用
        if (layout == null) {
            // Takes the next value of a shared static counter, so each newly built home layout
            // gets a distinct code.
            this.requestCode = ActivityConstants.REQUEST_CODE_MAINACTIVITY++;
            layout = inflater.inflate(R.layout.fragment_home, null, false);
            initView();
            initController();
            // Ends the refresh indicator started by listView.refresh() in initView. The controller
            // callbacks end it again when the query returns.
            listView.finishRefresh(false);
            // Registered only when the layout is first built, matching the single unregister in
            // onDestroy.
            broadcastReceiver.register();
        }
        return layout;
    }

    private void initView() {
        listView = (RefreshableListView) layout.findViewById(R.id.product_list_view);
        // The empty-state text and button are looked up inside the list view, not the fragment
        // layout.
        refreshListText = (TextView) listView.findViewById(R.id.empty_text);
        refreshListButton = (Button) listView.findViewById(R.id.refresh_nothing_button);
        redPackage = (ImageView) layout.findViewById(R.id.red_package);
        redPackage.setOnClickListener(this);

        headerView = View.inflate(getContext(), R.layout.list_product_head, null);
        bannerView = (ImageCycleView) headerView.findViewById(R.id.banner_view);
        productCategoryArea = (LinearLayout) headerView.findViewById(R.id.product_category_area);

        adapter = new ProductListAdapter(getContext());
        listView.addHeaderView(headerView);
        listView.setListAdapter(adapter);
        listView.setRefreshListener(this);
        listView.setLoadMoreListener(this);
        // indexController is still null at this point. If refresh calls onRefresh at once, the
        // null check there skips the query, and initController issues the first query itself.
        listView.refresh();
    }

    private void initController() {
        indexController = new IndexController(getActivity(), new CompleteListener() {

            @Override
            public void onComplete(CommonResult commonResult, String action) {
                isFirstLoad = false;
                // Read from the result's controller variables, defaulting to false. It decides
                // below whether products are appended or replace the list.
                boolean loadMore = commonResult.getBooleanControllerVariable("loadMore", false);
                List<Product> productList = commonResult.getRet("productList",List.class,Product.class);
                List<ProductCategory> productCategoryList = commonResult.getRet("productCategorys",List.class,ProductCategory.class);
                List<Advertisement> bannerList = commonResult.getRet("bannerList", List.class, Advertisement.class);
                popupAd = commonResult.getRet("popupAd", Advertisement.class);
                // The corner ad is read under exactly the key connerAd.
                cornerAd = commonResult.getRet("connerAd", Advertisement.class);

                setBannerData(bannerList);
                // Runs on every successful load, including refreshes and load-more, with whatever
                // popupAd this result holds.
                AdvertisementPopupDialog.getInstance().showHomePopupAdvertisement(getActivity(), popupAd);
                setCornerAd(cornerAd);
                // The category list must be non-null, because setProductCategory iterates it
                // directly.
                setProductCategory(productCategoryList);

                // Example: with 20 products shown, loadMore true and a page of 20, the list grows
                // to 40. With false, it is replaced by the new 20.
                if (loadMore) {
                    adapter.getDataList().addAll(productList);
                }
                else {
                    adapter.setDataList(productList);
                }

                // When the controller reports no further pages, the list stops offering load-more.
                listView.setNoMoreData(!indexController.hasMoreData());
                listView.finishRefresh(false);

            }

            @Override
            public void onError(CommonResult commonResult, String action) {
                // Changes the empty view only before the first success. Later errors just end the
                // refresh and keep the current content.
                setEmptyData();
                listView.finishRefresh(false);
            }
        });
        indexController.queryHome(false, null);
    }

    private void setBannerData(final List<Advertisement> bannerList) {
        // Made visible first, so a banner hidden by setEmptyData reappears. With no banners the
        // method returns, leaving any earlier images in place.
        bannerView.setVisibility(View.VISIBLE);
        if (bannerList == null || bannerList.size() == 0) {
            return;
        }
        List<String> imageUrlList = new ArrayList<String>();
        for (Advertisement banner : bannerList) {
            imageUrlList.add(banner.getImageUrl());
        }
        bannerView.setImageResources(imageUrlList, new ImageCycleView.ImageCycleViewListener() {

            @Override
            public void onImageClick(String imageUrl, int position,
                                     View imageView) {
                // Banners are matched by image URL and the position argument is ignored. Every
                // banner sharing the clicked URL sends the event and opens its own link.
                for (Advertisement banner : bannerList) {
                    if (banner.getImageUrl().equals(imageUrl)){
                        EventStatistics.getInstance().sendUMengEvent(getActivity(), "home_banner");
                        AppContext.getInstance().getUiBus().openUri(banner.getLink());
                    }
                }
            }

            @Override
            public void displayImage(String imageURL, ImageView imageView) {

            }
        });
    }

    private void setCornerAd(Advertisement cornerAd) {
        // Without an image URL the corner view keeps its current visibility. This method never
        // hides it.
        if (cornerAd == null || StringUtils.isBlank(cornerAd.getImageUrl())){
            return;
        }
        redPackage.setVisibility(View.VISIBLE);
        PicassoTools.getPicasso(getContext()).load(cornerAd.getImageUrl()).into(redPackage);
    }

    public void setProductCategory(List<ProductCategory> list) {
        // Clears previous entries so that repeated loads do not duplicate categories.
        productCategoryArea.removeAllViews();
        for (final ProductCategory productCategory : list) {
            View productCategoryView = View.inflate(getContext(), R.layout.list_product_category_item, null);
            final ImageView productCategoryImage = (ImageView) productCategoryView.findViewById(R.id.category_item_icon);
            final TextView productCategoryName = (TextView) productCategoryView.findViewById(R.id.category_item_name);
            PicassoTools.getPicasso(getContext()).load(productCategory.getImage()).into(productCategoryImage);
            productCategoryName.setText(productCategory.getName());
            // Width 0 with weight 1 splits the row evenly. For example, four categories each get a
            // quarter of the width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            productCategoryView.setLayoutParams(layoutParams);
            productCategoryArea.addView(productCategoryView);
            productCategoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventStatistics.getInstance().sendUMengEvent(getActivity(), "category");
                    Intent intent = new Intent(getContext(), ProductListActivity.class);
                    // ProductListActivity receives the chosen category through these two extras.
                    intent.putExtra("categoryId", productCategory.getProductCategoryId());
                    intent.putExtra("categoryName", productCategory.getName());
                    startActivity(intent);
                }
            });
        }
        // An empty list collapses the area, so the header reserves no space for it.
        if (list.size() > 0) {
            productCategoryArea.setVisibility(View.VISIBLE);
        } else {
            productCategoryArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh(RefreshableView refreshableView) {
        if (indexController != null) {
            indexController.queryHome(false, null);
        }
    }

    @Override
    public void onLoad() {

        // Passes true where onRefresh passes false. The matching append happens in onComplete when
        // the result carries loadMore true.
        if (indexController != null) {
            indexController.queryHome(true, null);
        }
    }

    private void setEmptyData() {
        if (isFirstLoad){
            refreshListText.setText(getString(R.string.loan_home_empty_text));
            refreshListButton.setVisibility(View.GONE);
            bannerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.red_package:{
                // Without a link the tap does nothing, and no statistics event is sent.
                if (cornerAd == null || StringUtils.isBlank(cornerAd.getLink())){
                    return;
                }
                AppContext.getInstance().getUiBus().openUri(cornerAd.getLink());
                EventStatistics.getInstance().sendUMengEvent(getActivity(), "home_redpacket");
                break;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventStatistics.getInstance().sendUMengEvent(getActivity(), "home");
        // Applied on every resume, not just when the view is first created.
        ViewUtils.setTitleBarColor(getActivity(), R.color.white);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call made when the layout was first built.
        broadcastReceiver.unregister();
    }

    /**
     * Listens for a single action, registered on the fragment's context, and refreshes the product
     * list in response.
     */
    protected class EventBroadcastReceiver extends BroadcastReceiver {

        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.cydaria.loan.intent.action.close_information_popup");
            getContext().registerReceiver(this, intentFilter);
        }

        public void unregister() {
            getContext().unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cydaria.loan.intent.action.close_information_popup".equals(action)) {
                // A missing extra yields -1. Only positive ids trigger a refresh, so broadcasts
                // without a product id are ignored.
                long productId = intent.getLongExtra("productId", -1);
                if (productId > 0){
                    listView.refresh();
                }
            }
        }

    }
}
