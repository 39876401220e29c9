/*
 * Assigns each style or theme name an int constant, 29 in all, in code-point name order so that
 * every name starting with a capital letter comes before the lowercase ones. Values rise with that
 * order from 2131558404 to 2131558440. Eight values in that span have no field, for instance
 * 2131558406 to 2131558408 after CouponDetailDialogDescription.
 */
package app.res;

public final class StyleRes {

    public static final int ChatAttachDialogTheme = 2131558404;
    public static final int CouponDetailDialogDescription = 2131558405;
    public static final int CustomDialogTheme = 2131558409;
    public static final int CustomFullDialogTheme = 2131558410;
    public static final int ListDialog = 2131558412;
    public static final int MainTitleText1Style = 2131558413;
    public static final int ShareDialogAnimation = 2131558415;
    public static final int SharePopup = 2131558416;
    public static final int SmallPopup = 2131558417;
    public static final int TPAppTheme = 2131558418;
    public static final int TPFadeAnimation = 2131558419;
    /**
     * TPFadeAnimation sorts before the TextAppearance_ names because 'P' has a lower code point
     * than 'e'.
     */
    public static final int TextAppearance_Compat_Notification = 2131558420;
    public static final int TextAppearance_Compat_Notification_Info = 2131558421;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131558422;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131558423;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558424;
    public static final int TextAppearance_Compat_Notification_Media = 2131558425;
    public static final int TextAppearance_Compat_Notification_Time = 2131558426;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131558427;
    public static final int TextAppearance_Compat_Notification_Title = 2131558428;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131558429;
    public static final int Widget_Compat_NotificationActionContainer = 2131558432;
    public static final int Widget_Compat_NotificationActionText = 2131558433;
    public static final int Widget_Support_CoordinatorLayout = 2131558434;
    /**
     * This is the first lowercase name, and 2131558435 is skipped just before it.
     */
    public static final int menu_labels_style = 2131558436;
    public static final int message_cell_date = 2131558437;
    public static final int message_cell_status = 2131558438;
    public static final int message_cell_status_receive = 2131558439;
    public static final int message_cell_text_content = 2131558440;

    /**
     * Constructor with no body; an instance holds nothing, as every field is static.
     */
    public StyleRes() {
    }
}
