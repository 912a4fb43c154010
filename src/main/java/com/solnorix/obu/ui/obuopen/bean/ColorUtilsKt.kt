package com.solnorix.obu.ui.obuopen.bean

/**
 * 根据颜色Str值获取颜色描述
 * @param colorStr 颜色的字符串格式
 * @return 颜色描述（蓝色、黄色...）
 */
fun getDisplayTextByColorString(colorStr: String?): String {
    var colorInt = Color.Yellow.colorInt;
    // Null or non-numeric input throws here and leaves colorInt at Yellow's code 1, so the result
    // reads 黄色.
    try{
        colorInt = colorStr!!.toInt()
    }catch (e:Exception){
        e.printStackTrace()
    }
    return getDisplayTextByColorInt(colorInt)
}

/**
 *根据颜色Int值获取颜色描述
 * @param colorInt 颜色的枚举值
 * @return 颜色描述（蓝色、黄色...）
 */
fun getDisplayTextByColorInt(colorInt: Int):String{
    return Color.getDisplayTextByColorInt(colorInt)
}
