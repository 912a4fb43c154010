/*
 * Declares plain data holders with public or package-private fields and no logic beyond one
 * constructor. The classes with String fields hold readable values. The PROG_ classes hold
 * fixed-size byte arrays, mostly alongside int cmdLength and cmdNum counters. Several pairs share
 * field names, such as RoadNet and b_RoadNet. WJVariables keeps one long-lived instance of
 * BLE_REC_VALID_DATA and of each PROG_ class, so these arrays are allocated once and reused rather
 * than created per call.
 */
package aldaria.etc.obu.service;

public class WJStructs {

    /*********OBU交易记录********/
    public static class ObuRecord{
        public String CardType;
        public String CardNum;
        public String VechType;
        public String VechNum;
        public String RoadNet;
        public String RoadStation;
        public String ObuMac;
        public String Reserved;
        public String RoadVane;
        public String UnixTime;
        public int SpendMonney;
    };
    /**
     * The trailing numbers are the byte offset where each field starts. For example, cardIssuerID
     * at 3 spans 8 bytes to 10, so roadswebID starts at 11, and OtherInfo at 41 ends at 42, giving
     * a 43-byte layout in all.
     */
    public static class Icc_0015_Info{
        public byte cardType;//0
        public byte userType;//1
        public byte cardVersion;//2
        public byte cardIssuerID[] = new byte[8];//3
        public byte roadswebID[] = new byte[2];//11
        public byte cardNo[] = new byte[8];//13
        public byte SignedDate[] = new byte[4];//21
        public byte ExpiredDate[] = new byte[4];//25
        public byte bindedPlate[] = new byte[12];//29
        public byte OtherInfo[] = new byte[2];//41

    };
    /**
     * Each String here has a b_ field of the same name in PROG_ReadCardConsumeRecord, where the
     * value is held as a single byte or a fixed-size array.
     */
    public static class CardConsumeRecord {
        public String passStatus;
        public String tollLaneId;
        public String timeUnix;
        public String tollRoadNetworkId;
        public String tollStationId;
        public String reserve1;
        public String staffNo;
        public String vehicleNumber;
        public String vehicleModel;
        public String reserve2;
        public String mtcSequenceNo;
        public String applicationId;
        public String applicationLockFlag;
        public String recordLength;
    };
    public static class CardOwner {
        public String ownerName;
        public String ownerLicenseType;
        public String ownerLicenseNumber;
        public String ownerId;
        public String staffId;
    };
    /**
     * Each String here has a b_ field of the same name in PROG_ReadCardTransactionRecord, held
     * there as a single byte or a fixed-size array.
     */
    public static class CardTransactionRecord {
        public String onlineSn;
        public String transType;
        public String overdrawLimit;
        public String transAmount;
        public String terminalNo;
        public String transDate;
        public String transTime;
    };
    public static class BLE_REC_VALID_DATA {
        public byte Content[];
        public int Length;
        public byte FrameType;
        public byte DataType;
        public byte ErrorCode;

