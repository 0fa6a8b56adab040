// Stand-in for the web container SDK's WebView host (outside code, not served by any registry): a title bar
// over a WebView that loads what the white list allows, opens white-listed app schemes by intent, and carries
// JS-bridge calls from the page (the "KNBJsBridge" interface) to the BridgeManager, answering the page through
// window.KNBJsBridgeCallback(json).
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.js.BridgeManager;
import com.dianping.titans.js.CommonJsHost;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.TitansUIManager;
import com.sankuai.meituan.android.knb.listener.OnWebClientListener;

import java.util.Locale;
import java.util.Set;

public class KNBWebCompat {
    public static final String JS_INTERFACE = "KNBJsBridge";

    public static class WebSettings {
        private final KNBWebCompat compat;
        private TitansUIManager uiManager;

        WebSettings(KNBWebCompat compat) {
            this.compat = compat;
        }

        public void setUIManager(TitansUIManager manager) {
            uiManager = manager;
            compat.applyUI();
        }

        public TitansUIManager getUIManager() {
            return uiManager;
        }
    }

    private final Activity activity;
    private final WebSettings webSettings = new WebSettings(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LinearLayout titleBar;
    private ImageView backView;
    private TextView titleView;
    private WebView webView;
    private BridgeManager bridge;
    private OnWebClientListener listener;

    public KNBWebCompat(Activity activity) {
        this.activity = activity;
    }

    public View onCreateView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int barHeight = (int) (48 * activity.getResources().getDisplayMetrics().density);
        titleBar = new LinearLayout(activity);
        titleBar.setGravity(android.view.Gravity.CENTER_VERTICAL);
        backView = new ImageView(activity);
        backView.setOnClickListener(v -> activity.onBackPressed());
        titleBar.addView(backView, new LinearLayout.LayoutParams(barHeight, barHeight));
        titleView = new TextView(activity);
        titleView.setTextSize(17);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(KNBWebManager.getUserAgent(webView.getSettings().getUserAgentString()));
        webView.setWebViewClient(new Client());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        bridge = new BridgeManager(new CommonJsHost(activity) {
            @Override
            public String getUrl() {
                return webView.getUrl();
            }
        }, json -> mainHandler.post(() -> webView.evaluateJavascript(
                "window.KNBJsBridgeCallback && window.KNBJsBridgeCallback(" + json + ")", null)));
        webView.addJavascriptInterface(new JsBridge(), JS_INTERFACE);
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        applyUI();
        return root;
    }

    public WebSettings getWebSettings() {
        return webSettings;
    }

    public void setOnWebViewClientListener(OnWebClientListener listener) {
        this.listener = listener;
    }

    /**
     * Until the page reports its title, the bar shows where the page is (the renderer is a host that
     * draws nothing here).
     */
    public void loadUrl(String url) {
        if (!openOutside(url)) {
            Uri uri = Uri.parse(url);
            titleView.setText(uri.getHost() + uri.getPath());
            webView.loadUrl(url);
        }
    }

    /**
     * Back walks the page history; false once there is none left.
     */
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bridge != null) {
            bridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        if (bridge != null) {
            bridge.destory();
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    private void applyUI() {
        TitansUIManager ui = webSettings.getUIManager();
        if (titleBar == null || ui == null) {
            return;
        }
        if (ui.getBackIconId() == 0) {
            backView.setVisibility(View.INVISIBLE);
        } else {
            backView.setImageResource(ui.getBackIconId());
            backView.setVisibility(View.VISIBLE);
        }
        if (ui.getBackgroundDrawable() != null) {
            titleBar.setBackground(ui.getBackgroundDrawable());
        }
    }

    /**
     * True when the URL must not load in the WebView: a white-listed app scheme goes to an ACTION_VIEW
     * intent, anything else off the scheme white list is dropped.
     */
    private boolean openOutside(String url) {
        String scheme = Uri.parse(url).getScheme();
        scheme = scheme == null ? "" : scheme.toLowerCase(Locale.ROOT);
        KNBWebManager.IWhiteSet whiteSet = KNBWebManager.getWhiteSet();
        if (whiteSet == null || whiteSet.getSchemeWhiteSet().contains(scheme)) {
            return false;
        }
        Set<String> prefixes = whiteSet.getPrefixWhiteSet();
        for (String prefix : prefixes) {
            if (scheme.startsWith(prefix)) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (RuntimeException ignored) {
                }
                break;
            }
        }
        return true;
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (listener != null && listener.shouldOverrideUrlLoading(url)) {
                return true;
            }
            return openOutside(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) {
                listener.onPageStarted(url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) {
                listener.onPageFinished(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (listener != null) {
                listener.onReceivedError(errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
            if (listener != null) {
                listener.onReceivedSslError(handler, error);
            }
        }
    }

    /**
     * What the page calls: KNBJsBridge.invoke(method, jsonArgs, callbackId).
     */
    public class JsBridge {
        @JavascriptInterface
        public void invoke(String method, String args, String callbackId) {
            mainHandler.post(() -> bridge.invoke(method, args, callbackId, JsHandler.Source.WEB));
        }
    }
}
