/*
 * Holds a service entry like the config type but with separate dark and light icons and no remark.
 */
package com.solnorix.etc.module.home.bean

data class OnlineStyleData(
  var href: String? = null,
  var text: String? = "客服",
  var iconDark: String? = null,
  var iconLight: String? = null
)
