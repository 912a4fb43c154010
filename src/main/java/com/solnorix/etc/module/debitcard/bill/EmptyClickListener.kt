/*
 * Click listener that does nothing, used to make a view clickable.
 */
package com.solnorix.etc.module.debitcard.bill

import android.view.View

internal object EmptyClickListener : View.OnClickListener{
            override fun onClick(v: View?) {

            }
        }
