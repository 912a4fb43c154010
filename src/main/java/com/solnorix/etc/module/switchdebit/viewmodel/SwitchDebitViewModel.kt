/*
 * Holds the entered state of a multi-step flow in one ViewModel: vehicle, owner, ID and licence
 * photos, bank, delivery and token fields. Most fields are MutableLiveData, so any screen holding
 * this ViewModel can observe them and set them. A few are plain vars, which keep a value but
 * notify nobody.
 */
package com.solnorix.etc.module.switchdebit.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solnorix.etc.module.debitcard.utiltool.EnBillPlateColorEnum

class SwitchDebitViewModel : ViewModel() {

  /**
   * Each lazy LiveData is built on first access and holds null until a value is set, so readers
   * must handle null.
   */
  val vanNumber by lazy { MutableLiveData<String>() }

  val vanColor by lazy { MutableLiveData<EnBillPlateColorEnum>() }

  val vanAxleNum by lazy { MutableLiveData<Int>() }

  val vanLength by lazy { MutableLiveData<String>() }

  val vanLoad by lazy { MutableLiveData<String>() }

  val realName by lazy { MutableLiveData<String>() }

  val mobile by lazy { MutableLiveData<String>() }

  val loanUserType by lazy { MutableLiveData<String>() }

  /**
   * This is a plain var, not LiveData, so changes to it reach no observer. It starts empty.
   */
  var orderId = ""

  val billPeriod by lazy { MutableLiveData<String>() }

  val idPhotoFront by lazy { MutableLiveData<String>() }

  val idPhotoBack by lazy { MutableLiveData<String>() }

  val drivingLicenseFrontPhoto by lazy { MutableLiveData<String>() }

  val drivingLicenseBackPhoto by lazy { MutableLiveData<String>() }

  val bankNo by lazy { MutableLiveData<String>() }

  val bankName by lazy { MutableLiveData<String>() }

  val bankMobile by lazy { MutableLiveData<String>() }

  val userName by lazy { MutableLiveData<String>() }

  val phone by lazy { MutableLiveData<String>() }

  val address by lazy { MutableLiveData<String>() }

  val receivePlace by lazy { MutableLiveData<String>() }

  val idNo by lazy { MutableLiveData<String>() }

  /**
   * Province, city and area are plain strings that are assigned directly and never observed.
   */
  var province = ""

  var city = ""

  var area = ""

  var channel = ""

  val etcNo by lazy { MutableLiveData<String>() }

  val motorTractorType by lazy { MutableLiveData<Int>() }

  val transportPhoto by lazy { MutableLiveData<String>() }

  val needUploadTransportPhoto by lazy { MutableLiveData<Int>() }

  val vin by lazy { MutableLiveData<String>() }

  val validToken by lazy { MutableLiveData<String>() }

  val vehicleType by lazy { MutableLiveData<String>() }

  /**
   * Both flags start false and change without any notification.
   */
  var isAuth = false

  var isCarAdd = false
}
