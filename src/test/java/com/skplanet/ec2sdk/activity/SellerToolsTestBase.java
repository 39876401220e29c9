package com.skplanet.ec2sdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.res.ViewIds;

import com.skplanet.ec2sdk.view.chat.attach.MenuAttachView;

import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * A seller tool as the room opens it: the attach menu's item starts the screen for a result,
 * the screen runs as the OS would start it, and its result goes back to the room.
 */
public abstract class SellerToolsTestBase extends ChatHostTestBase {

    /** Opens the room's attach menu, taps the item and returns the screen the room started for a result. */
    protected ShadowActivity.IntentForResult pick(CommMainActivity activity, MenuAttachView.MenuType type) {
        attach(activity, type);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Has the room start the screen for a result with the intent its menu item builds, for items
     * the seller app's menu doesn't list.
     */
    protected ShadowActivity.IntentForResult startFromRoom(CommMainActivity activity, Intent intent, int requestCode) {
        activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container).startActivityForResult(intent, requestCode);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Starts the screen the room asked for, with the room's intent. */
    protected <T extends Activity> T launch(Class<T> screen, ShadowActivity.IntentForResult started) {
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }


    /** Waits until the room has sent a message of that type to the server and returns the last one. */
    protected JSONObject waitForSent(long room, String type) {
        waitFor(() -> lastOfType(room, type) != null);
        return lastOfType(room, type);
    }

    /** The dialog of the screen's dialog fragment with that tag, or null while it isn't shown. */
    protected Dialog dialog(FragmentActivity screen, String tag) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
                fragment = fragment != null ? fragment : page.getChildFragmentManager().findFragmentByTag(tag);
            }
        }
        return fragment instanceof DialogFragment && fragment.isAdded() ? ((DialogFragment) fragment).getDialog() : null;
    }

    /** The last message stored in the room of that type, or null. */
    protected JSONObject lastOfType(long room, String type) {
        List<JSONObject> messages = server.getMessages(room);
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (type.equals(messages.get(i).optString("type"))) {
                return messages.get(i);
            }
        }
        return null;
    }
}
