/*
 * A base fragment that inflates getLayoutId and calls initView once the view is created. It also
 * offers helpers to show or hide several views at once.
 */
package com.elmemex.base.baseclass

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragment : Fragment() {
    abstract fun getLayoutId(): Int

    /** Called once the view exists. */
    open fun initView() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs each time the view is recreated, so initView may run more than once per
        // fragment.
        initView()
    }

    fun visible(vararg views: View) = views.forEach { it.visibility = View.VISIBLE }

    fun gone(vararg views: View) = views.forEach { it.visibility = View.GONE }
}

typealias BaseFragment2 = BaseFragment
