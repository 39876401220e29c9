/*
 * Integer resource ids for emoticon data, kept as compile-time constants.
 */
package app.res;

public final class EmoticonIds {
    public static final int tp_days = 2130837506;

    public static final int emoticons = 2130837504;
    public static final int l7d_emoticon_texts = 2130837505;
}
