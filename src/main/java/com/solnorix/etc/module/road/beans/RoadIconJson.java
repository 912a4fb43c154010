/*
 * Parcelable holder for a road-fee URL and an activity description, so the pair can travel in an
 * Intent or Bundle.
 */
package com.solnorix.etc.module.road.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class RoadIconJson implements Parcelable {

    public String roadFeeUrl;
    public String roadActiveDesc;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roadFeeUrl);
        dest.writeString(this.roadActiveDesc);
    }

    public RoadIconJson() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other swaps the two values.
     */
    protected RoadIconJson(Parcel in) {
        this.roadFeeUrl = in.readString();
        this.roadActiveDesc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RoadIconJson> CREATOR = new Parcelable.Creator<RoadIconJson>() {
        public RoadIconJson fromParcel(Parcel parcel) {
            return new RoadIconJson(parcel);
        }

        public RoadIconJson[] createArray(int size) {
            return new RoadIconJson[size];
        }

        // The framework entry points delegate to fromParcel and createArray, so either pair of
        // methods yields the same objects.
        @Override
        public RoadIconJson createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public RoadIconJson[] newArray(int size) {
            return createArray(size);
        }
    };
}
