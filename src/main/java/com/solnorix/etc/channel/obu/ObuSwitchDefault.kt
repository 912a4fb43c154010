/*
 * Implements ObuSwitch without overriding anything, keeping the interface's own behaviour.
 */
package com.solnorix.etc.channel.obu

class ObuSwitchDefault : ObuSwitch
