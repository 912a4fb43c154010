// Stand-in for the vendor's block cipher base (com.synevik.util.BlockCipher): a Cipher that works on
// fixed-size blocks; the two-argument forms work on the block at the start of each array.
package com.synevik.util;

public abstract class BlockCipher extends Cipher {
    public int blockSize;

    public BlockCipher(int keySize, int blockSize) {
        super(keySize);
        this.blockSize = blockSize;
    }

    public abstract void encrypt(byte[] input, int inOffset, byte[] output, int outOffset);

    public abstract void decrypt(byte[] input, int inOffset, byte[] output, int outOffset);

    public void encrypt(byte[] input, byte[] output) {
        encrypt(input, 0, output, 0);
    }

    public void decrypt(byte[] input, byte[] output) {
        decrypt(input, 0, output, 0);
    }
}
