/*
 * Default compatibler whose construction fills the CompatibilityManager registry with six
 * protocol-specific compatiblers.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler;

public class DefaultProtocolCompatibler extends BaseProtocolCompatibler {

	private static String TAG = "DefaultSDKProtocolCompatibler";

	public DefaultProtocolCompatibler() {
		version = 11;
		// Registration happens as a side effect of construction, so each new instance replaces the
		// earlier entries of the same types with fresh objects.
		CompatibilityManager.getInstance().register(new PureWxCompatibler());
		CompatibilityManager.getInstance()
				.register(new WxPlus33Compatibler());
		CompatibilityManager.getInstance().register(new Plus42Compatibler());
		CompatibilityManager.getInstance().register(new Plus50Compatibler());
		CompatibilityManager.getInstance().register(
				new PlusShanxi50Compatibler());
		CompatibilityManager.getInstance().register(new PureFE55AACompatibler());
	}

	@Override
	public void init() {
	}

}
