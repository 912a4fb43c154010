// Stand-in for the vendor's crypto helper base (com.synevik.util.CryptoUtils) that Cipher extends;
// Cipher and its subclasses call none of its helpers.
package com.synevik.util;

public class CryptoUtils {
}
