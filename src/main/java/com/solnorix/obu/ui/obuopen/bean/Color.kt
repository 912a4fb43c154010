/*
 * Plate colour entries pair display text with an integer code and act as titled items through
 * getTitle.
 */
package com.solnorix.obu.ui.obuopen.bean

import com.solnorix.wlresources.widget.bottomsheet.ItemLabels

/**
 * 车牌颜色枚举类
 */
enum class Color(val displayText: String, val colorInt: Int) :
    ItemLabels.Titled {
    Blue("蓝色", 0),
    Yellow("黄色", 1),
    GradientGreen("渐变绿色", 4),
    YellowGreenDoubleSpell("黄绿双拼色", 5);

    override fun getTitle(): CharSequence = displayText

    companion object {
        fun getDisplayTextByColorInt(colorInt: Int):String{
            // Searches the entries in order; a code with no match, such as 2, returns "未知颜色".
            return values().find { it.colorInt == colorInt }?.displayText?:"未知颜色"
        }
    }
}
