/*
 * Shows a paged list of products for one category. The controller's listener reads a "loadMore"
 * flag from each result. It appends the returned products when the flag is true and replaces the
 * adapter data otherwise, then sets the list's no-more-data state from the controller.
 * Pull-to-refresh calls queryList(false) and load-more calls queryList(true). A
 * close_information_popup broadcast with a positive product id reloads the list.
 */
package com.cydaria.xiaoketang.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.adapter.ProductListAdapter;
import com.cydaria.xiaoketang.controller.product.ProductController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.listener.OnLoadMoreListener;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.widget.list.RefreshableListView;
import com.cydaria.xiaoketang.core.widget.list.RefreshableView;
import com.cydaria.xiaoketang.model.Product;

import java.util.List;

/**
 * 产品列表页面
 *
 */
public class ProductListActivity extends BaseActivity implements RefreshableView.RefreshListener, OnLoadMoreListener {
    // 可供用户刷新的ListView
    private RefreshableListView listView;
    // 产品Adapter
    private ProductListAdapter adapter;
    // 分类ID
    private Long categoryId;
    // 产品Controller
    private ProductController productController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        // A missing or negative id leaves categoryId null, and queryList is then called with null.
        long categoryId = getIntent().getLongExtra("categoryId", -1);
        if (categoryId > -1) {
            this.categoryId = categoryId;
        }
        String categoryName = getIntent().getStringExtra("categoryName");
        if (StringUtils.isNotBlank(categoryName)) {
            // The header keeps its default title unless the intent carries a non-blank name.
            headBar.setHeadTitle(categoryName);
        }
        // The controller is created before the views because the listView.refresh() call in
        // initView triggers onRefresh, which needs productController. initController also starts a
        // first query of its own.
        initController();
        initView();
    }

    private void initController() {
        productController = new ProductController(this, new CompleteListener() {

            @Override
            public void onError(CommonResult result, String action) {
                listView.finishRefresh(false);
            }

            @Override
            public void onComplete(CommonResult result, String action) {
                // When the flag is absent it counts as false, so the result replaces the list
                // instead of appending to it.
                boolean loadMore = result.getBooleanControllerVariable("loadMore", false);
                List<Product> productList = result.getRet("productList", List.class, Product.class);
                if (loadMore) {
                    adapter.getDataList().addAll(productList);
                }else{
                    adapter.setDataList(productList);
                }
                // The footer state follows the controller's own paging state, not the size of this
                // page.
                listView.setNoMoreData(!productController.hasMoreData());
                listView.finishRefresh(false);
            }

        });
        productController.queryList(false, categoryId);
    }

    private void initView() {
        listView = (RefreshableListView) findViewById(R.id.product_list_view);
        listView.addHeaderView(View.inflate(this, R.layout.list_common_head, null));
        adapter = new ProductListAdapter(this);
        listView.setListAdapter(adapter);
        listView.setRefreshListener(this);
        listView.setLoadMoreListener(this);
        listView.refresh();
    }

    @Override
    public void onRefresh(RefreshableView view) {
        // The null check skips a refresh that fires before the controller exists.
        if (productController != null) {
            listView.finishRefresh(false);
            productController.queryList(false, categoryId);
        }
    }

    @Override
    public void onLoad() {
        if (productController != null) {
            listView.finishRefresh(false);
            // true asks the controller for the next page, and the listener then appends that page.
            productController.queryList(true, categoryId);
        }
    }

    @Override
    protected void onBroadcastReceive(Context context, Intent intent, String action) {
        if ("com.cydaria.loan.intent.action.close_information_popup".equals(action)) {
            long productId = intent.getLongExtra("productId",-1);
            // The -1 default means the broadcast had no product id, and such a broadcast does not
            // trigger a reload.
            if(productId > 0){
                listView.refresh();
            }
        }
    }

    @Override
    protected String[] getBroadcastReceiverIntents() {
        return new String[] { "com.cydaria.loan.intent.action.close_information_popup" };
    }
}
