/*
 * Holds process-wide SDK state: slots for protocol handlers, a started flag, and accessors for the
 * protocol sender singletons. start and stop map to BleChannelManager.onInit and onDestroy, and
 * BleConnectController calls them on its connect and disconnect paths. setCompatibler forwards the
 * compatibler to CompatibilityManager. The handler slots are plain fields and stay null until
 * their setters run.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager;

import jl.obu.com.obu.BaseTool.common.basetool.ContextHolder;
import jl.obu.com.obu.BleSDKLib.blemodule.manager.BleChannelManager;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.CommandHandler;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.FrameHandler;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.MessageHandler;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.PacketHandler;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.RequestHandler;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame.FrameSender;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame2.OutputDataSender;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure33.Pure33ProtocolSender;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.CompatibilityManager;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.DefaultProtocolCompatibler;

public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    private CommandHandler compatHandler;
    private PacketHandler notifier;
    private MessageHandler reader;
    private RequestHandler connectionListener;
    private FrameHandler scanListener;
    private boolean started = false;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return instance;
    }

    public void start(ContextHolder contextHolder) {
        BleChannelManager.getInstance().onInit();
        this.started = true;
    }

    /**
     * Clears started before destroying the channel manager.
     */
    public void stop() {
        this.started = false;
        BleChannelManager.getInstance().onDestroy();
    }

    /**
     * The compatibler is not kept here; it is handed to CompatibilityManager as its default.
     */
    public void setCompatibler(DefaultProtocolCompatibler sdkCompatibler) {
        CompatibilityManager.getInstance().setDefaultCompatibler(sdkCompatibler);
    }

    public void setConnectionListener(RequestHandler connectionListener) {
        this.connectionListener = connectionListener;
    }

    public RequestHandler getConnectionListener() {
        return this.connectionListener;
    }

    public void setScanListener(FrameHandler scanListener) {
        this.scanListener = scanListener;
    }

    public FrameHandler getScanListener() {
        return this.scanListener;
    }

    public CommandHandler getCompatHandler() {
        return this.compatHandler;
    }

    public void setCompatHandler(CommandHandler compatHandler) {
        this.compatHandler = compatHandler;
    }

    public PacketHandler getNotifier() {
        return this.notifier;
    }

    public void setNotifier(PacketHandler notifier) {
        this.notifier = notifier;
    }

    public MessageHandler getReader() {
        return this.reader;
    }

    public void setReader(MessageHandler reader) {
        this.reader = reader;
    }

    /**
     * Returns the pure42 FrameSender singleton, which is a different class from the frame
     * FrameSender returned by getFrameEncoder.
     */
    public jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42.FrameSender getFrameParser() {
        return jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42.FrameSender.getInstance();
    }

    public FrameSender getFrameEncoder() {
        return FrameSender.getInstance();
    }

    public OutputDataSender getCommandParser() {
        return OutputDataSender.getInstance();
    }

    public Pure33ProtocolSender getResponseParser() {
        return Pure33ProtocolSender.getInstance();
    }
}
