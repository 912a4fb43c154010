/*
 * Hosts the OBU flow in one fragment container whose content is driven by step names posted to
 * ObuOccupyViewModel.stepType. initView obtains both view models. initData then seeds the OBU type
 * from getSavedDeviceType and subscribes the step observer, and onDestroy writes the type back
 * with saveDeviceType and unsubscribes. Each recognised step replaces the container's fragment,
 * except the Bluetooth tip, which opens an image dialog instead. Results for request codes 127 to
 * 130 go to PictureHelper, which is reset when the activity is destroyed.
 */
package com.solnorix.obu.ui.obuopen.base

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.solnorix.etc.channel.getSavedDeviceType
import com.solnorix.etc.channel.saveDeviceType
import com.solnorix.etccommon.helper.getViewModel
import com.solnorix.etccommon.helper.showToast
import com.solnorix.etccommon.helper.startFragment
import com.solnorix.etccommon.ui.BaseCommonActivity
import com.solnorix.etccommon.ui.ImageFragment
import com.solnorix.obu.ui.AppResources.IdRes.frag_container
import com.solnorix.obu.ui.AppResources.LayoutRes.activity_etc_common_fragment_no_title_container
import com.solnorix.obu.ui.obuopen.apply.NoCardActiveFragment
import com.solnorix.obu.ui.obuopen.apply.ObuBtGuideFragment
import com.solnorix.obu.ui.obuopen.apply.ObuCheckFragment
import com.solnorix.obu.ui.obuopen.apply.ObuDeviceChangeFragment
import com.solnorix.obu.ui.obuopen.apply.ObuDeviceOpenFragment
import com.solnorix.obu.ui.obuopen.apply.ObuEtcCardSelectFragment
import com.solnorix.obu.ui.obuopen.apply.ObuOpenBtGuideFragment
import com.solnorix.obu.ui.obuopen.apply.ObuOpenSuccessFragment
import com.solnorix.obu.ui.obuopen.apply.ObuPasteGuideFragment
import com.solnorix.obu.ui.obuopen.apply.ObuPlateFragment
import com.solnorix.obu.ui.obuopen.apply.ObuReadCardFragment
import com.solnorix.obu.ui.obuopen.apply.ObuSwitchSuccessFragment
import com.solnorix.obu.ui.obuopen.apply.ObuTestFragment
import com.solnorix.obu.ui.obuopen.apply.ObuTypeSelectFragment
import com.solnorix.obu.ui.obuopen.ktx.getBlueTipIcon
import com.solnorix.obu.ui.obuopen.viewmodel.ObuOccupyViewModel
import com.solnorix.obu.ui.obuopen.viewmodel.ObuTypeViewModel
import com.solnorix.picture.PictureHelper

abstract class BaseObuActivity : BaseCommonActivity() {
    // Shows the fragment that belongs to each step posted by ObuOccupyViewModel
    private val  stepObserver = Observer<String> { stepType ->
        stepType?:return@Observer
        // Null steps return before this match, and a name matching no branch leaves the current
        // screen as it is; every branch builds a new fragment instance, so returning to a step
        // starts it fresh.
        when(stepType) {
            "StepCheckObu"->{
                startFragment(frag_container, ObuCheckFragment())
            }
            "StepToChange"->{
                startFragment(frag_container, ObuDeviceChangeFragment())

            }
            "StepNoCardActive"->{
                startFragment(frag_container, NoCardActiveFragment())
            }
            "StepSwitchSuccess"->{
                startFragment(frag_container, ObuSwitchSuccessFragment())

            }
            "StepToOpenCard"->{
                startFragment(frag_container, ObuDeviceOpenFragment())

            }
            "StepOpenSuccess"->{
                startFragment(frag_container, ObuOpenSuccessFragment())

            }
            "StepReadCard"->{
                startFragment(frag_container, ObuReadCardFragment())

            }
            "StepOpenBluetoothGuide"->{
                startFragment(frag_container, ObuOpenBtGuideFragment())

            }
            "StepSelectChannel"->{
                startFragment(frag_container, ObuEtcCardSelectFragment())

            }
            "StepChooseObuType"->{
                startFragment(frag_container, ObuTypeSelectFragment())

            }
            "ShowObuBluetoothTip"->{
                // Shown as a dialog over the current fragment rather than replacing it; the icon
                // is chosen from the OBU type held at the moment this step arrives.
                ImageFragment.newInstance(getBlueTipIcon(obuTypeViewModel.obuType.value)).show(this)

            }
            "StepPasteGuide"->{
                startFragment(frag_container, ObuPasteGuideFragment())

            }
            "StepTest"->{
                startFragment(frag_container, ObuTestFragment())

            }
            "StepPlateCheck"->{
                startFragment(frag_container, ObuPlateFragment())
            }
            "StepBluetoothGuide"->{
                startFragment(frag_container, ObuBtGuideFragment())
            }
        }
    }
    /**
     * Both fields are assigned in initView; initData and onDestroy read them, so they depend on
     * initView having run first, since reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var obuTypeViewModel:ObuTypeViewModel
      lateinit var obuOccupyViewModel:ObuOccupyViewModel
    override fun getLayoutId(): Int = activity_etc_common_fragment_no_title_container

    override fun initView() {
        super.initView()
        obuOccupyViewModel = getViewModel(ObuOccupyViewModel::class.java)
        obuTypeViewModel = getViewModel(ObuTypeViewModel::class.java)
    }
    override fun initData() {
        super.initData()
        // The OBU type is seeded before the observer is subscribed, so a step delivered at once,
        // such as the Bluetooth tip, already sees the restored value.
        obuTypeViewModel.obuType.value =  getSavedDeviceType()
        // observeForever is not bound to the lifecycle: steps arrive even while the activity is
        // stopped, a value already held is delivered immediately, and the observer must be removed
        // by hand in onDestroy.
        obuOccupyViewModel.stepType.observeForever(stepObserver)
    }
 override   fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after super so that the null replaces what super stored under this fragment-state
        // key instead of being overwritten by it.
        outState.putSerializable(
            "android:support:fragments",
            null
        )
    }
    override fun onDestroy() {
        super.onDestroy()
        PictureHelper.reset()
        saveDeviceType(obuTypeViewModel.obuType.value)
        // This is the only place the observer is removed; without it the view model would keep
        // this activity's observer and go on driving fragment changes on a destroyed activity.
        obuOccupyViewModel.stepType.removeObserver(stepObserver)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request codes 127 to 130 are passed to PictureHelper, and all others are left to
        // super; a failure there prints its stack trace and shows the message as a toast, or shows
        // nothing when the message is null.
        when(requestCode){
            127,
            128,
            129,
            130->{
                try {
                    PictureHelper.handleResult(requestCode, resultCode, data)
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message?.let { showToast(it) }
                }
            }

        }
    }

}
