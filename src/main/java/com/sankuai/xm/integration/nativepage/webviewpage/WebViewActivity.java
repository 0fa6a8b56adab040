/*
 * Hosts a single in-app web page whose address and fallback title come from the launching intent,
 * with a title bar, a bottom back/forward/refresh bar and a more menu for copying the link,
 * opening it in another app or reloading. Every address, whether from the intent or from in-page
 * navigation that is not a tel, mailto or geo link, goes through UrlHelper.checkUrl, which picks
 * between loading it here, handing it to another app, or wrapping it in an auth request after
 * writing login cookies. Loads are posted to the web view, and the WebClient callbacks toggle the
 * navigation buttons and title bar around each page load. The helper must be built after the web
 * view exists and before any navigation callback runs.
 */
package com.sankuai.xm.integration.nativepage.webviewpage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.meituan.SafeWebView;
import com.sankuai.xm.account.Account;
import com.sankuai.xm.base.dialog.ListDialog;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.DialogUtils;
import com.sankuai.xm.base.util.MD5Utils;
import com.sankuai.xm.base.util.ReflectUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.imui.base.BaseActivity;
import com.sankuai.xm.imui.common.util.ClipboardUtils;
import com.sankuai.xm.imui.common.util.IMUILog;
import com.sankuai.xm.imui.common.view.titlebar.DefaultTitleBarAdapter;
import com.sankuai.xm.imui.theme.Theme;
import com.sankuai.xm.imui.theme.ThemeUtils;
import com.sankuai.xm.integration.nativepage.R;
import com.sankuai.xm.monitor.report.ExceptionReporter;

import java.net.URLEncoder;

