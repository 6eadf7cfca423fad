/*
 * Shows a WebView that loads the "url" extra, with the toolbar titled from the "title" extra or,
 * when that leaves it empty, from the page's own title. Link navigations that are not redirects
 * are cancelled and reopened through startMe as a new WebActivity with an empty title. Both the
 * toolbar back button and the system back key step back through WebView history before finishing.
 */
package com.meldevel.yiqiexa.ui.web

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.meldevel.pedestal_library.parent_class.BaseNoModelActivity
import com.meldevel.yiqiexa.R

class WebActivity : BaseNoModelActivity() {
    /**
     * Assigned at the findViewById below; the back-button listener reads it only when clicked,
     * which happens after that assignment.
     */
    lateinit var mWebView: WebView

    override fun initView() {
        setTranslucentStatus(true)
        // Cleared first so that a null or empty "title" extra leaves the title empty for
        // onReceivedTitle to fill in.
        setTvTitle("")
        val title = intent.getStringExtra("title")
        if (title != null) {
            setTvTitle(title)
        }

        val url = intent.getStringExtra("url")
        // The status bar is translucent, so the action bar is padded down by its height.
        layActionBar.setPadding(0, getStatusBarHeight(), 0, 0)
        imgBack.setOnClickListener {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish()
            }
        }

        mWebView = findViewById(R.id.web)

        mWebView.settings.javaScriptEnabled = true//支持js
        mWebView.settings.blockNetworkImage = false//允许加载网络图片
        mWebView.settings.domStorageEnabled = true//开启DOM存储
        mWebView.settings.loadsImagesAutomatically = true//支持自动加载图片
        mWebView.settings.javaScriptCanOpenWindowsAutomatically = true//支持通过JS打开新窗口
        mWebView.settings.defaultTextEncodingName = "UTF-8"//设置编码格式
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Reads the title from the current history entry; with startMe(ctx, "", url) the
                // toolbar stays empty and takes the first page's title, which later pages never
                // replace.
                val webBackForwardList = mWebView.copyBackForwardList()
                val currentItem = webBackForwardList.currentItem
                currentItem?.let {
                    Log.i("XXX", "onReceivedTitle: ${it.title}")
                    if (TextUtils.isEmpty(tvTitle.text)) {
                        setTvTitle(it.title)
                    }
                }
            }
        }

        //所有链接都在新的页面中打开; a redirect is the server's answer to the page being loaded,
        // not a link, so it is followed here.
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean {
                Log.i("XXX", "shouldOverrideUrlLoading: ${request?.url?.toString()}")
                // Returning false lets this WebView follow the redirect itself.
                if (request?.isRedirect == true) return false
                request?.url?.let {
                    // An empty title makes the new activity show that page's own title.
                    startMe(mContext(), "", it.toString())

                }
                // Cancels the load here even when the request or its URL is null.
                return true
            }
        }
        // Without a URL the WebView stays blank.
        if (url != null) {
            mWebView.loadUrl(url)
        }
    }

    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed()
        }
    }

    override fun initData() {

    }


    override fun setContentLayoutView(): Int {
        return R.layout.activity_web
    }

    companion object {
        /**
         * Both extras may be null; a null title behaves like an empty one in initView.
         */
        fun startMe(context: Context, title: String?, url: String?) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent);
        }
    }
}
