/*
 * Turns JSON action descriptions from chat templates into ActionListener callbacks. dispatchAny
 * chooses between a single object, an object carrying an "action" array, and a bare array.
 * dispatchArray either hands the first "switch" entry to dispatchSwitch along with the whole
 * array, or dispatches every entry in order. dispatchObject and dispatchSwitch write the caller's
 * uuid, input and action list into the action object itself. sendAction then folds these fields
 * into the action's "value" and resolves the type label through ActionType.fromValue.
 */
package app.chat.template;

import app.util.DebugLog;

import android.text.TextUtils;

import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDispatcher {
	/**
	 * The callback gets a copy of "value", converted to org.json through toString, plus the
	 * "option" string or "" when there is none. For type "local" the real type comes from
	 * value.input, so {"type":"local","value":{"input":"toast"}} resolves to toast.
	 */
	private static void sendAction(JsonObject action, ActionListener callback) throws JSONException {
		String type = action.getString("type");
		JsonObject value = action.getObject("value");
		String optionValues = "";

		if (type.equals("local")) {
			type = value.getString("input");
		}

		// uuid is written only when non-empty, so an existing value.uuid survives when the action
		// has none.
		putString(value, "uuid", (action.has("uuid")) ? action.getString("uuid") : "");

		// value.txt가 없으면 action.txt를 사용
		if (!putString(value, "txt", (value.has("txt")) ? value.getString("txt") : "")) {
			putString(value, "txt", (action.has("txt")) ? action.getString("txt") : "");
		}

		// The action's "custom" object is stored under value.input; without one, value.input keeps
		// whatever it held.
		putObject(value, "input", (action.has("custom")) ? action.getObject("custom") : null);

		putObject(value, "action", (action.has("action")) ? action.getObject("action") : null);
		putArray(value, "extra_action", (action.has("extra_action")) ? action.getArray("extra_action") : null);

		optionValues = (action.has("option")) ? action.getString("option") : "";

		// Unknown or missing type labels map to ActionType.none instead of failing.
		callback.onAction(ActionType.fromValue(type), new JSONObject(value.toString()), optionValues);
	}

	public static void dispatchAny(Object action, ActionListener callback, String uuid, String input, String actionList) {
		if (action == null || callback == null)
			return;

		try {
			// The class is compared exactly, so a JsonObject subclass would go to the array cast
			// below.
			if (action.getClass().equals(JsonObject.class)) {
				JsonObject actionObj = (JsonObject) action;
				if (!actionObj.has("action")) {
					dispatchObject(actionObj, callback, uuid, input, actionList);
				} else {
					dispatchArray(actionObj.getArray("action"), callback, uuid, input, actionList);
				}
			} else {
				// Anything that is not exactly a JsonObject is cast to JsonArray; a
				// ClassCastException lands in the catch and nothing is dispatched.
				dispatchArray((JsonArray) action, callback, uuid, input, actionList);
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}

	}

	private static void dispatchArray(JsonArray actions, ActionListener callback, String uuid, String input, String actionList) {
		// array안의 type==switch인 오브젝트를 찾아서 전달
		String actionType = "";

		for (int i = 0; i < actions.size(); i++) {
			JsonObject actionObj = actions.get(i).asObject();

			actionType = actionObj.has("type") ? actionObj.getString("type") : "";

			if (actionType.equals("switch")) {
				// The switch entry receives the whole array, itself included, as extra_action, and
				// the other entries are not dispatched on their own.
				dispatchSwitch(actionObj, callback, uuid, input, actionList, actions);
				return;
			}
		}

		// switch type 을 못 찾은 경우 array의 모든 오브젝트를 전달
		for (int i = 0; i < actions.size(); i++) {
			JsonObject actionObj = actions.get(i).asObject();

			actionType = actionObj.has("type") ? actionObj.getString("type") : "";

			// Without a switch entry, each entry is sent separately, in array order.
			dispatchObject(actionObj, callback, uuid, input, actionList);
		}
	}

	public static void dispatchObject(JsonObject action, ActionListener callback, String uuid, String input, String actionList) {
		// Non-empty arguments overwrite fields of the passed object in place, so the caller's JSON
		// changes; input and actionList must be JSON text because they are parsed here.
		if (!TextUtils.isEmpty(uuid))
			action.putString("uuid", uuid);

		if (!TextUtils.isEmpty(input))
			action.put("custom", JsonParser.parse(input));

		if (!TextUtils.isEmpty(actionList))
			action.put("action", JsonParser.parse(actionList));

		try {
			// A JSONException is only printed, and the callback is then skipped.
			sendAction(action, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// switch message의 action type으로 action 전달
	public static void dispatchSwitch(JsonObject action, ActionListener callback, String uuid, String input, String actionList, JsonArray extraOp) {

		if (!TextUtils.isEmpty(uuid))
			action.putString("uuid", uuid);

		if (!TextUtils.isEmpty(input))
			action.putString("custom", input);

		if (!TextUtils.isEmpty(actionList))
			action.put("action", JsonParser.parse(actionList));

		// extraOp가 있으면 extra_action으로 삽입하여 전달
		if (extraOp != null)
			action.put("extra_action", JsonParser.parse(extraOp.toString()));

		try {
			sendAction(action, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each put helper reports whether it wrote; a null value skips the write, so an existing key
	 * stays as it was.
	 */
	protected static boolean putArray(JsonObject json, String key, JsonArray value) {
		if (value == null) {
			return false;
		}
		json.put(key, value);
		return true;
	}

	protected static boolean putObject(JsonObject json, String key, JsonObject value) {
		if (value == null) {
			return false;
		}
		json.put(key, value);
		return true;
	}

	protected static boolean putString(JsonObject json, String key, String value) {
		// Empty strings count as absent too, which lets sendAction fall back from value.txt to
		// action.txt.
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		json.putString(key, value);
		return true;
	}

	public static interface ActionListener {
		public void onAction(ActionDispatcher.ActionType type, Object json, String optionValues);
	}

	public static enum ActionType {

		local("local"),
		app("app"),
		url("url"),
		web_url("web_url"),
		postback("postback"),
		postback_input("postback_input"),
		local_message("local-message"),
		local_message_new("local_message"),
		send_message("send-message"),
		send_message_new("send_message"),
		move_chatroom("move-chatroom"),
		sms("sms"),
		tel("tel"),
		toast("toast"),
		fadeout("fadeout"),
		popup("popup"),
		delete_message("delete_message"),
		show_product("show-product"), // 상품 보여주기
		internal_grade("internal-grade"),
		switch_operator("switch"),
		typing("typing"),
		product_detail("product-detail"),
		clip_board("clip_board"),
		viewer("viewer"),
		multi_keypad("multi_keypad"),
		test("test"),
		none("");

		private String label;

		private ActionType(String label) {
			this.label = label;
		}

		/**
		 * Matches the enum constant name exactly and case-sensitively: "local_message" gives
		 * local_message, while fromValue on the same text gives local_message_new.
		 */
		public static ActionType fromName(String labelOrName) {
			ActionType type = none;

			String search = labelOrName;

			if (TextUtils.isEmpty(search))
				return type;

			for (ActionType t : ActionType.values()) {
				if (search.equals(t.name())) {
					return t;
				}
			}

			return type;
		}

		/**
		 * Matches the label ignoring case: "Local-Message" gives local_message and "switch" gives
		 * switch_operator; null or empty gives none.
		 */
		public static ActionType fromValue(String labelOrName) {

			if (!TextUtils.isEmpty(labelOrName)) {
				for (ActionType t : ActionType.values()) {
					if (labelOrName.equalsIgnoreCase(t.label)) {
						return t;
					}
				}
			}

			return none;
		}
	}
}
