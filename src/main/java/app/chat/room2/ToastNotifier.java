/*
 * Shows a custom toast for an incoming chat message, with the sender name, message text and
 * profile image, and fires an EventBus event when it is tapped. The single instance reuses one
 * toast view across calls. It stores the latest sender, room and member ids so that a tap refers
 * to the most recent message. showToast is synchronized on the instance. A 1.5-second timer
 * cancels the toast and clears it, so the next call rebuilds the view.
 */
package app.chat.room2;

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

import app.res.ChatConfig;
import app.res.LayoutRes2;
import app.res.ViewIds;
import app.util.DimenUtils;
import app.util.TextHelper;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ToastNotifier {
    private static ToastNotifier instance = null;

    /**
     * Negative means not yet computed; the first call sets it to 0, and later calls reuse it.
     */
    private int yOffset = -1;
    private Toast toast = null;
    private TextView contentText = null;
    private TextView titleText = null;
    private View toastView = null;
    private View rootLayout = null;
    private ProfileImageView profileImage;
    private Timer hideTimer = null;

    private String senderId;
    private String roomId;
    private String memberId;

    public static ToastNotifier getInstance() {
        if (instance == null) {
            instance = new ToastNotifier();
        }
        return instance;
    }

    public synchronized void showToast(Context context,  String senderId, String roomId, String displayName, String mdn, String idx, String text) {
        try {
            // Runs before the argument checks, so it happens even when no toast is shown.
            UrlLauncher.getInstance().reload();
            if (context == null) {
                return;
            }

            if (TextUtils.isEmpty(idx)) {
                return ;
            }

            if (TextUtils.isEmpty(displayName)) {
                return ;
            }

            // Saves idx as the identifier whenever it is empty or differs from the stored one.
            if (TextUtils.isEmpty(ChatConfig.getIdentifier())
                    || !ChatConfig.getIdentifier().equals(idx)) {
                ChatConfig.setIdentifier(idx);
            }

            // A pending hide from an earlier toast is cancelled so that it cannot dismiss the
            // toast about to be shown.
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }

            if (yOffset < 0) {
                DisplayMetrics mMetrics = context.getResources().getDisplayMetrics();
                int mHeight = mMetrics.heightPixels;
                yOffset = 0;

            }

            // Kept in fields because the click listener reads them at tap time, not when it is
            // created.
            this.senderId = senderId;
            this.roomId = roomId;
            this.memberId = mdn;

            // The view, background and click listener are built only when no toast exists, that is
            // on the first call or after the hide timer cleared it.
            if (toast == null) {
                toast = new Toast(context);
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                toastView = li.inflate(LayoutRes2.chat_toast, null);
                rootLayout = toastView.findViewById(ViewIds.toast_layout_root);
                profileImage = (ProfileImageView)toastView.findViewById(ViewIds.profile_imageview);
                titleText = (TextView) toastView.findViewById(ViewIds.toast_title);
                contentText = (TextView) toastView.findViewById(ViewIds.toast_content);

                GradientDrawable background = new GradientDrawable();
                background.setShape(GradientDrawable.RECTANGLE);
                background.setCornerRadius(DimenUtils.dpToPx(5));
                background.setColor(Color.WHITE);
                // setBackground exists from API 16; older versions need setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootLayout.setBackground(background);
                } else {
                    rootLayout.setBackgroundDrawable(background);
                }

                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Dispatch toast intent (event 239)
                        EventBus.getInstance().fire(239, ToastNotifier.this.senderId, ToastNotifier.this.roomId, ToastNotifier.this.memberId);
                    }
                });
            }
            titleText.setText(displayName);
            contentText.setText(TextHelper.createSpannable(text, 18.0F, contentText.getPaint().getFontMetricsInt()));

            ChatRoom room = RoomManager.getInstance(context).getRoom(roomId);

            String nickname = "";
            if (room != null) {
                ArrayList<Member> members = room.getVisibleMembers();
                if (members.size() > 0) {
                    for (Member member: members) {
                        // Members are matched by normalising their usn with absoluteNumberString
                        // and comparing it to the mdn argument; without a match the nickname stays
                        // empty.
                        if (TextHelper.absoluteNumberString(member.usn).equals(memberId)) {
                            nickname = member.nickName;
                            break;
                        }
                    }
                }
            }

            // a failure while showing the toast is dropped silently
            try {
                profileImage.setProfile(senderId, mdn, nickname, ProfileImageView.ImageShape.round);

                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffset);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(toastView);
                toast.show();
            } catch (Exception e) {
                // If showing fails, no hide timer is scheduled, and the toast stays set so the
                // next call reuses it.
                return;
            }

            if (hideTimer == null) {
                final Timer timer = new Timer();
                hideTimer = timer;
                hideTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (ToastNotifier.this) {
                            timer.cancel();
                            // Runs under the same monitor as showToast and compares identities, so
                            // a timer replaced by a newer call never cancels the newer toast.
                            // Calling timer.cancel lets this run finish and then ends the timer's
                            // thread.
                            if (hideTimer != timer) {
                                return;
                            }
                            toast.cancel();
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
