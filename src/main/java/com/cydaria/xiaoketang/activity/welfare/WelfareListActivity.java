/*
 * Shows the welfare items of one category. onCreate reads the category id from the intent, puts a
 * WelfareListAdapter with an empty view into the list, shows the progress dialog and asks
 * WelfareController for the list. The controller answers through this activity as its
 * CompleteListener. Both onComplete and onError dismiss the dialog, and only onComplete fills the
 * adapter and may retitle the head bar.
 */
package com.cydaria.xiaoketang.activity.welfare;

import android.os.Bundle;
import android.widget.ListView;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.adapter.WelfareListAdapter;
import com.cydaria.xiaoketang.constants.IntentConstants;
import com.cydaria.xiaoketang.controller.welfare.WelfareController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.model.Advertisement;

import java.util.List;

/**
 * 某个福利分类下的福利列表，分类 ID 来自 "categoryId" 参数
 */
public class WelfareListActivity extends BaseActivity implements CompleteListener {

    private String categoryId;
    private ListView listView;
    private WelfareListAdapter adapter;
    private WelfareController welfareController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare_list);
        categoryId = getIntent().getStringExtra(IntentConstants.PARAM_PRODUCT_CATEGORY_ID);

        listView = (ListView) findViewById(R.id.welfare_list_view);
        // The list view shows this empty view whenever the adapter has no rows, which includes the
        // time before the first answer arrives.
        listView.setEmptyView(findViewById(R.id.welfare_list_empty));
        adapter = new WelfareListAdapter(this);
        listView.setAdapter(adapter);

        welfareController = new WelfareController(this, this);
        progressDialog.show();
        welfareController.queryList(categoryId);
    }

    @Override
    public void onComplete(CommonResult result, String action) {
        progressDialog.dismiss();
        // A non-blank title (the category name) replaces the head bar title.
        String title = result.getRet("title", String.class);
        if (StringUtils.isNotBlank(title)) {
            headBar.setHeadTitle(title);
        }
        // A null list still works here, because setDataList copies into a new list and treats null
        // as empty, so the empty view shows.
        List<Advertisement> welfareList = result.getRet("welfareList", List.class, Advertisement.class);
        adapter.setDataList(welfareList);
    }

    @Override
    public void onError(CommonResult result, String action) {
        // Only the dialog is dismissed here, so rows from an earlier answer stay on screen.
        progressDialog.dismiss();
    }
}
