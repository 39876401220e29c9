/*
 * Shows the members blocked for one part code as a list, with an unblock button on each row and a
 * back button in the header. newInstance stores the part under PART. onCreateView reads it back,
 * builds the list screen once and keeps it in rootView, then requests the block list. The adapter
 * reads the shared blockedSellers field directly. Replacing the field on load or removing an entry
 * on unblock, followed by notifyDataSetChanged, updates the rows. The host activity must implement
 * ServiceTimeListener, because onAttach casts it.
 */
package app.seller.servicetime;

import app.chat.room2.RoomManager;
import app.core.ModuleProvider;
import app.res.ColorResources;
import app.res.DimenRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.ui.holder.BlockedUserHolder;
import app.ui.list.ListFragment;
import app.util.PermissionDialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.TrackingEvent;
import com.skplanet.ec2sdk.data.UserProfile;
import com.skplanet.ec2sdk.view.ViewHeader;

import java.util.ArrayList;

public class BlockedSellerFragment extends ListFragment {
    /**
     * The host activity cast in onAttach; the header back button calls its onBack.
     */
    ServiceTimeListener listener;

    /**
     * Shared by the adapter, the load callback and the unblock callback.
     */
    ArrayList<UserProfile> blockedSellers = new ArrayList<>();
    private View rootView;
    /**
     * SB is kept only when neither the arguments nor the saved state exist. A bundle that exists
     * but lacks PART sets part to null through getString.
     */
    private String part = "SB";

    public class BlockedSellerAdapter extends BaseAdapter implements View.OnClickListener {



        @Override
        public int getCount() {
            return blockedSellers.size();
        }

        @Override
        public Object getItem(int i) {
            return blockedSellers.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so ids shift when a row is removed.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UserProfile userProfile = blockedSellers.get(position);

            BlockedUserHolder holder = null;
            // A row is inflated and wired only when the list offers no recycled view. A recycled
            // row reuses the holder stored in its tag. The adapter itself is the click listener
            // for every row's button.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(LayoutRes2.block_user_list_item, null);
                holder = new BlockedUserHolder();
                holder.init(convertView);
                holder.button.setOnClickListener(this);
                convertView.setTag(holder);
            } else
                holder = (BlockedUserHolder) convertView.getTag();

            // Binding runs for both new and recycled rows, so a reused row always shows the
            // current profile.
            if (holder != null)
                holder.bind(getContext(), userProfile);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Expects the button's tag to hold the row's UserProfile.
            UserProfile blockedUser = (UserProfile) v.getTag();
            unblockSeller(blockedUser);
        }

        private void unblockSeller(final UserProfile userData) {
            logClick("unblock", "btn");
            // The request uses the member's usn and the current part code.
            RoomManager.getInstance(getContext()).unblockMember(userData.usn, null, part, new RoomManager.RoomLoadCallback() {
                @Override
                public void onLoaded(ChatRoom room) {
                    // Returns early when isUnusable reports the fragment cannot be used, before
                    // touching the list or the context.
                    if (isUnusable()) return;
                    // Removes the profile by equality from the shared list; the refresh then drops
                    // its row.
                    blockedSellers.remove(userData);
                    getAdapter().notifyDataSetChanged();
                    PermissionDialogs.showToast(getContext(), "차단해제되었습니다.");
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    private void showEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(LayoutRes2.list_empty_layout, null);
        TextView descriptionTextView = emptyView.findViewById(ViewIds.description_textview);
        descriptionTextView.setText(getResources().getText(ResourceIds.tp_block_seller_empty_text).toString());
        setEmptyView(emptyView);

    }

    /** The settings pages' header: back button and the title given; DefaultSettingFragment uses it too. */
    static ViewHeader createHeader(ListFragment page, int titleId) {
        ViewHeader header = new ViewHeader(page.getContext());

        header.setBackgroundColor(ContextCompat.getColor(page.getContext(), ColorResources.roomfragment_title_bg));
        header.setTitleText(page.getResources().getString(titleId));
        header.setTitleTextColor(ContextCompat.getColor(page.getContext(), ColorResources.viewheader_text_color));
        header.setLeftButtonSrc(DrawableRes2.tp_bt_title_back_w);
        header.setLeftButton(DrawableRes2.tp_btn_bg_transparent);

        int height = (int) page.getResources().getDimension(DimenRes2.room_actionbar_height);
        header.setHeight(height);

        return header;
    }

    public static BlockedSellerFragment newInstance(String part) {
        BlockedSellerFragment fragment = new BlockedSellerFragment();
        Bundle args = new Bundle();
        args.putString("PART", part);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * info replaces the list reference with the first element it receives. Because the adapter
     * reads the field, the refresh then shows the loaded rows. warn keeps the current list and
     * only refreshes.
     */
    private void loadBlockedSellers() {
        ModuleProvider moduleProvider = new ModuleProvider();
        moduleProvider.getMemberApi().loadBlockList(part , new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... objects) {
                if (isUnusable()) return;
                blockedSellers = (ArrayList<UserProfile>) objects[0];
                getAdapter().notifyDataSetChanged();
            }

            @Override
            public void warn(Object... objects) {
                if (isUnusable()) return;
                getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds a tracking event tagged for this screen. onCreateView calls it with a null action and
     * label each time the view is requested.
     */
    private void logClick(String action, String label) {
        TrackingEvent.Builder eventBuilder = new TrackingEvent.Builder();
        eventBuilder.setTag("/11talk/blocked_seller");
        eventBuilder.setCategory("click");
        eventBuilder.setAction(action);
        eventBuilder.setLabel(label);

        eventBuilder.build();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement ServiceTimeListener.
        listener = (ServiceTimeListener) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments win over saved state. Because newInstance always sets arguments, the saved
        // PART is read only for a fragment created without them.
        Bundle arg = null;
        if (getArguments() != null) {
            arg = getArguments();
        } else if (savedInstanceState != null) {
            arg = savedInstanceState;
        }
        if (arg != null) {
            part = arg.getString("PART");
        }

        logClick(null, null);
        // rootView is cached, so a second onCreateView call does not repeat the adapter, header,
        // load request or empty view. It still re-reads part and logs again.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);

            setAdapter(new BlockedSellerAdapter());

            ViewHeader header = createHeader(this, ResourceIds.tp_seller_setting_block_seller);
            header.setOnHeaderLeftClickListener(new ViewHeader.OnLeftClickListener() {
                @Override
                public void onLeftClick(View view) {
                    logClick("back", "btn");

                    listener.onBack();
                }
            });

            // The header goes into the top area that ListFragment exposes.
            getTopLayout().addView(header);
            loadBlockedSellers();

            // The empty view is set after the load is requested, so it covers both an empty result
            // and a warn before any data arrives.
            showEmptyView(inflater);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreateView restore the part code when there are no arguments.
        outState.putString("PART", part);
    }
}
