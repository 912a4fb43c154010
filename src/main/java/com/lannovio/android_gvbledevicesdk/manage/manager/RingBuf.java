/*
 * A fixed 2048-byte circular byte queue: ringWrite appends at writePointer and wraps to the start,
 * and ringRead removes up to size bytes from readPointer. keepReadPoint and restoreReadPoint save
 * and roll back the read position, so a caller can read ahead, find too little data and undo the
 * read. Writing past capacity overwrites old bytes, while size is capped at 2048 and readPointer
 * does not move.
 */
package com.lannovio.android_gvbledevicesdk.manage.manager;

public class RingBuf {
	
	private int max = 2048;
	private byte[] buffer = new byte[2048];
	private int size = 0;	
	private int writePointer = 0;
	private int readPointer = 0;
	private int keepReadPointer = 0;	
	private int keepSize = 0;

	public RingBuf(){
		super();
	}
	
	public void initRing(){
		this.size = 0;
		this.writePointer = 0;
		this.readPointer = 0;
		keepReadPointer = 0;
		keepSize = 0;
	}
	
	public void ringWrite(byte[] dataBuf,int start,int len){
		
		if(dataBuf == null || len == 0){
			return;
		}
		
		// Wrap case: with writePointer 2040 and len 20, 8 bytes go to the end and 12 to the start,
		// leaving writePointer at 12.
		if(writePointer + len >= max){
			System.arraycopy(dataBuf, start, buffer, writePointer, max-writePointer);
			System.arraycopy(dataBuf, start+(max-writePointer), buffer, 0, len-(max-writePointer));
			writePointer = len-(max-writePointer);	
		}else{
			System.arraycopy(dataBuf, start, buffer, writePointer, len);
			writePointer += len;
		}
		size += len;
		if(size > max){
			size = max;
		}
		
		// keepSize also grows with writes, so a restore after new data arrives still counts the
		// bytes written since keepReadPoint.
		keepSize += len;
		if(keepSize > max){
			keepSize = max;
		}		
	}
	
	public int ringSize(){
		return size;
	}
	
	public int ringRead(byte[] dataBuf,int start,int len){
		
		if(dataBuf == null || len == 0){
			return 0;
		}

		// Copies at most size bytes and returns the number actually read.
		if(len > size){
			len = size;
		}
		
		if(readPointer + len >= max){
			System.arraycopy(buffer, readPointer, dataBuf, start, max-readPointer);	
			System.arraycopy(buffer, 0, dataBuf, start+(max-readPointer), len-(max-readPointer)); 
			readPointer = len-(max-readPointer);	
		}else{
			System.arraycopy(buffer, readPointer, dataBuf, start, len);
			readPointer += len;
		}
		
		size = size - len;
		
		return len;
	}
	
	public void keepReadPoint(){
		keepReadPointer = readPointer;
		keepSize = size;
	}
	
	public void restoreReadPoint(){
		readPointer = keepReadPointer;
		size = keepSize;	
	}

}
