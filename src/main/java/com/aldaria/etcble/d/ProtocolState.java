/*
 * Holds the shared protocol workspace as public statics: counters and indexes, timeouts, raw send
 * and receive buffers, and one preallocated instance of each message structure from the c package.
 * Nothing here copies or resets these objects; callers fill and reuse the same instances, so
 * operations running at the same time share them.
 */
package com.aldaria.etcble.d;

import com.aldaria.etcble.b.FrameOverhead;
import com.aldaria.etcble.c.Ack;
import com.aldaria.etcble.c.BlockTable;
import com.aldaria.etcble.c.Certificate;
import com.aldaria.etcble.c.Challenge;
import com.aldaria.etcble.c.Code;
import com.aldaria.etcble.c.DataBlock;
import com.aldaria.etcble.c.Frame;
import com.aldaria.etcble.c.Header;
import com.aldaria.etcble.c.Info;
import com.aldaria.etcble.c.LargeBlock;
import com.aldaria.etcble.c.Packet;
import com.aldaria.etcble.c.ReceiveBuffer;
import com.aldaria.etcble.c.Record;
import com.aldaria.etcble.c.Reply;
import com.aldaria.etcble.c.Request;
import com.aldaria.etcble.c.Response;
import com.aldaria.etcble.c.Signature;
import com.aldaria.etcble.c.Vehicle;

public class ProtocolState {

	/**
	 * Volatile, so one thread's change to busy is seen by the others without locking.
	 */
	public static volatile boolean busy = false;
	public static int index = 0;
	public static int count = 0;
	public static int maxLength = 20;
	/**
	 * Ten rows, each 20 bytes plus FrameOverhead.extraLength(). The width is fixed when the class
	 * loads, so changing maxLength later does not resize these rows.
	 */
	public static byte[][] packetBuffers = new byte[10][20 + FrameOverhead.extraLength()];
	public static int[] lengths = new int[100];
	public static long scanTimeout = 10000;
	public static long connectTimeout = 10000;

	/**
	 * 1400 bytes, the same as the payload capacity of Packet.
	 */
	public static byte[] receivedData = new byte[1400];
	public static byte[]  sendBuffer = new byte[1024];
	public static int sendIndex = 0;

	public static boolean ready = true;
	public static int readIndex = 0;
	public static int writeIndex = 0;
	public static int retries = 0;
	public static int errors = 0;
	/**
	 * Each message object is created once when the class loads and then reused; its arrays start
	 * zero-filled.
	 */
	public static Packet packet = new Packet();
	public static Code code = new Code();
	public static Frame frame = new Frame();
	public static Certificate certificate = new Certificate();
	public static Reply reply = new Reply();
	public static Ack ack = new Ack();
	public static Record record = new Record();
	public static Vehicle vehicle = new Vehicle();
	public static Info info = new Info();

	public static DataBlock dataBlock = new DataBlock();
	public static Response response = new Response();


	public static LargeBlock largeBlock = new LargeBlock();
	/**
	 * blockTable and receiveBuffer share the ten-by-512 block layout, 5120 bytes of blocks each,
	 * allocated when the class loads.
	 */
	public static BlockTable blockTable = new BlockTable();
	public static ReceiveBuffer receiveBuffer = new ReceiveBuffer();

	public static Signature signature = new Signature();
	public static Request request = new Request();
	public static Challenge challenge = new Challenge();

	public static Header header = new Header();
}
