/*
 * Process-wide registry that maps each ProtocolType to one compatibler, reached through the
 * eagerly created singleton.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler;

import java.util.HashMap;
import java.util.Map;

public class CompatibilityManager {

    private static final CompatibilityManager INSTANCE = new CompatibilityManager();

    private Map<ProtocolType, BaseProtocolCompatibler> compatiblers = new HashMap<>();
    private BaseProtocolCompatibler defaultCompatibler;
    
    private CompatibilityManager() {
    }

    public static CompatibilityManager getInstance() {
        return INSTANCE;
    }

    public void setDefaultCompatibler(DefaultProtocolCompatibler defaultCompatibler) {
        this.defaultCompatibler = defaultCompatibler;
    }

    public void register(BaseProtocolCompatibler compatibler) {
        // Keyed by the compatibler's own type, so registering a second one of the same type
        // replaces the first.
        compatiblers.put(compatibler.getProtocolType(), compatibler);
    }

    public BaseProtocolCompatibler getCompatibler(ProtocolType type) {
        // Returns null when nothing is registered for the type.
        return compatiblers.get(type);
    }
}
