/*
 * Renders recommended Product rows with the shared product views plus an apply button. The name
 * and age given to the constructor stay fixed for the adapter's life. A click sends them, together
 * with the clicked product's id, through InformationController.commit. The button is disabled and
 * shows the applied text when the product's status is 2.
 */
package com.cydaria.xiaoketang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.controller.information.InformationController;
import com.cydaria.xiaoketang.model.Product;

/**
 * 推荐产品 Adapter：每行有领取按钮，按钮用填写的姓名和年龄通过 InformationController 提交申请
 */
public class RecommendProductListAdapter extends CommonBaseAdapter<Product> {

    private InformationController informationController;
    private String name;
    private String age;

    public RecommendProductListAdapter(Context context, InformationController informationController,
                                       String name, String age) {
        super(context);
        this.informationController = informationController;
        this.name = name;
        this.age = age;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Product product = (Product) getItem(position);
        ViewHolder holder;
        // This ViewHolder extends ProductListAdapter's, so the shared helpers fill its common
        // views and only the button is looked up here.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(R.layout.adapter_recommend_product_item, parent, false);
            holder = new ViewHolder();
            ProductListAdapter.findProductViews(convertView, holder);
            holder.applyButton = (Button) convertView.findViewById(R.id.adapter_product_apply_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductListAdapter.bindProduct(context, holder, product);

        // Status 2: the user already applied for this product.
        boolean applied = product.getStatus() != null && product.getStatus().equals(2);
        // Text and enabled state are set on every bind because a recycled row may still carry the
        // state of an applied product. A null status counts as not applied.
        holder.applyButton.setText(applied ? R.string.applied_text : R.string.apply_text);
        holder.applyButton.setEnabled(!applied);
        holder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                informationController.commit(name, age, product.getProductId());
            }
        });
        return convertView;
    }

    static class ViewHolder extends ProductListAdapter.ViewHolder {
        Button applyButton;
    }
}
