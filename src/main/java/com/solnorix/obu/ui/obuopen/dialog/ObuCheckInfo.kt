/*
 * Mutable data class of OBU check fields, all nullable strings defaulting to null, so every
 * constructor argument is optional.
 */
package com.solnorix.obu.ui.obuopen.dialog

data class ObuCheckInfo(var obuId: String? = null,
                        var contractNo: String?= null,
                        var etcCard: String?= null,
                        var vanNumber: String?= null,
                        var valid: String?= null,
                        var activeStatus: String?= null)
