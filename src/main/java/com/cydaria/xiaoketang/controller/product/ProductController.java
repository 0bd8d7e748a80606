/*
 * Queries the product catalogue: recommended and paged lists, the detail of one product, and a
 * click counter. The recommend and list requests share the LIST tag, so both replies go through
 * the paginator branch of onComplete, while detail replies go straight to the listener. The
 * click-count request uses its own tag, which neither onComplete nor onError handles, so its reply
 * never reaches the listener. Load-more calls are held back by the base class's isLoadingMore
 * flag.
 */
package com.cydaria.xiaoketang.controller.product;

import android.content.Context;

import com.cydaria.xiaoketang.controller.base.BasePaginatorController;
import com.cydaria.xiaoketang.controller.page.Paginator;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.device.Repository;
import com.cydaria.xiaoketang.core.http.model.CommonRequest;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.ViewUtils;

public class ProductController extends BasePaginatorController {
    private Context context;
    private String tempToken;
    public static final String DETAIL = "detail";
    public static final String LIST = "list";
    private static final String ADDCLICK = "addClickCount";
    
    public ProductController(Context context) {
        this.context = context;
    }
    
    public ProductController(Context context, CompleteListener completeListener) {
        this.context = context;
        this.completeListener = completeListener;
    }
    
    /**
     * The age string is sent without checks, so a null ageStr produces queryAge=null. No paging
     * parameters are added, yet the reply still updates the paginator under the LIST tag.
     */
    public void queryRecommend(String ageStr) {
        String params = "queryAge=" + ageStr;
        CommonRequest request = getRequest(LIST, params);
        sendRequest(request, "https://api.sample.example/i/product/list", new CommonResult());
    }
    
    /**
     * A load-more is skipped while another is in flight, and a refresh always goes out. The
     * category is sent as categoryId, so 7 yields the paginator parameters followed by
     * &categoryId=7.
     */
    public void queryList(boolean loadMore, Long category) {
        if ( !loadMore || !isLoadingMore) {
            String params = getPaginatorParameters(loadMore);
            if (category != null) {
                params += ("&categoryId=" + category);
            }
            CommonRequest request = getRequest(LIST, params);
            request.addControllerVariable("loadMore", loadMore);
            sendRequest(request, "https://api.sample.example/i/product/list", new CommonResult());
            if (loadMore) {
                isLoadingMore = true;
            }
        }
    }
    
    public void queryDetail(String id) {
        CommonRequest request = getRequest(DETAIL, "productId=" + id);
        sendRequest(request, "https://api.sample.example/i/product/detail", new CommonResult());
    }
    
    public void doAddClickCount(String id) {
        // The app id is the value cached in AppContext and the channel comes from Repository. Both
        // are concatenated as they are, so a null value appears as the text null.
        String params = "appId=" + AppContext.getInstance().getCachedAppId()
                + "&productId=" + id + "&channel="+Repository.getChannel();
        CommonRequest request = getRequest(ADDCLICK, params);
        sendRequest(request, "https://api.sample.example/i/product/detail/addClickCount", new CommonResult());
    }
    
    @Override
    protected void onError(CommonResult result, String method) {
        // Only DETAIL failures are shown to the user and passed to the listener. List and
        // click-count errors are dropped here.
        if (DETAIL.equals(method)) {
            ViewUtils.showToast(result.getRetDesc());
            if (completeListener != null) {
                completeListener.onError(result, method);
            }
        }
    }
    
    @Override
    public void onComplete(CommonResult result, String method) {
        if (DETAIL.equals(method) || LIST.equals(method)) {
            if (completeListener != null) {
                // Only list replies carry a paginator to store. Detail replies skip this step and
                // go straight to the listener.
                if (LIST.equals(method)) {
                    Paginator paginator = result.getRet("paginator",
                            Paginator.class);
                    setPaginator(paginator);
                } 
                completeListener.onComplete(result, method);
            }
        }
    }
    
    @Override
    protected Context getContext() {
        return this.context;
    }
    
    @Override
    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }
    
}
