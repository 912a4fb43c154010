/*
 * Holds system data cut from a hex response, with each field kept as a hex substring. setData
 * always keeps the full text in obuResult16. When the text has at least 27 bytes, setData also
 * splits it into seven fields, and copyPropertyTo copies those seven fields into another instance.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.bean;

import java.io.Serializable;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;

public class ObuSystemInfo implements Serializable {
    private String issuerId;//发行方标识ID
    private String contractType;//合同类型标识CT
    private String contractVersion;//合同版本号CV
    private String contractNo;//合同序列号8
    private String startDate;//启用日期
    private String endDate;//过期日期
    private String removeFlag;//移除标志OBE
    /**
     * Raw hex text from the last setData call; copyPropertyTo does not copy it.
     */
    private String obuResult16 ;//汇总

    public ObuSystemInfo(){

    }

    /**
     * The cast selects the typed overload below rather than recursing; an argument of any other
     * type throws ClassCastException.
     */
    public void copyPropertyTo(Object pojoObj) {
        copyPropertyTo((ObuSystemInfo) pojoObj);
    }

    public String getIssuerId() {
        return issuerId;
    }

    public void setIssuerId(String issuerId) {
        this.issuerId = issuerId;
    }

    public String getContractType() {
        return contractType;
    }

    public void setContractType(String contractType) {
        this.contractType = contractType;
    }

    public String getContractVersion() {
        return contractVersion;
    }

    public void setContractVersion(String contractVersion) {
        this.contractVersion = contractVersion;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getRemoveFlag() {
        return removeFlag;
    }

    public void setRemoveFlag(String removeFlag) {
        this.removeFlag = removeFlag;
    }

    public String getObuResult16() {
        return obuResult16;
    }

    public void setObuResult16(String obuResult16) {
        this.obuResult16 = obuResult16;
    }

    @Override
    public String toString() {
        return "ObuSystemInfo{" +
                "issuerId='" + issuerId + '\'' +
                ", contractType='" + contractType + '\'' +
                ", contractVersion='" + contractVersion + '\'' +
                ", contractNo='" + contractNo + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", removeFlag='" + removeFlag + '\'' +
                ", obuResult16='" + obuResult16 + '\'' +
                '}';
    }

    public void setData(String sysRsp16){
        // This is set before the length check, so a response that is too short is still kept here;
        // a null argument throws NullPointerException on the next line.
        obuResult16=sysRsp16;
        int len=sysRsp16.length()/2;
        // The widths 8+1+1+8+4+4+1 add up to 27 bytes, which is 54 hex characters; a 52-character
        // input gives 26 and leaves the seven fields at their previous values.
        if(len>=27){
            // Byte widths go in order: 8 for issuer, 1 each for contract type and version, 8 for
            // contract number, 4 each for the two dates and 1 for the flag.
            String[]  result_sysInfo=   HexCodec.splitHexByWidths(sysRsp16,8,1,1,8,4,4,1);
            issuerId=result_sysInfo[0];
            contractType=result_sysInfo[1];
            contractVersion=result_sysInfo[2];
            contractNo=result_sysInfo[3];
            startDate=result_sysInfo[4];
            endDate=result_sysInfo[5];
            removeFlag=result_sysInfo[6];
        }
    }

    /**
     * 复制对象属性
     *
     * @param pojoObj 目标对象
     */
    public void copyPropertyTo(ObuSystemInfo pojoObj) {
        // Only the seven parsed fields are copied, by reference; a null target throws
        // NullPointerException.
        pojoObj.issuerId = this.issuerId;
        pojoObj.contractType = this.contractType;
        pojoObj.contractVersion = this.contractVersion;
        pojoObj.contractNo = this.contractNo;
        pojoObj.startDate = this.startDate;
        pojoObj.endDate = this.endDate;
        pojoObj.removeFlag = this.removeFlag;
    }
}
