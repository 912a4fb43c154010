/*
 * Single callback that BaseApplication invokes once, at the end of onCreate.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.system.application.startup;

public interface StartupListener {
    void onStart();
}
