/*
 * Checks the paging guard of the product list: a next page must not be fetched twice when the
 * first-page result is delivered again while that page is pending. The controller subclass
 * overrides sendRequest to record requests flagged loadMore. The listener sorts results into first
 * and next pages by the same controller variable.
 */
package com.cydaria.xiaoketang.controller.product;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.core.http.model.CommonRequest;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ProductControllerTest extends AppTestCase {

    @Test
    public void aFirstPageAnsweredMeanwhileKeepsTheNextPageFromBeingFetchedTwice() {
        List<CommonResult> firstPages = new ArrayList<>();
        List<CommonResult> nextPages = new ArrayList<>();
        List<CommonRequest> nextPageRequests = new ArrayList<>();
        ProductController controller = new ProductController(RuntimeEnvironment.getApplication(), new CompleteListener() {
            @Override
            public void onComplete(CommonResult result, String action) {
                (result.getBooleanControllerVariable("loadMore", false) ? nextPages : firstPages).add(result);
            }

            @Override
            public void onError(CommonResult result, String action) {
            }
        }) {
            @Override
            protected void sendRequest(CommonRequest request, String url, CommonResult result) {
                // Only next-page requests are recorded; every request is still sent on to the
                // server.
                if (Boolean.TRUE.equals(request.getControllerVariables().get("loadMore"))) {
                    nextPageRequests.add(request);
                }
                super.sendRequest(request, url, result);
            }
        };
        // Loads the first page and waits for it, so a next-page query has a page to follow.
        controller.queryList(false, 2L);
        waitUntil(() -> firstPages.size() == 1);
        controller.queryList(true, 2L);
        // Delivers the first page again while the next page is in flight; the query after it must
        // not send a second next-page request.
        controller.complete(firstPages.get(0), ProductController.LIST);
        controller.queryList(true, 2L);
        assertEquals(1, nextPageRequests.size());
        waitUntil(() -> nextPages.size() == 1);
        // The single next page delivered holds two products.
        assertEquals(2, nextPages.get(0).getRet("productList", List.class).size());
    }
}
