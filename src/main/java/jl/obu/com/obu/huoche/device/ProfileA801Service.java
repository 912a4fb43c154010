/*
 * Command profile for area 1360, using four-character reset codes A801 and A803 and transfers A3
 * and A7.
 */
package jl.obu.com.obu.huoche.device;

import jl.obu.com.obu.BaseBleBusinessModule.service.command.BaseCmd;

public class ProfileA801Service extends BaseCmd
{
  public ProfileA801Service()
  {
    setIccResetCmd("A801");
    setIccTransCmd("A3");
    setEsamResetCmd("A803");
    setEsamTransCmd("A7");
  }
}
