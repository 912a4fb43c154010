// Stand-in for the maker's advert library AdvertParams: the ad positions a banner shows.
package com.lorvonix.lib.advert.data;

public class AdvertParams {
    private final int[] positionCodes;

    private AdvertParams(int[] positionCodes) {
        this.positionCodes = positionCodes;
    }

    public int[] getPositionCodes() {
        return positionCodes.clone();
    }

    public static class Builder {
        private final int[] positionCodes;

        public Builder(int[] positionCodes) {
            this.positionCodes = positionCodes == null ? new int[0] : positionCodes.clone();
        }

        public AdvertParams builder() {
            return new AdvertParams(positionCodes);
        }
    }
}
