/*
 * Shows one web page in a fragment and sends other links the page navigates to into
 * WebViewActivity. initView builds the AgentWeb browser into the layout's container and loads the
 * start address. Both URL hooks apply the same rule, and onBackPressed lets the host step back
 * through the browser history first.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import com.elmemex.base.WebViewActivity
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.cleaning.R
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebViewClient

class WebViewFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.act_webview_clean;
    }

    private val url: String = "https://m.expvalue.com/bd/news/home?media=MEDIA_ID&submedia=SUBMEDIA_ID"
    /**
     * Null until initView runs, so onBackPressed reports false before then.
     */
    private var agentWeb: AgentWeb? = null
    override fun initView() {
        super.initView()
        // requireView throws unless the fragment's view already exists, so this must run after the
        // layout is inflated; -1 for both sizes is MATCH_PARENT.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                requireView().findViewById(R.id.view1) as LinearLayout,
                LinearLayout.LayoutParams(-1, -1)
            )
            .useDefaultIndicator()
            // Only the start page loads here; any other link opens in WebViewActivity.
            .setWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    request?.apply {
                        // Exact string match: a redirect or the same page with a changed query
                        // counts as another link and opens the activity.
                        if (this.url.toString() == this@WebViewFragment.url) {
                            return super.shouldOverrideUrlLoading(view, request);
                        } else {
                            val intent =
                                Intent(this@WebViewFragment.context, WebViewActivity::class.java);
                            intent.putExtra("url_key", this.url.toString())
                            this@WebViewFragment.startActivity(intent)
                        }
                    }
                    // Returning true keeps this WebView from navigating, also when request is
                    // null.
                    return true
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    url?.apply {
                        if (url == this@WebViewFragment.url) {
                            return super.shouldOverrideUrlLoading(view, url);
                        } else {
                            val intent =
                                Intent(this@WebViewFragment.context, WebViewActivity::class.java);
                            intent.putExtra("url_key", url)
                            this@WebViewFragment.startActivity(intent)
                        }
                    }
                    return true
                }

            })
            .createAgentWeb()
            .ready()
            .go(url)
    }

    fun onBackPressed(): Boolean {
        // False, including while agentWeb is null, leaves back handling to the caller.
        return agentWeb?.back() ?: false
    }
}
