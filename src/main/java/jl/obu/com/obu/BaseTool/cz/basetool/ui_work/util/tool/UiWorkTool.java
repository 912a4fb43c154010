package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.tool;

/**
 * 界面工具（此版本未使用其方法）
 */
public class UiWorkTool {
}
