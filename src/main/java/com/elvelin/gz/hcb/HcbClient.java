/*
 * Defines the abstract contract for a card client that uses a TdwGenPClient for the remote side
 * and a CardReaderDevice for the card, plus parsers for card initialization replies. Subclasses
 * implement init and the card operations, and the protected fields are there to hold the
 * connection settings, reader and current card number between calls. logoff calls into tgc, which
 * starts as null, so tgc must be set before logoff is used. Init4LoadData and Init4PurchaseData
 * cut a raw reply array at fixed offsets into fields and turn the balance bytes into an Integer.
 */
package com.elvelin.gz.hcb;

import com.synevik.gpc.TdwGenPClient;
import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class HcbClient{
  
  /**
   * An inner class: it needs an HcbClient instance to be created.
   */
  class TestException extends Exception{
	/**
	 * The message is the code in upper-case hex, for example 0x6A82 gives "6A82"; a negative code
	 * gives eight digits, as -1 gives "FFFFFFFF".
	 */
	public TestException(int code){
	  super(Integer.toHexString(code).toUpperCase());
	}
	public TestException(String message){
	  super(message);
	}
  }
  
  protected HashMap<String,String> fileMap=new HashMap<String, String>();
  protected String netNodeId;
  protected String host;
  protected int port;
  protected String pubKey;
  protected int timeout;
  protected String terminalId;
  protected String currCardNum;
  /**
   * Stays null until a subclass assigns it, and logoff dereferences it directly, so calling logoff
   * first throws NullPointerException.
   */
  protected TdwGenPClient tgc = null;
  public CardReaderDevice reader;//读卡器
  protected int trace;
  public abstract void init(String host,int port,String netNodeId,String terminalId,int trace, int timeout,CardReaderDevice reader,String pubKey) throws Exception;
  public abstract boolean checkLocked()throws Exception;
  public abstract void unLockCard()throws Exception;
  public abstract byte[] ReadRecord(int i) throws Exception;
  public abstract UserCard ReadUserCard() throws Exception;
  public abstract UserCard ReadUserCard(boolean pinRetryCntResume)throws Exception;
  public abstract Map<String,String> Load(int amt,String pin)throws Exception;
  public abstract Map<String,String> Purchase(int amt,String pin)throws Exception;
  public abstract void UpdateCardVersion(byte encrp)throws Exception;
  public abstract void UpdateCardFile(String id,byte[] data)throws Exception;

  //后置交易成功
  public static int CFM_FLAG_SUCC=1;
  //后置交易读卡器异常中断
  public static int CFM_FLAG_ERR_READER=2;
  //后置交易网络异常
  public static int CFM_FLAG_ERR_NETWORK=3;
  /**
   * Starts at the network-error value 3, so it reports a network error unless code later sets it
   * to success or reader error.
   */
  protected int flag= CFM_FLAG_ERR_NETWORK;

  /**
   * 设置读卡器
   */
  public void setReader(CardReaderDevice reader){this.reader=reader;}

  /**
   * 读取读卡器
   */
  public CardReaderDevice getReader(){return this.reader;}

  /**
   * 注销
   */
  public void logoff()throws Exception{
	// Delegates the whole logoff to the remote client; nothing in this class clears any fields
	// afterwards.
	this.tgc.doLogoff();
  };
  /*  充值  Load 失败异常*/
  public static class Apply4LoadException extends Exception{
    public Apply4LoadException(String message, Throwable cause){
      super(message,cause);
    }
    public Apply4LoadException(String message){
      super(message);
    }
  }
  /**
   * 子门消费Purchase失败异常
   */
    public static class Apply4PurchaseException extends Exception{

	  public Apply4PurchaseException(String message, Throwable cause) {
		super(message, cause);
	  }

	  public Apply4PurchaseException(String message) {
		super(message);
	  }
	}
  /*  子门充值  Load 的初始化数据封装*/
  public static class Init4LoadData{
    private byte ver;
    private byte algorithm;
    private byte[] trace;
    private byte[] random;
    private byte[] mac1;
    private byte[] balance;

    /**
     * Expects at least 16 bytes: 0-3 balance, 4-5 trace, 6 version, 7 algorithm, 8-11 random,
     * 12-15 MAC1; the version and algorithm bytes are read as one 2-byte slice and then split.
     */
    public Init4LoadData(byte[] init4loadReturn){
      BytesBuffer bb=new BytesBuffer(init4loadReturn);
      this.balance=bb.getValueN(0, 4);
      this.trace=bb.getValueN(4,2);
      byte[] tmpBy=bb.getValueN(6, 2);
      this.ver=tmpBy[0];
      this.algorithm=tmpBy[1];
      this.random=bb.getValueN(8,4);
      this.mac1=bb.getValueN(12,4);
    }

    public byte[] getBalance() {
      return balance;
    }

    public byte[] getTrace() {
      return trace;
    }

    public byte getAlgorithm() {
      return algorithm;
    }
    
    public byte getVer() {
      return ver;
    }

    public byte[] getRandom() {
      return random;
    }

    public byte[] getMac1() {
      return mac1;
    }
    
    /**
     * Builds the Integer from the four balance bytes with SimpleUtils.ntohl.
     */
    public Integer ReadBalance(){
    	return SimpleUtils.ntohl(balance);
    }
    @Override
    public String toString(){
      StringBuffer sb=new StringBuffer();
      sb.append("===================BEGIN INIT4LOAD DATA=====================\n");
      sb.append("TRACE\t\t=\t"+SimpleUtils.bytes2hex(trace)).append("\n");
      sb.append("BALANCE[H]\t=\t"+SimpleUtils.bytes2hex(balance)).append("\n");
      sb.append("BALANCE\t\t=\t"+this.ReadBalance()).append("\n");
      sb.append("MAC1\t\t\t=\t"+SimpleUtils.bytes2hex(mac1)).append("\n");
      sb.append("RANDOM\t\t=\t"+SimpleUtils.bytes2hex(random)).append("\n");
      sb.append("ALGORITHM\t=\t"+algorithm).append("\n");
      sb.append("VER\t\t\t=\t"+ver).append("\n");
      sb.append("========================  END 4 DATA  ======================\n");
      return sb.toString();

    }
  }

  /*  子门消费  Purchase 的初始化数据封装*/
    public static class Init4PurchaseData{
	  private byte ver;
	  private byte algorithm;
	  private byte[] trace;
	  private byte[] random;
		private byte[] credit;

	  private byte[] balance;

	  /**
	   * Expects at least 15 bytes and reads no MAC: 0-3 balance, 4-5 trace, 6-8 a 3-byte credit
	   * value, 9 version, 10 algorithm, 11-14 random.
	   */
	  public Init4PurchaseData(byte[] init4loadReturn){
		BytesBuffer bb=new BytesBuffer(init4loadReturn);
		this.balance=bb.getValueN(0, 4);
		this.trace=bb.getValueN(4,2);
			this.credit=bb.getValueN(6,3);
		byte[] tmpBy=bb.getValueN(9, 2);
		this.ver=tmpBy[0];
		this.algorithm=tmpBy[1];
		this.random=bb.getValueN(11,4);
	  }

	  public byte[] getBalance() {
		return balance;
	  }

	  public byte[] getTrace() {
		return trace;
	  }

	  public byte getAlgorithm() {
		return algorithm;
	  }

	  public byte getVer() {
		return ver;
	  }

	  public byte[] getRandom() {
		return random;
	  }

		/**
		 * Returns the three credit bytes as sliced, with no conversion to a number.
		 */
		public byte[] getCredit(){
			return credit;
		}

	  public Integer ReadBalance(){
		return SimpleUtils.ntohl(balance);
	  }
	  @Override
	  public String toString(){
		StringBuffer sb=new StringBuffer();
		sb.append("===================BEGIN INIT4LOAD DATA=====================\n");
		sb.append("TRACE\t\t=\t"+SimpleUtils.bytes2hex(trace)).append("\n");
		sb.append("BALANCE[H]\t=\t"+SimpleUtils.bytes2hex(balance)).append("\n");
		sb.append("BALANCE\t\t=\t"+this.ReadBalance()).append("\n");
		sb.append("CREDIT\t\t=\t"+SimpleUtils.bytes2hex(credit)).append("\n");
		sb.append("RANDOM\t\t=\t"+SimpleUtils.bytes2hex(random)).append("\n");
		sb.append("ALGORITHM\t=\t"+algorithm).append("\n");
		sb.append("VER\t\t\t=\t"+ver).append("\n");
		sb.append("========================  END 4 DATA  ======================\n");
		return sb.toString();

	  }
	}
}
