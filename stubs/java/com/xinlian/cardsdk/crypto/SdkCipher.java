// Stand-in for the card vendor's SdkCipher (com.xinlian.cardsdk.crypto): the vendor's transport
// cipher for its device-key service. Its key ships only inside the vendor library, so it is not
// rebuilt: both calls fail, and the device-key request that needs them fails as it would without
// the library.
package com.xinlian.cardsdk.crypto;

public final class SdkCipher {
    private SdkCipher() {
    }

    public static String encrypt(String content) throws Exception {
        throw new UnsupportedOperationException("vendor transport cipher not available");
    }

    public static String decrypt(String content) throws Exception {
        throw new UnsupportedOperationException("vendor transport cipher not available");
    }
}
