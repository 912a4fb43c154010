/*
 * Empty class with no members; ProtocolState keeps one static instance.
 */
package com.aldaria.lw.etc.handler;

public class ReservedD {
}
