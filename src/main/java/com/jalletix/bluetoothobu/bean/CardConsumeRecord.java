/*
 * Holds one consume record as a serializable bag of values: thirteen text fields and one int
 * length, each read and written through a matching getter and setter pair with no checks or
 * conversion. Nothing in the class parses or validates the values, so whatever a caller stores,
 * including null, is returned unchanged and printed by toString. Being Serializable, an instance
 * can be passed whole through Java serialization, so renaming or retyping a field changes its
 * serialized form.
 */
package com.jalletix.bluetoothobu.bean;

import java.io.Serializable;

public class CardConsumeRecord implements Serializable {

    /**
     * The only numeric field; it defaults to 0 until setRecordLength is called, while every String
     * field defaults to null.
     */
    private int recordLength;
    private String applicationId;
    private String applicationLockFlag;
    private String tollRoadNetworkId;
    private String tollStationId;
    private String tollLaneId;
    /**
     * Stored as text, not as a number or date; no conversion happens anywhere in this class.
     */
    private String timeUnix;
    private String vehicleModel;
    private String passStatus;
    private String reserve1;
    private String staffNo;
    private String mtcSequenceNo;
    private String vehicleNumber;
    private String reserve2;

    @Override
    public String toString() {
        // Unset String fields print as the word null and an unset recordLength as 0; applicationId
        // is printed first even though recordLength is declared before it.
        return "CardConsumeRecord [applicationId=" + applicationId + ", recordLength=" + recordLength + ", applicationLockFlag=" + applicationLockFlag
            + ", tollRoadNetworkId=" + tollRoadNetworkId + ", tollStationId=" + tollStationId + ", tollLaneId=" + tollLaneId
            + ", timeUnix=" + timeUnix + ", vehicleModel=" + vehicleModel + ", passStatus=" + passStatus + ", reserve1=" + reserve1
            + ", staffNo=" + staffNo + ", mtcSequenceNo=" + mtcSequenceNo + ", vehicleNumber=" + vehicleNumber + ", reserve2=" + reserve2 + "]";
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public int getRecordLength() {
        return this.recordLength;
    }

    /**
     * Accepts any int, negative values included; nothing ties it to the other fields.
     */
    public void setRecordLength(int recordLength) {
        this.recordLength = recordLength;
    }

    public String getApplicationLockFlag() {
        return this.applicationLockFlag;
    }

    public void setApplicationLockFlag(String applicationLockFlag) {
        this.applicationLockFlag = applicationLockFlag;
    }

    public String getTollRoadNetworkId() {
        return this.tollRoadNetworkId;
    }

    public void setTollRoadNetworkId(String tollRoadNetworkId) {
        this.tollRoadNetworkId = tollRoadNetworkId;
    }

    public String getTollStationId() {
        return this.tollStationId;
    }

    public void setTollStationId(String tollStationId) {
        this.tollStationId = tollStationId;
    }

    public String getTollLaneId() {
        return this.tollLaneId;
    }

    public void setTollLaneId(String tollLaneId) {
        this.tollLaneId = tollLaneId;
    }

    public String getTimeUnix() {
        return this.timeUnix;
    }

    public void setTimeUnix(String timeUnix) {
        this.timeUnix = timeUnix;
    }

    public String getVehicleModel() {
        return this.vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getPassStatus() {
        return this.passStatus;
    }

    public void setPassStatus(String passStatus) {
        this.passStatus = passStatus;
    }

    public String getReserve1() {
        return this.reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getStaffNo() {
        return this.staffNo;
    }

    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo;
    }

    public String getMtcSequenceNo() {
        return this.mtcSequenceNo;
    }

    public void setMtcSequenceNo(String mtcSequenceNo) {
        this.mtcSequenceNo = mtcSequenceNo;
    }

    public String getVehicleNumber() {
        return this.vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getReserve2() {
        return this.reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }
}
