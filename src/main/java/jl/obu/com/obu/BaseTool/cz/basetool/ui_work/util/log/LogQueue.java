/*
 * A String-typed ConsumerQueue, reached by LogPrinter through the static getInstance.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log;

import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.queue.ConsumerQueue;

public class LogQueue extends ConsumerQueue<String> {
}
