/*
 * Renders Product rows. getView inflates or reuses a row, then two package-level helpers find and
 * fill the common views, so RecommendProductListAdapter can reuse the same row views with an extra
 * button. Clicking a row starts ProductDetailActivity and passes the product id plus the whole
 * product serialized to JSON as intent extras.
 */
package com.cydaria.xiaoketang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.activity.product.ProductDetailActivity;
import com.cydaria.xiaoketang.constants.IntentConstants;
import com.cydaria.xiaoketang.core.image.PicassoTools;
import com.cydaria.xiaoketang.core.util.JsonUtil;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.model.Product;

/**
 * 产品列表 Adapter：图标、名称、介绍、总额、领取人数；点击打开产品详情
 */
public class ProductListAdapter extends CommonBaseAdapter<Product> {

    public ProductListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Product product = (Product) getItem(position);
        ViewHolder holder;
        // A tag of this ViewHolder class, or of a subclass, is reused. Otherwise the row is
        // inflated and a new holder is built and attached.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(R.layout.adapter_product_item, parent, false);
            holder = new ViewHolder();
            findProductViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindProduct(context, holder, product);

        // The listener is replaced on every bind, so a recycled row opens the product of its
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra(IntentConstants.PARAM_PRODUCT_ID, product.getProductId());
                intent.putExtra(IntentConstants.PARAM_PRODUCT_DETAIL, JsonUtil.getInstance().serialize(product));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Looks up the common product row views; shared with the recommend list.
     */
    static void findProductViews(View row, ViewHolder holder) {
        // The row must be inflated from a layout holding all five of these ids. Otherwise a field
        // stays null and bindProduct throws a NullPointerException when it sets that view.
        holder.logo = (ImageView) row.findViewById(R.id.adapter_product_logo);
        holder.title = (TextView) row.findViewById(R.id.adapter_product_title);
        holder.description = (TextView) row.findViewById(R.id.adapter_product_description);
        holder.price = (TextView) row.findViewById(R.id.adapter_product_price);
        holder.applyCount = (TextView) row.findViewById(R.id.adapter_product_apply_count);
    }

    /**
     * Fills the common product row views; shared with the recommend list.
     */
    static void bindProduct(Context context, ViewHolder holder, Product product) {
        // A missing logo uses INVISIBLE rather than GONE, so the logo view keeps its space in the
        // row. The visibility is set on both branches because rows are recycled.
        if (StringUtils.isNotBlank(product.getLogo())) {
            holder.logo.setVisibility(View.VISIBLE);
            PicassoTools.getPicasso(context).load(product.getLogo()).into(holder.logo);
        } else {
            holder.logo.setVisibility(View.INVISIBLE);
        }
        holder.title.setText(product.getTitle());
        holder.description.setText(product.getDescription());
        // Null totals and counts show as 0. For example, a product with totalAmount null and
        // applyCount 12 fills the price format with 0 and the count format with 12.
        int amount = product.getTotalAmount() == null ? 0 : product.getTotalAmount();
        holder.price.setText(context.getString(R.string.adapter_price_format, amount));
        int count = product.getApplyCount() == null ? 0 : product.getApplyCount();
        holder.applyCount.setText(context.getString(R.string.adapter_apply_count_format, count));
    }

    static class ViewHolder {
        ImageView logo;
        TextView title;
        TextView description;
        TextView price;
        TextView applyCount;
    }
}
