/*
 * Area 1320 profile: shares the A2 ICC reset with the A2 profile but transfers ESAM with A4.
 */
package jl.obu.com.obu.huoche.device;

import jl.obu.com.obu.BaseBleBusinessModule.service.command.BaseCmd;

public class ProfileShanxiService
extends BaseCmd
{
  public ProfileShanxiService()
  {
    setIccResetCmd("A2");
    setIccTransCmd("A3");
    setEsamResetCmd("A8");
    setEsamTransCmd("A4");
  }
}
