/*
 * Keeps a Context given through setContext, replacing any earlier one.
 */
package jl.obu.com.obu.BaseTool.common.basetool;

import android.content.Context;

public class ContextHolder {
    private Context context;
    public void setContext(Context context){
        this.context =context;
    }

}
