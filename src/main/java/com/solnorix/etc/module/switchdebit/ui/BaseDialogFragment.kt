/*
 * Base class for dialog fragments whose dialog uses the NotFloatDialog style. show(activity) adds
 * the fragment through a manual transaction that tolerates state loss. It then uses reflection to
 * set DialogFragment's internal shown flags.
 */
package com.solnorix.etc.module.switchdebit.ui

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.solnorix.phantom.plugin.etc.R

/**
 * 弹窗基类，使用NotFloatDialog样式，可直接通过activity显示
 */
abstract class BaseDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached. The dialog is built on the host
        // activity with the given style.
        return Dialog(activity!!, R.style.NotFloatDialog)
    }

    fun show(activity: FragmentActivity) {
        val fragmentManager = activity.supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        // The tag joins the activity's class name with the current time in milliseconds, so each
        // call uses a different tag.
        val who = activity.localClassName + System.currentTimeMillis()
        ft.add(this, who)
        // Unlike commit(), this does not throw after the activity has saved its state, but the
        // added fragment can then be lost on restore.
        ft.commitAllowingStateLoss()
        try {
            // 手动添加fragment后，通过反射同步DialogFragment内部的显示状态
            val superClass = Class.forName(DialogFragment::class.java.name)
            // Setting mDismissed to false and mShownByMe to true mirrors the flags that
            // DialogFragment.show() sets itself.
            val dismissField = superClass.getDeclaredField("mDismissed")
            if (dismissField != null) {
                dismissField.isAccessible = true
                dismissField.set(this, false)
            }
            val shownField = superClass.getDeclaredField("mShownByMe")
            if (shownField != null) {
                shownField.isAccessible = true
                shownField.set(this, true)
            }
        } catch (e: ClassNotFoundException) {
            // Reflection failures are only printed, and the fragment stays added either way.
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }
    }
}
