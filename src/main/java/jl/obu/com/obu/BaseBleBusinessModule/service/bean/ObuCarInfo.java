/*
 * Holds vehicle data cut from a hex response, with each field kept as a hex substring. setData
 * always stores the whole hex text in result16. When that text has at least 59 bytes, setData also
 * splits it into the vehicle fields. The getters and setters expose each field, and copyPropertyTo
 * copies the parsed fields into another instance.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.bean;

import java.io.Serializable;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;

public  class ObuCarInfo implements Serializable {

     protected String vehicleId;//车牌号
     protected String vehicleColor ;//车牌颜色
     protected String vehClass;//车型
     protected String userType ;//用户类型
     protected String length;//整车长
     protected String width;//整车宽
     protected String heigth;//整车高
     protected String wheelCount;//轮胎数
     protected String axleCount;//轴数
     protected String axleDistance;//轴距
     protected String approvedCount;//核定载重量
     protected String vehicleType ;//车辆型号
     protected String vin;//车辆识别号VIN
    /**
     * Raw hex text from the last setData call; copyPropertyTo does not copy it.
     */
    protected String result16 ; //汇总

     public ObuCarInfo() {

    }

    /**
     * The cast selects the ObuCarInfo overload below, so this call does not recurse; an argument
     * of any other type throws ClassCastException.
     */
    public void copyPropertyTo(Object pojoObj) {
        copyPropertyTo((ObuCarInfo) pojoObj);
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public String getVehClass() {
        return vehClass;
    }

    public void setVehClass(String vehClass) {
        this.vehClass = vehClass;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeigth() {
        return heigth;
    }

    public void setHeigth(String heigth) {
        this.heigth = heigth;
    }

    public String getWheelCount() {
        return wheelCount;
    }

    public void setWheelCount(String wheelCount) {
        this.wheelCount = wheelCount;
    }

    public String getAxleCount() {
        return axleCount;
    }

    public void setAxleCount(String axleCount) {
        this.axleCount = axleCount;
    }

    public String getAxleDistance() {
        return axleDistance;
    }

    public void setAxleDistance(String axleDistance) {
        this.axleDistance = axleDistance;
    }

    public String getApprovedCount() {
        return approvedCount;
    }

    public void setApprovedCount(String approvedCount) {
        this.approvedCount = approvedCount;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVIN() {
        return vin;
    }

    public void setVIN(String vin) {
        this.vin = vin;
    }

    public String getResult16() {
        return result16;
    }

    public void setResult16(String result16) {
        this.result16 = result16;
    }

    @Override
    public String toString() {
        return "ObuCarInfo{" +
                "vehicleId='" + vehicleId + '\'' +
                ", vehicleColor='" + vehicleColor + '\'' +
                ", vehClass='" + vehClass + '\'' +
                ", userType='" + userType + '\'' +
                ", length='" + length + '\'' +
                ", width='" + ""+
                ", axleCount='" + axleCount + '\'' +
                ", axleDistance='" + axleDistance + '\'' +
                ", approvedCount='" + approvedCount + '\'' +
                width +
                "', heigth='" + heigth + '\'' +
                ", wheelCount='" + wheelCount + '\'' +
                ", vehicleType='" + vehicleType + '\'' +
                ", Vin='" + vin + '\'' +
                ", result16='" + result16 + '\'' +
                '}';
    }

    /**
     * A null argument sets result16 to null and then throws NullPointerException at length().
     */
    public void setData(String infoRsp16){
        // This is stored before the length check, so the raw text is kept even when it is too
        // short to parse.
        result16=infoRsp16;
        // Two hex characters make one byte, so len counts bytes and an odd trailing character is
        // dropped; the split widths 12+2+1+1+4+1+1+2+3+16+16 add up to exactly 59.
        int len=infoRsp16.length()/2;
        // For example, a 118-character string gives 59 and is parsed, while a 116-character string
        // gives 58 and leaves every field except result16 at its previous value.
        if(len>=59){
            String[]  result_infos=  HexCodec.splitHexByWidths(infoRsp16,12,2,1,1,4,1,1,2,3,16,16 );
            // The fifth piece is 4 bytes wide and is split again into 2, 1 and 1 bytes, which
            // become length, width and height.
            String[]  tandz=  HexCodec.splitHexByWidths(result_infos[4],2,1,1  );
           vehicleId=result_infos[0];
            vehicleColor =result_infos[1] ;
           vehClass=result_infos[2];
           userType =result_infos[3] ;
           length=tandz[0];
           width=tandz[1] ;
           heigth=tandz[2];
           // Index 4 is skipped here because the dimension split above has already used that slot.
           wheelCount=result_infos[5];
           axleCount=result_infos[6];
           axleDistance=result_infos[7];
           approvedCount=result_infos[8];
           vehicleType =result_infos[9] ;
           vin=result_infos[10];
        }
    }

    /**
     * 复制对象属性
     *
     * @param pojoObj 目标对象
     */
    public void copyPropertyTo(ObuCarInfo pojoObj) {
        // Field references are copied one by one into the target, and result16 keeps whatever the
        // target already had; a null target throws NullPointerException here.
        pojoObj.vehicleId = this.vehicleId;
        pojoObj.vehicleColor = this.vehicleColor;
        pojoObj.vehClass = this.vehClass;
        pojoObj.userType = this.userType;
        pojoObj.length = this.length;
        pojoObj.width = this.width;
        pojoObj.heigth = this.heigth;
        pojoObj.wheelCount = this.wheelCount;
        pojoObj.axleCount = this.axleCount;
        pojoObj.axleDistance = this.axleDistance;
        pojoObj.approvedCount = this.approvedCount;
        pojoObj.vehicleType = this.vehicleType;
        pojoObj.vin = this.vin;

    }


}
