// Stand-in for the maker's advertisement library AdParams: the ad positions a view asks for.
package com.lorvonix.biz.advertisement;

public class AdParams {
    private final int[] positionCodes;

    public AdParams(int... positionCodes) {
        this.positionCodes = positionCodes == null ? new int[0] : positionCodes.clone();
    }

    public int[] getPositionCodes() {
        return positionCodes.clone();
    }
}
