/*
 * Holds one service entry's link, label, icon and remark; the label starts with a preset text.
 */
package com.solnorix.etc.module.home.bean

data class OnlineStyleConfig(
  var href: String? = null,
  var text: String? = "客服",
  var icon: String? = null,
  var remark: String? = null
)
