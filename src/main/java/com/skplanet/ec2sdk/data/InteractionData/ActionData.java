/*
 * A concrete TocData with no fields of its own. It adds only a no-arg constructor and the
 * Parcelable CREATOR, which rebuilds instances through the base Parcel constructor.
 */
package com.skplanet.ec2sdk.data.InteractionData;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionData extends TocData {

    public ActionData() {
        super();
    }

    private ActionData(Parcel in) {
        super(in);
    }

    public static final Creator<ActionData> CREATOR = new Parcelable.Creator<ActionData>() {
        public ActionData createFromParcel(Parcel in) {
            return new ActionData(in);
        }

        public ActionData[] newArray(int size) {
            return new ActionData[size];
        }
    };

}
