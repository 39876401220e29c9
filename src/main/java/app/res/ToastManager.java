/*
 * Shows one reusable custom toast at the top of the screen for an incoming chat message and hides
 * it after 1.5 s. showToast refreshes chat configuration, cancels any pending hide and stores the
 * message fields. It then builds the toast view on first use, fills in the title, formatted
 * content and sender profile, and shows it. Finally it schedules a Timer that cancels and drops
 * the toast, so the next call builds a fresh one. showToast and the timer task both lock this
 * instance, which guards the shared toast and timer fields.
 */
package app.res;

import app.util.DimenUtils;
import app.util.TextHelper;
import app.tracking.link.LinkEvent;
import app.chat.room2.RoomManager;
import app.chat.room2.UrlLauncher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ToastManager {

    private static ToastManager instance;
    private Timer hideTimer = null;
    private int gravityY = -1;
    private Toast toast = null;
    private ProfileImageView profileImage;
    private TextView contentView = null;
    private TextView titleView = null;
    private View toastView = null;
    private View rootView = null;
    private String title;
    private String content;
    private String userId;
    private String roomId;
    private String senderId;

    /**
     * Lazily created single instance shared by all callers.
     */
    public static ToastManager getInstance() {
        if (instance == null) instance = new ToastManager();
        return instance;
    }

    public synchronized void showToast(Context context, String roomId, String sUserId, String sTitle, String sProfileUserId, String userKey, String sContent) {
        try {
            if (ChatConfig.getContext() == null) {
                ChatConfig.setContext(context.getApplicationContext());
            }
            UrlLauncher.getInstance().reload();

            if (context == null) return;
            if (TextUtils.isEmpty(userKey)) return;
            if (TextUtils.isEmpty(sTitle)) return;

            if(TextUtils.isEmpty(ChatConfig.androidIdHash)) {
                ChatConfig.setAndroidIdHash(context, userKey);
            }
            if(TextUtils.isEmpty(ChatConfig.getIdentifier()) || !ChatConfig.getIdentifier().equals(userKey)) {
                ChatConfig.setIdentifier(userKey);
            }

            // Cancelling the previous timer restarts the 1.5 s window: a second message 1 s after
            // the first keeps the toast up until 2.5 s.
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }

            // A negative gravityY marks it unset; the first call fixes it at 0, the vertical
            // offset used for every later show.
            if (gravityY < 0) {
                DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
                int screenHeight = displaymetrics.heightPixels;
                gravityY = 0;
            }

            // These are stored in fields rather than captured, so the click listener reports
            // whatever message was shown last.
            this.roomId = roomId;
            this.userId = sUserId;
            this.title = sTitle;
            this.senderId = sProfileUserId;
            this.content = sContent;

            // The view, background and listener are built only when no toast exists, that is on
            // the first call or after the hide timer dropped the previous one.
            if (toast == null) {
                toast = new Toast(context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                toastView = inflater.inflate(LayoutRes2.chat_toast, null);

                rootView = toastView.findViewById(ViewIds.toast_layout_root);

                profileImage = (ProfileImageView) toastView.findViewById(ViewIds.profile_imageview);

                titleView = (TextView) toastView.findViewById(ViewIds.toast_title);

                contentView = (TextView) toastView.findViewById(ViewIds.toast_content);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadius(DimenUtils.dpToPx(5));
                gradientDrawable.setColor(Color.WHITE);
                // setBackground exists from Jelly Bean on; older releases need the
                // setBackgroundDrawable form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.setBackground(gradientDrawable);
                } else {
                    rootView.setBackgroundDrawable(gradientDrawable);
                }

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds the selection event from the current fields at tap time and hands
                        // it to UrlLauncher.
                        LinkEvent.Builder builder = new LinkEvent.Builder(ToastManager.this.roomId, userId);
                        builder.setLabel(content);
                        builder.setDescription(senderId);
                        builder.setExtra(title);
                        LinkEvent event = builder.build();
                        UrlLauncher.getInstance().sendSelectedMessage(event);
                    }
                });
            }

            titleView.setText(sTitle);
            contentView.setText(TextHelper.createSpannable(sContent, 18.0f, contentView.getPaint().getFontMetricsInt()));
            String name = "";
            // sUserId carries the room id (PushNotificationUtil passes the room type as roomId and
            // the room id next); name stays empty when no room or matching member is found.
            ChatRoom room = RoomManager.getInstance(context).getRoom(sUserId);
            if (room != null) {
                ArrayList<Member> members = room.getVisibleMembers();
                if (members.size() > 0) {
                    for (Member member : members) {
                        // Members match by comparing TextHelper.absoluteNumberString of their usn
                        // with the profile user id; the first match supplies the name.
                        if (TextHelper.absoluteNumberString(member.usn).equals(sProfileUserId)) {
                            name = member.name;
                            break;
                        }
                    }
                }
            }
            try {
                profileImage.setProfile(roomId, sProfileUserId, name, ProfileImageView.ImageShape.round);
                toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, gravityY);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(toastView);
                toast.show();
            } catch (Exception e) {
                // showing failed: give up silently without scheduling the hide timer
                return;
            }

            // Always true here, since the earlier cancel cleared the field; the new Timer becomes
            // the current one.
            if (hideTimer == null) {
                final Timer timer = new Timer();
                hideTimer = timer;
                hideTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (ToastManager.this) {
                            // The Timer is cancelled first so its thread ends whether or not this
                            // task still owns the toast.
                            timer.cancel();
                            // A newer call may have replaced the timer while this task waited for
                            // the lock; the toast then belongs to that call and is left alone.
                            if (hideTimer != timer) {
                                return;
                            }
                            toast.cancel();
                            // Dropping the toast makes the next showToast inflate a new one.
                            toast = null;
                            hideTimer = null;
                        }
                    }
                }, 1500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
