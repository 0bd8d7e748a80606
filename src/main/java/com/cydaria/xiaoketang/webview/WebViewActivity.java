/*
 * Shows the "url" extra in a WebView with JavaScript and DOM storage turned on. onCreate reads the
 * url and calls loadPage unless a subclass's loadsPageOnCreate says no. For a logged-in user,
 * loadPage asks LoginController for a temp token with this screen as listener. The answer comes
 * back through onComplete or onError, which then load the url with or without the token. Link
 * clicks pass through AdWebViewClient, and the back key walks the page history before leaving the
 * screen.
 */
package com.cydaria.xiaoketang.webview;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.controller.user.LoginController;
import com.cydaria.xiaoketang.core.activity.BaseActivity;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.util.StringUtils;

/**
 * Web page screen for the "url" extra. A logged-in user's page gets a temp token ("tempToken"
 * query parameter); links that are not http(s) go to the UI bus.
 */
public class WebViewActivity extends BaseActivity implements CompleteListener {

    /**
     * Only an answer carrying this action is treated as the temp token answer; every other
     * completed action counts as a finished login and reloads the page.
     */
    private static final String GET_TEMP_TOKEN = "get_temp_token";

    protected WebView webView;

    /**
     * Kept so onComplete can build the tokened url and a later loadPage can reload it; when the
     * extra is missing it is null, and loadPage, onComplete and onError then do nothing.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new AdWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title replaces the head bar title once the page has one.
                if (headBar != null && StringUtils.isNotBlank(title)) {
                    headBar.setHeadTitle(title);
                }
            }
        });

        url = getIntent().getStringExtra("url");
        if (loadsPageOnCreate()) {
            loadPage();
        }
    }

    /**
     * A subclass that loads the page itself after onCreate answers false, so it loads only once.
     */
    protected boolean loadsPageOnCreate() {
        return true;
    }

    /**
     * Logged in with a cached token: ask for a temp token first (the page loads in onComplete);
     * otherwise load the url as given.
     */
    protected void loadPage() {
        if (StringUtils.isBlank(url)) {
            return;
        }
        if (AppContext.getInstance().isLogin()
                && StringUtils.isNotBlank(AppContext.getInstance().getCachedLoginToken())) {
            // This screen is both the context and the listener, so the token answer arrives in
            // onComplete or onError below rather than being returned here.
            LoginController loginController = new LoginController(this, this);
            loginController.queryTempToken();
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onComplete(CommonResult commonResult, String action) {
        // With no url there is nothing to load, whatever the action.
        if (StringUtils.isBlank(url)) {
            return;
        }
        if (GET_TEMP_TOKEN.equals(action)) {
            // getRet carries the token; anything that is not a non-blank String falls back to the
            // plain url.
            Object tempToken = commonResult.getRet();
            if (tempToken instanceof String && StringUtils.isNotBlank((String) tempToken)) {
                String separator = url.contains("?") ? "&" : "?";
                webView.loadUrl(url + separator + "tempToken=" + Uri.encode((String) tempToken));
            } else {
                webView.loadUrl(url);
            }
        } else {
            // A login finished through a link on the page: reload it for the logged-in user.
            loadPage();
        }
    }

    @Override
    public void onError(CommonResult commonResult, String action) {
        // Without a temp token the page is still shown, as a guest.
        if (GET_TEMP_TOKEN.equals(action) && StringUtils.isNotBlank(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history; only when there is none does the key fall
        // through to the activity's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed together with the screen to release it; the null check covers
        // a screen whose layout never set it.
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * http and https links load in the web view; any other scheme (the app's own links) is handed
     * to the UI bus, with this screen as the listener.
     */
    protected class AdWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Here url is the link being followed, not the field with the page's starting url.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                // false lets the web view load http(s) links itself.
                return false;
            }
            // Passing this screen as listener means a login started from such a link reports back
            // through onComplete, which reloads the page.
            AppContext.getInstance().getUiBus().openUri(uri, WebViewActivity.this);
            // true stops the web view from trying to load the non-web scheme itself.
            return true;
        }
    }
}
