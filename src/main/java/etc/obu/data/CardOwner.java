package etc.obu.data;

/**
 * 持卡人信息（0016 文件）：身份标识、职工标识（十六进制）、姓名、证件号码、证件类型（十六进制）
 */
public class CardOwner {
    private String ownerId = "";
    private String staffId = "";
    private String ownerName = "";
    private String ownerLicenseNumber = "";
    private String ownerLicenseType = "";

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerLicenseNumber() {
        return ownerLicenseNumber;
    }

    public void setOwnerLicenseNumber(String ownerLicenseNumber) {
        this.ownerLicenseNumber = ownerLicenseNumber;
    }

    public String getOwnerLicenseType() {
        return ownerLicenseType;
    }

    public void setOwnerLicenseType(String ownerLicenseType) {
        this.ownerLicenseType = ownerLicenseType;
    }
}
