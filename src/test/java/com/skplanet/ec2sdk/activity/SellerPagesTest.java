/*
 * These tests cover the buyer-side screens reached from the host opened through openBuyerChat.
 * They exercise the settings menu (push link, blocked sellers, profile photo upload through the
 * crop screen), the seller list pager with its three pages and search, and a seller's profile with
 * its coupon, favourite, mall, product and talk buttons. They also check the welcome row a new
 * chat picks by the seller's service hours, and the full-screen profile picture. Each test seeds
 * the test server, taps through the screens, starts captured Intents with startNext, and waits on
 * server request logs or on view changes. The helpers page, sellerNames and shows read values out
 * of pagers, lists and dialog views.
 */
package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.chat.room.ChatRoomFragment;
import app.chat.room2.UserProfile;
import app.res.ResourceIds;
import app.res.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The buyer side of the chat: the host opened with a room code other than the seller app's "04"
 * (here "01"), as a buyer app hands it over.
 */
public class SellerPagesTest extends ChatHostTestBase {

    /**
     * Takes the next Intent the given activity started. The test fails if no activity was started.
     */
    private <T extends Activity> T startNext(Activity from, Class<T> type) {
        return startNext(shadowOf(from).getNextStartedActivity(), type);
    }

    private <T extends Activity> T startNext(Intent started, Class<T> type) {
        // Asserts the target class before building, so a tap that opens the wrong screen fails
        // here and not later in setup.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static void clickRow(ListView list, int position) {
        // The row view is made fresh from the adapter and passed as the clicked view, with the
        // position doubling as the id. The click therefore works even if the ListView has laid out
        // no children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void buyerSettingsFromTheRoomListHeader() throws Exception {
        server.addUser(SELLER, "판매자", "");
        server.addBlock(BUYER, SELLER, "SB");
        CommMainActivity activity = openBuyerChat();
        activity.findViewById(ViewIds.button_right_image).performClick();
        TalkPlusSettingActivity settings = startNext(activity, TalkPlusSettingActivity.class);
        ListView menu = settings.findViewById(ViewIds.ec2_list);
        // The settings menu has three rows: 0 opens the profile, 1 the push settings, and 2 the
        // blocked list.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 3);

        // push settings: the host app's link
        clickRow(menu, 1);
        // The push row hands over to the host app by starting an Intent whose data is the host's
        // push settings URI.
        assertEquals("buyer_setting://push", shadowOf(settings).getNextStartedActivity().getDataString());

        // blocked sellers and unblock
        clickRow(menu, 2);
        // The blocked list replaces the menu in the same activity. Its rows are recognised by
        // their unblock button.
        waitFor(() -> settings.findViewById(ViewIds.btn_clear_block) != null);
        ListView blocked = settings.findViewById(ViewIds.ec2_list);
        assertEquals("판매자", ((TextView) blocked.getAdapter().getView(0, null, blocked).findViewById(ViewIds.text_name)).getText().toString());
        blocked.getAdapter().getView(0, null, blocked).findViewById(ViewIds.btn_clear_block).performClick();
        // Unblocking must empty both the server's block list for the buyer and the adapter.
        waitFor(() -> server.getBlocked(BUYER).isEmpty() && blocked.getAdapter().getCount() == 0);
        // Back returns from the blocked list to the menu. The test waits for the unblock buttons
        // to disappear before tapping menu row 0.
        settings.onBackPressed();

        // profile image through the crop screen
        waitFor(() -> settings.findViewById(ViewIds.btn_clear_block) == null);
        clickRow((ListView) settings.findViewById(ViewIds.ec2_list), 0);
        waitFor(() -> settings.findViewById(ViewIds.btn_regist_photo) != null);
        settings.findViewById(ViewIds.btn_regist_photo).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView choices = ShadowDialog.getLatestDialog().findViewById(ViewIds.menu_list);
        clickRow(choices, 0);
        Intent crop = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), crop.getComponent().getClassName());
        File cropped = File.createTempFile("crop", ".jpg");
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(cropped));
        // The test plays the crop screen's part: it returns RESULT_OK with a "filePaths" array
        // holding a 40 by 40 JPEG it wrote, which triggers the upload.
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("filePaths", new String[]{cropped.getPath()}));
        waitFor(() -> server.getRequests("/api/v1/member/profileSave").size() == 1);
        // The saved profile value must end with the file name the server stored for the upload.
        assertTrue(server.getRequests("/api/v1/member/profileSave").get(0).optString("profile").endsWith(server.getFileNames().get(0)));
    }

    /** Seller names the list shows, top to bottom. */
    private static List<String> sellerNames(ListView list) {
        List<String> names = new ArrayList<>();
        // Each row is built fresh from the adapter. A list with no adapter yet gives an empty list
        // instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(ViewIds.seller_name_textview)).getText().toString());
        }
        return names;
    }

    /** The list of the seller list pager's page (0 recent, 1 recommended, 2 favourite), told apart by its empty text. */
    private static ListView page(CommMainActivity activity, int position) {
        ViewPager pager = activity.findViewById(ViewIds.tp_seller_list_view).findViewById(ViewIds.pager);
        // After the page is selected, the main looper is idled so the pager attaches its pages
        // before the loop reads its children.
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // This array is indexed by the page position (0 recent, 1 recommended, 2 favourite). The
        // method returns null if no attached page shows the matching empty text.
        int[] empty = {ResourceIds.tp_empty_recent_seller, ResourceIds.tp_empty_recommend_seller, ResourceIds.tp_empty_favorite_seller};
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            TextView description = child.findViewById(ViewIds.textview_description);
            if (description.getText().toString().equals(activity.getString(empty[position]))) {
                return child.findViewById(ViewIds.listview);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // The search is depth-first and matches only a TextView whose whole text equals the
        // string.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static final String OTHER_SELLER = "-3003";

    /**
     * SELLER has a room with the buyer, so it appears on the recent page. OTHER_SELLER is
     * recommended, so it appears on the recommended page.
     */
    private void seedSellers() throws Exception {
        server.addUser(SELLER, "판매자", "");
        server.putSeller(SELLER, new JSONObject().put("usn", SELLER).put("seller", SELLER).put("name", "꽃집").put("profile_message", "싱싱한 꽃"));
        server.putSeller(OTHER_SELLER, new JSONObject().put("usn", OTHER_SELLER).put("seller", OTHER_SELLER).put("name", "빵집"));
        server.addRoom("SB", SELLER, BUYER);
        server.addRecommendedSeller(OTHER_SELLER);
    }

    @Test
    public void sellerListPagesAndSearch() throws Exception {
        seedSellers();
        CommMainActivity activity = openBuyerChat();
        ((ViewPager) activity.findViewById(ViewIds.pager)).setCurrentItem(1);
        // The recommended page fills only after exactly one call to the recommend endpoint returns
        // its seller.
        waitFor(() -> activity.findViewById(ViewIds.tp_seller_list_view) != null && server.getRequests("/api/v1/seller/recommend").size() == 1
                && sellerNames(page(activity, 1)).size() == 1);
        assertEquals(Arrays.asList("꽃집"), sellerNames(page(activity, 0)));
        assertEquals(Arrays.asList("빵집"), sellerNames(page(activity, 1)));
        assertEquals(0, page(activity, 2).getAdapter().getCount());

        View sellerList = (View) activity.findViewById(ViewIds.tp_seller_list_view).getParent();
        EditText search = sellerList.findViewById(ViewIds.search_edit);
        // A search with no match shows the results list's empty view with the no-results text.
        search.setText("없는가게");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> sellerList.findViewById(ViewIds.tp_seller_search_view) != null);
        ListView results = sellerList.findViewById(ViewIds.tp_seller_search_view).findViewById(ViewIds.listview);
        waitFor(() -> results.getEmptyView().isShown());
        assertEquals("검색 결과가 없습니다.", ((TextView) results.getEmptyView().findViewById(ViewIds.textview_description)).getText().toString());

        // A partial name is enough: the one-character query "빵" matches "빵집".
        search.setText("빵");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> sellerNames(results).equals(Arrays.asList("빵집")));
    }

    @Test
    public void sellerProfileFavouriteTalkMallCouponProducts() throws Exception {
        seedSellers();
        // SELLER is re-put with is_cpn "Y" and an id, which gives the profile a coupon button and
        // its mall link.
        server.putSeller(SELLER, new JSONObject().put("usn", SELLER).put("seller", SELLER).put("name", "꽃집").put("is_cpn", "Y").put("id", "flower"));
        server.putProducts(SELLER, new JSONArray().put(new JSONObject().put("prod_id", "11").put("prod_name", "장미").put("prod_price", "12000").put("prod_thumb", "http://127.0.0.1:1/rose.jpg")));
        CommMainActivity activity = openBuyerChat();
        ((ViewPager) activity.findViewById(ViewIds.pager)).setCurrentItem(1);
        waitFor(() -> activity.findViewById(ViewIds.tp_seller_list_view) != null && sellerNames(page(activity, 0)).size() == 1);
        ListView recent = page(activity, 0);
        recent.getAdapter().getView(0, null, recent).findViewById(ViewIds.layout_profile).performClick();
        // The Intent is kept so the profile's result can later be fed back to the host through it.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        SellerProfileActivity profile = startNext(opened, SellerProfileActivity.class);
        waitFor(() -> profile.findViewById(ViewIds.price_textview) != null);
        assertEquals("12,000원", ((TextView) profile.findViewById(ViewIds.price_textview)).getText().toString());

        // the coupon is for favourite sellers' customers
        profile.findViewById(ViewIds.button_coupon).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), profile.getString(ResourceIds.tp_favorite_coupon_alert)));
        ShadowDialog.getLatestDialog().dismiss();

        View favorite = profile.findViewById(ViewIds.button_favorite);
        favorite.performClick();
        // Each favourite tap flips both the button label and the server's favourites for the
        // buyer. The test waits on the label before it checks the server.
        waitFor(() -> shows(favorite, profile.getString(ResourceIds.tp_remove_favorite)));
        assertTrue(server.getFavorites(BUYER).contains(SELLER));
        profile.findViewById(ViewIds.button_minimall).performClick();
        // The mall button starts the host's web scheme and the product item starts the host's
        // detail scheme.
        assertTrue(shadowOf(profile).getNextStartedActivity().getDataString().startsWith("buyer_web://"));
        profile.findViewById(ViewIds.item_root).performClick();
        assertTrue(shadowOf(profile).getNextStartedActivity().getDataString().startsWith("buyer_detail://"));
        favorite.performClick();
        waitFor(() -> shows(favorite, profile.getString(ResourceIds.tp_register_favorite)));
        assertTrue(server.getFavorites(BUYER).isEmpty());

        // talk: the profile returns the seller and the host opens the chat with it
        profile.findViewById(ViewIds.button_talk).performClick();
        assertTrue(profile.isFinishing());
        // The talk button finishes the profile with a result. The host, given that result, opens a
        // ChatRoomFragment for the seller.
        shadowOf(activity).receiveResult(opened, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container) instanceof ChatRoomFragment);
    }

    @Test
    public void aSellersNewChatShowsTheWelcomeRowItsLoadPicksFromTheSellersOptionsAndHours() throws Exception {
        seedSellers();
        // The service window runs from 00:00 to 00:00, which the test relies on being outside the
        // seller's hours, so the new chat shows the offtime welcome.
        JSONObject closed = new JSONObject().put("concierge", new JSONObject().put("allow_service",
                new JSONArray().put(new JSONObject().put("week", "11111111").put("time", "00:00-00:00"))));
        server.putSellerPreferences(OTHER_SELLER, closed);
        server.putSellerOptions(OTHER_SELLER, new JSONObject()
                .put("welcome_message", new JSONObject().put("type", 1).put("entry", new JSONArray().put("안녕하세요 무엇을 도와드릴까요?")))
                .put("welcome_message_offtime", new JSONObject().put("type", 1).put("entry", new JSONArray().put("지금은 상담 시간이 아닙니다."))));
        CommMainActivity activity = openBuyerChat();
        ((ViewPager) activity.findViewById(ViewIds.pager)).setCurrentItem(1);
        waitFor(() -> activity.findViewById(ViewIds.tp_seller_list_view) != null && sellerNames(page(activity, 1)).equals(Arrays.asList("빵집")));
        // Tapping the profile text on the recommended page opens a new chat with that seller.
        page(activity, 1).getAdapter().getView(0, null, page(activity, 1)).findViewById(ViewIds.layout_profile_text).performClick();
        waitFor(() -> shownRows(activity).contains("지금은 상담 시간이 아닙니다."));

        // within the seller's hours the chat shows the welcome instead
        server.putSellerPreferences(OTHER_SELLER, new JSONObject(closed.toString().replace("00:00-00:00", "00:00-24:00")));
        activity.onBackPressed();
        waitFor(() -> activity.findViewById(ViewIds.tp_seller_list_view) != null && sellerNames(page(activity, 1)).equals(Arrays.asList("빵집")));
        page(activity, 1).getAdapter().getView(0, null, page(activity, 1)).findViewById(ViewIds.layout_profile_text).performClick();
        waitFor(() -> shownRows(activity).contains("안녕하세요 무엇을 도와드릴까요?"));
        // Only one of the two welcome entries shows at a time: the in-hours welcome replaces the
        // offtime one.
        assertFalse(shownRows(activity).contains("지금은 상담 시간이 아닙니다."));
    }

    @Test
    public void profilePictureFullScreen() {
        server.addUser(BUYER, "구매자", "http://127.0.0.1:1/me.jpg");
        CommMainActivity activity = openBuyerChat();
        // The test waits until the buyer's name has loaded into the UserProfile singleton, so the
        // settings profile page has it to show.
        waitFor(() -> UserProfile.getInstance().getName().equals("구매자"));
        activity.findViewById(ViewIds.button_right_image).performClick();
        TalkPlusSettingActivity settings = startNext(activity, TalkPlusSettingActivity.class);
        ListView menu = settings.findViewById(ViewIds.ec2_list);
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 3);
        clickRow(menu, 0);
        waitFor(() -> settings.findViewById(ViewIds.profile_imageview) != null);
        assertEquals("구매자", ((TextView) settings.findViewById(ViewIds.profile_name_textview)).getText().toString());

        settings.findViewById(ViewIds.profile_imageview).performClick();
        ProfileActivity picture = startNext(settings, ProfileActivity.class);
        // The profile picture screen receives the user's usn and profile URL as extras, and it
        // shows the image at once.
        assertEquals(BUYER, picture.getIntent().getStringExtra("usn"));
        assertEquals("http://127.0.0.1:1/me.jpg", picture.getIntent().getStringExtra("profile_url"));
        assertTrue(picture.findViewById(ViewIds.profile_imageview).isShown());
        picture.findViewById(ViewIds.close_btn).performClick();
        assertTrue(picture.isFinishing());
    }
}
