/*
 * Holds one room participant: text fields and two long times filled by parse from a JSON object,
 * plus activeYn, which the shown code sets only when unparceling. writeToParcel and the Parcel
 * constructor carry all fifteen fields, including activeYn. It therefore survives passing between
 * components even though parse never touches it.
 */
package com.skplanet.ec2sdk.data.RoomData;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One participant of a room, as stored in the member table. JSON keys are the column names.
 */
public class Member implements Parcelable {
    public String room;
    public String usn;
    public String name;
    /**
     * Read from the "profile_name" key, not from a key of its own name.
     */
    public String nickName;
    public String email;
    public String profileImage;
    public String type;
    public String pushFlag;
    public String exitFlag;
    public String inputFlag;
    public String blockFlag;
    public String opponentBlockFlag;
    /**
     * Not read from JSON: RoomMembers.resolveMemberFlag sets it; "Y" means the member is shown.
     */
    public String activeYn;
    /**
     * Both longs come from getLong and default to 0 when their key is absent, unlike the ""
     * default of the text fields.
     */
    public long lrtime;
    public long updateTime;

    public Member() {
    }

    /**
     * Missing keys become "" (0 for the times). A JSONException is only printed, and fields read
     * before it stay set.
     */
    public void parse(JSONObject json) {
        try {
            room = json.has("room") ? json.getString("room") : "";
            // A call on a complete object replaces every parsed field, so nothing from an earlier
            // parse remains except activeYn.
            usn = json.has("usn") ? json.getString("usn") : "";
            name = json.has("name") ? json.getString("name") : "";
            nickName = json.has("profile_name") ? json.getString("profile_name") : "";
            email = json.has("email") ? json.getString("email") : "";
            profileImage = json.has("profile_image") ? json.getString("profile_image") : "";
            type = json.has("type") ? json.getString("type") : "";
            pushFlag = json.has("push_flag") ? json.getString("push_flag") : "";
            exitFlag = json.has("exit_flag") ? json.getString("exit_flag") : "";
            inputFlag = json.has("input_flag") ? json.getString("input_flag") : "";
            blockFlag = json.has("block_flag") ? json.getString("block_flag") : "";
            opponentBlockFlag = json.has("opponent_block_flag") ? json.getString("opponent_block_flag") : "";
            // getLong fails on a value that is not a number, such as "abc". updateTime then keeps
            // its earlier value.
            lrtime = json.has("lrtime") ? json.getLong("lrtime") : 0;
            updateTime = json.has("update_time") ? json.getLong("update_time") : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match Member(Parcel).
        dest.writeString(this.room);
        dest.writeString(this.usn);
        dest.writeString(this.name);
        dest.writeString(this.nickName);
        dest.writeString(this.email);
        dest.writeString(this.profileImage);
        dest.writeString(this.type);
        dest.writeString(this.pushFlag);
        dest.writeString(this.exitFlag);
        dest.writeString(this.inputFlag);
        dest.writeString(this.blockFlag);
        dest.writeString(this.opponentBlockFlag);
        // activeYn is written even though parse never sets it, and a null value round-trips as
        // null.
        dest.writeString(this.activeYn);
        dest.writeLong(this.lrtime);
        dest.writeLong(this.updateTime);
    }

    protected Member(Parcel in) {
        this.room = in.readString();
        this.usn = in.readString();
        this.name = in.readString();
        this.nickName = in.readString();
        this.email = in.readString();
        this.profileImage = in.readString();
        this.type = in.readString();
        this.pushFlag = in.readString();
        this.exitFlag = in.readString();
        this.inputFlag = in.readString();
        this.blockFlag = in.readString();
        this.opponentBlockFlag = in.readString();
        // Reads activeYn at the same position it was written, between opponentBlockFlag and
        // lrtime. Moving it on one side alone shifts every later field.
        this.activeYn = in.readString();
        this.lrtime = in.readLong();
        this.updateTime = in.readLong();
    }

    public static final Creator<Member> CREATOR = new Creator<Member>() {
        // Rebuilds a Member through the protected constructor when unparceling.
        public Member createFromParcel(Parcel source) {
            return new Member(source);
        }

        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
}
