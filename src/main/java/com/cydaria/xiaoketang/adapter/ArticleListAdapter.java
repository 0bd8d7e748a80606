/*
 * Renders Article rows for a ListView on top of CommonBaseAdapter. getView reuses or inflates a
 * row and caches its views in a ViewHolder tag. It then binds the image, title, description and
 * publish time, and sets a click handler that sends the article link to the app's UI bus. The
 * image is loaded through the shared Picasso instance and hidden when the article has no image
 * URL.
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
import com.cydaria.xiaoketang.model.Article;

/**
 * 文章列表 Adapter：图片、标题、摘要、发布时间；点击用 UI 总线打开文章链接
 */
public class ArticleListAdapter extends CommonBaseAdapter<Article> {

    public ArticleListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Article article = (Article) getItem(position);
        ViewHolder holder;
        // A recycled row is reused only when its tag is this adapter's ViewHolder. Any other row
        // is inflated anew, so the cast in the else branch cannot fail.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(R.layout.adapter_article_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.adapter_article_image);
            holder.title = (TextView) convertView.findViewById(R.id.adapter_article_title);
            holder.description = (TextView) convertView.findViewById(R.id.adapter_article_description);
            holder.time = (TextView) convertView.findViewById(R.id.adapter_article_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set on both branches because rows are recycled: an image hidden for one
        // article must be shown again for the next one that has an image.
        if (StringUtils.isNotBlank(article.getImageUrl())) {
            holder.image.setVisibility(View.VISIBLE);
            PicassoTools.getPicasso(context).load(article.getImageUrl()).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        holder.title.setText(article.getTitle());
        holder.description.setText(article.getDescription());
        holder.time.setText(article.getPublishTime());

        // A new listener replaces the recycled row's old one, so a click always uses the article
        // of this position. A blank link makes the click do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isNotBlank(article.getLink())) {
                    AppContext.getInstance().getUiBus().openUri(article.getLink());
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView description;
        TextView time;
    }
}
