/*
 * Dialog fragment that shows one image, taken either from a drawable resource or from a URL, with
 * a close button. The factories store the image source and showType in the arguments. onCreateView
 * picks the layout from showType, and onActivityCreated fills the ImageView from the same
 * arguments.
 */
package com.solnorix.etccommon.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.solnorix.etccommon.R
import com.solnorix.etcunite.common.loadImage

class ImageFragment : BaseDialogFragment() {


    companion object {

        const val FULL_SCREEN = 0

        const val CENTER = 1

        /**
         * showType defaults to CENTER; showUrl false tells onActivityCreated to read res as a
         * drawable resource id.
         */
        fun newInstance(res: Int, showType: Int = CENTER): ImageFragment {
            val fragment = ImageFragment()
            val bundle = Bundle()
            bundle.putInt("res", res)
            bundle.putBoolean("showUrl", false)
            bundle.putInt("showType", showType)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Stores the URL under resUrl and sets showUrl true, so the image is loaded from the URL.
         */
        fun newInstanceFromUrl(url: String, showType: Int): ImageFragment {
            val fragment = ImageFragment()
            val bundle = Bundle()
            bundle.putString("resUrl", url)
            bundle.putBoolean("showUrl", true)
            bundle.putInt("showType", showType)
            fragment.arguments = bundle
            return fragment
        }
    }


    lateinit var layoutView: View


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val type = arguments?.getInt("showType")
        // Only FULL_SCREEN picks the full screen layout; CENTER, any other value, or missing
        // arguments give the centered one.
        layoutView = when (type) {
            FULL_SCREEN -> {
                inflater.inflate(R.layout.fragment_image_full_screen, container, false)
            }
            else -> {
                inflater.inflate(R.layout.fragment_center_image, container, false)
            }
        }
        return layoutView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // layoutView is set in onCreateView, which runs before onActivityCreated.
        val ivImage = layoutView.findViewById<ImageView>(R.id.ivImage)
        val ivClose = layoutView.findViewById<ImageView>(R.id.ivClose)
        val args = arguments
        if (args != null) {
            if (args.getBoolean("showUrl")) {
                args.getString("resUrl", "").let {
                    ivImage.loadImage(it)
                }
            } else {
                ivImage.setImageResource(args.getInt("res"))
            }
        }
        // Dismisses with state loss allowed, so a click after the state has been saved does not
        // throw.
        ivClose.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
