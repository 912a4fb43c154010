/*
 * Callback contract through which a picture selection hands back its PicInfoBean.
 */
package com.solnorix.etcunite

interface PicSelectCallback {
    fun onPicSelected(bean: PicInfoBean)
}
