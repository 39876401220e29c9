/*
 * A concrete TocData that passes the base class's two argument-list constructors and its Parcel
 * constructor through unchanged. It also adds the Parcelable CREATOR that Android needs to rebuild
 * instances from a Parcel.
 */
package com.skplanet.ec2sdk.data.InteractionData;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class AppSchemeData extends TocData {
    public AppSchemeData() {
        super();
    }

    /**
     * Forwards to the base constructor that stores param as the subtitle when type is "S" and as
     * the label otherwise.
     */
    public AppSchemeData(String type, String key, String title, String url, String name, String param,
                         HashMap<String, String> param2, String referrer, ServerType numServerType) {
        super(type, key, title, url, name, param, param2, referrer, numServerType);
    }

    /**
     * Forwards to the base constructor that also records req as the request type.
     */
    public AppSchemeData(String key, String title, String url, String name, HashMap<String, String> param, int req, String referrer,
                         ServerType numServerType) {
        super(key, title, url, name, param, req, referrer, numServerType);
    }


    private AppSchemeData(Parcel in) {
        super(in);
    }

    public static final Creator<AppSchemeData> CREATOR = new Parcelable.Creator<AppSchemeData>() {
        public AppSchemeData createFromParcel(Parcel in) {
            return new AppSchemeData(in);
        }

        public AppSchemeData[] newArray(int size) {
            return new AppSchemeData[size];
        }
    };
}
