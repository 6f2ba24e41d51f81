/*
 * Offers two entries that both open PhotoAndVideoManagerActivity and differ only in the KEY extra,
 * VALUE_PHOTO or VALUE_VIDEO. The opened activity reads that extra to pick its picture or video
 * page.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.cleaning.R
import com.elmemex.cleaning.ui.activity.PhotoAndVideoManagerActivity
import kotlinx.android.synthetic.main.frag_commonly_clean.*

/** The album and video management entries. */
class CommonlyFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.frag_commonly_clean

    override fun initView() {
        super.initView()
        albumManagement.setOnClickListener { open(PhotoAndVideoManagerActivity.VALUE_PHOTO) }
        videoManagement.setOnClickListener { open(PhotoAndVideoManagerActivity.VALUE_VIDEO) }
    }

    private fun open(value: String) {
        // Uses the fragment's context; the extra is the only thing that sets the two launches
        // apart.
        startActivity(Intent(context, PhotoAndVideoManagerActivity::class.java).putExtra(PhotoAndVideoManagerActivity.KEY, value))
    }
}
