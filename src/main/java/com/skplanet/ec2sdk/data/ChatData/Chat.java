/*
 * Models one chat message. parseJson fills it from a server JSON object and picks how to unpack
 * the "etc" payload by the ChatType the "type" code maps to. Parcelable lets instances travel
 * between Android components, which needs writeToParcel and the Parcel constructor to handle the
 * same fields in the same order. Getters turn empty strings into "" or a fallback, and the display
 * title comes from content or, when content is empty, from a string resource chosen by type.
 */
package com.skplanet.ec2sdk.data.ChatData;

import app.res.ChatConfig;
import app.res.ResourceIds;
import app.util.DateUtil;
import app.util.DebugLog;
import app.util.TextHelper;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Chat implements Parcelable {
    public Long chatId;
    public String partCode;
    public String uuid;
    public String content;
    public String type;
    public String createTime;
    public String writer;
    public String seller;
    public String buyer;

    public String buddy;
    public String room;
    public String filePath;
    public String prodThumb;
    public String prodName;
    public String prodId;
    public String prodPrice;
    public String etc;

    public Integer width;
    public Integer height;

    public Integer ackFlag;
    /**
     * Holds one of the SEND_* constants below; parseJson takes it from the JSON "send" integer and
     * defaults to SEND_NONE.
     */
    public Integer sendState;

    public String getRoom() {
        return TextUtils.isEmpty(room) ? "" : room;
    }

    public static final Integer SEND_NONE = 0;
    public static final Integer SEND_SENDING = 1;
    public static final Integer SEND_DONE = 2;
    public static final Integer SEND_FAILED = 3;


    /**
     * These view-side fields are never read from JSON. position, count, extra and pushFlag survive
     * parceling, but checked is not written, so it comes back false after a round trip.
     */
    public Integer position = -1;
    public boolean checked;
    public Integer count = 0;

    public String pushFlag = "N";

    public String getUuid() {
        return TextUtils.isEmpty(uuid) ? "" : uuid;
    }

    public String getType() {
        return TextUtils.isEmpty(type) ? "" : type;
    }

    public String getFormattedTime() {
        return DateUtil.formatAmPm(createTime);
    }

    public String getWriter() {
        return getWriterOr("");
    }

    public String getWriterOr(String fallback) {
        return (!TextUtils.isEmpty(writer)) ? writer : fallback;
    }

    /**
     * Parceled but never filled by parseJson, so it keeps whatever the caller set.
     */
    public String memo;

    public Integer extra = -1;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format; the Parcel constructor must read the same
        // fields in the same order, or each later field gets another field's data.
        dest.writeValue(chatId);
        dest.writeString(partCode);
        dest.writeString(uuid);
        dest.writeString(content);
        dest.writeString(type);
        dest.writeString(createTime);
        dest.writeString(writer);
        dest.writeString(seller);
        dest.writeString(buyer);
        dest.writeString(buddy);
        dest.writeString(room);
        dest.writeString(filePath);
        dest.writeString(prodThumb);
        dest.writeString(prodName);
        dest.writeString(prodId);
        dest.writeString(prodPrice);
        dest.writeString(etc);
        dest.writeString(memo);
        // writeInt unboxes, so ackFlag, sendState, position, count and extra must be non-null
        // here; the no-arg constructor, field initialisers and parseJson each give them values.
        dest.writeInt(ackFlag);
        dest.writeInt(sendState);
        // writeValue is used for the nullable Integer sizes (and chatId), so a null written here
        // reads back as null.
        dest.writeValue(width);
        dest.writeValue(height);
        dest.writeString(pushFlag);
        dest.writeInt(position);
        dest.writeInt(count);
        dest.writeInt(extra);
    }

    public static final Parcelable.Creator<Chat> CREATOR = new Parcelable.Creator<Chat>() {
        public Chat createFromParcel(Parcel in) {
            return new Chat(in);
        }

        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    private Chat(Parcel in) {
        chatId = (Long) in.readValue(Long.class.getClassLoader());
        partCode = in.readString();
        uuid = in.readString();
        content = in.readString();
        type = in.readString();
        createTime = in.readString();
        writer = in.readString();
        seller = in.readString();
        buyer = in.readString();
        buddy = in.readString();
        room = in.readString();
        filePath = in.readString();
        prodThumb = in.readString();
        prodName = in.readString();
        prodId = in.readString();
        prodPrice = in.readString();
        etc = in.readString();
        memo = in.readString();
        ackFlag = in.readInt();
        sendState = in.readInt();
        width = (Integer) in.readValue(Integer.class.getClassLoader());
        height = (Integer) in.readValue(Integer.class.getClassLoader());
        pushFlag = in.readString();
        position = in.readInt();
        count = in.readInt();
        extra = in.readInt();
    }

    /**
     * Sets the integer fields that writeToParcel unboxes, so a freshly built Chat can be parceled
     * before parseJson runs.
     */
    public Chat() {
        ackFlag = 0;
        sendState = SEND_NONE;
        extra = -1;
        position = -1;
    }

    /**
     * Returns "" for any type not listed, including TEXT and TOTAL; PRODUCT and RECOM_PRODUCT
     * share one resource string.
     */
    public static String titleOf(ChatType type) {

        String title = "";
        switch (type) {
            case IMAGE:
                title = ChatConfig.getStringResource(ResourceIds.tp_photo);
                break;

            case COUPON:
                title = ChatConfig.getStringResource(ResourceIds.tp_chat_item_coupon_title);
                break;

            case ORDER:
                title = ChatConfig.getStringResource(ResourceIds.tp_chat_item_order_title);
                break;

            case RECOM_PRODUCT:
                title = ChatConfig.getStringResource(ResourceIds.tp_chat_item_product_title);
                break;

            case PRODUCT:
                title = ChatConfig.getStringResource(ResourceIds.tp_chat_item_product_title);
                break;

            case RECOM_PRODUCT_SELLER:
                title = ChatConfig.getStringResource(ResourceIds.tp_chat_item_product_title2);
                break;

            case RECOM_PRODUCT_FRIEND:
                title = ChatConfig.getStringResource(ResourceIds.tp_chat_item_product_title3);
                break;

            default:
        }
        return title;
    }

    public String getTitle() {
        // An empty or null type maps to TOTAL in fromCode, so a message with no content and no
        // type gets the empty title.
        return (TextUtils.isEmpty(content)) ? titleOf(ChatType.fromCode(type)) : content;
    }

    public String getTitleText() {

        String title = getTitle();

        if (TextUtils.isEmpty(title)) {
            return "";

        }
        // Empty titles return early, so TextHelper.fromHtml only sees non-empty text.
        return TextHelper.fromHtml(title).toString();
    }

    public Boolean isGroup() {
        return (partCode != null) && partCode.equals("G");
    }

    public Boolean isSendFailed() {
        return (sendState != null) && sendState.equals(SEND_FAILED);
    }

    /**
     * Returns false on any JSONException. Fields assigned before the failing read keep their new
     * values, and etc is not cleared first, so a reused object can keep an older etc.
     */
    public Boolean parseJson(JSONObject json) {

        try {
            // part, type and content default to "" rather than null, so the type.equals calls
            // below cannot hit a null.
            partCode = json.has("part") ? json.getString("part") : "";
            writer = json.has("writer") ? json.getString("writer") : null;
            seller = json.has("seller") ? json.getString("seller") : null;
            buyer = json.has("buyer") ? json.getString("buyer") : null;
            buddy = json.has("buddy") ? json.getString("buddy") : null;
            room = json.has("room") ? json.getString("room") : null;
            type = json.has("type") ? json.getString("type") : "";
            content = json.has("content") ? json.getString("content") : "";

            // With no part code, an ACK ("A") carries its id in content, so uuid is taken from
            // there; every other case requires a "uuid" key and fails the parse without one.
            if (TextUtils.isEmpty(partCode)) {
                uuid = (type.equals("A")) ? content : json.getString("uuid");
            }else{
                uuid = json.getString("uuid");
            }

            // 1 marks an acknowledgement message ("A"); every other type gets 0.
            ackFlag = (type.equals("A")) ? 1 : 0;
            sendState = json.has("send") ? json.getInt("send") : SEND_NONE;
            createTime = json.has("create_time") ? json.getString("create_time") : null;
            filePath = json.has("filepath") ? json.getString("filepath") : null;
            // Coupon, order and both fake types keep etc as a raw string, stringifying a JSON
            // object, and skip the product and size fields.
            if ((ChatType.fromCode(type).equals(ChatType.COUPON)) || (ChatType.fromCode(type).equals(ChatType.ORDER)) || (ChatType.fromCode(type).equals(ChatType.FAKE)) || (ChatType.fromCode(type).equals(ChatType.NEWFAKE))) {
                if ((json.has("etc"))) {
                    if (json.get("etc") instanceof String) {
                        etc = json.getString("etc");
                    } else {
                        etc = json.getJSONObject("etc").toString();
                    }
                }


            } else if (json.has("etc")) {

                JSONObject etcJson;

                if (json.get("etc") instanceof String) {

                    String etcString = json.getString("etc");
                    if (!TextUtils.isEmpty(etcString)) {
                        etcJson = new JSONObject(etcString);
                    } else {
                        // An empty etc string ends the parse as a success, so width and height
                        // stay unset for this object.
                        return true;
                    }
                } else {
                    // getJSONObject throws when etc is neither a string nor an object (for example
                    // a JSON null), which makes the parse return false.
                    etcJson = json.getJSONObject("etc");
                }

                if ((ChatType.fromCode(type).equals(ChatType.RECOM_PRODUCT))) {

                    prodThumb = etcJson.has("prod_thumb") ? etcJson.getString("prod_thumb") : null;
                    prodName = etcJson.has("prod_name") ? etcJson.getString("prod_name") : "";
                    prodId = etcJson.has("prod_id") ? etcJson.getString("prod_id") : "";
                    prodPrice = etcJson.has("prod_price") ? etcJson.getString("prod_price") : "";

                    // Example: etc {"prod_code":"X"} has no prod_id, so prodId is "" and then "X"
                    // from prod_code.
                    if (TextUtils.isEmpty(prodId)) {
                        prodId = etcJson.has("prod_code") ? etcJson.getString("prod_code") : "";
                    }

                } else if ((ChatType.fromCode(type).equals(ChatType.INVITE))) {
                    etc = etcJson.toString();

                } else if ((ChatType.fromCode(type).equals(ChatType.EXIT))) {
                    etc = etcJson.toString();

                } else if ((ChatType.fromCode(type).equals(ChatType.SHARE))) {
                    etc = etcJson.toString();

                } else if (ChatType.fromCode(type).equals(ChatType.STRUCTURED_TEMPLATE) || ChatType.fromCode(type).equals(ChatType.STRUCTURED_TEMPLATE_PUSH)
                        || ChatType.fromCode(type).equals(ChatType.STRUCTURED_TEMPLATE_NOT_PUSH)
                        || ChatType.fromCode(type).equals(ChatType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                    etc = etcJson.toString();

                } else {
                    prodThumb = etcJson.has("prod_thumb") ? etcJson.getString("prod_thumb") : null;
                    prodName = etcJson.has("prod_name") ? etcJson.getString("prod_name") : "";
                    prodId = etcJson.has("prod_id") ? etcJson.getString("prod_id") : "";
                    prodPrice = etcJson.has("prod_price") ? etcJson.getString("prod_price") : "";

                    if (TextUtils.isEmpty(prodId)) {
                        prodId = etcJson.has("prod_code") ? etcJson.getString("prod_code") : "";
                    }
                }
                // When an etc object is present, missing sizes become 0; without any etc they are
                // left as they were (null on a new object).
                width = etcJson.has("width") ? etcJson.getInt("width") : 0;
                height = etcJson.has("height") ? etcJson.getInt("height") : 0;

                // Product branches leave etc empty, so they store the whole etc object here;
                // branches that already set etc keep their value.
                if (TextUtils.isEmpty(etc)) {
                    etc = etcJson.toString();
                }
            }

        } catch (JSONException e) {
            DebugLog.log("chat_parse_exception: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
