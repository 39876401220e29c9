/*
 * Maps the short string codes that messages carry to message kinds, and groups those kinds with
 * predicates such as supported, visible, system and transient. fromCode is the single lookup and
 * the predicates rely on it: an empty code gives TOTAL and an unknown non-empty code gives TEXT.
 * getIndex packs a type and its writer and secure flags into one integer, and isEncoded, isInRange
 * and maxIndex read that scheme back. The index math uses ordinals, so reordering constants
 * changes the indexes and the structured-UI range between UI_BEGIN and UI_END.
 */
package com.skplanet.ec2sdk.data.ChatData;

import android.text.TextUtils;

public enum ChatType {
    NONE(""),
    TEXT("T"),
    IMAGE("I"),
    PRODUCT("P"),
    DATE("D"),
    ACK("A"),
    FAKE("F"),
    NEWFAKE("#F"),
    TYPING("Y"),
    ORDER("O"),
    COUPON("C"),
    RECOM_PRODUCT("R"),
    RECOM_PRODUCT_FRIEND("_RF"),
    RECOM_PRODUCT_SELLER("_RS"),
    SHARE("S"),
    STRUCTURED_TEMPLATE_UI_BEGIN("_UI_BEGIN"),
    STRUCTURED_TEMPLATE("GS"),
    STRUCTURED_TEMPLATE_PUSH("GSP"),
    STRUCTURED_TEMPLATE_ENCRYPT("*GSE"),
    STRUCTURED_TEMPLATE_NOT_PUSH("*GS"),
    STRUCTURED_TEMPLATE_END("_GE"),
    STRUCTURED_TEMPLATE_FAQ("_FAQ"),
    STRUCTURED_TEMPLATE_CUX("CUX"),
    STRUCTURED_TEMPLATE_UI_END("_UI_END"),

    STRUCTURED_TEMPLATE_SETTING("#GS"),
    STRUCTURED_TEMPLATE_SETTING_ENCRYPT("#GSE"),

    INVITE("*J"),
    EXIT("*X"),

    SYSTEM("*ES"),
    WELCOME("_W"),
    WELCOME_OFFTIME("_WO"),
    STRUCTURE_LOCAL("GSA"),

    MAP("M"),
    LOCAL_CURRENT_READ("LCR"),
    TOTAL("TOTAL");
    /**
     * The wire code matched exactly by fromCode; NONE's code is "", which fromCode never returns
     * because it maps empty input to TOTAL.
     */
    private String code;


    private ChatType(String code){
        this.code = code;
    }

    public static String getCode(ChatType type)  {
        return type.code;
    }

    /**
     * Structured-UI types get 10000 plus their ordinal, other types their ordinal; secure adds the
     * base again and writer adds 100000. Example: "GS" is ordinal 16, so 10016, or 110016 for the
     * writer; secure "T" is 1 + 34 = 35. The Boolean flags are unboxed and must be non-null.
     */
    public static int getIndex(String type, Boolean isWriter, Boolean isSecure) {
        int encodedIndex = getStructuredBase(type);
        int index = ChatType.fromCode(type).ordinal();
        index = isInStructuredUi(type) ? encodedIndex + STRUCTURED_TEMPLATE.ordinal() : index;
        index += (isSecure) ? encodedIndex : 0;
        index = (isWriter) ? index + 100000 : index;
        return index;
    }

    /**
     * Because fromCode maps unknown codes to TEXT, an unrecognised non-empty code counts as
     * supported, while empty or null gives TOTAL and false.
     */
    public static boolean isSupported(String type) {

        switch (ChatType.fromCode(type)) {
            case TEXT:
            case INVITE:
            case EXIT:
            case STRUCTURED_TEMPLATE_SETTING:
            case STRUCTURED_TEMPLATE_SETTING_ENCRYPT:
            case FAKE:
            case ACK:
            case NEWFAKE:
            case SHARE:
            case IMAGE:
            case STRUCTURED_TEMPLATE:
            case STRUCTURED_TEMPLATE_PUSH:
            case COUPON:
            case ORDER:
            case PRODUCT:
            case STRUCTURED_TEMPLATE_CUX:
            case MAP:
            case RECOM_PRODUCT:
            case DATE:
            case SYSTEM:
            case STRUCTURED_TEMPLATE_ENCRYPT:
            case STRUCTURED_TEMPLATE_NOT_PUSH:
            case LOCAL_CURRENT_READ:
                return true;

            default:
                return false;
        }

    }

