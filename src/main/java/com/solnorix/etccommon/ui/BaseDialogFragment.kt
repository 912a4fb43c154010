/*
 * Dialog fragment base that builds its dialog with the NotFloatDialog style and shows itself by
 * adding to the activity's fragment manager in a transaction committed with state loss allowed.
 */
package com.solnorix.etccommon.ui

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.solnorix.etccommon.R

abstract class BaseDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(activity!!, R.style.NotFloatDialog)
    }

    /**
     * 展示弹窗
     */
    fun show(activity: FragmentActivity) {
        val manager = activity.supportFragmentManager
        val transaction = manager.beginTransaction()
        // The tag joins the activity class name with the current time in milliseconds, so repeated
        // shows get distinct tags.
        transaction.add(this, activity.localClassName + System.currentTimeMillis())
        transaction.commitAllowingStateLoss()
        // Sets DialogFragment's private mDismissed and mShownByMe flags by reflection to match the
        // state its own show would leave; only the three caught reflection exceptions are
        // swallowed here.
        try {
            val mDismissField = Class.forName(DialogFragment::class.java.name).getDeclaredField("mDismissed")
            if (mDismissField != null) {
                mDismissField.isAccessible = true
                mDismissField.set(this, false)
            }
            val mShownByMeField = Class.forName(DialogFragment::class.java.name).getDeclaredField("mShownByMe")
            if (mShownByMeField != null) {
                mShownByMeField.isAccessible = true
                mShownByMeField.set(this, true)
            }
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }

    }
}
