/*
 * Empty holder type that BaseApplication gets from its subclass through createHelper.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.system.application;

public class AppComponent {
}
