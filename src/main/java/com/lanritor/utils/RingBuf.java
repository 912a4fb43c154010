/*
 * Holds the state of a 1024-byte circular buffer; Protocol reads and updates these fields
 * directly.
 */
package com.lanritor.utils;

import java.util.concurrent.Semaphore;

/**
 * 接收数据的池化数据构造
 * @ClassName RingBuf
 */
public class RingBuf 
{
	public int max = 1024;
	public byte[] data = new byte[max];
	public Semaphore mutex = new Semaphore(1);
	public int size = 0;
	public int writePointer = 0;
	public int readPointer = 0;
}
