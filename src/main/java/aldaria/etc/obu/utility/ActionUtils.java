/*
 * Provides two static log methods that take a string and do nothing.
 */
package aldaria.etc.obu.utility;

public class ActionUtils {
	
	public static void showlogW(String str) {
	}

	public static void showlogI(String str) {
	}
}
