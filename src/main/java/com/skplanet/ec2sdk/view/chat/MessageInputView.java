/*
 * Chat input bar built around an EditText with send, attach, emoticon, multi-search and FAQ
 * buttons, plus overlay layers that block editing. User actions become InputAction2 events
 * delivered through one InputListener via notifyInput, while the listener does the real work such
 * as sending or opening panels. setTheme reads a keypad JSON object to choose the style code and
 * whether emoticons are allowed; style "0002" can reveal the multi-search button in operator-bot
 * rooms and shows a one-time tooltip and badge tracked in PreferenceStore. onMeasure sizes the bar
 * to the input field's height, so it grows with up to four lines of text.
 */
package com.skplanet.ec2sdk.view.chat;

import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StyleRes;
import app.res.ViewIds;
import app.emoticon.EmoticonHelper;
import app.popup.PopupBuilder;
import app.chat.template.ListRenderer;
import app.util.AppUtil;
import app.util.DimenUtils;
import app.util.PreferenceStore;
import app.util.ViewUtils;

import com.skplanet.ec2sdk.data.CachedImage;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonParser;

import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInputView extends RelativeLayout implements View.OnClickListener, TextWatcher, View.OnTouchListener {

    ImageButton emoticonButton, attachButton, sendButton, multiSearchButton, faqButton;
    /**
     * Room information consulted by updateMultiSearchVisibility; while it is null, the
     * multi-search layout's visibility is left unchanged.
     */
    ChatItem keypadInfo;
    EditText inputField;
    ConstraintLayout editBlockLayout;
    Button editUnblockButton;
    ConstraintLayout editImpossibleLayout;
    Button exitRoomButton;
    LinearLayout overlapLayout, multiSearchLayout, faqLayout;
    PopupBuilder multiSearchPopup;
    /**
     * Style code from the keypad option; "0000" is the default and "0002" is the only value this
     * class treats specially.
     */
    private String theme = "0000";
    /**
     * Kept so reset() can restore the emoticon button visibility chosen by setTheme.
     */
    boolean emoticonEnabled = true;
    InputListener inputListener;

    public interface InputListener {
        /**
         * datas carries an action-specific payload; in this class only SEND (the trimmed text) and
         * SEND_TYPING (the current text) pass a value.
         */
        public void onInputEvent(InputAction2 action, Object... datas);
    }

    public MessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.partial_message_input_view, this);

        attachButton = (ImageButton) findViewById(ViewIds.btn_attach);
        inputField = (EditText)findViewById(ViewIds.edit_input);
        emoticonButton = (ImageButton)findViewById(ViewIds.btn_emoticon);
        sendButton = (ImageButton)findViewById(ViewIds.btn_send);
        multiSearchButton = findViewById(ViewIds.btn_multi_search);
        faqButton = findViewById(ViewIds.btn_faq);

        editBlockLayout = (ConstraintLayout)findViewById(ViewIds.layout_edit_block);

        TextView textEditUnblock = (TextView)findViewById(ViewIds.text_edit_unblock);
        editUnblockButton = (Button)findViewById(ViewIds.button_edit_unblock);

        editImpossibleLayout = (ConstraintLayout)findViewById(ViewIds.layout_edit_impossible);

        TextView textEditImpossible = (TextView)findViewById(ViewIds.text_edit_impossible);
        exitRoomButton = (Button)findViewById(ViewIds.button_edit_exit_room);

        overlapLayout = findViewById(ViewIds.layout_overlap);
        multiSearchLayout = findViewById(ViewIds.layout_multi_search);
        faqLayout = findViewById(ViewIds.layout_faq);


        emoticonButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        multiSearchButton.setOnClickListener(this);
        faqButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputField.addTextChangedListener(this);
        inputField.setOnTouchListener(this);

        editBlockLayout.setOnTouchListener(this);
        editUnblockButton.setOnClickListener(this);

        editImpossibleLayout.setOnTouchListener(this);
        exitRoomButton.setOnClickListener(this);

        // Disabling horizontal scrolling lets long text wrap, and the four-line cap bounds how
        // tall the field, and through onMeasure the whole bar, can grow.
        inputField.setHorizontallyScrolling(false);
        inputField.setMaxLines(4);

        // The watcher is already attached, so this runs onTextChanged and disables the send button
        // until text is typed; the SEND_TYPING event is dropped because no listener exists yet.
        inputField.setText("");
    }

    /**
     * True only for exactly "RC" or "EC"; null, empty or any other code gives false.
     */
    private boolean isRoomCode(String roomCode) {
        if (TextUtils.isEmpty(roomCode)) {
            return false;
        }
        if (roomCode.equals("RC") || roomCode.equals("EC")) {
            return true;
        }
        return false;
    }


    /**
     * Stores false for the badge flag so later setTheme runs pick the plain icon, and swaps the
     * icon right away.
     */
    private void hideMartSearchBadge() {
        new PreferenceStore(getContext()).putBoolean("show_mart_search_badge", false);
        multiSearchButton.setImageResource(DrawableRes2.tp_bt_input_search_g);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * Events fired before setInputListener, including during construction, are discarded.
     */
    private void notifyInput(InputAction2 action, Object... datas) {
        if (inputListener == null) {
            return;
        }
        inputListener.onInputEvent(action, datas);
    }

    public void hideKeyboard() {
        ViewUtils.hideKeyboard(inputField);
    }

    public void hideMultiSearchPopup() {
        if (multiSearchPopup != null) {
            multiSearchPopup.dismiss();
        }
    }

    public void refresh() {
        reset();
    }

    /**
     * Hides the overlap and edit-block layers, restores emoticon visibility and the multi-search
     * rule, and re-enables attach and input; the edit-impossible layer is not changed here.
     */
    public void reset() {
        overlapLayout.setVisibility(GONE);
        emoticonButton.setVisibility(emoticonEnabled ? VISIBLE : GONE);
        editBlockLayout.setVisibility(GONE);
        updateMultiSearchVisibility();
        attachButton.setEnabled(true);
        inputField.setEnabled(true);
    }

    // The "del" item acts as a backspace key; any other item is inserted as an emoticon.
    public void handleInputItem(CachedImage item) {
        if (!item.getKey().equals("del")) {
            EmoticonHelper.getInstance(ChatConfig.getContext()).insertEmoticon(inputField, item);
        } else {
            // A synthetic delete key-down makes the field remove text as a backspace key would.
            inputField.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btn_attach) {
            notifyInput(InputAction2.ATTACH);
            ViewUtils.hideKeyboard(inputField);
            hideMultiSearchPopup();
        } else if (v.getId() == ViewIds.btn_emoticon) {
            notifyInput(InputAction2.EMOTICON);
            // Focus is requested back after hiding the keyboard so the field stays the target
            // while emoticons are picked.
            ViewUtils.hideKeyboard(inputField);
            inputField.requestFocus();
        } else if (v.getId() == ViewIds.btn_send) {
            // Trimmed text is sent; whitespace-only input returns early and leaves the field's
            // contents as they were.
            String input = inputField.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                return;
            }
            // Clearing before notifying means the listener first receives SEND_TYPING with an
            // empty string and then SEND with the text.
            inputField.setText("");
            notifyInput(InputAction2.SEND, input);
        } else if (v.getId() == ViewIds.btn_multi_search) {
            notifyInput(InputAction2.SEARCH);
            hideMultiSearchPopup();
            hideMartSearchBadge();
        } else if (v.getId() == ViewIds.button_edit_unblock) {
            notifyInput(InputAction2.UNBLOCK);
        } else if (v.getId() == ViewIds.button_edit_exit_room) {
            notifyInput(InputAction2.EXIT_ROOM);
        } else if (v.getId() == ViewIds.btn_faq) {
            notifyInput(InputAction2.FAQ);
        }
    }

    /**
     * Lazily creates one popup that is reused by the tooltip in setTheme and dismissed by
     * hideMultiSearchPopup and setOverlapView.
     */
    public PopupBuilder getMultiSearchPopup() {
        if (multiSearchPopup == null) {
            multiSearchPopup = new PopupBuilder(getContext());
        }
        return multiSearchPopup;
    }

    /**
     * Clears the field, renders the message JSON into the overlap layer through ListRenderer and
     * shows that layer; any parse or render failure is only logged.
     */
    private void setOverlapView(String message) {
        try {
            inputField.setText("");
            JsonObject jsonObject = JsonParser.parse(message).asObject();

            new ListRenderer(getContext(), overlapLayout).render(jsonObject, true);
            overlapLayout.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
            getMultiSearchPopup().dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum InputAction2 {
        SEND,
        EMOTICON,
        ATTACH,
        UNBLOCK,
        EXIT_ROOM,
        HIDE_FAQ,
        SEND_TYPING,
        FAQ,
        TOUCH_INPUT,
        KEYBOARD_CLOSE,
        NEW_CHAT,
        SEARCH,
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Send is enabled only while the trimmed text is non-empty, the same test onClick applies
        // before sending.
        setSendButton(s.toString().trim());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires on every change, including programmatic clears through setText(""), with the
        // untrimmed text.
        notifyInput(InputAction2.SEND_TYPING, s.toString());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes touches on the block overlays so the field and buttons beneath
        // them cannot be reached.
        if (v.getId() == ViewIds.layout_edit_block || v.getId() == ViewIds.layout_edit_impossible) {
            return true;
        }

        if (v.getId() == ViewIds.edit_input && event.getAction() == MotionEvent.ACTION_DOWN) {
            inputField.requestFocus();
            notifyInput(InputAction2.TOUCH_INPUT);
            hideMultiSearchPopup();
        }

        // Returning false lets the EditText still run its own touch handling for the cursor and
        // focus.
        return false;
    }

    private void setSendButton(String message) {
        sendButton.setEnabled(!TextUtils.isEmpty(message));
    }

    // With a bounded height, the view takes exactly the height of the input field.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        // Example: if the field is 600px wide, it is re-measured at exactly 600px with no height
        // limit; if its wrapped text needs 120px, the bar is forced to 120px. Before the first
        // layout, while the field's width is still 0, the fixed value from toPixels(48) is used
        // instead.
        if (specMode == MeasureSpec.AT_MOST) {
            int measuredWidth = inputField.getMeasuredWidth();

            if (measuredWidth > 0) {
                int inputWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
                // UNSPECIFIED lets the field report its full wrapped height, which setMaxLines(4)
                // bounds.
                int inputHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                inputField.measure(inputWidthSpec, inputHeightSpec);

                heightMeasureSpec = MeasureSpec.makeMeasureSpec(inputField.getMeasuredHeight(), MeasureSpec.EXACTLY);
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(DimenUtils.toPixels(48), MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * true shows the close (x) menu icon, false the normal menu icon.
     */
    public void setAttachButton(boolean closeMenu) {
        if (closeMenu) {
            attachButton.setImageResource(DrawableRes2.tp_partial_input_menu_x);
        } else {
            attachButton.setImageResource(DrawableRes2.tp_partial_input_menu);
        }
    }

    public void setEmoticonButton(boolean opened) {
        if (opened) {
            emoticonButton.setImageResource(DrawableRes2.tp_partial_input_emoticon_on);
        } else {
            emoticonButton.setImageResource(DrawableRes2.tp_partial_input_emoticon);
        }
    }

    /**
     * Only ever shows the FAQ layout; passing false leaves its current visibility.
     */
    public void setFaq(boolean visible) {
        if (visible) {
            faqLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the layout whenever the room is not an operator-bot room with code "RC" or "EC"; in a
     * matching room it is shown only when the theme is "0002" and otherwise left as it was.
     */
    private void updateMultiSearchVisibility() {
        if (keypadInfo == null) {
            return;
        }
        if (ChatConfig.isOperatorBot(keypadInfo.getTitle()) && isRoomCode(keypadInfo.getSubtitle())) {
            if (theme.equals("0002")) {
                multiSearchLayout.setVisibility(VISIBLE);
            }
        } else {
            multiSearchLayout.setVisibility(GONE);
        }
    }

    public String getTheme() {
        return theme;
    }

    /**
     * Missing keypad_option, style or emoticon keys fall back to "0000" and "y". A JSONException,
     * for example when keypad_option or keypad_ui is not an object, stops the method before the
     * theme is assigned and is only logged, so the earlier theme and emoticon state remain.
     */
    public void setTheme(JSONObject keypad) {
        try {
            JSONObject keypadOption;

            if (keypad.has("keypad_option")) {
                keypadOption = keypad.getJSONObject("keypad_option");
            } else {
                keypadOption = new JSONObject();
            }

            String style = "0000";
            if (keypadOption.has("style")) {
                style = keypadOption.getString("style");
            }

            String emoticon = "y";
            if (keypadOption.has("emoticon")) {
                emoticon = keypadOption.getString("emoticon");
            }

            if (keypad.has("keypad_ui")) {
                keypad.getJSONObject("keypad_ui");
            }
            theme = style;

            if (theme.equals("0002")) {
                // Runs before the task is posted so the visibility check inside it sees the
                // updated layout state.
                updateMultiSearchVisibility();

                // Shows the search tooltip once and the "new" badge until the search button is used.
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceStore prefs = new PreferenceStore(getContext());

                        if (multiSearchLayout.getVisibility() == VISIBLE && prefs.getBoolean("show_mart_search_popup", true)) {
                            // The flag is cleared before show() is attempted, so the tooltip is
                            // tried at most once for the stored preferences even if showing
                            // throws.
                            prefs.putBoolean("show_mart_search_popup", false);

                            try {
                                PopupBuilder popup = getMultiSearchPopup();

                                popup.setAnchor(multiSearchButton);
                                popup.setContentLayout(LayoutRes2.layout_mart_search_btn_tooltip);
                                popup.setGravity(Gravity.TOP | Gravity.LEFT);
                                popup.setFocusable(false);
                                popup.setSide(PopupBuilder.Side.bottom);
                                popup.setMarginLeft(DimenUtils.toPixels(32));
                                popup.setArrowRes(DrawableRes2.tp_tip_bubble_triangle);
                                // Example: with the button at y=1500px, and if toPixels(29)
                                // returns 87 and toPixels(35) returns 105, the offset is (87,
                                // 1395).
                                popup.setOffset(new Point(DimenUtils.toPixels(29), DimenUtils.getLocation(multiSearchButton).y + DimenUtils.toPixels(35) * -1));
                                popup.setAutoDismissDelay(3000);
                                popup.setAnimationStyle(StyleRes.TPFadeAnimation);
                                popup.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        hideMultiSearchPopup();
                                    }
                                });
                                popup.show();
                            } catch (Exception e) {
                                // The tooltip is optional; failures are ignored.
                            }
                        }

                        if (prefs.getBoolean("show_mart_search_badge", true)) {
                            multiSearchButton.setImageResource(DrawableRes2.tp_bt_input_search_new_g);
                        } else {
                            multiSearchButton.setImageResource(DrawableRes2.tp_bt_input_search_g);
                        }
                    }
                });
            }
            // Any value other than exactly "y", including "Y" or "n", disables the emoticon
            // button.
            emoticonEnabled = emoticon.equals("y");
            emoticonButton.setVisibility(emoticonEnabled ? View.VISIBLE : View.GONE);

            // Runs again for every theme, so non-"0002" themes also apply the room rule and hide
            // the search layout outside matching bot rooms.
            updateMultiSearchVisibility();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showEditBlock() {
        // Clearing the field disables the send button through onTextChanged and sends SEND_TYPING
        // with an empty string.
        inputField.setText("");
        editBlockLayout.setVisibility(VISIBLE);
    }

    public void showEditImpossible() {
        inputField.setText("");
        editImpossibleLayout.setVisibility(VISIBLE);
        // Unlike showEditBlock, this also asks the listener to close the keyboard.
        notifyInput(InputAction2.KEYBOARD_CLOSE);
    }

    public void hideEditImpossible() {
        // Only hides the layer; the cleared text is not restored.
        editImpossibleLayout.setVisibility(GONE);
    }

    public void hideEditBlock() {
        editBlockLayout.setVisibility(GONE);
    }
}
