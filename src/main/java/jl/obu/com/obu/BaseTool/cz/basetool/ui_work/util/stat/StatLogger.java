package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.stat;

/**
 * 发送统计（此版本未记录内容）
 */
public class StatLogger {
}
