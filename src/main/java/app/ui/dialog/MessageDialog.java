/*
 * Builds a configurable message dialog from its arguments. newInstance or newInstanceWithItems
 * store an image resource, a content type, a button type, a close-button flag and optionally the
 * text lines. onCreateDialog then calls bindContent to read them back, inflate the matching stubs
 * and fill them. Text lines are consumed by position, so the number supplied must match the chosen
 * content layout. Two independent checkbox states are kept, one in the profile content and one in
 * the check-type footer, and onClick reports whichever belongs to the tapped control.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.res.ColorResources;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StyleRes;
import app.res.ViewIds;

import com.skplanet.ec2sdk.view.profile.ProfileImageView;

import java.util.ArrayList;

/**
 * A ContentType picks which content ViewStub is inflated and bound, and a DialogType picks the
 * button area. Taps are reported to resultListener together with a CheckState.
 */
public class MessageDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Sent through ResultListener: ok and cancel come from the two footer buttons, close from the
     * corner close button.
     */
    public enum ClickAction {
        e_click_check,
        e_click_close,
        e_click_ok,
        e_click_cancel
    }

    /**
     * e_third and e_six both show one line, each in its own stub; e_custom inflates no content
     * stub.
     */
    public enum ContentType {
        e_first,
        e_second,
        e_third,
        e_fourth,
        e_fifth,
        e_six,
        e_custom
    }

    /**
     * For a non-null type, exactly one footer stub is inflated: a checkbox row, one OK button, or
     * cancel plus OK.
     */
    public enum DialogType {
        e_checktype,
        e_ok,
        e_okcancel,
    }

    /**
     * e_none is the starting value; after binding, a state is e_check or e_uncheck only for the
     * checkbox that was set up.
     */
    public enum CheckState {
        e_none,
        e_check,
        e_uncheck,
    }

    public interface ResultListener {
        void onResult(ClickAction action, CheckState chkstate);
    }
    /**
     * Public and held only in a field; while it is null, onClick returns at once, so even checkbox
     * taps do not toggle.
     */
    public ResultListener resultListener;

    /**
     * chk and _content_checkstate belong to the profile checkbox of e_second content; they are
     * reported with OK and cancel.
     */
    private boolean chk = false;
    /**
     * chk_checkbox and check_state belong to the e_checktype footer checkbox; check_state is
     * reported only with close.
     */
    private boolean chk_checkbox = false;
    private CheckState _content_checkstate = CheckState.e_none;
    private CheckState check_state   = CheckState.e_none;
    /**
     * Filled directly by newInstanceWithItems and addItem, or, when the field is null as on a
     * re-created instance, from the "items" argument in bindContent.
     */
    ArrayList<String> items;

    private void setItems(ArrayList<String> texts) {
        items = texts;
    }

    /**
     * Needs at least four items; fewer makes get throw IndexOutOfBoundsException.
     */
    private void bindFourLines(View view, ArrayList<String> items) {
        TextView text_one = (TextView) view.findViewById(ViewIds.first_textview);
        TextView text_two = (TextView) view.findViewById(ViewIds.second_textview);
        TextView text_three = (TextView) view.findViewById(ViewIds.third_textview);
        TextView text_four = (TextView) view.findViewById(ViewIds.fourth_textview);
        text_one.setText(items.get(0));
        text_two.setText(items.get(1));
        text_three.setText(items.get(2));
        text_four.setText(items.get(3));
    }

    /**
     * image is a drawable resource id taken from the arguments; needs at least three items.
     */
    private void bindImageAndThreeLines(View view, int image, ArrayList<String> items) {
        ImageView imageView = (ImageView) view.findViewById(ViewIds.dialog_imageview);
        TextView text_one = (TextView) view.findViewById(ViewIds.first_textview);
        TextView text_two = (TextView) view.findViewById(ViewIds.second_textview);
        TextView text_three = (TextView) view.findViewById(ViewIds.third_textview);
        imageView.setImageResource(image);
        text_one.setText(items.get(0));
        text_two.setText(items.get(1));
        text_three.setText(items.get(2));

    }

    private void bindTwoLines(View view, ArrayList<String> items) {
        TextView text_one = (TextView) view.findViewById(ViewIds.first_textview);
        TextView text_two = (TextView) view.findViewById(ViewIds.second_textview);
        text_one.setText(items.get(0));
        text_two.setText(items.get(1));
    }

    /**
     * The checkbox always starts unchecked, so _content_checkstate is e_uncheck from the start,
     * and an OK without touching it reports e_uncheck. Tapping anywhere in check_content_layout
     * toggles it through onClick.
     */
    private void bindProfileCheck(View view, String sellerUsn, String profileUrl, ArrayList<String> items) {
        ProfileImageView pfView = (ProfileImageView) view.findViewById(ViewIds.dialog_imageview);
        TextView text_one = (TextView) view.findViewById(ViewIds.first_textview);
        TextView text_two = (TextView) view.findViewById(ViewIds.second_textview);
        View view_content = view.findViewById(ViewIds.check_content_layout);
        chk = false;
        ImageView imageView = (ImageView) view.findViewById(ViewIds.check_box);
        imageView.setImageResource(chk ? DrawableRes2.tp_checkbox_ec2_on : DrawableRes2.tp_checkbox_ec2_off);
        _content_checkstate = chk ? CheckState.e_check : CheckState.e_uncheck;
        view_content.setOnClickListener(this);
        pfView.loadProfileImage("SB", sellerUsn, profileUrl);
        text_one.setText(items.get(0));
        text_two.setText(items.get(1));
    }

    /**
     * Unlike the other binders, this tolerates a layout without first_textview, but it still needs
     * at least one item when that view is present.
     */
    private void bindOneLine(View view, ArrayList<String> items) {
        TextView text_one = (TextView) view.findViewById(ViewIds.first_textview);
        if (text_one != null) {
            text_one.setText(items.get(0));
        }
    }

    /**
     * When a key is absent, the defaults of -1 and empty strings apply. Only the "content" and
     * "dialog_type" arguments decide what is inflated, and a null for either skips its section.
     */
    private void bindContent(Dialog dialog) {
        int image = -1;
        String sellerUsn = "";
        String profileUrl = "";

        if (getArguments().containsKey("image_kwy")) {
            image = getArguments().getInt("image_kwy");
        }
        if (getArguments().containsKey("seller")) {
            sellerUsn = getArguments().getString("seller");
        }
        if (getArguments().containsKey("seller_profile")) {
            profileUrl = getArguments().getString("seller_profile");
        }
        // The field wins over the argument, so items set by newInstanceWithItems or addItem on
        // this instance are used as they are.
        if (items == null && getArguments().containsKey("items")) {
            items = getArguments().getStringArrayList("items");
        }

        ContentType contentType = (ContentType) getArguments().getSerializable("content");
        DialogType dialogType = (DialogType) getArguments().getSerializable("dialog_type");
        // getBoolean gives false for a missing key, leaving the close button hidden.
        boolean isClosed = getArguments().getBoolean("is_closebtn");

        if (isClosed) {
            ImageView close_view = (ImageView) dialog.findViewById(ViewIds.close_btn);
            close_view.setVisibility(View.VISIBLE);
            close_view.setOnClickListener(this);
        }
        if (contentType != null) {
            switch (contentType) {
                case e_first:
                    ViewStub viewStub_first = (ViewStub) dialog.findViewById(ViewIds.dialog_content_first_type);
                    View inview_first = viewStub_first.inflate();
                    bindImageAndThreeLines(inview_first, image, items);
                    break;

                case e_second:
                    ViewStub viewStub_second = (ViewStub) dialog.findViewById(ViewIds.dialog_content_second_type);
                    View inview_second = viewStub_second.inflate();
                    bindProfileCheck(inview_second, sellerUsn, profileUrl, items);
                    break;

                case e_third:
                    ViewStub viewStub_third = (ViewStub) dialog.findViewById(ViewIds.dialog_content_third_type);
                    View inview_third = viewStub_third.inflate();
                    bindOneLine(inview_third, items);
                    break;

                case e_fourth:
                    ViewStub viewStub_fourth = (ViewStub) dialog.findViewById(ViewIds.dialog_content_fourth_type);
                    View inview_fourth = viewStub_fourth.inflate();
                    bindTwoLines(inview_fourth, items);
                    break;

                case e_fifth:
                    ViewStub viewStub_fifth = (ViewStub) dialog.findViewById(ViewIds.dialog_content_fifth_type);
                    View inview_fifth = viewStub_fifth.inflate();
                    bindFourLines(inview_fifth, items);
                    break;

                case e_six:
                    ViewStub viewStub_six = (ViewStub) dialog.findViewById(ViewIds.dialog_content_six_type);
                    View inview_six = viewStub_six.inflate();
                    bindOneLine(inview_six, items);
                    break;

                default:
                    break;
            }
        }
        if (dialogType != null) {
            switch (dialogType) {
                case e_checktype:
                    ViewStub stub_check = (ViewStub) dialog.findViewById(ViewIds.check_viewstub);
                    View check_view = stub_check.inflate();
                    // The click target is the inner check_box_layout, which onClick recognises by
                    // id.
                    check_view = check_view.findViewById(ViewIds.check_box_layout);
                    check_view.setOnClickListener(this);
                    // Only with e_first content does the footer checkbox start checked, so
                    // check_state becomes e_check; with any other content it stays e_none until
                    // the first tap.
                    if (contentType == ContentType.e_first) {
                        chk_checkbox = true;
                        ImageView imageView = (ImageView) check_view.findViewById(ViewIds.check_box);
                        imageView.setImageResource(chk_checkbox ? DrawableRes2.tp_checkbox_ec2_on : DrawableRes2.tp_checkbox_ec2_off);
                        check_state = chk_checkbox ? CheckState.e_check : CheckState.e_uncheck;
                    }
                    break;

                case e_ok:
                    ViewStub viewStub_ok = (ViewStub) dialog.findViewById(ViewIds.ok_viewstup);
                    View ok_View = viewStub_ok.inflate();
                    // The single OK button uses the second_button id, so onClick treats it exactly
                    // like OK in the two-button footer.
                    Button okbutton = (Button) ok_View.findViewById(ViewIds.second_button);
                    okbutton.setOnClickListener(this);
                    break;

                case e_okcancel:
                    ViewStub viewStub_okCancel = (ViewStub) dialog.findViewById(ViewIds.okcancel_viewstub);
                    View okcancelView = viewStub_okCancel.inflate();
                    Button cancelbutton = (Button) okcancelView.findViewById(ViewIds.first_button);
                    Button okbt = (Button) okcancelView.findViewById(ViewIds.second_button);
                    okbt.setOnClickListener(this);
                    cancelbutton.setOnClickListener(this);
                    break;

                default:
            }
        }
    }

    public MessageDialog() {

    }

    /**
     * Stores no text lines, so any content type that shows text needs lines from addItem before
     * the dialog is created.
     */
    public static MessageDialog newInstance(int image, ContentType type, DialogType dialogType, boolean isClosed) {
        MessageDialog frag = new MessageDialog();
        Bundle args = new Bundle();
        args.putInt("image_kwy", image);
        args.putSerializable("content", type);
        args.putSerializable("dialog_type", dialogType);
        args.putBoolean("is_closebtn", isClosed);
        frag.setArguments(args);
        return frag;
    }

    public static MessageDialog newInstanceWithItems(int image, ArrayList<String> items, ContentType type, DialogType dialogType, boolean isClosed) {
        MessageDialog frag = new MessageDialog();
        Bundle args = new Bundle();
        args.putInt("image_kwy", image);
        frag.setItems(items);
        // Also stored in the arguments, so a re-created instance, whose field starts null, can
        // read the lines back.
        args.putStringArrayList("items", items);
        args.putSerializable("content", type);
        args.putSerializable("dialog_type", dialogType);
        args.putBoolean("is_closebtn", isClosed);
        frag.setArguments(args);
        return frag;

    }

    /**
     * Requires arguments, which both factories set. The first call creates the list and registers
     * it under "items"; later calls append to the field's list.
     */
    public void addItem(String text) {
        if (items == null) {
            items = new ArrayList<>();
            getArguments().putStringArrayList("items", items);
        }
        items.add(text);
    }

    @Override
    public void onClick(View view) {
        if (resultListener == null) {
            return;
        }
        int id = view.getId();
        // For both checkboxes the tapped view is the layout, and the icon (and, for the footer,
        // the label) is looked up inside it. The footer label colour is normal when checked and
        // disabled when unchecked.
        if (id == ViewIds.check_box_layout) {
            chk_checkbox = !chk_checkbox;
            ImageView imageView = (ImageView) view.findViewById(ViewIds.check_box);
            imageView.setImageResource(chk_checkbox ? DrawableRes2.tp_checkbox_ec2_on : DrawableRes2.tp_checkbox_ec2_off);
            check_state = chk_checkbox ? CheckState.e_check : CheckState.e_uncheck;
            TextView textView = (TextView) view.findViewById(ViewIds.check_box_textview);
            textView.setTextColor(chk_checkbox ? ContextCompat.getColor(getContext(), ColorResources.dialog_window_text_normal) : ContextCompat.getColor(getContext(), ColorResources.dialog_window_text_disable));
        } else if (id == ViewIds.second_button) {
            // OK and cancel carry the profile checkbox state, which is e_none unless e_second
            // content was bound.
            resultListener.onResult(ClickAction.e_click_ok, _content_checkstate);
        } else if (id == ViewIds.first_button) {
            resultListener.onResult(ClickAction.e_click_cancel, _content_checkstate);
        } else if (id == ViewIds.check_content_layout) {
            chk = !chk;
            ImageView imageView = (ImageView) view.findViewById(ViewIds.check_box);
            imageView.setImageResource(chk ? DrawableRes2.tp_checkbox_ec2_on : DrawableRes2.tp_checkbox_ec2_off);
            _content_checkstate = chk ? CheckState.e_check : CheckState.e_uncheck;
        } else if (id == ViewIds.close_btn) {
            // Close carries the footer checkbox state instead; for example, e_checktype with
            // e_first content and no tap reports e_check.
            resultListener.onResult(ClickAction.e_click_close, check_state);
        }

    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        Dialog dialog = new Dialog(getActivity(), StyleRes.CustomFullDialogTheme);
        dialog.setContentView(LayoutRes2.dialog_window);
        // Touching outside dismisses without calling resultListener.
        dialog.setCanceledOnTouchOutside(true);
        bindContent(dialog);
        return dialog;
    }

    /**
     * Same effect as assigning the public field.
     */
    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

}
