/*
 * Empty Serializable type that carries no fields and no behaviour.
 */
package com.solnorix.etc.channel.bean

import java.io.Serializable

class UpdateSuccess : Serializable
