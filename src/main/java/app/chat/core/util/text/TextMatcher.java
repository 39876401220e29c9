package app.chat.core.util.text;

import java.util.Locale;

/**
 * Room search: the keyword matches when the text contains it, ignoring case. The keyword is taken
 * literally, so characters such as '(' or '.' need no escaping.
 */
public class TextMatcher {

    public static boolean matches(String text, String keyword) {
        if (text == null || keyword == null) {
            return false;
        }
        return text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }
}
