/*
 * Lists the articles of one category with pull-to-refresh and load-more. onCreate reads the
 * category from the intent, wires the list and the controller, then triggers a refresh whose
 * onRefresh queries the first page. Each response either replaces or extends the adapter's rows,
 * and it may also set the screen title.
 */
package com.cydaria.xiaoketang.activity.article;

import android.os.Bundle;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.adapter.ArticleListAdapter;
import com.cydaria.xiaoketang.controller.article.ArticleController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.listener.OnLoadMoreListener;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.widget.list.RefreshableListView;
import com.cydaria.xiaoketang.core.widget.list.RefreshableView;
import com.cydaria.xiaoketang.model.Article;

import java.util.List;

public class ArticleListActivity extends BaseActivity implements RefreshableView.RefreshListener,OnLoadMoreListener{
    private String category;
    private ArticleController articleController;
    private RefreshableListView articleListView;
    private ArticleListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        // The launching intent must carry extras, because getExtras() returns null otherwise and
        // this line throws. A missing key leaves category null, and that null is still passed to
        // every query.
        category = getIntent().getExtras().getString("articleCategory");
        initView();
        initController();
        articleListView.refresh();
    }

    @Override
    public void onLoad(){
        articleController.queryList(category,true);
    }
    @Override
    public void onRefresh(RefreshableView refreshableView) {
        // false marks a full reload and true in onLoad marks an append; both send the same
        // category.
        articleController.queryList(category,false);
    }

    public void initView() {
        articleListView = (RefreshableListView) findViewById(R.id.article_list);
        adapter = new ArticleListAdapter(this);
        articleListView.setListAdapter(adapter);
        articleListView.setRefreshListener(this);
        articleListView.setLoadMoreListener(this);

    }

    public void initController() {
        articleController = new ArticleController(this, new CompleteListener() {
            @Override
            public void onComplete(CommonResult commonResult, String operation) {
                boolean loadMore = commonResult.getBooleanControllerVariable("loadMore", false);
                List<Article> articleDataInfoList = commonResult.getRet("articleList", List.class, Article.class);

                // A non-blank title from the result replaces the head bar's title. A blank or
                // absent title keeps the current one.
                String title = commonResult.getRet("title",String.class);
                if(StringUtils.isNotBlank(title)){
                    headBar.setHeadTitle(title);
                }

                if (loadMore) {
                    adapter.getDataList().addAll(articleDataInfoList);
                } else {
                    adapter.setDataList(articleDataInfoList);
                }
                articleListView.finishRefresh(false);
                articleListView.setNoMoreData(!articleController.hasMoreData());
            }

            @Override
            public void onError(CommonResult commonResult, String operation) {
                // On error only the refresh indicator stops; rows already shown remain and the
                // no-more-data state is left untouched.
                articleListView.finishRefresh(false);
            }
        });
    }
}
