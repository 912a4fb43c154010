/*
 * Holds one vehicle-and-applicant record as a mutable serializable bean and converts it into an
 * ObuInitRecord. Every property is a var with a default, so an instance starts empty and is filled
 * field by field. toString dumps the values for logs. toEsamEf01File reads the current values at
 * call time and builds a new record without changing this object.
 */
package com.solnorix.etc.channel.bean

import com.solnorix.etc.channel.ObuInitRecord
import com.solnorix.etc.channel.util.getVehicleType
import java.io.Serializable

class ObuChangeItem : Serializable {

    var id: Long = 0

    var vanNumber: String? = null

    var vanPlateColor: String? = null

    var owner: String? = null

    var useCharacter: String? = null

    var vehicleType: String? = null

    var model: String? = null

    var vin: String? = null

    var engineNo: String? = null

    /**
     * Unlike most text fields, this one is non-null and starts empty, so readers need no null
     * check.
     */
    var etcCard: String = ""

    var registerDate: String? = null

    var issueDate: String? = null

    var address: String? = null

    var creditApplicantName: String? = null

    var creditApplicantMobile: String? = null

    var creditChannel: String? = null

    var userName: String? = null

    var userId: String? = null

    var phone: String? = null

    var cardName: String? = null

    var companyName: String? = null

    var companyPhone: String? = null

    var productType: String? = null

    var remark: String? = null

    var userType: Int = 0

    var getType: Int = 0

    var state: Int = 0

    var vehicleIsTractor: Boolean = false

    /**
     * Kept as text, but toEsamEf01File parses it with toInt, so it must be null or a plain
     * integer; the same holds for vehicleMaintenanceMass and load.
     */
    var vehicleSeats: String? = null

    var vehicleWidth: Int = 0

    var vehicleHeight: Int = 0

    var vehicleLength: Int = 0

    /**
     * Defaults to 2 rather than 0, so an unfilled item reaches the vehicle-class lookup in
     * toEsamEf01File as a two-axle vehicle.
     */
    var axleNum: Int = 2

    var wheelNum: String? = null

    var vehicleMaintenanceMass: String? = null

    var load: String? = null

    var vehicleTotalMass: Int = 0

    var inRoster: Boolean = false

    var addTime: Long = 0

    var modifyTime: Long = 0

    var status: Int = 0

    var orderId: String? = null

    var obuId: String? = null



    /**
     * Lists every property except vehicleIsTractor and inRoster, and in a different order from the
     * declarations.
     */
    override fun toString(): String {
        return "ObuItem(" +
                "id=$id, " +
                "vanNumber=$vanNumber, " +
                "vanPlateColor=$vanPlateColor, " +
                "owner=$owner, " +
                "useCharacter=$useCharacter, " +
                "model=$model, " +
                "vin=$vin, " +
                "vehicleType=$vehicleType, " +
                "registerDate=$registerDate, " +
                "issueDate=$issueDate, " +
                "address=$address, " +
                "engineNo=$engineNo, " +
                "etcCard='$etcCard', " +
                "creditApplicantName=$creditApplicantName, " +
                "creditApplicantMobile=$creditApplicantMobile, " +
                "productType=$productType, " +
                "remark=$remark, " +
                "cardName=$cardName, " +
                "phone=$phone, " +
                "vehicleLength=$vehicleLength, " +
                "vehicleWidth=$vehicleWidth, " +
                "vehicleHeight=$vehicleHeight, " +
                "axleNum=$axleNum, " +
                "wheelNum=$wheelNum, " +
                "vehicleSeats=$vehicleSeats, " +
                "vehicleTotalMass=$vehicleTotalMass, " +
                "vehicleMaintenanceMass=$vehicleMaintenanceMass, " +
                "load=$load, " +
                "creditChannel=$creditChannel, " +
                "userName=$userName, " +
                "userId=$userId, " +
                "companyName=$companyName, " +
                "companyPhone=$companyPhone, " +
                "userType=$userType, " +
                "getType=$getType, " +
                "state=$state, " +
                "addTime=$addTime, " +
                "modifyTime=$modifyTime, " +
                "status=$status, " +
                "orderId=$orderId, " +
                "obuId=$obuId)"
    }

    fun toEsamEf01File(): ObuInitRecord {
        return ObuInitRecord().apply {
            plateNumber = vanNumber
            issuerId = vanPlateColor
            // The class string comes from axle count, length and total mass together; a fresh item
            // passes (2, 0, 0).
            contractVersion =
                getVehicleType(axleNum, vehicleLength, vehicleTotalMass).veTypeString
            // Length, width, height and total mass are copied unchanged into the record's balance,
            // deposit, credit and expireDate slots.
            balance = vehicleLength
            deposit = vehicleWidth // 车宽
            credit = vehicleHeight // 车高
            // The elvis operator turns null into 0, but an empty or non-numeric string makes toInt
            // throw NumberFormatException and aborts the conversion; "12" gives 12.
            tradeLimit = (load)?.toInt() ?: 0
            tradeTotal = (vehicleMaintenanceMass)?.toInt() ?: 0
            expireDate = vehicleTotalMass
            status = (vehicleSeats)?.toInt() ?: 0
            // The record's obuId receives the VIN, not this item's own obuId property.
            obuId = vin
        }
    }
}
