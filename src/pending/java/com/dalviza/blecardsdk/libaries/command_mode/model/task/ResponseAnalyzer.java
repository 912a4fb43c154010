/*
 * Singleton that parses reply strings. It checks each reply against the command that sent it,
 * appends the payload to a command's data and moves control on. A reply to a ChainedCommand
 * carries a packet index and total in its third and fourth space-separated fields. While packets
 * remain, a NextFrameCommand is spliced in after the current command; after the last packet the
 * stored next command runs directly. A ResultCommand reply only appends its payload, and for other
 * commands the next command is posted to the analyzer's own handler thread.
 */
package com.dalviza.blecardsdk.libaries.command_mode.model.task;

import android.os.Handler;
import android.os.HandlerThread;

import com.dalviza.blecardsdk.libaries.utils.Logger;
import com.dalviza.blecardsdk.libaries.card_service.command.CardService;
import com.dalviza.blecardsdk.libaries.command_mode.base.CommandParser;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.BleDeviceInfo;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandContext;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.TaskExecutor;
import com.dalviza.blecardsdk.libaries.protocol_mode.base.ProtocolProvider;
import com.dalviza.blecardsdk.libaries.protocol_mode.frame.core.FrameProtocol;
import com.dalviza.blecardsdk.libaries.protocol_mode.frame.core.FrameValidator;

public class ResponseAnalyzer extends CommandParser {

    private static ResponseAnalyzer instance = null;
    /**
     * Static, so the background thread started by the first instance serves all later parses.
     */
    private static Handler handler;

