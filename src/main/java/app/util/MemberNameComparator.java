/*
 * Orders chat room members for display. The current user is placed first. Other names are compared
 * position by position: runs of digits are compared as whole numbers through compareNumericRuns,
 * and other characters are compared one at a time through a Korean-locale collator in
 * compareCharacters. Both helpers read and advance the cursor fields that compare resets on each
 * call, so concurrent compare calls on one instance would overwrite each other's cursors.
 */
package app.util;

import com.skplanet.ec2sdk.data.RoomData.Member;

import app.res.ChatConfig;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

// Puts the current user first, then orders members by name, comparing digit runs by value.
public class MemberNameComparator<T> implements Comparator<T> {

    private final RuleBasedCollator collator;
    /**
     * Per-call cursor state: compare sets the names, lengths and indexes, and the helpers move the
     * indexes past whatever they consume.
     */
    private String name_1;
    private String name_2;

    private int length_1;
    private int length_2;
    private int index_1;
    private int index_2;

    public MemberNameComparator() {
        collator = (RuleBasedCollator) Collator.getInstance(Locale.KOREA);
    }
    @Override
    public int compare(T o, T o2) {

        Member left = (Member) o;
        Member right = (Member) o2;

        // The left member is checked first, so if both members are the current user the result is
        // -1.
        if(left.usn.equals(ChatConfig.getIdentifier()))
            return -1;
        else if(right.usn.equals(ChatConfig.getIdentifier()))
            return 1;

        name_1 = left.name;
        name_2 = right.name;

        length_1 = name_1.length();
        length_2 = name_2.length();

        index_1 = index_2 = 0;

        // An empty name sorts before any non-empty name, and two empty names are equal.
        if (length_1 == 0)
            return (length_2 == 0) ? 0 : -1;
        if (length_2 == 0)
            return 1;

        int result = 0;

        while (index_1 < length_1 && index_2 < length_2) {
            char ch1 = name_1.charAt(index_1);
            char ch2 = name_2.charAt(index_2);

            if (Character.isDigit(ch1)) {
                if (Character.isDigit(ch2)) {
                    if ((result = compareNumericRuns()) != 0)
                        return result;
                    continue;
                }
                return 1;
            } else if (Character.isLetter(ch1)) {
                if (Character.isLetter(ch2)) {
                    if ((result = compareCharacters(true)) != 0)
                        return result;
                    continue;
                }
                return -1;
            } else if (Character.isDigit(ch2)) {
                return 1;
            } else if (Character.isLetter(ch2)) {
                return -1;
            }

            if ((result = compareCharacters(false)) != 0) {
                return result;
            }
        }
        // Reached when one name runs out while every compared part was equal, so the shorter name
        // sorts first; for example "ab" against "abc" gives -1.
        return length_1 - length_2;
    }

    // Compares two digit runs by value; on equal values the leading zero counts decide.
    private int compareNumericRuns() {
        // Example: "a10" against "a9" skips no zeros and records the sign of '1'-'9' on the first
        // digits. The right run then ends first, so 1 is returned and the longer run wins. "07"
        // against "7" ends with equal digits and sign 0, so it returns the zero counts 1 - 0 = 1.
        int zero_count_1 = 0;
        int zero_count_2 = 0;
        char ch_1 = 0x00;
        char ch_2 = 0x00;
        while (index_1 < length_1 && (ch_1 = name_1.charAt(index_1++)) == '0')
            ++zero_count_1;
        while (index_2 < length_2 && (ch_2 = name_2.charAt(index_2++)) == '0')
            ++zero_count_2;
        int sign = 0;
        while (true) {
            boolean stopIt_1 = ch_1 == 0x00 || !Character.isDigit(ch_1);
            boolean stopIt_2 = ch_2 == 0x00 || !Character.isDigit(ch_2);
            if (stopIt_1 && stopIt_2)
                break;
            if (stopIt_1)
                return -1;
            if (stopIt_2)
                return 1;
            if (sign == 0 && ch_1 != ch_2) {
                sign = ch_1 - ch_2;
            }
            ch_1 = index_1 < length_1 ? name_1.charAt(index_1++) : 0x00;
            ch_2 = index_2 < length_2 ? name_2.charAt(index_2++) : 0x00;
        }
        // The loop reads one character past each run. Stepping back leaves that non-digit for the
        // main loop, while 0x00 means the name was exhausted and nothing extra was read.
        if (ch_1 != 0x00)
            index_1--;
        if (ch_2 != 0x00)
            index_2--;
        if (sign == 0)
            return zero_count_1 - zero_count_2;
        return sign;
    }

    private int compareCharacters(boolean isStringIgnorecase) {
        // Both indexes advance by one, so the main loop moves on even when the collator finds the
        // characters equal.
        char ch_1 = name_1.charAt(index_1++);
        char ch_2 = name_2.charAt(index_2++);

        return collator.compare(String.valueOf(ch_1), String.valueOf(ch_2));
    }
}
