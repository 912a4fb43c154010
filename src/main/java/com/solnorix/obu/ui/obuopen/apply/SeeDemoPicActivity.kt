/*
 * Shows one demo picture with an optional title, taken from the intent extras that start sets. The
 * image comes from a web URL when one is given, otherwise from a drawable resource id, and the
 * button closes the screen.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.solnorix.etccommon.ui.BaseCommonActivity
import com.solnorix.etcunite.common.loadImage
import com.solnorix.obu.ui.R

class SeeDemoPicActivity : BaseCommonActivity() {
    companion object DemoPicLauncher {
        /**
         * Callable from Java as a static method, and the defaults stand for no URL and no
         * resource.
         */
        @JvmStatic
        fun start(activity: Activity, name: String, url: String = "", imgId: Int = 0) {
            val intent = Intent(activity, SeeDemoPicActivity::class.java)
            intent.putExtra("pic_name", name)
            intent.putExtra("pic_url", url)
            intent.putExtra("pic_img_id", imgId)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_see_demo_pic_kt
    }

    override fun initData() {
        super.initData()
        val picUrl = intent.getStringExtra("pic_url")
        // Only strings starting with "http" count as remote, which also covers https, and anything
        // else falls back to the resource id.
        if (!picUrl.isNullOrEmpty() && picUrl.startsWith("http")) {
            findViewById<ImageView>(R.id.img_demo_pic).loadImage(picUrl)
        } else {
            val imageId = intent.getIntExtra("pic_img_id", 0)
            // The default 0 means no resource was passed, so the view keeps its layout image.
            if (imageId > 0) {
                try {
                    findViewById<ImageView>(R.id.img_demo_pic).setImageResource(imageId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val titleName = intent.getStringExtra("pic_name")
        if (!TextUtils.isEmpty(titleName)) {
            findViewById<TextView>(R.id.tv_demo_title).text = titleName
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.tv_i_know).setOnClickListener {
            finish()
        }
    }
}
