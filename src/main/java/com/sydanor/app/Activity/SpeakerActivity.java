/*
 * Shows a web page in a WebView, taking its URL, title and an index from a Bundle passed under the
 * bundle extra. When the URL or title is missing, the index picks a fallback from Constants.
 * Before loading, it checks connectivity and shows either the page or a timeout panel whose reload
 * text reruns the check. Links open inside the same WebView, so the back arrow and the system back
 * key step through its history before the screen closes. isHide, set by onPause and cleared by
 * onResume, decides whether a load goes ahead.
 */
package com.sydanor.app.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanor.app.Base.BaseActivity;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.MyStatusBarUtil;
import com.sydanor.app.Utils.NetworkUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

public class SpeakerActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private LinearLayout linearLayout;
    private TextView tvReload;
    private String murl;
    private String title;
    private int speakerIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_speaker_view);

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        // The launching intent must carry this Bundle. speakerIndex, which is 7 when absent,
        // indexes both SPEAKER_URL and SPEAKER_URL_TITLE, so each array needs an entry at that
        // position.
        murl = bundle.getString("url", null);
        title = bundle.getString("title", null);
        speakerIndex = bundle.getInt("speakerIndex", 7);

        webView = findViewById(R.id.speaker_webview);
        linearLayout = findViewById(R.id.ll_load_timeout);
        tvReload = findViewById(R.id.tv_reload);
        tvReload.setOnClickListener(this);

        initTopbar(true);
        judgmentNetwork();
    }

    private void judgmentNetwork() {
        // When no network is available, nothing here changes either view's visibility, so the
        // layout keeps whatever state it had.
        if (NetworkUtils.isNetWorkAvailable(this)) {
            int netWorkType = NetworkUtils.getNetWorkType(this);
            //无网络
            if (netWorkType == 0) {
                linearLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
            //wifi网络
            else if (netWorkType == 1) {
                boolean wifiDataEnable = NetworkUtils.isWifiDataEnable(this);
                if (wifiDataEnable) {
                    linearLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    viewInit();
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            } else if (netWorkType == 2) {
                boolean mobileDataEnable = NetworkUtils.isMobileDataEnable(this);
                if (mobileDataEnable) {
                    linearLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    viewInit();
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Starts false, so the viewInit call reached from onCreate, which runs before the first
     * onResume, still loads the page.
     */
    private boolean isHide = false;

    private void viewInit() {
        Log.e("帮助中心", "viewInit: " + murl);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);    //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);  /*支持本地缓存*/
        // isHide is set in onPause and cleared in onResume. While paused, a call applies the
        // settings but loads nothing.
        if (isHide) {
            return;
        }
        // An outside tap cannot dismiss this loading popup; only onPageFinished below closes it.
        BasePopupView basePopupView = new XPopup.Builder(this).dismissOnTouchOutside(false).asLoading(getString(R.string.loading))
                .bindLayout(R.layout.my_xpopup_loading_vertical_black).show();
        // Passing true also clears cached files on disk, so each load or reload fetches the page
        // again.
        webView.clearCache(true);
        if (null == murl || murl.equals("")) {
            // For example, a Bundle with no url and no speakerIndex loads SPEAKER_URL[7].
            murl = Constants.SPEAKER_URL[speakerIndex];
        }
        webView.loadUrl(murl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                basePopupView.dismiss();
            }

            // Loads every navigated URL in this same WebView and returns true, so the navigation
            // is not handed elsewhere. Each such page joins the history that webviewBack walks.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }
        });
    }

    private void initTopbar(boolean lightStyle) {
        MyStatusBarUtil.setLightStatusBar(this, true);
        TextView textView = findViewById(R.id.topbar_title);
        textView.setTextColor(getResources().getColor(R.color.myTextColorBlack));
        // Only a null title falls back to the string resource at speakerIndex; an empty string
        // from the Bundle is shown as it is.
        if (null == title) {
            textView.setText(getString(Constants.SPEAKER_URL_TITLE[speakerIndex]));
        } else {
            textView.setText(title);
        }
        ImageView leftBtn = findViewById(R.id.topbar_left);
        leftBtn.setImageResource(R.drawable.topbar_back_black);
        leftBtn.setOnClickListener(this);
        findViewById(R.id.topbar_right).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isHide = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isHide = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left:
                webviewBack();
                break;
            case R.id.tv_reload:
                // Reload reruns the whole connectivity check, so a successful retry goes through
                // viewInit again, with a new popup and a cleared cache.
                judgmentNetwork();
                break;
            default:
                break;
        }
    }

    /**
     * Goes back one page in the WebView while it has history, and closes the activity once none is
     * left; onBackPressed sends the system back key here too.
     */
    private void webviewBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        webviewBack();
    }

    /**
     * 同步cookie
     *
     * @param url
     * @return boolean
     */
    public boolean syncCookie(String url) {
        // Writes a token cookie for url from the stored user, then reads back the cookie string
        // for that url. The result is true only if that string is non-empty, so a null user or url
        // gives false.
        UserBean logedUser = MySpUtil.getUser(getBaseContext());
        CookieManager cookieManager = CookieManager.getInstance();
        Log.e("帮助中心", "syncCookie:   " + url);
        String cookieStr = null;
        if (null != logedUser && null != url) {
            // 同步到cookie里面
            cookieManager.setCookie(url, "token=" + logedUser.getToken());
            cookieStr = cookieManager.getCookie(url);
        }
        // 保证cookie兼容版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the cookie store is flushed through CookieSyncManager; newer versions
            // skip this step.
            CookieSyncManager.createInstance(this).sync();
        }
        return !TextUtils.isEmpty(cookieStr);
    }
}
