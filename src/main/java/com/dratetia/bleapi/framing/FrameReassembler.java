/*
 * Rebuilds messages from BLE notification chunks. A chunk starting 0xFE 0x01 opens a frame whose
 * total byte length is read from its bytes 2 and 3, and later chunks are appended as hex text
 * until that length is reached. The frame is then parsed into a Message, and its OBU data field is
 * XOR-checked. The payload slice of that field is collected into pack across frames and handed to
 * the listener once the frame count announced in the data is reached. A checksum or parse failure
 * calls reset, which drops the partial state.
 */
package com.dratetia.bleapi.framing;

import com.dratetia.bleapi.ble.HexUtil;

import java.util.ArrayList;
import java.util.List;

public class FrameReassembler implements Frame {

    /**
     * Set only when the data field's third byte has its high bit set. reset does not clear it, so
     * a frame without that bit reuses the last value, or 0 before any was set.
     */
    private int expectedFrames=0;//分包总个数
    private int lastSeq = 0;
    private List<byte[]> pending;
    private boolean awaitingHeader = true;
    private int frameSize;
    private int chunkCount;
    private byte[] frameBuffer;
    private int offset;
    private int count;
    private int expectedLength = 0;
    private byte[][] chunks=null;
    private FrameListener listener;
    private int receivedFrames=0;
    private String pack="";
    private String buffer;

    private int reserved=0;

    public FrameReassembler(int frameSize, int chunkCount, FrameListener listener) {
        this.frameSize = frameSize;
        this.chunkCount = chunkCount;
        frameBuffer = new byte[frameSize + 5];
        this.offset = 0;
        this.count = 0;
        this.listener= listener;
    }

    @Override
    public void receive(byte[] chunk) {
        decode(chunk);
    }

    public void decode(byte[] chunk) {
        String hi = HexUtil.bytesToHex(chunk);
        try {
            int chunkLength = chunk.length;
            //收到的一包数据
            String chunkHex = HexUtil.bytesToHex(chunk);
            // The header is recognised only while awaitingHeader is true, so a chunk starting 0xFE
            // 0x01 in the middle of a frame is appended as ordinary data.
            if (chunkLength > 1 && chunk[0]==(byte)0xfe && chunk[1]==0x1&&awaitingHeader) {
                //仅当长包
                awaitingHeader = false;
                int length_1 = chunk[2] & 0xFF;
                length_1 = length_1 << 8;
                int length_2 = chunk[3] & 0xFF;
                // Big-endian length of the whole frame, header included, since it is compared with
                // the buffered byte count; 0x01, 0x20 gives 288.
                expectedLength = length_1 + length_2;
                buffer = chunkHex;
            }else {
                // Hex text holds two characters per byte, which is why buffer.length() / 2 is the
                // number of bytes received.
                buffer = buffer + chunkHex;
            }
            if (buffer.length() / 2 >= expectedLength) {//完整包
                awaitingHeader = true;
                receivedFrames++;
                byte[] packetdata = HexUtil.hexToBytes(buffer);
                Message message = new Message();
                // Substring offsets into buffer are byte offsets times two; kind and group are the
                // hex of bytes 0 and 1.
                message.head.kind = buffer.substring(0,2);
                message.head.group = buffer.substring(2,4);
                message.head.length = ((packetdata[2]) << 8) + packetdata[3];
                message.head.index = ((packetdata[4]) << 8) + packetdata[5];
                message.head.reserved = ((packetdata[6]) << 8) + packetdata[7];
                message.body.bleState.label = buffer.substring(16,18);

                // 长度字段按每字节7位累加读取
                int pos = 9;
                // Reads a length seven bits per byte, least significant group first, with the high
                // bit meaning another byte follows; 0x85 0x01 gives 5 + (1 << 7) = 133.
                int lengthn = 0;
                int index = 0;
                while ((packetdata[pos] & 0x80) == 0x80) {
                    lengthn += (packetdata[pos] & 0x7F) << (index * 7);
                    pos++;
                    index++;
                }
                lengthn += (packetdata[pos] & 0x7F) << (index * 7);
                pos++;
                message.body.bleState.text = buffer.substring(pos*2,pos*2+lengthn*2);
                pos += lengthn;
//obu_Status
                message.body.obuState.type = buffer.substring(pos*2,pos*2+2);
                pos++;

                int index2 = 0;
                int dataLength = 0;
                while ((packetdata[pos] & 0x80) == 0x80) {
                    dataLength += (packetdata[pos] & 0x7F) << (index2 * 7);
                    pos++;
                    index2++;
                }
                dataLength += (packetdata[pos] & 0x7F) << (index2 * 7);
                pos++;
                message.body.obuState.data = buffer.substring(pos*2,dataLength*2+pos*2);
                pos += dataLength;

//OBU_off
                message.body.offState.tag = buffer.substring(pos*2,pos*2+2);
                pos++;

                int index3 = 0;
                int offCount = 0;
                while ((packetdata[pos] & 0x50) == (byte) 0x80) {
                    offCount += (packetdata[pos] & 0x7F) << (index3 * 7);
                    pos++;
                    index3++;
                }
                // The last length byte is added here, and pos is not advanced because nothing
                // after it is read.
                message.body.offState.count = offCount + ((packetdata[pos] & 0x7F) << (index3 * 7));

                String data = message.body.obuState.data;
                // With no data field the most recent chunk is forwarded unchanged, not the
                // reassembled frame.
                if (data==null||"".equals(data)){
                    listener.onMessage(chunk);
                    reset();
                    return;
                }
//              obuState checksum   校验
                byte[] bytes1=HexUtil.hexToBytes(message.body.obuState.data);
                byte xor=0;
                // The XOR covers the data bytes between the first byte and the last one, which
                // holds the checksum.
                for (int i = 1; i < bytes1.length-1; i++) {
                    xor ^=bytes1[i];
                }
                if (bytes1[bytes1.length-1]==xor) {
                    //校验通过，拆包
                    if ((bytes1[2]&0x80) == 0x80){
                        // For example, a third byte of 0x83 announces 4 frames.
                        expectedFrames=(bytes1[2]&0x7f)+1;//包总数
                    }
                    if (message.body.obuState.data.substring(8,8+bytes1[3]*2)!=null) {
                        // The payload slice starts at data byte 4 and is data byte 3 bytes long.
                        pack=pack+ message.body.obuState.data.substring(8,8+bytes1[3]*2);
                    }
                    // receivedFrames counts the frames completed since the last reset, so pack
                    // holds one slice per completed frame.
                    if (receivedFrames >= expectedFrames){

                        listener.onMessage(HexUtil.hexToBytes(pack));
                        reset();

                    }


                }else {
                    reset();
                }
            }


        } catch (Exception e) {
            // 解析失败与校验失败相同：丢弃本条消息，不交出残缺数据
            e.printStackTrace();
            reset();
        }
    }

    /**
     * Clears the buffers and counters so the next 0xFE 0x01 chunk starts a fresh message;
     * expectedFrames keeps its value.
     */
    public void reset(){

        if (pending == null) {
            pending = new ArrayList<byte[]>();
        } else {
            pending.clear();
        }
        expectedLength = 0;
        receivedFrames=0;
        buffer="";
        pack="";
        awaitingHeader = true;


    }

}
