/*
 * Command profile for area 1312: A2 resets both ICC and ESAM, while A3 and A8 transfer.
 */
package jl.obu.com.obu.huoche.device;

import jl.obu.com.obu.BaseBleBusinessModule.service.command.BaseCmd;

public class ProfileA2Service
extends BaseCmd
{
  public ProfileA2Service()
  {
    setIccResetCmd("A2");
    setIccTransCmd("A3");
    setEsamResetCmd("A2");
    setEsamTransCmd("A8");
  }
}
