/*
 * Splits text into tag-like segments, then either escapes each segment into HTML entities or keeps
 * it when it contains an allowed closing tag (</font> or </strong>). escapeTags stores its output
 * for getParsedText and reports whether any allowed tag was kept. removeTags instead strips the
 * opening and closing tag text of allowed segments. Both walk the string from each '<' to the '>'
 * that ends the next "</", so a segment spans a whole element such as "<font>hi</font>" rather
 * than a single tag.
 */
package app.chat.template;

import android.text.TextUtils;

import java.util.ArrayList;

public class HtmlFilter {

    /**
     * A segment counts as HTML when it contains any of these as a substring.
     */
    private ArrayList<String> closingTags;
    /**
     * Null until escapeTags first runs.
     */
    private String parsedText;

    /**
     * 허용할 HTML 닫는 태그 등록하기
     */
    public HtmlFilter() {
        this.closingTags = new ArrayList<>();
        this.addDefaultTags();
    }

    private String escapeString(CharSequence string) {
        StringBuilder output = new StringBuilder();
        this.appendEscaped(output, string);
        return output.toString();
    }

    private int findClosingEnd(String string) {
        int closingTagStart = string.indexOf("</");
        // With no "</", indexOf returns -1 and the '>' search starts at 0, so the first '>' is
        // used. With no '>' at all, the last index is returned and the segment runs to the end of
        // the string.
        int closingTagEnd = string.indexOf(">", closingTagStart);
        return closingTagEnd < 0 ? string.length() - 1 : closingTagEnd;
    }

    private int findTagStart(String string) {
        return string.indexOf("<");
    }

    private String findClosingTag(String string) {
        // Takes everything from the last "</" to the end, so "<font color=red>hi</font>" gives
        // "</font>". Callers pass only segments that already contain an allowed closing tag, so
        // "</" is present.
        int closingTagStart = string.lastIndexOf("</");
        return string.substring(closingTagStart, string.length());
    }

    private String findOpeningTag(String string) {
        // Up to and including the first '>', so "<font color=red>hi</font>" gives "<font
        // color=red>".
        return string.substring(0, string.indexOf(">") + 1);
    }

    private void addDefaultTags() {
        this.closingTags.add("</font>");
        this.closingTags.add("</strong>");
    }

    private boolean containsTag(String string) {
        if (this.closingTags == null) {
            return false;
        } else {
            for (String cTag : this.closingTags) {
                if (string.contains(cTag)) {
                    return true;
                }
            }

            return false;
        }
    }

    private void appendEscaped(StringBuilder out, CharSequence text) {
        int i = 0;

        for (int textLength = text.length(); i < textLength; ++i) {
            char c = text.charAt(i);
            // 60, 62 and 38 are '<', '>' and '&'.
            if (c == 60) {
                out.append("&lt;");
            } else if (c == 62) {
                out.append("&gt;");
            } else if (c == 38) {
                out.append("&amp;");
            } else if (c >= '\ud800' && c <= '\udfff') {
                if (c < '\udc00' && i + 1 < textLength) {
                    char d = text.charAt(i + 1);
                    if (d >= '\udc00' && d <= '\udfff') {
                        ++i;
                        int codepoint = 65536 | c - '\ud800' << 10 | d - '\udc00';
                        out.append("&#").append(codepoint).append(";");
                    }
                }
            } else if (c <= 126 && c >= 32) {
                if (c == 32) {
                    // In a run of spaces, each space but the last becomes &nbsp; and the last
                    // stays plain. Three spaces therefore give "&nbsp;&nbsp; " and stay visible in
                    // HTML.
                    while (i + 1 < textLength && text.charAt(i + 1) == 32) {
                        out.append("&nbsp;");
                        ++i;
                    }

                    out.append(' ');
                } else {
                    out.append(c);
                }
            } else {
                // Control characters and non-surrogate characters above '~' become numeric
                // entities; for example, 'é' gives "&#233;".
                out.append("&#").append((int) c).append(";");
            }
        }
    }

    /**
     * escapeTags 로 변환된 텍스트를 반환한다.
     *
     * @return 변환된 텍스트
     */
    public String getParsedText() {
        return this.parsedText;
    }

    public Boolean escapeTags(String s) {
        boolean ret = false;
        StringBuilder sb = new StringBuilder();

        int nextTagStart;
        while ((nextTagStart = this.findTagStart(s)) >= 0) {
            int nextTagEnd = this.findClosingEnd(s) + 1;
            // Covers a '>' found before the '<'. For "a>b<c", the end 2 is raised to 3, which
            // gives an empty segment, and the next pass starts at "<c".
            if (nextTagEnd < nextTagStart) {
                nextTagEnd = nextTagStart;
            }

            String nextTag = s.substring(nextTagStart, nextTagEnd);
            // Text before a segment is appended as it is, without escaping.
            if (nextTagStart > 0) {
                sb.append(s.substring(0, nextTagStart));
            }

            boolean isHtml = this.containsTag(nextTag);
            if (!isHtml) {
                nextTag = this.escapeString(nextTag);
            }

            sb.append(nextTag);
            s = s.substring(nextTagEnd);
            ret |= isHtml;
        }

        // Input with no '<' is stored unchanged. Otherwise, the tail after the last segment is
        // appended unescaped.
        this.parsedText = sb.length() > 0 ? sb.toString() + s : s;
        return ret;
    }

    public String removeTags(String s) {
        String result = s;

        int nextTagStart;
        while ((nextTagStart = this.findTagStart(s)) >= 0) {
            int nextTagEnd = this.findClosingEnd(s) + 1;
            if (nextTagEnd < nextTagStart) {
                nextTagEnd = nextTagStart;
            }
            String nextTag = s.substring(nextTagStart, nextTagEnd);
            if (this.containsTag(nextTag)) {
                String openingTag = this.findOpeningTag(nextTag);
                String closingTag = this.findClosingTag(nextTag);
                if (!TextUtils.isEmpty(openingTag)) {
                    // Replacement runs on the whole result, so every copy of this tag text is
                    // removed, even copies outside this segment. For example, "<font
                    // color=red>hi</font>" becomes "hi".
                    result = result.replace(openingTag, "");
                }

                if (!TextUtils.isEmpty(closingTag)) {
                    result = result.replace(closingTag, "");
                }
            }

            s = s.substring(nextTagEnd);
        }

        return result;
    }

}