public class WebViewActivity extends BaseActivity
        implements View.OnClickListener, DownloadListener {
    /**
     * Bound in initWebView; later lookups of the same view by id elsewhere return this instance.
     */
    private SafeWebView webView;
    /**
     * Title passed in the intent, shown first and used again whenever a page reports an empty
     * title.
     */
    private String title;
    private ListDialog actionMenu;
    private View toolbar;
    protected DefaultTitleBarAdapter titleBar;

    private UrlHelper urlHelper;

    private ProgressBar progressBar;

    /**
     * Set to the URL of the last finished page, not to its document title.
     */
    String pageTitle;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        title = i.getStringExtra("title");
        String dataUrl = i.getStringExtra("link_url");

        setContentView(R.layout.xm_sdk_webview_activity);

        // Both titleGroup and toolbar refer to the same container, so hiding toolbar later hides
        // the whole title bar built inside it.
        ViewGroup titleGroup = findViewById(R.id.fragment_toolbar);

        toolbar = findViewById(R.id.fragment_toolbar);
        titleBar = new DefaultTitleBarAdapter();
        titleBar.onAttach(WebViewActivity.this);
        titleBar.createView(WebViewActivity.this, titleGroup);
        titleBar.setTitle(title);
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.showRightImage();
        titleBar.setRightImage(R.attr.xm_sdk_ic_title_more);
        titleBar.setOnRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // actionMenu is assigned further down in onCreate, before any click can reach this
                // listener.
                actionMenu.show();
            }
        });

        actionMenu = new ListDialog(WebViewActivity.this);
        DialogUtils.bindActivity(actionMenu, WebViewActivity.this);
        CharSequence[] menuList = new CharSequence[]{
                getResources().getString(R.string.xm_sdk_file_copy_link),
                getResources().getString(R.string.xm_sdk_file_open_browser),
                getResources().getString(R.string.xm_sdk_file_flush)};
        actionMenu.setItems(menuList);

        actionMenu.setOnItemClickListener(new ListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                DialogUtils.dismiss(actionMenu);
                // Positions follow the order of menuList: 0 copy link, 1 open in another app, 2
                // reload.
                switch (position) {
                    case 0:
                        ClipboardUtils.copy(WebViewActivity.this, getCurrentUrl());
                        ToastUtils.show(WebViewActivity.this, R.string.xm_sdk_web_view_copy_link_prompt);
                        break;
                    case 1:
                        // getCurrentUrl can be null or empty before any page has loaded; it is
                        // checked again inside Uri.parse's input only after this guard.
                        if (TextUtils.isEmpty(getCurrentUrl())) {
                            ToastUtils.show(getBaseContext(), R.string.xm_sdk_open_app_fail);
                            return;
                        }
                        Uri uri = Uri.parse(getCurrentUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        if (!ActivityUtils.canResolve(getApplicationContext(), intent)) {
                            ToastUtils.show(getBaseContext(), R.string.xm_sdk_open_app_fail);
                            return;
                        }
                        ActivityUtils.startActivity(WebViewActivity.this, intent);
                        break;
                    case 2:
                        webView.reload();
                        break;
                }
            }
        });

        // The progress bar starts hidden and only appears once onProgressChanged reports a value
        // below 100.
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        progressBar = findViewById(R.id.progress_bar);
        // Order matters: the web view must exist before UrlHelper captures it, and the helper must
        // exist before checkUrl or any shouldOverrideUrlLoading call reaches handleUrl.
        initWebView();
        urlHelper = new UrlHelper(this, webView);
        // An empty or missing link_url leaves the web view blank, since checkUrl returns early on
        // empty input.
        urlHelper.checkUrl(dataUrl);
        initTheme();
    }

    private void initWebView() {
        ImageView refresh = (ImageView) findViewById(R.id.refresh);
        ImageView goBack = (ImageView) findViewById(R.id.go_back);
        ImageView goForward = (ImageView) findViewById(R.id.go_forward);
        webView = (SafeWebView) findViewById(R.id.webview);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDefaultTextEncodingName("utf-8");

        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);

        setting.setDomStorageEnabled(true); //  开启 DOM storage API 功能
        webView.setDownloadListener(this);
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());

        refresh.setOnClickListener(this);
        goBack.setOnClickListener(this);
        goForward.setOnClickListener(this);

        // Both start disabled because there is no history yet; enableNavButtons re-evaluates them
        // after each page finishes.
        goBack.setEnabled(false);
        goForward.setEnabled(false);
    }

    /**
     * Reads the titlebarVisible query parameter: absent or "1" shows the title bar, any other
     * value such as "0" hides it; the bottom tab is hidden in every case. Runs before each load
     * from openUrl and again in onPageStarted.
     */
    private void showTitleBarAndToolBar(String url) {
        try {
            Uri uri = Uri.parse(url);
            String titleBarFlag = uri.getQueryParameter("titlebarVisible");
            uri.getQueryParameter("toolbarVisible");
            if (isVisibleFlag(titleBarFlag)) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
            setBottomTabVisible(false);
        } catch (Exception e) {
            ExceptionReporter.report("imui", "WebViewActivity::showTitleBarAndToolBar", e);
            IMUILog.e(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SafeWebView webView = (SafeWebView) findViewById(R.id.webview);
        if (null != webView) {
            // Forwards the activity lifecycle to the web view's own onResume by calling it by
            // name.
            ReflectUtils.invoke(webView, "onResume", null, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SafeWebView webView = (SafeWebView) findViewById(R.id.webview);
        if (null != webView) {
            ReflectUtils.invoke(webView, "onPause", null, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the web view from its parent before destroy, and calling super only
        // afterwards, keeps the view from being torn down while still attached.
        SafeWebView webview = (SafeWebView) findViewById(R.id.webview);
        if (null != webview) {
            ViewGroup parent = (ViewGroup) webview.getParent();
            if (parent != null) {
                parent.removeView(webview);
            }
            webview.removeAllViews();
            webview.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Handles the bottom bar; the ids are the three buttons wired in initWebView.
        SafeWebView web = (SafeWebView) findViewById(R.id.webview);
        int id = v.getId();
        if (R.id.go_back == id) {
            web.goBack();
        } else if (R.id.go_forward == id) {
            web.goForward();
        } else if (R.id.refresh == id) {
            web.reload();
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (TextUtils.isEmpty(title)) {
                titleBar.setTitle(WebViewActivity.this.title);
            } else {
                titleBar.setTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // At 100 the bar is hidden; any lower value shows it if hidden and updates its
            // progress, so a reload after completion makes it reappear.
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
            }
        }

    }

    private class WebClient extends WebViewClient {
        /**
         * True from onPageStarted until onPageFinished, so shouldInterceptRequest can tell
         * requests made while a page loads from later ones.
         */
        private boolean pageLoading = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            super.onPageStarted(view, url, favicon);
            // Buttons and the more menu stay disabled until onPageFinished re-enables them from
            // the web view's history.
            disableNavButtons();
            showTitleBarAndToolBar(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            enableNavButtons();
            pageTitle = url;
            pageLoading = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the web view from loading the URL itself; checkUrl returns true
            // on every path and loads through openUrl instead, so only a failed tel, mailto or geo
            // launch returns false and lets the web view try.
            return handleUrl(url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // m3u8 links requested outside a page load are handed to an external player
            if (!pageLoading && !TextUtils.isEmpty(url) && url.endsWith("m3u8") && url.startsWith("http")) {
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The explicit playlist MIME type limits resolution to apps that declare it;
                    // the request is still passed on to the default handling below either way.
                    intent.setDataAndType(Uri.parse(url), "audio/x-mpegurl");
                    if (!ActivityUtils.canResolve(getBaseContext(), intent)) {
                        ToastUtils.show(getBaseContext(), R.string.xm_sdk_open_download_fail);
                    } else {
                        ActivityUtils.startActivity(WebViewActivity.this, intent);
                    }
                } catch (final Exception e) {
                    ExceptionReporter.report("imui", "WebViewActivity::XMWebViewClient::shouldInterceptRequest", e);
                    IMUILog.e(e);
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Any non-empty URL is opened by another app, except one that both starts with http and
        // ends with m3u8, the same pattern shouldInterceptRequest hands to a player.
        if (!TextUtils.isEmpty(url) && (!url.endsWith("m3u8") || !url.startsWith("http"))) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!ActivityUtils.canResolve(getBaseContext(), intent)) {
                ToastUtils.show(getBaseContext(), R.string.xm_sdk_open_download_fail);
                return;
            }
            ActivityUtils.startActivity(this, intent);
        }
    }

    private void disableNavButtons() {
        // INVISIBLE rather than GONE keeps the refresh button's space, so the bottom bar layout
        // does not shift during loads.
        findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
        findViewById(R.id.go_back).setEnabled(false);
        findViewById(R.id.go_forward).setEnabled(false);

        // Disables the more-menu icon so copy, open and reload cannot act on a page that is still
        // loading.
        titleBar.setRightImageEnabled(false);
    }

    private void enableNavButtons() {
        findViewById(R.id.refresh).setVisibility(View.VISIBLE);
        SafeWebView wb = (SafeWebView) findViewById(R.id.webview);
        if (wb.canGoBack()) {
            findViewById(R.id.go_back).setEnabled(true);
        } else {
            findViewById(R.id.go_back).setEnabled(false);
        }
        if (wb.canGoForward()) {
            findViewById(R.id.go_forward).setEnabled(true);
        } else {
            findViewById(R.id.go_forward).setEnabled(false);
        }
        titleBar.setRightImageEnabled(true);
    }

    private String getCurrentUrl() {
        return webView.getUrl();
    }

    private void setBottomTabVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.bottom_tab).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottom_tab).setVisibility(View.GONE);
        }
    }

    private boolean isVisibleFlag(String string) {
        return string == null || string.equals("1");
    }

    private boolean handleUrl(String url) {
        // Only these three schemes are sent straight to another app; everything else, including
        // http links clicked inside a page, goes through checkUrl.
        if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!ActivityUtils.canResolve(getBaseContext(), intent)) {
                    ToastUtils.show(getBaseContext(), R.string.xm_sdk_open_app_fail);
                    // Returning false on a missing handler lets the web view attempt the URL
                    // itself.
                    return false;
                }
                ActivityUtils.startActivity(this, intent);
            } catch (Exception e) {
                ExceptionReporter.report("imui", "WebViewActivity::handleUrl", e);
                IMUILog.e(e);
                return false;
            }
            return true;
        }

        return urlHelper.checkUrl(url);
    }

    @Override
    public void applyTheme(Theme theme) {
        titleBar.onThemeChanged(theme);
        ThemeUtils.applyStatusBar(theme.getStatusBarColor(), this);

        // Both primary and secondary backgrounds are applied to the same root layout, in this
        // order.
        ThemeUtils.applyBackground(theme.getPrimaryColor(), theme.getPrimaryDrawable(), getRootLayout());
        ThemeUtils.applyBackground(theme.getSecondaryColor(), theme.getSecondaryDrawable(), getRootLayout());
    }

    /**
     * Static so it keeps no implicit outer reference; it holds the activity and web view
     * explicitly and decides how each URL is opened.
     */
    static class UrlHelper {
        private SafeWebView webView;
        private WebViewActivity activity;

        public UrlHelper(WebViewActivity activity, SafeWebView webView) {
            this.activity = activity;
            this.webView = webView;
        }

        /**
         * Opens the url in the web view; non-http links go to other apps,
         * links marked with "&__SAit=1" go through the auth page with login cookies.
         */
        private boolean checkUrl(final String url) {
            IMUILog.d("WebViewActivity.checkUrl, " + url);
            // Empty input is reported as handled, so nothing is loaded.
            if (TextUtils.isEmpty(url)) {
                return true;
            }

            // Pages under the CMS base address get login cookies and open as-is, without the auth
            // redirect used further down.
            if (url.startsWith("https://mp.im.example/cms")) {
                IMUILog.d("WebViewActivity.checkUrl,pub platform's page, open directly");
                writeCookie("https://mp.im.example/cms");
                openUrl(url);
                return true;
            }
            // Any other scheme is treated as an intent URI; a link with "https" or "ftp" prefixes
            // never reaches here because "http" alone already covers https.
            if (!url.startsWith("http") && !url.startsWith("https")
                    && !url.startsWith("ftp")) {
                try {
                    Intent intent = Intent.parseUri(url, 0);
                    // With the component and selector cleared and BROWSABLE added, the system
                    // picks the target from action, data and category rather than from a class
                    // named in the link.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    activity.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    ExceptionReporter.report("imui", "WebViewActivity::PCMSHelper::checkUrl", e);
                    IMUILog.e(e);
                }
            }
            if (!url.contains("&__SAit=1")) {
                IMUILog.d("WebViewActivity.checkUrl,do not need auth, open page directly");
                openUrl(url);
                return true;
            }

            // A marked page is not loaded directly: its full URL, marker included, is
            // percent-encoded into the url parameter of the auth path under the CMS base, e.g. a
            // page ending "?a=1&__SAit=1" becomes ".../content/auth?url=" followed by that URL
            // encoded.
            String getTokenUrl = String.format("%s/content/auth?url=%s", "https://mp.im.example/cms", URLEncoder.encode(url));

            // Cookies go to the CMS base rather than to the target page, since the auth request is
            // what is loaded.
            writeCookie("https://mp.im.example/cms");

            openUrl(getTokenUrl);

            return true;
        }

        private void openUrl(final String url) {
            IMUILog.d("WebViewActivity.openUr,url= " + url);
            // Posting defers the load to the web view's UI queue, so when called from
            // shouldOverrideUrlLoading the load starts after that callback has returned.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Sets title bar visibility for the new URL before the load begins, then
                    // onPageStarted applies it again.
                    if (null != webView && !TextUtils.isEmpty(url)) {
                        activity.showTitleBarAndToolBar(url);
                        webView.loadUrl(url);
                    }
                }
            });
        }

        private void writeCookie(final String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            CookieManager cookieManager = CookieManager.getInstance();
            // The before and after logs only record whether any cookie exists for the URL, not
            // their values.
            IMUILog.d("WebViewActivity.writeCookie before,hasCookie: " + (cookieManager.getCookie(url) != null));

            cookieManager.setAcceptCookie(true);
            setCookies(cookieManager, url);

            IMUILog.d("WebViewActivity.writeCookie after,hasCookie: " + (cookieManager.getCookie(url) != null));

        }

        private void setCookies(CookieManager cookieManager, String url) {
            if (null == cookieManager || TextUtils.isEmpty(url)) {
                return;
            }
            Account account = Account.getInstance();
            long uid = account.getUid();
            short appId = account.getAppId();
            String token = account.getToken();
            byte clientType = 1;
            long currentTime = System.currentTimeMillis();
            // The token cookie carries a hash rather than the raw token: uid 42, token "abc" and
            // time 1000 hash the string "42abc1000"; the date cookie holds the same millisecond
            // value.
            String md5 = MD5Utils.md5(uid + token + currentTime);
            // Each setCookie call stores one name=value pair for the URL; deviceType is always 1.
            cookieManager.setCookie(url, String.format("uid=%d", uid));
            cookieManager.setCookie(url, String.format("appId=%d", appId));
            cookieManager.setCookie(url, String.format("deviceType=%d", clientType));
            cookieManager.setCookie(url, String.format("date=%d", currentTime));
            cookieManager.setCookie(url, String.format("token=%s", md5));
        }
    }


}