        /**
         * Content is sized to 1400 bytes, the same as WJVariables.RxBuffer. Length is a separate
         * field, so the array length alone does not say how many bytes are filled.
         */
        public BLE_REC_VALID_DATA(){
            Content = new byte[1400];
        }
    }
    /**
     * Fields without a modifier are package-private and can be reached only from
     * aldaria.etc.obu.service.
     */
    public static class PROG_Enter_Dir {
        int cmdLength;
        int cmdNum;
        byte[] b_SW = new byte[2];
    }
    /**
     * The fields from b_cardType to b_bindedPlate add up to 1 + 1 + 1 + 8 + 2 + 10 + 4 + 4 + 12 =
     * 43 bytes, the same total as Icc_0015_Info. Here, though, b_cardNo is 10 bytes where cardNo
     * there is 8, and there is no OtherInfo.
     */
    public static class PROG_GetCardInformation {
        int cmdLength1;
        int cmdLength2;
        int cmdNum;
        public byte b_cardType;
        public byte b_userType;
        public byte b_cardVersion;
        public byte[] b_cardIssuerID = new byte[8];
        public byte[] b_roadswebID = new byte[2];
        public byte[] b_cardNo = new byte[10];
        public byte[] b_SignedDate = new byte[4];
        public byte[] b_ExpiredDate = new byte[4];
        public byte[] b_bindedPlate = new byte[12];
        /**
         * b_SW1 comes after the card fields and b_SW2 after b_Balance. These two and the int
         * counters have no modifier, unlike the public data fields around them.
         */
        byte[] b_SW1 = new byte[2];
        public byte[] b_Balance = new byte[4];
        byte[] b_SW2 = new byte[2];
        public byte b_VehicleMode;
        public byte b_PlateColor;
    }
    /**
     * Its arrays total 10 + 4 + 4 + 4 + 4 + 2 + 2 = 30 bytes, and every field is package-private.
     */
    public static class PROG_LoadCreditGetMac1 {
        int cmdLength;
        int cmdNum;
        byte[] b_cid = new byte[10];
        byte[] b_pt = new byte[4];
        byte[] b_rnd = new byte[4];
        byte[] b_cbb = new byte[4];
        byte[] b_m1 = new byte[4];
        byte[] b_on = new byte[2];
        byte[] b_SW = new byte[2];
    }
    public static class PROG_LoadCreditWriteCard {
        int cmdLength;
        int cmdNum;
        byte[] b_SW = new byte[2];
        byte[] b_tac = new byte[4];
    }
    public static class PROG_PIN {
        int cmdLength;
        int cmdNum;
        byte[] b_SW = new byte[2];
    }
    public static class PROG_ReadCardTransactionRecord {
        byte b_transType;
        int cmdLength;
        int cmdNum;
        byte[] b_SW = new byte[2];
        byte[] b_onlineSn = new byte[2];
        byte[] b_overdrawLimit = new byte[3];
        byte[] b_transAmount = new byte[4];
        byte[] b_terminalNo = new byte[6];
        byte[] b_transDate = new byte[4];
        byte[] b_transTime = new byte[3];
    }
    /**
     * The data arrays span 2 + 2 + 4 + 9 + 3 + 12 + 4 = 36 bytes, beside six single bytes,
     * b_applicationId and the two-byte b_SW.
     */
    public static class PROG_ReadCardConsumeRecord {
        byte b_applicationLockFlag;
        byte b_mtcSequenceNo;
        byte b_passStatus;
        byte b_tollLaneId;
        byte b_vehicleModel;
        byte b_recordLength;
        int cmdLength;
        int cmdNum;
        byte[] b_tollRoadNetworkId = new byte[2];
        byte[] b_tollStationId = new byte[2];
        byte[] b_timeUnix = new byte[4];
        byte[] b_reserve1 = new byte[9];
        byte[] b_staffNo = new byte[3];
        byte[] b_vehicleNumber = new byte[12];
        byte[] b_reserve2 = new byte[4];
        byte[] b_SW = new byte[2];
        byte b_applicationId;
    }
    /**
     * b_ownerName is fixed at 20 bytes and b_ownerLicenseNumber at 32, so a value longer than that
     * cannot be held in them.
     */
    public static class PROG_ReadCardOwnerRecord {
        byte b_ownerLicenseType;
        int cmdLength;
        int cmdNum;
        byte[] b_ownerName = new byte[20];
        byte[] b_ownerLicenseNumber = new byte[32];
        byte[] b_SW = new byte[2];
        byte b_ownerId;
        byte b_staffId;
    }
    public static class PROG_COSCommand {
        int cmdLength;
        byte[] b_data = new byte[256];
    }
    public static class PROG_GetDeviceInformation {
        byte[] b_SN = new byte[16];
        byte[] b_Version = new byte[2];
        byte b_ObuStatus;
        byte b_Battery;
        byte[] b_BleMAC = new byte[6];
    }
    public static class PROG_TransCommand {
        int cmdLength;
        byte[] b_data = new byte[512];
    }
    /**
     * b_apdulen and b_apdudata both have 10 slots and pair by index, with each row holding up to
     * 512 bytes. One instance therefore allocates 10 * 512 = 5120 bytes of rows. b_apdulist starts
     * at 0 and b_singedflag at false.
     */
    public static class PROG_TransMingwenCommand {
        byte b_apdulist = 0;
        byte[] b_apdulen = new byte[10];
        byte[][] b_apdudata = new byte[10][512];	// 0~9
        boolean b_singedflag = false;
        byte[] b_singed = new byte[64];
        int cmdLength;
    }
    /**
     * Uses the same per-index pairing of 10 lengths and 10 rows of 512 bytes as
     * PROG_TransMingwenCommand, but has no flag beside b_singed.
     */
    public static class PROG_TransMiwenCommand {
        byte b_apdulist = 0;
        byte[] b_apdulen = new byte[10];
        byte[][] b_apdudata = new byte[10][512];	// 0~9
        byte[] b_singed = new byte[64];
        int cmdLength;
    }
    /**
     * b_SN has 16 bytes, matching b_SN in PROG_GetDeviceInformation.
     */
    public static class PROG_GetDeviceSN{
        int cmdLength;
        byte[] b_SN = new byte[16];
    }
    /**
     * Its arrays add up to 4 + 2 + 2 + 8 + 12 + 2 + 4 + 2 = 36 bytes, and with the four single
     * bytes the record holds 40. b_SpendMonney is 2 bytes, whereas ObuRecord.SpendMonney is an
     * int.
     */
    public static class PROG_GetObuRecord{
        int cmdLength;
        int cmdNum;
        byte[] b_SW = new byte[2];
        byte[] b_UnixTime = new byte[4];
        byte[] b_RoadNet = new byte[2];
        byte[] b_RoadStation = new byte[2];
        byte[] b_CardNum = new byte[8];
        byte[] b_VechNum = new byte[12];
        byte[] b_SpendMonney = new byte[2];
        byte[] b_ObuMac = new byte[4];
        byte[] b_Check = new byte[2];
        byte b_CardType;
        byte b_VechType;
        byte b_RoadVane;
        byte b_Reserved;
    }

}
