/*
 * Shows a fixed website in a WebView, with a loading gif on top until the first page finishes.
 * inntView creates the WebView and client, and setWebView loads the site and sets JavaScript and
 * no-cache mode. MyWebViewClient keeps link navigation inside the view and hides the gif. The back
 * key steps through the WebView history before leaving the activity, and onDestroy detaches and
 * destroys the view.
 */
package com.example.nb.myapplication.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.nb.myapplication.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * 主页
 */
public class HomePageActivity  extends BaseActivity {
    /**
     * Each instance has its own; MyWebViewClient reaches gif_loading through its activity, and
     * onDestroy nulls them.
     */
    private GifImageView gif_loading;
    private MyWebViewClient client;
    private RelativeLayout relativelayout;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu);
        inntView();
        setWebView();
    }

    private void inntView() {
        relativelayout= (RelativeLayout) findViewById(R.id.relativelayout);
        // Built with this activity, so a page's popups have a window, and added at index 0, so the
        // later loading gif is drawn on top of it.
        webView=new WebView(this);
        relativelayout.addView(webView,0,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        client=new MyWebViewClient();
        gif_loading= (GifImageView) findViewById(R.id.gif_loading);
    }

    private void setWebView() {
        try {
            webView.loadUrl("http://www.company.example/");
            webView.setWebViewClient(client);
            webView.getSettings().setJavaScriptEnabled(true);
            // LOAD_NO_CACHE makes loads fetch from the network rather than from the cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    class MyWebViewClient extends WebViewClient {
        //控制网页中打开的链接仍然在打开的webView中
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);//在WebView中打开url
            // Returning true after loadUrl keeps the link in this WebView instead of handing it to
            // another app.
            return true;
        }

        //当页面加载完成，销毁对菊花的显示
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Nothing sets the gif visible again, so it is hidden for good after the first
            // finished page.
            gif_loading.setVisibility(View.GONE);
        }
    }

    /**
     * 返回上一级网页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page only while there is WebView history; otherwise the
        // default handling applies and the activity closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        try {
            // The WebView is detached from the layout before destroy is called on it.
            relativelayout.removeAllViews();
            relativelayout =null;
            webView.destroy();
            webView=null;
            client=null;
            gif_loading=null;
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
