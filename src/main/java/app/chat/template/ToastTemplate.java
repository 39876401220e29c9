/*
 * Holds a chat toast message as JSON text with four %s slots, filled in order with part, usn,
 * profile_url and content, followed by a focus_message action on "last_message" anchored at
 * "bottom".
 */
package app.chat.template;

/**
 * Arguments are inserted unescaped, so they must already be safe inside JSON strings.
 */
public class ToastTemplate {

	// toast message template
	public static String chatToastJson =
	"{\n"
			+ "  \"template_type\": \"chat_type\",\n"
			+ "  \"payload\": {\n"
			+ "    \"type\": \"toast\",\n"
			+ "    \"style\": \"0001\",\n"
			+ "    \"value\": {\n"
			+ "      \"part\": \"%s\",\n"
			+ "      \"usn\": \"%s\",\n"
			+ "      \"profile_url\": \"%s\",\n"
			+ "      \"content\": \"%s\"\n"
			+ "    },\n"
			+ "    \"action\": [\n"
			+ "      {\n"
			+ "        \"type\": \"focus_message\",\n"
			+ "        \"value\": {\n"
			+ "          \"focus_next\": \"y\",\n"
			+ "          \"uuid\": [\n"
			+ "            \"last_message\"\n"
			+ "          ],\n"
			+ "          \"anchor\": \"bottom\"\n"
			+ "        }\n"
			+ "      }\n"
			+ "    ]\n"
			+ "  }\n"
			+ "}";
}
