/*
 * Lists products recommended for the logged-in user's stored age, and lets the user apply from the
 * list through the adapter, which receives the information controller. The page closes at once if
 * the user is not logged in or no age is stored. It sends close_information_popup and closes when
 * the recommendation list is empty, after a successful commit, or when the header's right button
 * is tapped. Receiving that same broadcast also closes it.
 */
package com.cydaria.xiaoketang.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.adapter.RecommendProductListAdapter;
import com.cydaria.xiaoketang.controller.information.InformationController;
import com.cydaria.xiaoketang.controller.product.ProductController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.widget.list.RefreshableListView;
import com.cydaria.xiaoketang.model.Product;
import com.cydaria.xiaoketang.statistics.EventStatistics;

import java.util.List;

/**
 * 推荐产品Activity文件
 *
 */
public class RecommendProductActivity extends BaseActivity implements CompleteListener {

    /**
     * 产品的Controller
     */
    private ProductController productController;
    /**
     * 信息的Controller
     */
    private InformationController informationController;
    // 可供用户刷新的ListView
    private RefreshableListView listView;
    // 列表Adapter
    private RecommendProductListAdapter listAdapter;
    // 用户名
    private String informationName;
    //年龄
    private String informationAge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_product);
        // A guest never reaches initController or initView, so the fields stay null until the page
        // finishes.
        if(!AppContext.getInstance().isLogin()) {
            finish();
        } else {
            informationName = AppContext.getInstance().getPreference("informationName");
            informationAge = AppContext.getInstance().getPreference("informationAge");
            // The age is the only query input, so without an age the page closes and no request is
            // made.
            if(StringUtils.isBlank(informationAge)){
                finish();
            } else {
                // The controllers must exist before initView, because the adapter is built with
                // informationController.
                initController();
                initView();
                productController.queryRecommend(informationAge);
            }
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        listView = (RefreshableListView) findViewById(R.id.recommend_product_list);
        // Pull-to-refresh is turned off, so the list is filled only once by queryRecommend.
        listView.setRefreshEnabled(false);
        listAdapter = new RecommendProductListAdapter(this, informationController, informationName,informationAge);
        listView.setListAdapter(listAdapter);
        headBar.setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the page by hand also sends the broadcast, so other pages react as they
                // would after an apply.
                sendBroadcast("com.cydaria.loan.intent.action.close_information_popup");
                finish();
            }
        });
    }

    private void initController() {
        // 产品获得Controller
        productController = new ProductController(this, this);
        // 信息Controller
        informationController = new InformationController(this, this);
    }

    @Override
    public void onComplete(CommonResult result, String action) {
        // "list" is the action on the reply to queryRecommend. Commits started from the adapter
        // arrive as "commit".
        if ("list".equals(action)) {
            List<Product> productList = result.getRet("productList", List.class, Product.class);
            // An empty recommendation list is treated like finishing the flow, so the broadcast
            // goes out and the page closes.
            if(productList.size() == 0){
                sendBroadcast("com.cydaria.loan.intent.action.close_information_popup");
                finish();
            } else {
                EventStatistics.getInstance().sendUMengEvent(RecommendProductActivity.this, "recommend");
                listAdapter.setDataList(productList);
                // All recommendations arrive in one reply, so paging is marked as done at once.
                listView.setNoMoreData(true);
                listView.finishRefresh(false);
            }
        } else if ("commit".equals(action)) {
            EventStatistics.getInstance().sendUMengEvent(RecommendProductActivity.this, "apply");
            sendBroadcast("com.cydaria.loan.intent.action.close_information_popup");
            finish();
        }
    }

    @Override
    public void onError(CommonResult result, String action) {
        // The true argument is the opposite of the false passed after a successful load.
        listView.finishRefresh(true);
    }

    @Override
    protected void onBroadcastReceive(Context context, Intent intent, String action) {
        if ("com.cydaria.loan.intent.action.close_information_popup".equals(action)) {
            // Any receipt of the action closes this page, whatever product id the broadcast
            // carries.
            finish();
        }
    }

    @Override
    protected String[] getBroadcastReceiverIntents() {
        return new String[] { "com.cydaria.loan.intent.action.close_information_popup" };
    }
}
