/*
 * Shows plate-colour rows as images with a check box and tracks the single selected row in
 * selectIndex, which the bottom sheet reads when the user confirms.
 */
package com.solnorix.etc.ktx

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.solnorix.etc.module.debitcard.utiltool.EnBillPlateColorEnum
import com.solnorix.phantom.plugin.etc.R

internal class Adapter(
    val list: List<Pair<EnBillPlateColorEnum, Int>>,
    var selectIndex: Int?
) : RecyclerView.Adapter<Adapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_bottom_sheet_plate_adapter,
            parent,
            false
        )
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // item.second is the drawable resource paired with the colour by the caller.
        holder.img.setImageResource(item.second)
        // While selectIndex is null the check box is left as inflated.
        if (null != selectIndex) {
            holder.checkBox.isChecked = selectIndex == position
        }
        holder.itemView.setOnClickListener {
            // adapterPosition is read at click time rather than the bound position, and the full
            // rebind then unchecks every other row so at most one stays checked.
            selectIndex = holder.adapterPosition
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView = itemView.findViewById(R.id.img_item_bottom_sheet)
        var checkBox: CheckBox = itemView.findViewById(R.id.choice_item_bottom_sheet)
    }


}
