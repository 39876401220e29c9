/*
 * Gives each distinct template JSON an integer id and classifies templates into bit flags from
 * their template_type and payload type fields. registerId keys the JSON through
 * StyleRegistry.digestKey, hands out ids from a counter starting at 1, and stores a TemplateEntry
 * holding the raw JSON and its flags. All state is static and entries are only ever added, so ids
 * are shared process-wide. resolveId uses the flags to pick an id, 0 or -1. Helpers also wrap
 * content into postback JSON strings.
 */
package app.chat.template;

import android.text.TextUtils;

import com.skplanet.ec2sdk.data.ChatData.ChatType;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateRegistry {

    private static int nextId = 1;
    private static final LinkedHashMap<String, Integer> idsByKey = new LinkedHashMap<>();
    private static final LinkedHashMap<Integer, TemplateEntry> entriesById = new LinkedHashMap<>();

    /**
     * Synchronized on the class, so the lookup, the counter step and both puts act as one step.
     * JSON with an already-known digest key gets its first id back; registering A, B, A yields 1,
     * 2, 1.
     */
    public static synchronized int registerId(String json) {
        String key = StyleRegistry.digestKey(json);
        if (getIdByKey(key) == null) {
            int id = nextId++;
            putId(key, id);
            putEntry(id, new TemplateEntry(json));
        }
        return getIdByKey(key);
    }

    public static int toOffsetIndex(int type) {
        // Always subtracts 10000, subtracts another 100000 or 10000 when the ChatType checks hold,
        // then subtracts the ordinal of STRUCTURED_TEMPLATE. With neither check true, 10005 gives
        // 5 minus that ordinal.
        int index = type;
        if (ChatType.isEncoded(type)) index -= 100000;
        if (ChatType.isInRange(type)) index -= 10000;
        index -= 10000;
        return index - ChatType.STRUCTURED_TEMPLATE.ordinal();
    }

    public static TemplateEntry getEntry(int id) {
        synchronized (entriesById) {
            return entriesById.get(id);
        }
    }

    private static Integer getIdByKey(String key) {
        synchronized (idsByKey) {
            return idsByKey.get(key);
        }
    }

    /**
     * 템플릿의 타입을 분석하기 위해 JSON 문자열에 남겨진 필드를 확인한다.
     *
     * @param json JSON 전문
     * @return 분석된 타입 플래그
     */
    public static int parseFlags(String json) {
        int ret = 0;
        // Empty input, an unknown template_type and malformed JSON all give 0.
        if (TextUtils.isEmpty(json)) return ret;
        try {
            JSONObject object = new JSONObject(json);
            // CUX templates carry the key as "Template_type".
            String type = object.has("template_type") ? object.getString("template_type") : object.optString("Template_type");
            if (TextUtils.isEmpty(type)) return ret;
            JSONObject payload = object.has("payload") ? object.getJSONObject("payload") : new JSONObject();
            String element_type = payload.has("type") ? payload.getString("type") : "";
            // general gives 512 for horizon and 1536 otherwise, both inside mask 0x600. postback
            // gives 4. setting_type gives one bit from 16 to 256, or 496 (16+32+64+128+256) for
            // other payload types, all inside 0x1f0.
            switch (type) {
                case "general":
                    switch (element_type) {
                        case "horizon":
                            ret = 512;
                            break;
                        default:
                            ret = 1536;
                    }
                    break;
                case "postback":
                    ret = 4;
                    break;
                case "setting_type":
                    switch (element_type) {
                        case "quick_replies":
                            ret = 32;
                            break;
                        case "keypad_block":
                            ret = 64;
                            break;
                        case "bot_terminate":
                            ret = 128;
                            break;
                        case "scroll_lock":
                            ret = 16;
                            break;
                        case "toast":
                            ret = 256;
                            break;
                        default:
                            ret = 496;
                    }
                    break;
                default:
                    ret = 0;
            }
        } catch (JSONException | NullPointerException ex) {
        }
        return ret;
    }

    public static String getEntryName(int id) {
        TemplateEntry entry = getEntry(id);
        return entry != null ? entry.getName() : "";
    }

    public static int resolveId(String json) {
        int flags = parseFlags(json);
        // Only general templates are registered and get an id; postback and setting_type give 0,
        // and anything else gives -1.
        if ((flags & 0x600) != 0) {
            return registerId(json);
        } else if ((flags & 4) != 0) {
            return 0;
        } else if ((flags & 0x1f0) != 0){
            return 0;
        }
        return -1;
    }

    public static Boolean isSettingFlagged(int id) {
        TemplateEntry entry = getEntry(id);
        // Both bits of 0x600 are compared with 512, so only a general template with payload type
        // horizon matches; 1536 does not.
        return entry != null && (entry.flags & 0x600) == 512;
    }

    public static Boolean isNoneType(int id) {
        return id == 0;
    }

    public static Boolean isBlockingFlag(String json) {
        // Only quick_replies gives exactly 32 after masking; an unknown setting type gives 496,
        // which does not match.
        return (parseFlags(json) & 0x1f0) == 32;
    }

    public static String buildPostback(JSONObject content) {
        try {
            JSONObject o = new JSONObject();
            o.put("template_type", "postback");
            // Produces {"template_type":"postback","payload":content}; a JSONException yields an
            // empty string.
            o.put("payload", content);
            return o.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String buildPostbackInput(JSONObject content) {
        try {
            JSONObject o = new JSONObject();
            o.put("template_type", "postback_input");
            o.put("payload", content);
            return o.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static void putEntry(int id, TemplateEntry entry) {
        synchronized (entriesById) {
            entriesById.put(id, entry);
        }
    }

    private static void putId(String key, int id) {
        synchronized (idsByKey) {
            idsByKey.put(key, id);
        }
    }

    private static class TemplateEntry {

        String name;
        int flags;

        /**
         * name holds the full JSON text, and the flags are computed once here.
         */
        TemplateEntry(String json) {
            this.name = json;
            this.flags = parseFlags(json);
        }

        public String getName() {
            return name == null ? "" : name;
        }

    }

}
