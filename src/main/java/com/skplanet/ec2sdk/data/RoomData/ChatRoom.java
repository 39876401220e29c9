/*
 * A client-side model of one chat room, filled from a server JSON object by updateFrom and then
 * read by the query methods. updateFrom copies the room, consult and last-message fields and
 * parses the member list through RoomMembers. It derives a state code for buddy and group rooms,
 * copies the current user's input and push flags, then removes that user from members. Finally it
 * sorts the remaining members by name and builds the summary. The member-scanning helpers expect
 * members to be set, which updateFrom does. Getters with fallbacks turn an empty state into "RR"
 * and an empty room id into "".
 */
package com.skplanet.ec2sdk.data.RoomData;

import app.res.ChatConfig;
import app.res.ResourceIds;
import app.util.MemberNameComparator;
import app.util.RoomMembers;
import app.util.TextHelper;

import android.text.TextUtils;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoom {
    public String part; //part
    public String roomId; //room
    public String owner; //owner
    public Long updateTime; //update_time
    public String lastReadKey;
    public Long lastContentTime; //last_content_time
    public String unreadCount; //unread_cnt
    public String lastMessage; //last_content msg
    public String lastMessageType; //last_content type
    public String membersJson; //members
    public String sellerId; //consult_info seller
    public String consultedUserName;
    public String prodCode; //prod code
    public String createTime; //create_time
    public String extra;
    public String approved;
    public String option;
    public String state; //consult_info state
    public String operator; //consult_info operator
    /**
     * These defaults stay in place unless updateFrom finds the current user among the members.
     */
    public String participating = "Y";
    public String notifySetting = "Y";
    public String counterpartNotifySetting = "N";
    public String division; //division
    public String summary; //joined member names
    public Long timestamp;

    public String category; //category
    public String counterpartActCode;
    public List<Member> members;
    public Integer count;
    private JSONObject recentProduct; //etc.recent_product
    public String memo; //consult_info memo
    public String buyer; //buyer
    public String sellerName; //seller_name
    public String buyerName; //buyer_name
    public Long latestTime; //lrtime
    public String hiddenFlag; //exit_flag
    public String code; //consult_info
    public String tag; //keypad_block
    /**
     * Set only through setRead; updateFrom never touches it.
     */
    private boolean read; //local read flag

    public ChatRoom() {

    }

    /**
     * Seller apps check the last character and other apps the first. For example, "RE" is English
     * in a seller room but not in a buyer room, and a null or empty state is never English.
     */
    public static Boolean isEnglishState(String state) {

        if (TextUtils.isEmpty(state)) {
            state = "";
        }

        Boolean is_english;
        if (ChatConfig.isSellerRoom()) {
            is_english = state.endsWith("E");
        } else {
            is_english = state.startsWith("E");
        }
        return is_english;
    }

    /**
     * A null or empty state counts as not "RT".
     */
    public static Boolean isRtState(String state) {
        if (TextUtils.isEmpty(state)) {
            state = "";
        }

        Boolean is_rt = state.equals("RT");
        return is_rt;
    }

    /**
     * Returns false on any JSONException and leaves the fields already assigned in place. Missing
     * keys get defaults, such as "" for part and "-1" for owner, and the numeric room and owner
     * values are stored as strings.
     */
    public boolean updateFrom(JSONObject jsonObjectRoom) {
        try {
            part = jsonObjectRoom.has("part") ? jsonObjectRoom.getString("part") : "";
            roomId = jsonObjectRoom.has("room") ? String.valueOf(jsonObjectRoom.getLong("room")) : "";
            owner = jsonObjectRoom.has("owner") ? String.valueOf(jsonObjectRoom.getInt("owner")) : "-1";
            updateTime = jsonObjectRoom.has("update_time") ? jsonObjectRoom.getLong("update_time") : 0;
            createTime = jsonObjectRoom.has("create_time") ? jsonObjectRoom.getString("create_time") : "0";
            lastContentTime = jsonObjectRoom.has("last_content_time") ? jsonObjectRoom.getLong("last_content_time") : 0;
            // When last_content is absent, lastMessage and lastMessageType keep their earlier
            // values.
            if (jsonObjectRoom.has("last_content")) {
                JSONObject json = jsonObjectRoom.getJSONObject("last_content");
                // A JSON null msg becomes "" and is not read through getString.
                if (!json.isNull("msg") && json.has("msg"))
                    lastMessage = json.getString("msg");
                else
                    lastMessage = "";
                lastMessageType = json.has("type") ? json.getString("type") : "";
            }
            unreadCount = jsonObjectRoom.has("unread_cnt") ? String.valueOf(jsonObjectRoom.getInt("unread_cnt")) : "0";
            if (jsonObjectRoom.has("etc")) {
                jsonObjectRoom.getString("etc");
            }
            // When consult_info is absent, the consult fields stay unchanged. Inside it, missing
            // keys become null, except memo, which becomes "".
            if (jsonObjectRoom.has("consult_info")) {
                JSONObject jsonObjectConsultInfo = jsonObjectRoom.getJSONObject("consult_info");
                sellerId = jsonObjectConsultInfo.has("seller") ? jsonObjectConsultInfo.getString("seller") : null;
                prodCode = jsonObjectConsultInfo.has("prod_code") ? jsonObjectConsultInfo.getString("prod_code") : null;
                state = jsonObjectConsultInfo.has("state") ? jsonObjectConsultInfo.getString("state") : null;
                operator = jsonObjectConsultInfo.has("operator") ? jsonObjectConsultInfo.getString("operator") : null;
                // An empty operator falls back to the seller id, so isOperatorOf then compares
                // against the seller.
                if (TextUtils.isEmpty(operator)) operator = sellerId;
                division = jsonObjectConsultInfo.has("division") ? jsonObjectConsultInfo.getString("division") : null;
                category = jsonObjectConsultInfo.has("category") ? jsonObjectConsultInfo.getString("category") : null;
                memo = jsonObjectConsultInfo.has("memo") ? jsonObjectConsultInfo.getString("memo") : "";
            }
            if (jsonObjectRoom.has("etc")) {
                JSONObject json = jsonObjectRoom.getJSONObject("etc");
                recentProduct = json.has("recent_product") ? json.getJSONObject("recent_product") : null;
            }
            membersJson = jsonObjectRoom.has("members") ?
                    jsonObjectRoom.getString("members") : null;
            // A room with no members key makes the whole update return false.
            if (membersJson == null) throw new JSONException("member data zero");

            members = RoomMembers.parseMembers(this, membersJson);

            // Buddy and group rooms start from "BB", and the member loop below may change it.
            if (ChatConfig.isBuddyOrGroup(part)) {
                state = "BB";
            }

            // the current user is taken out of the member list after reading its settings
            int me = -1;
            for (int i = 0; i < members.size(); ++i) {
                Member member = members.get(i);
                if (ChatConfig.getIdentifier().equals(member.usn)) {
                    participating = member.inputFlag;
                    notifySetting = member.pushFlag;
                    me = i;
                }
                // Once the state is "EB" it stays. In a buddy room, an enabled other member met
                // first sets "BE", and a later enabled current user still turns it into "EB".
                // Group rooms only ever switch to "EB", and other room kinds are left unchanged.
                if (!"EB".equals(state) && RoomMembers.isEnabled(member)) {
                    if (ChatConfig.isBuddyRoom(part)) {
                        state = ChatConfig.getIdentifier().equals(member.usn) ? "EB" : "BE";
                    } else if (ChatConfig.isGroupRoom(part)) {
                        state = ChatConfig.getIdentifier().equals(member.usn) ? "EB" : state;
                    }
                }


            }
            // Removal waits until after the loop so indices stay valid while iterating. If the
            // user appears twice, only the last match is removed.
            if (me != -1) members.remove(me);
            // The sort and the summary use only the other members.
            Collections.sort(members, new MemberNameComparator());

            summary = RoomMembers.joinMemberNames(members);


            // An empty members string also fails the update, after the fields above have already
            // been set.
            if (members == null || membersJson.length() == 0) throw new JSONException("member data zero");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void setRead(boolean read_) {
        read = read_;
    }

    public boolean isRequested() {
        return TextUtils.isEmpty(state) ? false : state.equals("RC");
    }

    public boolean isReserved() {
        return TextUtils.isEmpty(state) ? false : state.equals("RE");
    }

    public boolean isRead() {
        return read;
    }

    public Boolean isEnglishRoom() {
        return isEnglishState(getState());
    }

    /**
     * Matches "E" anywhere in the state, unlike isEnglishState, which checks only one end
     * depending on the room side.
     */
    public boolean hasEnglishFlag() {
        String state = TextUtils.isEmpty(this.state) ? "" : this.state;
        return Boolean.valueOf(state.contains("E"));
    }

    /**
     * Searches only the other members, since updateFrom removed the current user.
     */
    public boolean hasMember(String blockedPartyId) {
        for (Member member : members) {
            if (blockedPartyId.equals(member.usn)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Only "RR" and "RH" count as active. An empty state is inactive here, even though getState
     * reports it as "RR".
     */
    public boolean isActiveState() {
        if (TextUtils.isEmpty(state)) {
            return false;
        } else {
            return state.equals("RR") || state.equals("RH");
        }
    }

    /**
     * Group and operator rooms never report a flag. Otherwise the first member whose usn differs
     * from the current user decides, with blockFlag "Y" meaning flagged.
     */
    public boolean isCounterpartFlagged() {
        if (ChatConfig.isGroupRoom(part) || ChatConfig.isOperatorRoom(part) || ChatConfig.isOperatorBot(part)) {
            return false;
        }

        for (Member member : members) {
            if (!member.usn.equals(ChatConfig.getIdentifier())) {
                return member.blockFlag.equals("Y");
            }
        }


        return false;
    }


    /**
     * An unset operator matches any account.
     */
    public boolean isOperatorOf(String accountId) {
        if (TextUtils.isEmpty(operator)) {
            return true;
        }
        return accountId.equals(operator);
    }

    public String getRoomId() {
        return TextUtils.isEmpty(roomId) ? "" : roomId;
    }

    public JSONObject getRecentProduct() {
        return recentProduct;
    }

    /**
     * Returns the first member of type "C", or null if there is none.
     */
    public Member getOperatorMember() {
        Member operator = null;
        for (Member member : this.members) {
            if (member.type.equals("C")) {
                operator = member;
                break;
            }
        }
        return operator;
    }

    /**
     * Reads notifySetting, the push flag updateFrom copies from the current user's member entry.
     */
    public boolean isNotifyEnabled() {
        return notifySetting.equals("Y");
    }

    public boolean isRtRoom() {
        return isRtState(getState()).booleanValue();
    }

    /**
     * A null or empty state reads as "RR".
     */
    public String getState() {
        return TextUtils.isEmpty(state) ? "RR" : state;
    }

    public String getLastReadKey() {
        return TextUtils.isEmpty(lastReadKey) ? "0" : lastReadKey;
    }

    public String getSummary() {
        return TextUtils.isEmpty(summary) ? TextHelper.getAppString(ResourceIds.tp_no_talk_person) : summary;
    }

    public Long getLastContentTime() {
        return lastContentTime == null ? 0 : lastContentTime;
    }

    /**
     * Falls back to the title for the message type code, then to a generic empty-message string.
     */
    public String getLastMessageText() {
        if (lastMessage == null || lastMessage.isEmpty()) {
            String title = Chat.titleOf(ChatType.fromCode(lastMessageType));
            if (TextUtils.isEmpty(title)) {
                title = ChatConfig.getStringResource(ResourceIds.tp_message_empty);
            }
            return title;
        }

        return lastMessage;
    }

    /**
     * Returns null for an empty id or when nothing matches; the current user is not in the list
     * after updateFrom.
     */
    public Member findMember(String memberId) {
        if (TextUtils.isEmpty(memberId)) {
            return null;
        }

        Member counterMember = null;
        for (Member member : members) {
            if (memberId.equals(member.usn)) {
                counterMember = member;
                break;
            }
        }
        return counterMember;
    }

    public String getProdCode() {
        return TextUtils.isEmpty(prodCode) ? "" : prodCode;
    }

    /**
     * Returns the usn of the first member of type "B", or "" when there is none.
     */
    public String getBuyerId() {
        String buyer_id = "";
        for (Member member : this.members) {
            if (member.type.equals("B")) {
                buyer_id = member.usn;
                break;
            }
        }
        return buyer_id;
    }

    /**
     * Group rooms show a count formatted from a resource string. The +1 adds the current user, who
     * is not in members, so three active other members give 4. Other rooms return summary as it
     * is, possibly null, unlike getSummary.
     */
    public String getDisplayTitle() {
        String titleStr = summary;
        if (ChatConfig.isGroupRoom(this.part)) {
            int visibleMemberSize = getVisibleMembers().size() + 1;

            String group_chat_format = ChatConfig.getContext().getString(ResourceIds.tp_group_chat_format);
            String format = String.format(group_chat_format, visibleMemberSize);

            return format;
        }

        return titleStr;

    }

    /**
     * Keeps members whose activeYn is "Y", in the name order that updateFrom sorted them into.
     */
    public ArrayList<Member> getVisibleMembers() {
        ArrayList<Member> visibleMembers = new ArrayList<Member>();
        for (Member member : this.members) {
            if (member.activeYn.equals("Y")) {
                visibleMembers.add(member);
            }
        }
        return visibleMembers;
    }
}
