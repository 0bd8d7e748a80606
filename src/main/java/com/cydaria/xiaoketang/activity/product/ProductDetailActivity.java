/*
 * Shows one product's details and lets the user apply for it. onCreate reads the product id and an
 * optional JSON copy of the product from the intent, builds the views and both controllers, then
 * starts a refresh. onRefresh asks the product controller for the detail, and onComplete with
 * action "detail" stores the returned product and fills the views through setData. Tapping apply
 * opens InformationActivity for a user who is not logged in, or otherwise commits through the
 * information controller, whose "commit" reply disables the button. A close_information_popup
 * broadcast carrying the same product id also marks the button as applied.
 */
package com.cydaria.xiaoketang.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.activity.information.InformationActivity;
import com.cydaria.xiaoketang.constants.IntentConstants;
import com.cydaria.xiaoketang.controller.information.InformationController;
import com.cydaria.xiaoketang.controller.product.ProductController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.image.PicassoTools;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.JsonUtil;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.widget.list.RefreshableView;
import com.cydaria.xiaoketang.model.Product;
import com.cydaria.xiaoketang.model.Tags;
import com.cydaria.xiaoketang.statistics.EventStatistics;

import java.util.List;

/**
 * 产品详情Activity文件
 *
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener, CompleteListener, RefreshableView.RefreshListener {

    // 金额请求码
    private static final int REQUEST_CODE_AMOUNT = 2;
    // 天数请求码
    private static final int REQUEST_CODE_DAYS = 3;
    private View applyArea;
    // 产品图片
    private ImageView productImage;
    // 产品标题
    private TextView productTitle;
    // 产品总额
    private TextView productPrice;
    // 已申请人数
    private TextView applyCount;
    // 产品标签列表显示区域
    private LinearLayout productTagListArea;
    // 品牌特色
    private TextView brandFeature;
    // 详情表格显示区域
    private LinearLayout productDetailListArea;
    // 总额小计
    private TextView totalPrice;
    // 上学时间
    private TextView schoolTime;
    // 申请按钮
    private Button applyButton;
    // 产品ID
    private Long productId;
    // 产品实体
    private Product product;
    // 信息Controller
    private InformationController informationController;
    // 产品Controller
    private ProductController productController;
    /**
     * 下拉刷新view
     */
    private RefreshableView refreshableView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        EventStatistics.getInstance().sendUMengEvent(ProductDetailActivity.this, "detail");
        // Without the extra the id is -1, and that value is still sent as the string "-1" to
        // queryDetail and doAddClickCount.
        productId = getIntent().getLongExtra("productId", -1L);
        String productValue = getIntent().getStringExtra("productDetail");
        // The product passed in the intent is not drawn here, but it lets onClick commit before
        // the first detail reply arrives, because onClick only needs product to be non-null.
        if (StringUtils.isNotBlank(productValue)) {
            product = JsonUtil.getInstance().deserialize(productValue, Product.class);
        }
        initView();
        initController();
        // The refresh is started last, after productController exists, because onRefresh calls it.
        refreshableView.refresh();
    }

    private void initController() {
        productController = new ProductController(this, this);
        informationController = new InformationController(this, this);
    }

    private void initView() {
        refreshableView = (RefreshableView) findViewById(R.id.order_detail_area);
        refreshableView.setRefreshEnabled(true);
        refreshableView.setRefreshListener(this);
        productImage = (ImageView) findViewById(R.id.detail_image);
        productTitle = (TextView) findViewById(R.id.product_title);
        productPrice = (TextView) findViewById(R.id.product_price);
        applyCount = (TextView) findViewById(R.id.apply_count);
        productTagListArea = (LinearLayout) findViewById(R.id.product_tag_list_area);
        brandFeature = (TextView) findViewById(R.id.brand_feature);
        productDetailListArea = (LinearLayout) findViewById(R.id.product_detail_list_area);
        totalPrice = (TextView) findViewById(R.id.total_price);
        schoolTime = (TextView) findViewById(R.id.school_time);
        applyButton = (Button) findViewById(R.id.apply_button);
        applyButton.setOnClickListener(this);
        applyArea = findViewById(R.id.apply_area);
    }

    /**
     * Does nothing when product is null, for example when a detail reply has no "product" entry.
     * Each call also records a click, so every successful refresh counts one more click.
     */
    private void setData() {
        if (product != null) {
            productController.doAddClickCount("" + productId);
            // 产品图片
            if (StringUtils.isNotBlank(product.getDetailImageUrl())) {
                PicassoTools.getPicasso(this).load(product.getDetailImageUrl()).into(productImage);
            }
            // 产品标题
            productTitle.setText(product.getTitle());
            // 产品总额
            productPrice.setText(product.getTotalAmount() + "元");
            // 已申请人数
            applyCount.setText("已有" + product.getApplyCount() + "人领取");
            // 总额小计
            totalPrice.setText(Html.fromHtml("<span style='text-decoration:line-through'>" + product.getTotalAmount() + "元</span>"));
            // 标签列表
            setProductDetailImageTagsList(product.getDetailImageTagsList());
            // 详情列表
            setProductDetailList(product.getDetailTagsList());
            // 品牌特色
            brandFeature.setText(product.getBrandFeature());
            // 上学时间
            schoolTime.setText(product.getSchoolTime());
            // Status 2 shows the applied label and disables the button. A null or any other status
            // gets the normal label and background.
            if (product.getStatus() != null && product.getStatus().equals(2)) {
                applyButton.setText(R.string.applied_text);
                applyButton.setBackgroundResource(R.drawable.button_red_disable);
                applyButton.setEnabled(false);
            } else {
                applyButton.setText(R.string.apply_text);
                applyButton.setBackgroundResource(R.drawable.button_red);
            }
        }
    }

    public void setProductDetailImageTagsList(List<Tags> productDetailImageTagsList) {
        // A null list leaves the tags from the previous refresh in place. A non-null list, even an
        // empty one, clears them first.
        if (productDetailImageTagsList != null) {
            productTagListArea.removeAllViews();
            for (Tags tags : productDetailImageTagsList) {
                // 往容器内动态添加标签
                View productCategoryView = View.inflate(ProductDetailActivity.this, R.layout.list_product_tag_item, null);
                ImageView productCategoryImage = (ImageView) productCategoryView.findViewById(R.id.product_tag_item_icon);
                TextView productCategoryName = (TextView) productCategoryView.findViewById(R.id.product_tag_item_name);
                PicassoTools.getPicasso(this).load(tags.getImage()).into(productCategoryImage);
                productCategoryName.setText(tags.getName());
                // Width 0, MATCH_PARENT height and weight 1 make every tag take an equal share of
                // the row.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                productCategoryView.setLayoutParams(layoutParams);
                productTagListArea.addView(productCategoryView);
            }
        }
    }

    public void setProductDetailList(List<Tags> productDetailList) {
        // Unlike the tag row, this table is cleared even when the list is null, so a null list
        // leaves it empty.
        productDetailListArea.removeAllViews();
        if (productDetailList != null) {
            for (Tags tags : productDetailList) {
                View itemView = View.inflate(this, R.layout.list_product_detail_item, null);
                TextView name = (TextView) itemView.findViewById(R.id.detail_item_name);
                TextView times = (TextView) itemView.findViewById(R.id.detail_item_times);
                TextView price = (TextView) itemView.findViewById(R.id.detail_item_price);
                name.setText(tags.getName());
                times.setText(tags.getTimes());
                price.setText(tags.getAmount());
                productDetailListArea.addView(itemView);
            }
        }
    }

    @Override
    public void onRefresh(RefreshableView view) {
        // The reply comes back in onComplete with action "detail", or in onError.
        productController.queryDetail("" + productId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_button:
                // A guest is sent to InformationActivity with the product id. A logged-in user
                // commits directly, and the progress dialog stays up until onComplete("commit") or
                // onError hides it.
                if (!AppContext.getInstance().isLogin()) {
                    Intent intent = new Intent(this, InformationActivity.class);
                    intent.putExtra("productId", productId);
                    startActivity(intent);
                } else {
                    if (product != null) {
                        progressDialog.show();
                        informationController.commit(null, null, product.getProductId());
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onComplete(CommonResult result, String action) {
        // This activity listens to both controllers, so the action string tells a detail reply
        // from a commit reply.
        if ("detail".equals(action)) {
            product = result.getRet("product", Product.class);
            setData();
            refreshableView.finishRefresh();
            EventStatistics.getInstance().sendUMengEvent(ProductDetailActivity.this, "detail");
        } else if ("commit".equals(action)) {
            progressDialog.hide();
            applyButton.setText(R.string.applied_text);
            applyButton.setBackgroundResource(R.drawable.button_red_disable);
            applyButton.setEnabled(false);
        }
    }

    @Override
    public void onError(CommonResult result, String action) {
        // Handles failures of any action: it hides the dialog opened for a commit and ends a
        // pending refresh.
        progressDialog.hide();
        refreshableView.finishRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While this shared static flag is true, the page closes every time it comes back to the
        // foreground.
        if (IntentConstants.PARAM_FIRST_EVENT_DIALOG) {
            finish();
        }
    }

    @Override
    protected void onBroadcastReceive(Context context, Intent intent, String action) {
        if ("com.cydaria.loan.intent.action.close_information_popup".equals(action)) {
            long productId = intent.getLongExtra("productId",-1);
            // The long from the broadcast is compared with the unboxed Long field. For example, a
            // broadcast id of 7 on the page for product 7 disables the button, while a broadcast
            // for product 8 is ignored.
            if(productId == this.productId){
                applyButton.setText(R.string.applied_text);
                applyButton.setBackgroundResource(R.drawable.button_red_disable);
                applyButton.setEnabled(false);
            }
        }
    }

    @Override
    protected String[] getBroadcastReceiverIntents() {
        // Subscribes the page to the broadcast handled in onBroadcastReceive.
        return new String[] { "com.cydaria.loan.intent.action.close_information_popup" };
    }
}