    public static boolean isRenderable(ChatType chatType) {
        return (chatType.equals(ChatType.TEXT) || (chatType.equals(ChatType.WELCOME_OFFTIME) || chatType.equals(ChatType.WELCOME) || chatType.equals(ChatType.IMAGE) || (chatType.equals(ChatType.STRUCTURED_TEMPLATE))
                || chatType.equals(ChatType.STRUCTURED_TEMPLATE_PUSH)) || chatType.equals(STRUCTURED_TEMPLATE_END) ||
                chatType.equals(STRUCTURED_TEMPLATE_ENCRYPT) || chatType.equals(STRUCTURED_TEMPLATE_NOT_PUSH));
    }

    /**
     * Unlike the other predicates this compares raw codes without fromCode, so unknown codes are
     * false here.
     */
    public static boolean isSystemType(String type) {
        if (TextUtils.isEmpty(type))
            return false;
        if ((type.equals(ChatType.INVITE.code) || type.equals(ChatType.EXIT.code)) || (type.equals(ChatType.DATE.code) || type.equals(SYSTEM.code) || type.equals(LOCAL_CURRENT_READ.code))) {
            return true;
        }
        return false;
    }

    public static boolean isTransient(String type) {

        switch (ChatType.fromCode(type)) {
            case STRUCTURED_TEMPLATE_SETTING:
            case STRUCTURED_TEMPLATE_SETTING_ENCRYPT:
            case FAKE:
            case ACK:
            case NEWFAKE:
                return true;
            default:
                return false;
        }

    }

    /**
     * Linear scan over all constants; empty or null input gives TOTAL and any unmatched code gives
     * TEXT, never null.
     */
    public static ChatType fromCode(String code) {

        if (TextUtils.isEmpty(code)) {
            return ChatType.TOTAL;
        }
        for (ChatType chatType : ChatType.values()) {
            if (code.equals(chatType.code)) {
                return chatType;
            }

        }
        return ChatType.TEXT;
    }

    /**
     * Strictly greater, so 100000 itself (NONE with the writer offset) does not count as encoded.
     */
    public static Boolean isEncoded(int index) {
        return (index > 100000);
    }

    /**
     * Removes the writer offset, then returns 20000 for indexes of 10000 or more and otherwise
     * TOTAL's ordinal (34).
     */
    private static int getBaseIndex(int index) {
        int baseIndex = ChatType.TOTAL.ordinal();
        index = isEncoded(index)?(index-100000):index;
        baseIndex = isBaseRange(index)?20000:baseIndex;

        return baseIndex;
    }

    private static int getStructuredBase(String type) {
        int base = ChatType.TOTAL.ordinal();
        base =  isInStructuredUi(type)? 10000 : base;
        return base;
    }

    /**
     * Both bounds are exclusive, so only constants declared between UI_BEGIN and UI_END qualify,
     * such as GS through CUX.
     */
    public static boolean isInStructuredUi(String type) {
        int index = ChatType.fromCode(type).ordinal();
        return (index > ChatType.STRUCTURED_TEMPLATE_UI_BEGIN.ordinal() && index < ChatType.STRUCTURED_TEMPLATE_UI_END.ordinal());
    }

    public static boolean isVisible(String type) {

        switch (ChatType.fromCode(type)) {
            case TEXT:
            case IMAGE:
            case PRODUCT:
            case STRUCTURED_TEMPLATE:
            case STRUCTURED_TEMPLATE_PUSH:
            case SHARE:
            case RECOM_PRODUCT:
            case COUPON:
            case ORDER:
            case MAP:
            case STRUCTURED_TEMPLATE_CUX:
                return true;
            default:
                return false;

        }

    }

    /**
     * True when the unencoded index lies in (base, 2·base]. Example: secure "T" is 35 with base
     * 34, and 34 < 35 <= 68 gives true; plain "T" at 1 gives false.
     */
    public static Boolean isInRange(int index) {
        int baseIndex = getBaseIndex(index);
        if(isEncoded(index)) {
            index = index - 100000;
        }
        return ((baseIndex < index) && (baseIndex * 2 >= index));
    }

    public static Boolean isBaseRange(int index) {
        return 10000 <= index;
    }

    public static boolean isSettingTemplate(String type) {
        switch (ChatType.fromCode(type)) {
            case STRUCTURED_TEMPLATE_SETTING:
            case STRUCTURED_TEMPLATE_SETTING_ENCRYPT:
                return true;
            default:
                return false;
        }
    }

    public static boolean isInviteOrExit(String type) {
        switch (ChatType.fromCode(type)) {
            case INVITE:
            case EXIT:
                return true;
            default:
                return false;
        }
    }

    /**
     * With TOTAL at ordinal 34 this is 136 + 1 + 20000 + 100000 = 120137.
     */
    public static int maxIndex() {
        return (ChatType.TOTAL.ordinal() * 4) + 1 + 20000 + 100000;
    }

}
