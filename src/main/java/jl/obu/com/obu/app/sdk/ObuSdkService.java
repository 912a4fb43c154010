/*
 * Device service that chooses a command profile by area code and sends ICC and ESAM commands
 * through inherited BleBusinessService calls. The constructor fills the compatibler registry,
 * passes the default compatibler to init, subscribes a listener that records connection state,
 * then registers the area's profile in CmdRegistry. The reset and transfer methods read their
 * command codes from CmdRegistry at call time, so they use whichever profile it holds then.
 */
package jl.obu.com.obu.app.sdk;

import android.content.Context;

import java.util.ArrayList;

import jl.obu.com.obu.BaseBleBusinessModule.service.BleBusinessService;
import jl.obu.com.obu.BaseBleBusinessModule.service.ServiceStatus;
import jl.obu.com.obu.BaseBleBusinessModule.service.callback.ResultCallback;
import jl.obu.com.obu.BaseBleBusinessModule.service.command.CmdRegistry;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.DefaultProtocolCompatibler;
import jl.obu.com.obu.huoche.device.ProfileA2Service;
import jl.obu.com.obu.huoche.device.ProfileA801Service;
import jl.obu.com.obu.huoche.device.ProfileA9Service;
import jl.obu.com.obu.huoche.device.ProfileShanxiService;

public class ObuSdkService extends BleBusinessService
{
  private ServiceStatus status;
  private DefaultProtocolCompatibler protocolCompatibler;
  private String tag = "ObuDemoSDK";
  /**
   * Set only by connectListener; false until the first callback arrives.
   */
  private boolean connected;
  private ResultCallback connectListener = new ResultCallback()
  {
    @Override
    public void onResult(boolean flag)
    {
      LogUtil.fileLogWithTag(tag, "OnBleConnectStatusListener()  status = " + flag);
      connected = flag;
    }
  };
  public ObuSdkService(Context context, int area){
    LogUtil.fileLogWithTag(tag, "ObuDemoSDK()  activity = " + context + " area = " + area);
    // Constructing the default compatibler also registers the six protocol compatiblers in
    // CompatibilityManager before init receives it.
    this.protocolCompatibler = new DefaultProtocolCompatibler();
    init(context, this.protocolCompatibler);
    setConnectStatusListener(connectListener);
    // Area codes without a case register no profile, leaving whatever CmdRegistry already holds.
    setupArea(area);
  }
  
  private void setupArea(int area)
  {
    switch (area) {
      // Example: area 1312 selects the A2 profile, so resetIcc sends A2 and esamCommand sends A8.
      case 1312: 
        ProfileA2Service a2Office = new ProfileA2Service();
        CmdRegistry.getInstance().setCommand(a2Office);
        break;
      case 1320: 
        ProfileShanxiService shanxiOffice = new ProfileShanxiService();
        CmdRegistry.getInstance().setCommand(shanxiOffice);
        break;
      case 1310: 
        ProfileA9Service a9Office = new ProfileA9Service();
        CmdRegistry.getInstance().setCommand(a9Office);
        break;
      case 1360: 
        ProfileA801Service a801Office = new ProfileA801Service();
        CmdRegistry.getInstance().setCommand(a801Office);
        break;
    }
  }
  
  public ServiceStatus checkConnection()
  {
    LogUtil.fileLogWithTag(this.tag, "isConnectDevice()    ");
    this.status = new ServiceStatus();
    // Code 0 even when disconnected; callers read the connection state from the service info text.
    this.status.setServiceCode(0);
    LogUtil.fileLogWithTag(this.tag, "isConnectDevice()   connectStatus== " + this.connected);
    if (this.connected) {
      this.status.setServiceInfo("连接成功");
    } else {
      this.status.setServiceInfo("连接断开");
    }
    return this.status;
  }
  
  public ServiceStatus resetIcc()
  {
    LogUtil.fileLogWithTag(this.tag, "iccReset()");
    // The reset carries an empty data string; under area 1310 the command code is A9.
    return iccResetCommand("ICC_RESET", CmdRegistry.getInstance().getCommand().getIccResetCmd(), "");
  }
  
  public ServiceStatus iccCommand(String cos)
  {
    this.status = new ServiceStatus();
    LogUtil.fileLogWithTag(this.tag, "iccCommand()  cos = " + cos);
    
    this.status = iccTransCommand("ICC_TRANS", CmdRegistry.getInstance().getCommand().getIccTransCmd(), cos);
    // On success the service object is cast to a list of strings and its first entry becomes the
    // service info, so a successful result needs at least one entry.
    if (this.status.getServiceCode() == 0) {
      this.status.setServiceInfo(((ArrayList<String>)this.status.getServiceObject()).get(0));
    }
    return this.status;
  }
  
  public ServiceStatus esamCommand( String cos)
  {
    this.status = new ServiceStatus();
    LogUtil.fileLogWithTag(this.tag, "esamCommand()  cos = " + cos);
    
    this.status = esamTransCommand("ESAM_TRANS", CmdRegistry.getInstance().getCommand().getEsamTransCmd(), cos);
    // Same unwrapping as iccCommand, using the profile's ESAM transfer command, for example AC
    // under area 1310.
    if (this.status.getServiceCode() == 0) {
      this.status.setServiceInfo(((ArrayList<String>)this.status.getServiceObject()).get(0));
    }
    return this.status;
  }
}
