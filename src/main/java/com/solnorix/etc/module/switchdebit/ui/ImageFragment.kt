/*
 * Dialog that shows one image loaded from resUrl. Tapping the image passes actionUrl to
 * EtcRouter2.openUrlInCurrent and dismisses, while the close button only dismisses. newInstance
 * stores both strings in the arguments, and onActivityCreated reads them back once the view from
 * onCreateView exists.
 */
package com.solnorix.etc.module.switchdebit.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.solnorix.phantom.plugin.etc.R.id as ViewIds
import com.solnorix.etc.router.EtcRouter2
import com.solnorix.etc.utils.image.ImageLoadHelper
import com.solnorix.phantom.plugin.etc.R

/**
 * 临时中心处widget展示,其实就是个图片：点击图片跳转actionUrl，点击关闭按钮消失
 */
class ImageFragment : BaseDialogFragment() {
    companion object {
        /**
         * Use this factory, because the view setup reads both values from the arguments under
         * exactly these keys.
         */
        fun newInstance(resUrl: String, actionUrl: String): ImageFragment {
            val imageFragment = ImageFragment()
            val args = Bundle()
            args.putString("resUrl", resUrl)
            args.putString("actionUrl", actionUrl)
            imageFragment.setArguments(args)
            return imageFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_center_image_temp, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no arguments, resUrl becomes null while the actionUrl line throws; a missing key
        // yields the empty-string default.
        val resUrl = arguments?.getString("resUrl", "")
        val actionUrl = arguments!!.getString("actionUrl", "")

        // view is non-null here because onCreateView always returns the inflated layout.
        ImageLoadHelper.load(resUrl, view!!.findViewById(ViewIds.ivImage))
        view!!.findViewById<ImageView>(ViewIds.ivImage).setOnClickListener {
            EtcRouter2.openUrlInCurrent(actionUrl)
            // Allowing state loss avoids an exception if the click arrives after the activity
            // saved its state.
            dismissAllowingStateLoss()
        }
        view!!.findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
