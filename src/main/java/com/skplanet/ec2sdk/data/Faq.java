/*
 * Holds one FAQ entry read from JSON and passes it through Android parcels. number is a boxed
 * Integer so that an absent "no" key stays null rather than 0.
 */
package com.skplanet.ec2sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Faq implements Parcelable {
    public Integer number;
    public String title;
    public String question;
    public String content;

    public boolean fromJson(JSONObject json) {
        try {
            // getInt throws if "no" can't be read as an int. The method then returns false before
            // any text field is read.
            number = json.has("no") ? json.getInt("no") : null;
            title = json.has("title") ? json.getString("title") : null;
            question = json.has("question") ? json.getString("question") : null;
            content = json.has("content") ? json.getString("content") : null;
            return true;
        }
        catch (JSONException ignore) {
        }

        return false;
    }

    public Faq() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A leading flag byte, 0 for null and 1 for present, records whether an int follows, since
        // a plain int can't carry null.
        if (number == null)
            dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeInt(number);
        }
        dest.writeString(this.title);
        dest.writeString(this.question);
        dest.writeString(this.content);
    }

    protected Faq(Parcel in) {
        // Mirrors the flag written above, so the read order must stay in step with writeToParcel.
        if (in.readByte() == 0)
            this.number = null;
        else
            this.number = in.readInt();
        this.title = in.readString();
        this.question = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<Faq> CREATOR = new Parcelable.Creator<Faq>() {
        public Faq createFromParcel(Parcel source) {
            return new Faq(source);
        }

        public Faq[] newArray(int size) {
            return new Faq[size];
        }
    };
}
