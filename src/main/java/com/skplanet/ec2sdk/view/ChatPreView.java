/*
 * Shows a tappable preview toast built from a JSON template and steps through a list of message
 * ids, one per tap. bindTemplate resets the ids and cursor, then passes the payload to a chat or
 * setting binder that fills the profile image and text and collects ids from the first action
 * entry. Each tap on the root layout reports the current id to the listener and advances the
 * cursor. The last step reports "last_message" and hides the view.
 */
package com.skplanet.ec2sdk.view;

import app.res.LayoutRes2;
import app.res.ViewIds;
import app.util.DimenUtils;
import app.util.TextHelper;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.skplanet.ec2sdk.view.profile.ProfileImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPreView extends LinearLayout implements View.OnClickListener {
    /**
     * Ids from the payload's action, used in order by onClick and cleared only by bindTemplate.
     */
    List<String> uuids;
    TextView messageView;
    Context context;
    ProfileImageView profileImage;
    ToastClickListener toastClickListener;

    public interface ToastClickListener {
        void onToastClick(String uuid);
    }

    public ChatPreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        uuids = new ArrayList<>();

        initViews();
    }

    /**
     * Cursor into uuids for the next tap; bindTemplate sets it back to 0, reset() does not.
     */
    int index = 0;

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutRes2.layout_pre_view_toast, this);

        profileImage = (ProfileImageView) view.findViewById(ViewIds.imageview_profile);
        messageView = (TextView) view.findViewById(ViewIds.textview_message);
        ImageButton scroll_down = (ImageButton) view.findViewById(ViewIds.imageview_scroll_down);
        LinearLayout root = (LinearLayout) view.findViewById(ViewIds.layout_root);
        root.setOnClickListener(this);
    }

    /**
     * Appends each string in action[0].value.uuid; missing keys add nothing. getJSONObject(0)
     * throws on an empty array, which the binders catch before their setVisibility call. The loop
     * index is local and leaves the cursor alone.
     */
    private void parseUuids(JSONArray action) throws JSONException {
        JSONObject action_json = action.getJSONObject(0);
        JSONObject action_json_value = action_json.has("value") ? action_json.getJSONObject("value") : new JSONObject();

        JSONArray uuids_json = action_json_value.has("uuid") ? action_json_value.getJSONArray("uuid") : new JSONArray();
        for(int index=0; index<uuids_json.length(); index++) {
            String uuid = uuids_json.getString(index);
            uuids.add(uuid);
        }
    }

    /**
     * Callers check that the listener is non-null before reaching here.
     */
    private void sendLastMessage() {
        toastClickListener.onToastClick("last_message");
        reset();
    }

    /**
     * Shows the view even with empty content, unlike the setting binder; a JSONException is
     * dropped and leaves visibility unchanged.
     */
    private void bindChatType(JSONObject payload) {
        profileImage.setVisibility(VISIBLE);
        try {
            JSONObject jsonObject = payload.has("value") ? payload.getJSONObject("value") : new JSONObject();
            String part = jsonObject.has("part") ? jsonObject.getString("part") : "";
            String usn = jsonObject.has("usn") ? jsonObject.getString("usn") : "";
            String profile_url = jsonObject.has("profile_url") ? jsonObject.getString("profile_url") : "";
            profileImage.loadProfile(part, usn, profile_url, ProfileImageView.ImageShape.round);
            // Reset because a prior setting template may have centered and indented this same text
            // view.
            messageView.setGravity(Gravity.LEFT);
            messageView.setPadding(0, 0, 0, 0);

            String content = jsonObject.has("content") ? jsonObject.getString("content") : "";
            messageView.setText(TextHelper.createSpannable(content, 15.0F, messageView.getPaint().getFontMetricsInt()));

            if (payload.has("action")) {
                JSONArray jsonArray = payload.getJSONArray("action");
                parseUuids(jsonArray);
            }
            setVisibility(VISIBLE);
        } catch (JSONException e) {
        }
    }

    /**
     * Hides the profile image and centers the text with a 48dp left inset; empty content hides the
     * whole preview and skips the ids.
     */
    private void bindSettingType(JSONObject payload) {
        profileImage.setVisibility(GONE);
        try {
            JSONObject jsonObject = payload.has("value") ? payload.getJSONObject("value") : new JSONObject();
            String content = jsonObject.has("content") ? jsonObject.getString("content") : "";
            if (!TextUtils.isEmpty(content)) {
                messageView.setGravity(Gravity.CENTER);
                messageView.setText(TextHelper.createSpannable(content, 15.0F, messageView.getPaint().getFontMetricsInt()));
                messageView.setPadding(DimenUtils.dpToPx(48), 0, 0, 0);
                if (payload.has("action")) {
                    JSONArray jsonArray = payload.getJSONArray("action");
                    parseUuids(jsonArray);
                }
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        messageView.setText("");
        setVisibility(GONE);
    }

    /**
     * True once the cursor is past the last id, e.g. index 3 with three ids, and also for an empty
     * list.
     */
    boolean isFinished() {
        if (uuids == null) return true;
        return index <= uuids.size() - 1 ? false : true;
    }

    public void bindTemplate(String template) {
        try {
            // Cleared before parsing, so a template that fails to parse leaves no ids and the next
            // tap sends last_message.
            uuids.clear();
            index = 0;

            JSONObject jsonObject = new JSONObject(template);
            String template_type = jsonObject.has("template_type") ? jsonObject.getString("template_type") : "not_support";
            JSONObject payload = jsonObject.has("payload") ? jsonObject.getJSONObject("payload") : new JSONObject();

            switch (template_type) {
                case "chat_type":
                    bindChatType(payload);
                    break;
                case "setting_type":
                    bindSettingType(payload);
                    break;
                // Unknown or missing types keep the current text and visibility.
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.layout_root) {
            if (toastClickListener == null) return;
            // With ids [a, b, c], taps send a and then b; the third tap meets index >= size - 1,
            // sends last_message instead of c, and moves index to 3, so isFinished ignores later
            // taps. A single id is never sent itself.
            if (uuids.size() > 0) {
                if (isFinished()) return;
                if (index >= uuids.size() - 1) {
                    sendLastMessage();
                } else {
                    String uuid = uuids.get(index);
                    toastClickListener.onToastClick(uuid);
                }
                if (index < uuids.size()) index++;
            } else {
                sendLastMessage();
            }
        }
    }

    /**
     * Until a listener is set, taps are ignored.
     */
    public void setOnToastClickListener(ToastClickListener toastClickListener) {
        this.toastClickListener = toastClickListener;
    }
}
