/*
 * Declares an ObuSwitcher implementation that adds no members of its own.
 */
package com.solnorix.etc.channel.obu

class SwitchObuDefault : ObuSwitcher
