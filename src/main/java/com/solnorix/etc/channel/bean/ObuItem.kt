/*
 * Serializable bean holding a vehicle's registration, owner, dimension and order data, with a
 * conversion into an ObuInitRecord. Dimensions and masses are Int fields. Load, seats and
 * maintenance mass stay strings and are parsed only inside toEsamEf01File, so bad text in them
 * causes a failure there rather than when the field is set.
 */
package com.solnorix.etc.channel.bean

import com.solnorix.etc.channel.ObuInitRecord
import com.solnorix.etc.channel.util.getVehicleType
import java.io.Serializable

class ObuItem : Serializable {
    var id: Long = 0
    var vanNumber: String? = null
    var vanPlateColor: String? = null
    var owner: String? = null
    var useCharacter: String? = null
    var model: String? = null
    var vin: String? = null
    var vehicleType: String? = null
    var registerDate: String? = null
    var issueDate: String? = null
    var address: String? = null
    var engineNo: String? = null
    var etcCard: String = ""
    var creditApplicantName: String? = null
    var creditApplicantMobile: String? = null
    var productType: String? = null
    var remark: String? = null
    var cardName: String? = null
    var phone: String? = null
    var vehicleLength: Int = 0
    var vehicleWidth: Int = 0
    var vehicleHeight: Int = 0
    /**
     * Defaults to two axles. In toEsamEf01File it goes into the vehicle-type lookup along with
     * length and total mass.
     */
    var axleNum = 2
    var wheelNum: String? = null
    var vehicleSeats: String? = null
    var vehicleTotalMass: Int = 0
    var vehicleMaintenanceMass: String? = null
    var load: String? = null
    var creditChannel: String? = null
    var userName: String? = null
    var userId: String? = null
    var companyName: String? = null
    var companyPhone: String? = null
    var userType: Int = 0
    var getType: Int = 0
    var state: Int = 0
    var addTime: Long = 0
    var modifyTime: Long = 0
    var status: Int = 0
    var orderId: String? = null
    var obuId: String? = null

    //是否在名单化
    var inRoster: Boolean = false

    //是否为牵引车
    var vehicleIsTractor: Boolean = false

    /**
     * Builds a new ObuInitRecord on each call. Fields are copied into record slots whose names
     * differ from the source, for example vehicleLength goes into balance and vin goes into obuId.
     */
    fun toEsamEf01File(): ObuInitRecord {
        return ObuInitRecord().apply {
            plateNumber = vanNumber
            issuerId = vanPlateColor
            contractVersion = getVehicleType(axleNum, vehicleLength, vehicleTotalMass).veTypeString
            balance = vehicleLength
            deposit = vehicleWidth
            credit = vehicleHeight
            // A null string becomes 0. A non-numeric string makes toInt throw
            // NumberFormatException, which stops the whole conversion, and the two parses below
            // work the same way.
            tradeLimit = load?.toInt() ?: 0
            tradeTotal = vehicleMaintenanceMass?.toInt() ?: 0
            expireDate = vehicleTotalMass
            status = vehicleSeats?.toInt() ?: 0
            obuId = vin
        }
    }

    /**
     * Lists every field except inRoster and vehicleIsTractor, with etcCard shown in single quotes.
     */
    override fun toString(): String {
        return "ObuItem(id=$id, vanNumber=$vanNumber, vanPlateColor=$vanPlateColor, owner=$owner, useCharacter=$useCharacter, model=$model, vin=$vin, vehicleType=$vehicleType, registerDate=$registerDate, issueDate=$issueDate, address=$address, engineNo=$engineNo, etcCard='$etcCard', creditApplicantName=$creditApplicantName, creditApplicantMobile=$creditApplicantMobile, productType=$productType, remark=$remark, cardName=$cardName, phone=$phone, vehicleLength=$vehicleLength, vehicleWidth=$vehicleWidth, vehicleHeight=$vehicleHeight, axleNum=$axleNum, wheelNum=$wheelNum, vehicleSeats=$vehicleSeats, vehicleTotalMass=$vehicleTotalMass, vehicleMaintenanceMass=$vehicleMaintenanceMass, load=$load, creditChannel=$creditChannel, userName=$userName, userId=$userId, companyName=$companyName, companyPhone=$companyPhone, userType=$userType, getType=$getType, state=$state, addTime=$addTime, modifyTime=$modifyTime, status=$status, orderId=$orderId, obuId=$obuId)"
    }
}
