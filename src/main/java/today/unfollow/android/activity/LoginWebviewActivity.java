/*
 * Logs the user in through the site's own login page in a WebView instead of a credential form.
 * After each page load, UTWebViewClient reads the cookies for that URL. Once both the ct0 token
 * and the twid user id are present, it shows the loading panel, stores the id in shared
 * preferences and builds a BaseUser holding the cookies. It then starts BackgroundTask mode 0 to
 * fetch and save the account. Links to other hosts open in a Custom Tab, and onCreate wires the
 * buttons to WebviewClickListener modes.
 */
package today.unfollow.android.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;

import net.socialhub.twitter.web.TwitterWebClient;
import net.socialhub.twitter.web.TwitterWebClientImpl;
import net.socialhub.twitter.web.entity.request.RestIdRequest;
import net.socialhub.twitter.web.utility.Config;
import net.socialhub.twitter.web.utility.Cookie;

import today.unfollow.android.entity.BaseUser;
import today.unfollow.x.databinding.ActivityLoginWebviewBinding;

public class LoginWebviewActivity extends BaseActivity {
    public static final int INITIAL_STATE = 0;
    public ActivityLoginWebviewBinding binding;

    public static class UTWebChromeClient extends WebChromeClient {
    }

    public static class UTWebViewClient extends WebViewClient {
        public final ActivityLoginWebviewBinding binding;
        public final Activity activity;

        public UTWebViewClient(Activity activity, ActivityLoginWebviewBinding binding) {

            this.binding = binding;
            this.activity = activity;
        }

        /**
         * Runs after every page load, including the login flow's own pages, so the cookie check
         * below fires as soon as the session cookies appear.
         */
        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            String csrfToken = null;
            String twitterId = null;

            // getCookie returns all cookies for the URL as one "name=value; name=value" string, or
            // null when there are none.
            String cookies = CookieManager.getInstance().getCookie(url);

            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    // Splitting on '=' keeps only the part before any second '=' in temp[1]. A
                    // pair with no value yields one element and is skipped by the length check.
                    String[] temp = cookie.trim().split("=");
                    if (temp.length > 1) {
                        if (temp[0].trim().equalsIgnoreCase("ct0")) {
                            // A ct0 value of two characters or fewer is ignored, so the token
                            // stays null.
                            if (temp[1].trim().length() > 2)
                                csrfToken = temp[1].trim();
                        }

                        // Example: for the cookie "twid=u%3D12345", temp[1] is "u%3D12345" and
                        // becomes "12345".
                        if (temp[0].trim().equalsIgnoreCase("twid")) {
                            if (temp[1].trim().length() > 2) {
                                // twid holds the user id as "u%3D<id>"
                                if (temp[1].startsWith("u%3D"))
                                    temp[1] = temp[1].replace("u%3D", "");
                                twitterId = temp[1];
                            }
                        }
                    }
                }
            }

            // Both values are needed; until then a page load changes nothing. Once both are found,
            // only the loading panel stays visible.
            if (csrfToken != null && twitterId != null) {
                binding.loginContainer.setVisibility(View.GONE);
                binding.loadingPanel.setVisibility(View.VISIBLE);
                binding.webviewContainer.setVisibility(View.GONE);
                // commit() writes synchronously, so the stored id is saved before the background
                // fetch starts.
                SharedPreferences.Editor editor = activity.getSharedPreferences("UNFOLLOW_TODAY_PREF", MODE_PRIVATE).edit();
                editor.putString("PREF_GET_CURRENT_USER", twitterId);
                editor.commit();

                BaseUser currentUser = new BaseUser();
                currentUser.userId = twitterId;
                // The whole cookie string, not just the two values checked above, goes into the
                // Cookie that the BaseUser and the client share.
                Cookie cookie = new Cookie(new Config());
                cookie.d(cookies);
                currentUser.cookie = cookie;
                RestIdRequest request = new RestIdRequest();
                request.a = twitterId;
                TwitterWebClient client = new TwitterWebClientImpl(cookie);
                // The fetch runs on a new thread. BackgroundTask posts its result back to the main
                // thread, where WebviewResultRunnable either opens MainActivity or restores the
                // login form.
                Thread backgroundThread = new Thread(new BackgroundTask(client, request, currentUser, activity, binding, 0));
                backgroundThread.start();
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                // Pages on exactly x.com or twitter.com stay in the WebView through the default
                // handling. Any other host, including a subdomain such as api.x.com, opens in a
                // Custom Tab, and returning true keeps the WebView from loading it.
                String urlHost = request.getUrl().getHost();
                if (urlHost != null)
                    if (urlHost.trim().equalsIgnoreCase("x.com") || urlHost.trim().equalsIgnoreCase("twitter.com"))
                        return super.shouldOverrideUrlLoading(view, request);

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.intent.setData(request.getUrl());
                view.getContext().startActivity(customTabsIntent.intent, customTabsIntent.startAnimationBundle);
                return true;
            } catch (Exception ignored) {
            }
            // Reached when the host is null or when building or starting the Custom Tab threw, in
            // which case the exception is dropped.
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * Called from onCreate and again by WebviewResultRunnable after each fetch, and each call
     * clears the stored cookies, so an earlier login attempt's session does not carry over.
     */
    public static void configureWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(true);

        // Accept cookies, but not third party ones.
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager.getInstance() is process-wide, so these settings and the clear below apply
        // to every WebView in the app.
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, false);

        // Start with an empty cookie store
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This task and ClientTransactionTask run on their own threads, so onCreate does not wait
        // for them.
        Thread checkThread = new Thread(new EndPointsTask(9, this));
        checkThread.start();

        binding = ActivityLoginWebviewBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        // The screen opens on the login form. The web view appears only after the connect button
        // loads the login page, and the loading panel appears only once the cookies are found.
        binding.loginContainer.setVisibility(View.VISIBLE);
        binding.webviewContainer.setVisibility(View.GONE);
        binding.loadingPanel.setVisibility(View.GONE);

        // Configuring clears the cookies, and this happens before the client that reads them is
        // attached.
        configureWebView(binding.webview);
        binding.webview.setWebChromeClient(new UTWebChromeClient());
        binding.webview.setWebViewClient(new UTWebViewClient(this, binding));

        // Mode 0 opens the login page, 1 closes the screen, 2 switches to the credential login,
        // and 3, like any other value, opens the store page.
        binding.connect.setOnClickListener(new WebviewClickListener(this, 0));
        binding.cancel.setOnClickListener(new WebviewClickListener(this, 1));

        binding.alternativeLogin.setOnClickListener(new WebviewClickListener(this, 2));

        Thread newThread = new Thread(new ClientTransactionTask(2));
        newThread.start();

        binding.newAppIndicator.setOnClickListener(new WebviewClickListener(this, 3));

    }

}
