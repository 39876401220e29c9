/*
 * Static view helpers: status bar colouring, showing and hiding the soft keyboard through
 * InputMethodManager, dp and px conversion from display metrics, screen size, and the choice of a
 * profile image drawable from a profile id. The profile helpers map an empty id and the marker
 * "FX" to fixed drawables, and otherwise pick one of four drawables by the numeric id modulo 4.
 * isUnknownValue and isValidId classify id strings. No method keeps state between calls.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import app.res.ChatConfig;
import app.res.DrawableRes2;

public class ViewUtils {
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Window window, int color) {
        // The status bar colour only shows when the translucent status flag is cleared and the
        // window is allowed to draw system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) ChatConfig.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Focus is cleared before the keyboard is hidden; a null view or a missing global
            // context ends in a caught NullPointerException that is only logged.
            view.clearFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static float dpToPx(Context context, float dp) {
        // Scales by display density; for example, 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getColorCompat(Context context, int color) {
        return ContextCompat.getColor(context, color);
    }

    public static int getCustomProfileRes(String profileId) {
        if (TextUtils.isEmpty(profileId)) {
            return DrawableRes2.custom_profile_0;
        } else if (profileId.equals("FX")) {
            return DrawableRes2.custom_profile_not_known;
        }
        int res = DrawableRes2.custom_profile_0;
        try {
            // The parsed id is cast to int before % 4, so "13" gives 1 and picks custom_profile_1.
            // A negative remainder, as from "-1", hits default and keeps the 0 drawable.
            switch ((int) Long.parseLong(profileId) % 4) {
                case 0:
                    res = DrawableRes2.custom_profile_0;
                    break;
                case 1:
                    res = DrawableRes2.custom_profile_1;
                    break;
                case 2:
                    res = DrawableRes2.custom_profile_2;
                    break;
                case 3:
                    res = DrawableRes2.custom_profile_3;
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            // a non-numeric id keeps the default
        }
        return res;
    }

    public static int getCustomProfileChatRes(String profileId) {
        if (TextUtils.isEmpty(profileId)) {
            return DrawableRes2.custom_profile_chat_0;
        } else if (profileId.equals("FX")) {
            return DrawableRes2.custom_profile_not_known;
        }
        int res = DrawableRes2.custom_profile_chat_0;
        // Unlike getCustomProfileRes, this method does not catch a non-numeric id, so the
        // NumberFormatException reaches the caller.
        switch ((int) Long.parseLong(profileId) % 4) {
            case 0:
                res = DrawableRes2.custom_profile_chat_0;
                break;
            case 1:
                res = DrawableRes2.custom_profile_chat_1;
                break;
            case 2:
                res = DrawableRes2.custom_profile_chat_2;
                break;
            case 3:
                res = DrawableRes2.custom_profile_chat_3;
                break;
            default:
                break;
        }
        return res;
    }

    public static int getDefaultProfileRes(int type) {
        return DrawableRes2.ic_so_profile_default_round;
    }

    public static int getCustomProfileRoundRes(String profileId) {
        if (TextUtils.isEmpty(profileId)) {
            return DrawableRes2.custom_profile_round_0;
        } else if (profileId.equals("FX")) {
            return DrawableRes2.custom_profile_not_known;
        }
        int res = DrawableRes2.custom_profile_round_0;
        // As in getCustomProfileChatRes, a non-numeric id throws NumberFormatException to the
        // caller, and a negative remainder keeps the 0 drawable.
        switch ((int) Long.parseLong(profileId) % 4) {
            case 0:
                res = DrawableRes2.custom_profile_round_0;
                break;
            case 1:
                res = DrawableRes2.custom_profile_round_1;
                break;
            case 2:
                res = DrawableRes2.custom_profile_round_2;
                break;
            case 3:
                res = DrawableRes2.custom_profile_round_3;
                break;
            default:
                break;
        }
        return res;
    }

    public static int getDefaultRoundProfileRes(int type) {
        return DrawableRes2.ic_so_profile_default_round;
    }

    public static int getDefaultProfileIconRes(int type) {
        return DrawableRes2.ic_so_profile_default_round;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isUnknownValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return true;

        } else if (value.equals("FX") || value.equals("null")) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Accepts an empty value, "System", or any string that parses as a non-negative int; negative
     * numbers, text and numbers beyond int range return false.
     */
    public static boolean isValidId(String value) {
        if (TextUtils.isEmpty(value)) {
            return true;
        }

        if ("System".equals(value)) {
            return true;
        }

        try {
            int i = Integer.valueOf(value).intValue();
            if (i >= 0) {
                return true;
            }
        } catch (NumberFormatException e) {
            //nop
        }

        return false;
    }

    public static float pxToDp(Context context, float px) {
        // Divides by display density; for example, 48 px at density 3.0 gives 16 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static void showKeyboard(EditText editText, Context context) {
        if (editText != null) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Focus is requested first because the input method attaches to the focused view;
                // a null context or manager ends in a logged NullPointerException.
                editText.requestFocus();
                imm.showSoftInput(editText, 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
