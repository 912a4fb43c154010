/*
 * Two-key triple DES: a 16-byte key is split into halves A and B, and each 8-byte block is
 * encrypted as A-encrypt, B-decrypt, A-encrypt. Both directions pass intermediate blocks through
 * the shared temp1/temp2 fields, so concurrent calls on one instance would overwrite each other's
 * data.
 */
package com.synevik.util;

public class Des3Cipher extends BlockCipher {
    private DesCipher desA;
    private DesCipher desB;
    private byte[] keyA = new byte[8];
    private byte[] keyB = new byte[8];
    // scratch spaces
    byte[] temp1 = new byte[8];
    byte[] temp2 = new byte[8];

    public Des3Cipher(String password) { 
    	super(16, 8); 
    	setKey(password); 
    }
    public Des3Cipher(byte[] key) { 
    	super(16, 8); 
    	setKey(key); 
    }

    @Override
    public void setKey(byte[] key) {
        // The key needs at least 16 bytes, or arraycopy throws ArrayIndexOutOfBoundsException.
        // Bytes past the sixteenth are ignored.
        System.arraycopy(key, 0, keyA, 0, 8);
        System.arraycopy(key, 8, keyB, 0, 8);
        desA = new DesCipher(keyA);
        desB = new DesCipher(keyB);
    }

    @Override
    public void encrypt(byte[] input, int inOffset, byte[] output, int outOffset) {
        desA.encrypt(input, inOffset, temp1, 0);
        desB.decrypt(temp1, 0, temp2, 0);
        desA.encrypt(temp2, 0, output, outOffset);
    }

    @Override
    public void decrypt(byte[] input, int inOffset, byte[] output, int outOffset) {
        // This inverts encrypt by running the opposite steps in reverse order.
        desA.decrypt(input, inOffset, temp1, 0);
        desB.encrypt(temp1, 0, temp2, 0);
        desA.decrypt(temp2, 0, output, outOffset);
    }

    public static void main(String args[]){
    	Des3Cipher c1 = new Des3Cipher(new byte[0]);
    	byte[] pin = {};
    	byte[] pinb = new byte[8];
    	c1.encrypt(pin, pinb);
    	SimpleUtils.bytes2hex(pinb);
    	byte[] pin1 = new byte[8];
    	c1.decrypt(pinb, pin1);
    	SimpleUtils.bytes2hex(pin1);
    	
    }
}
