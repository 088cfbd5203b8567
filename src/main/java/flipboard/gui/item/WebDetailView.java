/*
 * Builds an action bar over a WebView that takes the remaining height. It can load a URL or raw
 * HTML and can go back in the page's own history. Subclasses can pass no item and load their own
 * content after construction.
 */
package flipboard.gui.item;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import flipboard.app.Id;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.FeedItem;

/**
 * A detail page that shows a web page or HTML under the detail action bar. With an item it opens
 * the item's source URL.
 */
public class WebDetailView extends LinearLayout implements FeedItemView {
    protected FeedItem item;
    protected final WebView webView;

    public WebDetailView(Context context) {
        this(context, null);
    }

    public WebDetailView(Context context, FeedItem item) {
        super(context);
        this.item = item;
        setOrientation(VERTICAL);
        FLActionBar actionBar = new FLActionBar(context);
        actionBar.setId(Id.detail_action_bar);
        addView(actionBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        webView = new WebView(context);
        // A plain WebViewClient keeps link loads inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        if (item != null && item.sourceURL != null) {
            // Item pages load with a wide viewport, so the width set by the page's viewport meta
            // tag is used.
            loadUrl(item.sourceURL, true);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadHtml(String html) {
        // With no base URL, relative links in the HTML do not resolve against any site.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void loadUrl(String url, boolean useWideViewport) {
        webView.getSettings().setUseWideViewPort(useWideViewport);
        webView.loadUrl(url);
    }

    /**
     * Goes back in the page's own history; false when there is none.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
