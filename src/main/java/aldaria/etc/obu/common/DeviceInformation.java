/*
 * Holds the information fields reported for one Bluetooth device as public, mutable fields, and
 * toString prints all seven of them; nothing in the class fills in or checks any value.
 */
package aldaria.etc.obu.common;

/**
 *蓝牙设备信息
 */
public class DeviceInformation {

	public int ErrorCode ;
	public String DevName ;                    
	public String DevAddress ;
	public String VerId ;                      
	public String Version ;                    
	public String Battery ;                    
	public String Sn ;
	
	
	@Override
	public String toString() {
		return "DeviceInformation [ErrorCode=" + ErrorCode + ", DevName="
				+ DevName + ", DevAddress=" + DevAddress + ", VerId=" + VerId
				+ ", Version=" + Version + ", Battery=" + Battery + ", Sn="
				+ Sn + "]";
	}

}
