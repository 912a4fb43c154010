/*
 * Shows a list of notices in a dialog. newInstance stores the list in the arguments bundle under
 * the "notices" key, and onActivityCreated reads it back once the view from onCreateView exists.
 * It then sets up a vertical RecyclerView with a NoticeAdapter and wires the close button.
 */
package com.solnorix.etc.module.home.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solnorix.phantom.plugin.etc.R.id as ViewIds
import com.solnorix.etc.module.home.bean.NoticeBean
import com.solnorix.etccommon.ui.BaseDialogFragment
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.utils.display.DensityUtils

/**
 * 公告对话框
 *
 */
class NoticeListDialogFragment : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notice_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reads the list stored by newInstance, so the key string here and in newInstance must
        // stay identical.
        val data = arguments?.getSerializable("notices") as ArrayList<NoticeBean>
        val layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(ViewIds.rvNotice).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(ViewIds.rvNotice).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Each item gets 16dp of bottom spacing converted to pixels and no other offset,
                // so the gap appears only below each notice.
                outRect.set(0, 0, 0, DensityUtils.dpToPx(activity!!, 16f))
            }
        })
        // The adapter gets the list exactly as passed through the arguments.
        val adapter = NoticeAdapter(activity, data)
        view!!.findViewById<RecyclerView>(ViewIds.rvNotice).adapter = adapter
        // dismissAllowingStateLoss lets the close button dismiss the dialog even after the host
        // state has been saved.
        view!!.findViewById<ImageView>(ViewIds.ivClose).setOnClickListener { dismissAllowingStateLoss() }
    }

    companion object {

        /**
         * Builds the dialog with the notices in its arguments bundle, so the list is kept with the
         * fragment rather than in a field.
         */
        fun newInstance(notices: ArrayList<NoticeBean>): NoticeListDialogFragment {
            val fragment = NoticeListDialogFragment()
            val args = Bundle()
            args.putSerializable("notices", notices)
            fragment.arguments = args
            return fragment
        }
    }
}