    private ResponseAnalyzer() {
        HandlerThread handlerThread = new HandlerThread("纯24协议对接收到的数据进行分析") {
        };
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * getInstance overwrites this on every call, even when the instance already exists.
     */
    private static CardService commandSender;

    public static ResponseAnalyzer getInstance(CardService commandSender) {
        ResponseAnalyzer.commandSender = commandSender;
        if (ResponseAnalyzer.instance == null) {
            synchronized (ResponseAnalyzer.class) {
                if (ResponseAnalyzer.instance == null) {
                    ResponseAnalyzer.instance = new ResponseAnalyzer();
                }
            }
        }
        return ResponseAnalyzer.instance;
    }

    @Override
    public void parse(final String result, final CommandContext request, BleDeviceInfo.Callback callback) {
        // The callback runs before any check, so it fires even when the request or the reply is
        // null.
        callback.execute();
        if (request == null) {
            return;
        }
        if (result == null) {
            return;
        }
        final CommandContext origin = request;
        // The request is marked handled before any validation, so a reply rejected below still
        // counts as handled.
        request.setHandled(true);

        // A failed frame check is only logged, and parsing continues regardless.
        boolean checked = validateFrame(result, request);
        if (!checked) {
            Logger.warn(this, "命令【" + request.getName() + "】响应协议帧校验不通过");
        }

        if (request instanceof ChainedCommand) {
            String[] pcArray = result.split(" ");
            if (pcArray.length < 4) {
                Logger.error(this, "命令【" + request.getName() + "】响应协议帧长度不足");
                return;
            }
            String lh = pcArray[1];
            String sn = FrameUtils.toSequence(lh);
            BaseCommand cmd = (BaseCommand) request;
            if (!sn.equalsIgnoreCase(cmd.getSequence())) {
                Logger.error(this, "命令【" + request.getName() + "】响应协议帧序号与命令的帧序号不配对");
                return;
            }
            int packetCount;
            int packetTotal;
            try {
                // Both fields are parsed as hex, and the index is zero-based: "00" with total "03"
                // is the first of three packets.
                packetCount = Integer.parseInt(pcArray[2], 16);
                packetTotal = Integer.parseInt(pcArray[3], 16);
            } catch (NumberFormatException e) {
                Logger.error(this, "命令【" + request.getName() + "】响应协议帧分包信息格式错误");
                return;
            }
            // Only 0 <= index < total passes; for example index 03 with total 03 is rejected.
            if (packetCount < 0 || packetTotal <= 0 || packetCount >= packetTotal) {
                Logger.error(this, "命令【" + request.getName() + "】响应协议帧分包信息格式错误");
                return;
            }
            // Spaces are removed, then the payload skips the first 10 hex characters and drops as
            // many trailing characters as the last field had. With 30 characters and a 2-character
            // last field, the payload is substring(10, 28), which is 18 characters.
            String fixed = result.replace(" ", "").trim();
            int firstLength = pcArray[pcArray.length - 1].length();
            // This guard keeps the substring end from falling below its start.
            if (fixed.length() - firstLength < 10) {
                Logger.error(this, "命令【" + request.getName() + "】响应协议帧长度不足");
                return;
            }
            String frameData = fixed.substring(10, fixed.length() - firstLength);
            String before;
            ChainedCommand chainedCommand = (ChainedCommand) request;
            BaseCommand parent = chainedCommand.getParent();
            before = parent.getData();
            // Payloads accumulate on the parent across packets, so the parent's data has to be
            // cleared before a task reruns.
            parent.setData(before + frameData);
            Logger.info(this, "指令结果分析" +
                            "\n分包计数: " + packetCount +
                            "\n分包总数: " + packetTotal +
                            "\n增加分包取指令：" + (packetCount == packetTotal - 1 ? "false" : "true")
            );
            CommandContext nextBack = request.getNext();
            // After the last packet, the stored next command runs on the current thread and is not
            // posted to the handler.
            if (packetCount == packetTotal - 1) {
                if (nextBack != null) {
                    nextBack.execute();
                }
            } else {
                // Otherwise a NextFrameCommand for index+1 is spliced in between this command and
                // the old next one; it reuses the same request and parent and has its label set to
                // this command's sequence.
                NextFrameCommand nf = new NextFrameCommand();
                nf.setRequest(request.getRequest());
                nf.setLabel(cmd.getSequence());
                BaseCommand f3 = chainedCommand.getParent();
                nf.setCommandName(Logger.nextFrameSequence(f3, packetCount + 1, packetTotal));
                nf.setIndex(packetCount + 1);
                nf.setSender(request.getSender());
                nf.setParent(chainedCommand.getParent());
                nf.setNext(nextBack);
                nf.setAck(true);
                nf.setFirst(false);
                request.setNext(nf);
                nf.execute();
            }
        } else {
            if (request instanceof ResultCommand) {
                // This is set before any check, so a rejected ResultCommand reply still marks the
                // device as responded.
                BleDeviceInfo.responded = true;
                ResultCommand rs = (ResultCommand) request;
                String[] pcArray = result.split(" ");
                // Only the sequence field is needed here, because no packet index or total is
                // read.
                if (pcArray.length < 2) {
                    Logger.error(this, "命令【" + request.getName() + "】响应协议帧长度不足");
                    return;
                }
                String lh = pcArray[1];
                String sn = FrameUtils.toSequence(lh);
                String fixed = result.replace(" ", "").trim();
                if (!sn.equalsIgnoreCase(((BaseCommand) request).getSequence())) {
                    Logger.error(this, "命令【" + request.getName() + "】响应协议帧序号与命令的帧序号不配对");
                    return;
                }
                int firstLength = pcArray[pcArray.length - 1].length();
                if (fixed.length() - firstLength < 10) {
                    Logger.error(this, "命令【" + request.getName() + "】响应协议帧长度不足");
                    return;
                }
                String frameData = fixed.substring(10, fixed.length() - firstLength);
                rs.setData(rs.getData() + frameData);
            }

            // origin is the same object as request; the task advances asynchronously on the
            // handler thread. A ResultCommand reply rejected above returns before this point, so
            // the task does not advance.
            final TaskExecutor nextCmd = origin.getNext();
            if (nextCmd != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        nextCmd.execute();
                    }
                });
            }
        }
    }

    /**
     * ResultCommand replies skip validation, and when the active protocol is not a FrameProtocol
     * every other reply is reported as invalid.
     */
    private boolean validateFrame(String cardReader, CommandContext request) {
        if (request instanceof ResultCommand) {
            return true;
        }
        if (!(ProtocolProvider.getProtocol() instanceof FrameProtocol)) {
            return false;
        }
        FrameValidator frameValidator = new FrameValidator(request, cardReader);
        return frameValidator.validate();
    }
}
