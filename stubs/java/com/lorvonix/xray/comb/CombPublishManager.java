// Stand-in for the maker's bundle manager (xray) CombPublishManager: the current published set,
// as the host received it (none until set).
package com.lorvonix.xray.comb;

public final class CombPublishManager {
    private static final CombPublishManager INSTANCE = new CombPublishManager();
    private volatile CombPublish combPublish;

    private CombPublishManager() {
    }

    public static CombPublishManager getInstance() {
        return INSTANCE;
    }

    public CombPublish getCombPublish() {
        return combPublish;
    }

    public void setCombPublish(CombPublish combPublish) {
        this.combPublish = combPublish;
    }
}
