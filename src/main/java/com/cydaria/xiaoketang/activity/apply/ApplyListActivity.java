/*
 * Shows a pull-to-refresh list of apply entries with load-more, fetched through ApplyController;
 * tapping an entry opens its product detail page. onCreate builds the views and the controller,
 * then calls refresh, which reaches onRefresh, and scrolling to the end reaches onLoad. Both ask
 * the controller for data. Its CompleteListener then replaces or extends the adapter's list and
 * tells the list whether more pages remain. Gaining window focus may also show an advertisement
 * dialog once, guarded by a shared static flag.
 */
package com.cydaria.xiaoketang.activity.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.activity.MainActivity;
import com.cydaria.xiaoketang.activity.product.ProductDetailActivity;
import com.cydaria.xiaoketang.adapter.CommonBaseAdapter;
import com.cydaria.xiaoketang.advertisement.ActivityPopupDialog;
import com.cydaria.xiaoketang.constants.IntentConstants;
import com.cydaria.xiaoketang.controller.apply.ApplyController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.image.PicassoTools;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.listener.OnLoadMoreListener;
import com.cydaria.xiaoketang.core.util.JsonUtil;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.widget.list.RefreshableListView;
import com.cydaria.xiaoketang.core.widget.list.RefreshableView;
import com.cydaria.xiaoketang.model.Apply;

import java.util.List;

public class ApplyListActivity extends BaseActivity implements RefreshableView.RefreshListener,OnLoadMoreListener,View.OnClickListener{
    private String category;
    private ApplyController applyController;
    private RefreshableListView applyListView;
    private ApplyListAdapter adapter;

    /**
     * Set by the first successful response and never cleared. Once it is true, a later error
     * leaves the list and its empty-state widgets as they are.
     */
    private Boolean isFirstSuccessLoad = false;
    private TextView refreshListText;
    private Button refreshListButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_list);
        initView();
        initController();
        // The refresh is triggered only after initView and initController, because it ends in
        // onRefresh, which needs applyController to be set.
        applyListView.refresh();
    }

    @Override
    public void onLoad(){
        // The load-more path and the refresh path differ only in the second argument.
        applyController.queryList(null,true);
    }
    @Override
    public void onRefresh(RefreshableView refreshableView) {
        // Passes false so that onComplete replaces the adapter's list instead of appending to it.
        applyController.queryList(null,false);
    }

    public void initView() {
        applyListView = (RefreshableListView) findViewById(R.id.apply_list);
        // The empty-state text and button are found among the list view's own children, not looked
        // up on the activity's layout.
        refreshListText = (TextView)applyListView.findViewById(R.id.empty_text);
        refreshListButton = (Button) applyListView.findViewById(R.id.refresh_nothing_button);
        adapter = new ApplyListAdapter(this);
        applyListView.addHeaderView(View.inflate(this, R.layout.list_common_head, null));
        // Tapping the empty-state button goes through onClick below, which opens MainActivity.
        applyListView.findViewById(R.id.refresh_nothing_button).setOnClickListener(this);
        applyListView.setListAdapter(adapter);
        applyListView.setRefreshListener(this);
        applyListView.setLoadMoreListener(this);

    }

    public void initController() {
        applyController = new ApplyController(this, new CompleteListener() {
            @Override
            public void onComplete(CommonResult commonResult, String operation) {
                isFirstSuccessLoad = true;
                // The loadMore flag read from the result, defaulting to false, picks append or
                // replace. For example, 10 shown rows plus a 10-row next page make 20 rows, while
                // a refresh that returns 10 rows leaves exactly 10.
                boolean loadMore = commonResult.getBooleanControllerVariable("loadMore", false);
                List<Apply> applyList = commonResult.getRet("applyList", List.class, Apply.class);
                if (loadMore) {
                    adapter.getDataList().addAll(applyList);
                } else {
                    adapter.setDataList(applyList);
                }
                // finishRefresh is called on both the success and the error path, so the refresh
                // indicator stops either way.
                applyListView.finishRefresh(false);
                // Load-more is switched off as soon as the controller reports that no further
                // pages exist.
                applyListView.setNoMoreData(!applyController.hasMoreData());
            }

            @Override
            public void onError(CommonResult commonResult, String operation) {
                // Before any success, an error switches the empty view to the home-empty message
                // and hides its button. After a success, the rows already shown stay.
                setEmptyData();
                applyListView.finishRefresh(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.refresh_nothing_button) {
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        }
    }

    private void setEmptyData() {
        if (!isFirstSuccessLoad) {
            refreshListText.setText(getString(R.string.loan_home_empty_text));
            refreshListButton.setVisibility(View.GONE);
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // PARAM_FIRST_EVENT_DIALOG is a static flag. Clearing it right after the dialog is shown
        // stops later focus gains from showing the dialog again until the flag is set back to
        // true.
        if(hasFocus && IntentConstants.PARAM_FIRST_EVENT_DIALOG){
            ActivityPopupDialog.getInstance().showAdvertisementDialog(this);
            IntentConstants.PARAM_FIRST_EVENT_DIALOG = false;
        }
    }
    class ApplyListAdapter extends CommonBaseAdapter<Apply> {

        public ApplyListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A position outside dataList skips binding and returns convertView exactly as it was
            // passed in, which may be null.
            if (position >= 0 && position < dataList.size()) {
                final Apply apply = (Apply) getItem(position);
                ViewHolder holder;
                // A recycled view is reused only if its tag is a ViewHolder. Any other view is
                // replaced by a freshly inflated row.
                if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                    convertView = inflater.inflate(R.layout.list_apply_item, null);
                    holder = new ViewHolder();
                    holder.productLogo = (ImageView)convertView.findViewById(R.id.product_logo);
                    holder.productName = (TextView) convertView.findViewById(R.id.product_name);
                    holder.productDescription = (TextView) convertView.findViewById(R.id.product_description);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // The logo is set back to VISIBLE because a recycled row may have hidden it
                // earlier. A blank URL uses INVISIBLE rather than GONE, so the logo's space is
                // kept, and Picasso loads non-blank URLs.
                if (StringUtils.isNotBlank(apply.getProductLogo())) {
                    holder.productLogo.setVisibility(View.VISIBLE);
                    PicassoTools.getPicasso(context).load(apply.getProductLogo()).into(holder.productLogo);
                }else {
                    holder.productLogo.setVisibility(View.INVISIBLE);
                }
                holder.productName.setText(apply.getProductName());
                holder.productDescription.setText(apply.getProductDescription());

                // A new listener is attached on each bind so the click uses this position's Apply,
                // not the one the recycled view last showed. The detail page receives both the
                // product id and the whole entry serialized as JSON.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtra("productId", apply.getProductId());
                        intent.putExtra("productDetail", JsonUtil.getInstance().serialize(apply));
                        context.startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        /**
         * Holds the row's child views in the row's tag so that rebinding a recycled row skips the
         * findViewById lookups.
         */
        class ViewHolder {
            ImageView productLogo;
            TextView productName;
            TextView productDescription;
        }
    }
}
