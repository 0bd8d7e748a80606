/*
 * Renders Advertisement rows as welfare entries. getView inflates or reuses a row and caches six
 * views in a ViewHolder. It fills the image, title, subtitle, participant count and button label,
 * and hides the divider under the last row. One listener serves both the row and its button, and
 * it sends the advertisement's link to the app's UI bus when the link is not blank.
 */
package com.cydaria.xiaoketang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.image.PicassoTools;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.model.Advertisement;

/**
 * 福利列表 Adapter：与福利页相同的行（图片、名称、时间、参与人数、按钮）；行和按钮都打开福利链接
 */
public class WelfareListAdapter extends CommonBaseAdapter<Advertisement> {

    public WelfareListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Advertisement advertisement = (Advertisement) getItem(position);
        ViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(R.layout.welfare_category_list_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.welfare_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.welfare_name);
            holder.time = (TextView) convertView.findViewById(R.id.welfare_time);
            holder.participateNumber = (TextView) convertView.findViewById(R.id.participated_number);
            holder.applyButton = (TextView) convertView.findViewById(R.id.to_participated_view);
            holder.divider = convertView.findViewById(R.id.welfare_divider_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Without an image URL the drawable is cleared, so a recycled row does not keep an earlier
        // advertisement's picture. Unlike the article list, the image view stays visible here.
        if (StringUtils.isNotBlank(advertisement.getImageUrl())) {
            PicassoTools.getPicasso(context).load(advertisement.getImageUrl()).into(holder.image);
        } else {
            holder.image.setImageDrawable(null);
        }
        holder.name.setText(advertisement.getTitle());
        holder.time.setText(advertisement.getSubTitle());
        // The count is joined directly to the people string. For example, a count of 35 shows as
        // 35 followed by that string, and a null count shows as 0.
        int count = advertisement.getCount() == null ? 0 : advertisement.getCount();
        holder.participateNumber.setText(count + context.getString(R.string.people));
        holder.applyButton.setText(advertisement.getButtonName());
        // The last row has no divider below it.
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        View.OnClickListener openLink = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isNotBlank(advertisement.getLink())) {
                    AppContext.getInstance().getUiBus().openUri(advertisement.getLink());
                }
            }
        };
        convertView.setOnClickListener(openLink);
        holder.applyButton.setOnClickListener(openLink);
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView time;
        TextView participateNumber;
        TextView applyButton;
        View divider;
    }
}
