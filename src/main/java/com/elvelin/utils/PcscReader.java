/*
 * Implements CardReaderDevice on javax.smartcardio: OpenDevice picks a terminal, OpenCard connects
 * to the card and opens its basic channel, and apdu exchanges commands over that channel. Calls
 * must come in that order, since terminal and cardChannel stay null until those steps set them.
 * lastResponse keeps the full bytes of the last successful response, status word included, and is
 * cleared when a card is opened or closed.
 */
package com.elvelin.utils;

import com.elvelin.gz.hcb.CardReaderDevice;
import com.synevik.base.Logger;
import com.synevik.util.SimpleUtils;

import java.util.Arrays;
import java.util.Map;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

public class PcscReader implements CardReaderDevice{
  private String name;
  private byte[] lastResponse;
  private Integer sw;
  CardTerminal terminal = null;
  CardChannel cardChannel= null;
  public PcscReader()throws Exception{
	this.name=null;
  }
  public PcscReader(String name)throws Exception{
	this.name=name;
  }

  @Override
  public void OpenDevice(Map<String, Object> params) throws Exception {
	TerminalFactory factory = TerminalFactory.getDefault();
	// With no name the first listed terminal is taken, which throws if none are attached;
	// otherwise the last terminal whose name contains name as a substring wins.
	if(name==null||name.isEmpty()){
	  terminal=factory.terminals().list().get(0);
	}
	else{
	  for (CardTerminal cb : factory.terminals().list()){
		if(cb.getName().indexOf(name)>=0){
		  terminal=cb;
		}
	  }
	  if(terminal==null){
		throw new Exception("没有发现"+name+"读卡器");
	  }
	}
  }



  @Override
  public byte[] OpenCard() throws Exception {
	// Always asks for the T=0 protocol; a card that cannot use it makes connect throw.
	Card card=terminal.connect("T=0");
	cardChannel=card.getBasicChannel();
	ATR atr=card.getATR();
	lastResponse=null;
	return atr.getBytes();
  }

  @Override
  public void CloseDevice() throws Exception {

  }

  @Override
  public void CloseCard() throws Exception {
	lastResponse=null;
  }

  @Override
  public byte[] apdu(byte[] input) throws Exception {
	Logger.debug("[APDU CMD]"+ SimpleUtils.bytes2hex(input));
	CommandAPDU cmd=new CommandAPDU(input);
	ResponseAPDU resp=cardChannel.transmit(cmd);
	Logger.debug("[APDU RSP]"+ SimpleUtils.bytes2hex(resp.getBytes()));
	//处理特殊状态,发送取响应命令
	if(((sw=resp.getSW())==0x6E00||(sw=resp.getSW())==0x6700)&&!Arrays.equals(input,new byte[]{0,(byte)0xC0,0,0,0})){
	  // On status 6E00 or 6700 the five-byte command 00 C0 00 00 00 is sent and its result
	  // returned; the comparison with that same command above stops a 6E00 or 6700 reply to it
	  // from recursing again and makes it fall through to the exception.
	  byte[] newCmd=new byte[5];
	  newCmd[1] = (byte) 0xC0;
	  return apdu(newCmd);
	}else if((sw=resp.getSW())==0x9000){
	  lastResponse = resp.getBytes();
	  // Only 9000 counts as success; the caller gets the data without the two status bytes.
	  return resp.getData();
	}else{
	  // Any other status becomes an ApduException with the status word in upper-case hex, for
	  // example 0x6A82 gives "6A82".
	  throw new ApduException(Integer.toHexString(sw).toUpperCase());
	}
  }

  @Override
  public byte[] apdu(String input) throws Exception {
	byte[] by= SimpleUtils.hex2bytes(input);
	return apdu(by);
  }
}
