/*
 * Area 1310 profile: ICC reset A9, ESAM reset AA, transfers A3 for ICC and AC for ESAM.
 */
package jl.obu.com.obu.huoche.device;

import jl.obu.com.obu.BaseBleBusinessModule.service.command.BaseCmd;

public class ProfileA9Service
extends BaseCmd
{
  public ProfileA9Service()
  {
    setIccResetCmd("A9");
    setIccTransCmd("A3");
    setEsamResetCmd("AA");
    setEsamTransCmd("AC");
  }
}
