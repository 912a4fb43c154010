/*
 * Process-wide counter: each outgoing Double3Frame reads its serial here and then calls advance,
 * so consecutive frames get consecutive numbers.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42;

public class SequenceCounter {
	// 序列号：0-8，递增到8，下一个发0
	private int count;
	private static SequenceCounter instance;

	private SequenceCounter() {
		count = 0;
	}

	static {
		instance = new SequenceCounter();
	}

	public static SequenceCounter getInstance() {

		return instance;
	}

	public void advance() {
		count += 1;
		if (count > 8) {
			count = 0;
		}
	}

	public int getCount() {
		return count;
	}
}
