/*
 * Holds a message name with a JSON array payload, plus the action types that template onPress
 * entries name.
 */
package com.skplanet.ec2sdk.cux;

import android.text.TextUtils;

import com.skplanet.ec2sdk.io.json.JsonArray;

public class CuxMessage {
    public String name;
    public JsonArray data;
    public enum ActionType {
        DELETE_MESSAGE("deleteMessage"),
        RELAY_APP_URL("relayAppURL"),
        SEND_TEXT_MESSAGE("sendTextMessage"),
        INSERT_TEXT_MESSAGE("insertTextMessage"),
        ELEVEN_INSERT_FAQ_MESSAGE("11st-insertFaqMessage"),
        ELEVEN_SHOW_FAQ("11st-showFaq"),
        ELEVEN_DOWN_LOAD_COUPON("11st-downloadCoupon"),
        ELEVEN_GO_ORDER_LIST("11st-goOrderlist"),
        ELEVEN_GO_PRODUCT_DETIL("11st-goProductdetail"),
        ADD_FRIEND("addFriend"),
        TEL("tel"),
        SMS("sms"),
        REQUEST_CONFIRM_API("requestConfirmAPI"),
        NONE("");

        private String value;

        ActionType(String value) {
            this.value = value;
        }

        /**
         * Matches ignoring case, so "TEL" or "Tel" gives TEL. Null, empty or unknown values give
         * NONE. The empty check runs first, so NONE's own empty value is never matched in the
         * loop.
         */
        public static ActionType fromValue(String value) {
            if(!TextUtils.isEmpty(value)) {
                for(ActionType t : ActionType.values()) {
                    if(value.equalsIgnoreCase(t.value))
                        return t;
                }
            }
            return NONE;
        }
    }
}
