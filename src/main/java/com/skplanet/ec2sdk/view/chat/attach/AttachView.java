package com.skplanet.ec2sdk.view.chat.attach;

import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.skplanet.ec2sdk.data.CachedImage;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;

/**
 * Panel under the input bar that shows either the attach menu or the emoticon pages. It starts
 * hidden; setAttach switches between the two and hides it again.
 */
public class AttachView extends FrameLayout {

    MenuAttachView menuView;
    EmoticonAttachView emoticonView;

    AttachType attachType = AttachType.none;

    AttachCallback attachCallback;
    AttachVisibilityCallBack visibilityCallBack;

    public enum AttachType {
        none, emoticon, menu
    }

    public interface AttachCallback {
        void onMenuSelected(MenuAttachView.MenuType type);

        void onAttachEnabled(boolean enabled);

        void onImagePicked(CachedImage image);
    }

    public interface AttachVisibilityCallBack {
        void onAttachSelected(AttachType attachType);
    }

    public AttachView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.layout_attach, this);

        menuView = (MenuAttachView) findViewById(ViewIds.layout_menu);
        emoticonView = (EmoticonAttachView) findViewById(ViewIds.layout_emoticon);

        menuView.setOnMenuClickListener(new MenuAttachView.OnMenuClickListener() {
            @Override
            public void onMenuClick(MenuAttachView.MenuType type) {
                if (attachCallback != null) {
                    attachCallback.onMenuSelected(type);
                }
            }
        });
        emoticonView.setOnEmoticonClickListener(new EmoticonAttachView.OnEmoticonClickListener() {
            @Override
            public void onEmoticonClick(CachedImage emoticon) {
                if (attachCallback != null) {
                    attachCallback.onImagePicked(emoticon);
                }
            }
        });

        setVisibility(GONE);
    }

    /**
     * Asking again for the panel already open closes it, as the input bar's toggled icons suggest.
     * Both callbacks hear every change: the attach button shows its close icon while the menu is
     * open, the emoticon button its "on" icon while the emoticons are.
     */
    public void setAttach(AttachType type) {
        if (type == attachType) {
            type = AttachType.none;
        }
        attachType = type;

        if (type == AttachType.emoticon) {
            emoticonView.loadEmoticons();
        }
        menuView.setVisibility(type == AttachType.menu ? VISIBLE : GONE);
        emoticonView.setVisibility(type == AttachType.emoticon ? VISIBLE : GONE);
        setVisibility(type == AttachType.none ? GONE : VISIBLE);

        if (visibilityCallBack != null) {
            visibilityCallBack.onAttachSelected(type);
        }
        if (attachCallback != null) {
            attachCallback.onAttachEnabled(type == AttachType.menu);
        }
    }

    public void bindMenu(String partId, ChatRoom room, String theme) {
        menuView.bindMenu(partId, room, theme);
    }

    public void setAttachCallback(AttachCallback callback) {
        this.attachCallback = callback;
    }

    public void setOnAttachVisibilityCallBack(AttachVisibilityCallBack callBack) {
        this.visibilityCallBack = callBack;
    }
}
