/*
 * Hosts InvoiceFragment in a transparent container layout and adds nothing else to the base
 * activity setup.
 */
package com.solnorix.etc.module.home.ui.activity

import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.home.ui.InvoiceFragment
import com.solnorix.etccommon.helper.addFragment
import com.solnorix.phantom.plugin.etc.R

/**
 * ETC 服务 发票报销 的Activity，内部展示 InvoiceFragment
 *
 */
class InvoiceHomeActivity : BaseActivity() {

    companion object {}

    override fun setupView() {
        super.setupView()
        // The fragment is added only when the container is empty, so a fragment restored after
        // recreation is kept rather than stacked with a new one.
        if (supportFragmentManager.findFragmentById(R.id.frag_container) == null) {
            addFragment(InvoiceFragment(), R.id.frag_container)
        }
    }

    override fun getTitleResourceId(): Int = R.string.title_etc_invoice_main

    override fun getContentViewLayout(): Int = R.layout.activity_common_fragment_no_title_container_transparent
}
