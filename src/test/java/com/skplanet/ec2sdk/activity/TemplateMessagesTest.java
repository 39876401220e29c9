/*
 * Posts template messages into the fake server's rooms, opens the room, checks the views the room
 * builds from each template and then triggers their buttons, checking where each action lands: a
 * message on the server, a new row, a started activity or a shown view. The cases cover a
 * structured "GS" template, the FAQ card in a buyer's talk with the seller's manager, a "CUX"
 * card, a postback row's share menu and unreadable payloads. The helpers find, firstText, pressIn
 * and click search the view tree depth-first and take the first match in child order, so when two
 * views show the same text the earlier one wins.
 */
package com.skplanet.ec2sdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.res.ViewIds;
import app.ui.dialog.MenuListDialogFragment;
import app.util.ImageUtil;

import com.skplanet.ec2sdk.cux.component.basic.ImageTarget;
import com.skplanet.ec2sdk.view.imageview.ImageLoader2;

import com.skplanet.ec2sdk.view.smt.TalkPlusButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Template messages from the server render as native views; their actions reach the room. */
public class TemplateMessagesTest extends ChatHostTestBase {

    /**
     * Each button carries exactly one action, of the given type and value, inside the "action"
     * array.
     */
    private static JSONObject button(String text, String type, JSONObject value) throws Exception {
        return new JSONObject().put("comp", "btn/normal_01").put("txt", text)
                .put("action", new JSONArray().put(new JSONObject().put("type", type).put("value", value)));
    }

    @Test
    public void aStructuredTemplateShowsItsComponentsAndEachButtonActionReachesTheRoom() throws Exception {
        // Ten buttons, one for each action type the room handles; the test below clicks them in
        // this order on the same row.
        JSONArray buttons = new JSONArray()
                .put(button("배송 조회", "postback", new JSONObject().put("code", "delivery")))
                .put(button("문의하기", "send_message", new JSONObject().put("txt", "배송 문의합니다")))
                .put(button("주문 상세", "web_url", new JSONObject().put("url", "https://shop.example/order/777")))
                .put(button("안내 보기", "local_message", new JSONObject().put("txt", "평일 9시~18시 상담합니다.")))
                .put(button("상품 보기", "product-detail", new JSONObject().put("p-no", "4321")))
                .put(button("만족", "internal-grade", new JSONObject().put("grade", "good")))
                .put(button("전화", "tel", new JSONObject().put("number", "02-123-4567")))
                .put(button("키패드", "multi_keypad", new JSONObject()))
                .put(button("사진 보기", "viewer", new JSONObject().put("type", "image").put("url", "http://127.0.0.1/p.png")))
                .put(button("닫기", "delete_message", new JSONObject()));
        // The text and the button list sit at payload.items[0].freedom.data; the text's
        // "clipboard" value is what gives the text its long-press menu, which is checked further
        // down.
        JSONObject template = new JSONObject().put("template_type", "general").put("payload", new JSONObject()
                .put("type", "normal").put("item_property", new JSONObject())
                .put("items", new JSONArray().put(new JSONObject().put("freedom", new JSONObject().put("property", new JSONObject())
                        .put("data", new JSONArray()
                                .put(new JSONObject().put("comp", "text/normal_01").put("txt", "주문이 접수되었습니다.").put("clipboard", "ORD-777"))
                                .put(new JSONObject().put("comp", "list/buttons").put("list", new JSONObject()
                                        .put("property", new JSONObject()).put("action", new JSONArray()).put("data", buttons))))))));
        long room = server.addRoom("B", SELLER, BUYER);
        // Type "GS" with the template under "etc" is the message shape the room renders as a
        // structured template.
        server.postMessage(room, BUYER, "GS", "주문 안내", new JSONObject().put("etc", template));
        CommMainActivity activity = openRoom();

        View row = waitForRow(activity, ViewIds.layout_message);
        assertEquals("주문이 접수되었습니다.", texts(row.findViewById(ViewIds.layout_message)).get(0));
        // 11 is the one text component plus the ten button labels.
        assertEquals(11, texts(row.findViewById(ViewIds.layout_message)).size());
        // styled by StyleRegistry's "text/normal_01" and "btn/normal_01"
        assertEquals(0xff333333, ((TextView) find(row.findViewById(ViewIds.layout_message), "주문이 접수되었습니다.")).getCurrentTextColor());
        // firstText is used because the label is looked up inside the button view rather than as
        // the button itself, and the first TextView found depth-first is the one carrying the
        // button style's color.
        assertEquals(0xff5676da, firstText(find(row.findViewById(ViewIds.layout_message), "배송 조회")).getCurrentTextColor());

        // A postback sends a "GS" message whose content is the button's label, and the room then
        // shows that label as a plain text row.
        click(activity, "배송 조회");
        waitFor(() -> server.getMessages(room).stream().anyMatch(m -> "GS".equals(m.optString("type")) && "배송 조회".equals(m.optString("content"))));
        waitFor(() -> rows(activity).stream().anyMatch(r -> r.findViewById(ViewIds.content_textview) != null
                && "배송 조회".equals(((TextView) r.findViewById(ViewIds.content_textview)).getText().toString())));
        click(activity, "문의하기");
        // send_message sends a text ("T") message whose content is the action value's "txt".
        waitFor(() -> server.getMessages(room).stream().anyMatch(m -> "T".equals(m.optString("type")) && "배송 문의합니다".equals(m.optString("content"))));
        click(activity, "주문 상세");
        // getNextStartedActivity consumes the started intent, so each later check reads the intent
        // its own click started.
        assertEquals("https://shop.example/order/777", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        click(activity, "안내 보기");
        // local_message is only checked as a new row in the room's list.
        waitFor(() -> shownRows(activity).contains("평일 9시~18시 상담합니다."));
        click(activity, "상품 보기");
        // For product-detail, only the presence of the product number somewhere in the started
        // intent's URI form is checked.
        assertTrue(shadowOf(activity).getNextStartedActivity().toUri(0).contains("4321"));
        click(activity, "만족");
        // internal-grade records an answer on the server; size 1 makes sure the click produced
        // exactly one answer.
        waitFor(() -> server.getAnswers(room).size() == 1 && "good".equals(server.getAnswers(room).get(0).optString("code")));
        click(activity, "전화");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The dial URI drops the dashes: "02-123-4567" becomes tel:021234567.
        assertEquals(Intent.ACTION_DIAL + " tel:021234567", dial.getAction() + " " + dial.getDataString());
        click(activity, "키패드");
        // multi_keypad has no value and only reveals the keypad view.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.multi_keypad).getVisibility());

        click(activity, "사진 보기");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(TPImageViewerActivity.class.getName() + " http://127.0.0.1/p.png", viewer.getComponent().getClassName() + " " + viewer.getStringExtra("image_url"));
        // The long press goes to the text component, which has a clipboard value, and should open
        // the fragment tagged "menu".
        find(row.findViewById(ViewIds.layout_message), "주문이 접수되었습니다.").performLongClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("menu") != null);

        click(activity, "닫기");
        // delete_message removes the whole template row, so no row with layout_message is left.
        waitFor(() -> findRow(activity, ViewIds.layout_message) == null);
    }

    @Test
    public void theFaqButtonInATalkWithTheSellersManagerShowsTheFaqCardAndItsButtonAddsTheQuestionAndAnswerAndRemovesTheCard() throws Exception {
        // The buyer side (a buyer app's room code) in a talk with the seller's manager (part "O"): the room loads the
        // seller's FAQs and its input shows the FAQ button, which adds the card the room builds from them.
        server.addFaq(SELLER, "배송", "배송은 언제 되나요?", "2~3일 걸립니다.");
        server.addFaq(SELLER, "교환", "교환할 수 있나요?", "7일 이내 가능합니다.");
        // Part "O" marks the talk with the seller's manager, which is the case where the room
        // loads the seller's FAQs.
        long room = server.addRoom("O", SELLER, BUYER);
        server.postMessage(room, BUYER, "T", "문의드립니다");
        // Opened through the buyer app's entry as BUYER, so the FAQ button belongs to the buyer's
        // input.
        CommMainActivity activity = openRoom(openBuyerChat(), BUYER, 0);
        waitFor(() -> shownRows(activity).contains("문의드립니다") && activity.findViewById(ViewIds.btn_faq).isShown());
        activity.findViewById(ViewIds.btn_faq).performClick();

        View row = waitForRow(activity, ViewIds.layout_message);
        assertNotNull(find(row.findViewById(ViewIds.layout_message), "배송"));
        assertNotNull(find(row.findViewById(ViewIds.layout_message), "교환"));
        click(activity, "교환");
        waitFor(() -> findRow(activity, ViewIds.layout_message) == null);
        // Index 0 is skipped; rows 1 to 3 must be the earlier message and then the chosen FAQ's
        // question and answer. The other FAQ is not added.
        assertEquals(java.util.Arrays.asList("문의드립니다", "교환할 수 있나요?", "7일 이내 가능합니다."), shownRows(activity).subList(1, 4));
    }

    /**
     * A View holding one Text subview; the paged ScrollView below uses one of these per page.
     */
    private static JSONObject textView(String text) throws Exception {
        return new JSONObject().put("Component", "View").put("Subviews", new JSONArray()
                .put(new JSONObject().put("Component", "Text").put("Value", new JSONObject().put("text", text))));
    }

    @Test
    public void aCuxTemplateShowsItsCardAndOnPressReachesTheRoom() throws Exception {
        // addFile serves the GIF bytes and returns the address the card's Image component loads
        // from.
        String gif = server.addFile("image/gif", MediaViewerTest.GIF);
        JSONObject cux = new JSONObject().put("Template_type", "general").put("Render", new JSONObject()
                .put("Component", "View").put("Style", new JSONObject().put("width", "250").put("backgroundColor", "#ffffff").put("borderRadius", "8"))
                .put("Subviews", new JSONArray()
                        .put(new JSONObject().put("Component", "Text").put("Style", new JSONObject().put("fontSize", "15"))
                                .put("Value", new JSONObject().put("text", "이벤트 쿠폰이 도착했어요")))
                        .put(new JSONObject().put("Component", "Image").put("Style", new JSONObject().put("width", "40").put("height", "40"))
                                .put("Value", new JSONObject().put("uri", gif)))
                        .put(new JSONObject().put("Component", "ScrollView").put("Style", new JSONObject().put("pagingEnabled", true).put("height", "60"))
                                .put("Subviews", new JSONArray().put(textView("첫 장")).put(textView("둘째 장"))))
                        .put(new JSONObject().put("Component", "ButtonGroup").put("Style", new JSONObject().put("column-count", "2"))
                                .put("Subviews", new JSONArray()
                                        .put(new JSONObject().put("Component", "Button").put("Value", new JSONObject().put("title", "안내 받기"))
                                                .put("onPress", new JSONArray().put(new JSONObject().put("Type", "insertTextMessage")
                                                        .put("Value", new JSONObject().put("writer", BUYER).put("text", "쿠폰은 마이페이지에서 확인하세요.")))))
                                        .put(new JSONObject().put("Component", "Button").put("Value", new JSONObject().put("title", "이벤트 보기"))
                                                .put("onPress", new JSONArray().put(new JSONObject().put("Type", "relayAppURL")
                                                        .put("Value", new JSONObject().put("mobile", "https://shop.example/event")))))))));
        long room = server.addRoom("B", SELLER, BUYER);
        server.postMessage(room, BUYER, "CUX", "이벤트", new JSONObject().put("etc", cux));
        // The animated image's download waits in the loader's queue until the card is on screen.
        CountDownLatch fetch = new CountDownLatch(1);
        // The loader's executor is read by reflection so that the blocking task can be queued
        // ahead of the GIF download.
        ThreadPoolExecutor downloads = ReflectionHelpers.getField(ImageLoader2.getInstance(RuntimeEnvironment.getApplication()), "executor");
        downloads.execute(() -> {
            try {
                // The 30-second cap lets the task end, and the executor move on, even if the test
                // fails before counting down.
                fetch.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the executor's thread still sees the
                // interrupt.
                Thread.currentThread().interrupt();
            }
        });
        CommMainActivity activity = openRoom();

        waitFor(() -> rows(activity).stream().anyMatch(r -> find(r, "이벤트 쿠폰이 도착했어요") != null));
        // The card row is found by the card's text rather than by a view id.
        View row = rows(activity).stream().filter(r -> find(r, "이벤트 쿠폰이 도착했어요") != null).findFirst().get();
        assertEquals(View.VISIBLE, row.findViewById(ViewIds.receive_tail_imageview).getVisibility());
        // The room's list made the row from the template registered for its view type, once.
        assertEquals(1, ((ViewGroup) row.findViewById(ViewIds.layout_message)).getChildCount());
        // The paged scroll view shows one page per subview; the card's animated image, shown before its
        // file was fetched, plays the file once it arrives.
        assertEquals(2, find(row, ViewPager.class).getAdapter().getCount());
        // The image view is taken before the download is released, so the check below watches the
        // view that was drawn without its file.
        ImageTarget image = find(row, ImageTarget.class);
        // Releasing the latch frees the executor, which can then run the queued GIF download.
        fetch.countDown();
        // currentPath moves to the GIF's cache path only once the downloaded file is in use, which
        // shows the placeholder was replaced.
        waitFor(() -> ImageLoader2.getCachePath(gif).equals(ReflectionHelpers.getField(image, "currentPath")));
        // pressIn is needed because a CUX Button's click listener sits on an ancestor of the view
        // that shows its title.
        pressIn(row, "안내 받기");
        // insertTextMessage adds the given text as a row in the room.
        waitFor(() -> shownRows(activity).contains("쿠폰은 마이페이지에서 확인하세요."));
        pressIn(row, "이벤트 보기");
        // relayAppURL opens its "mobile" address through the started activity's "url" extra.
        assertEquals("https://shop.example/event", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aPostbackRowSharesTheImageCachedUnderItsTextFromItsLongPressMenu() throws Exception {
        long room = server.addRoom("B", SELLER, BUYER);
        // "GSP" with an empty postback payload renders as a plain text row showing the message
        // content.
        server.postMessage(room, BUYER, "GSP", "사진 문의", new JSONObject().put("etc", new JSONObject().put("template_type", "postback").put("payload", new JSONObject())));
        CommMainActivity activity = openRoom();
        byte[] cached = MediaViewerTest.jpeg(20, 20);
        // The image is written to the cache path that ImageUtil derives from the row's text,
        // before the long press that reads it.
        Files.write(new File(ImageUtil.getImageCachePath("사진 문의")).toPath(), cached);
        find(waitForRow(activity, ViewIds.content_textview), "사진 문의").performLongClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MenuListDialog") != null);
        MenuListDialogFragment menu = (MenuListDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MenuListDialog");
        ((ListView) menu.getDialog().findViewById(ViewIds.menu_list)).performItemClick(null, 0, 0);
        // The started activity wraps the share intent under EXTRA_INTENT, as a chooser does, and
        // the stream to share is inside it.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream in = activity.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // The shared stream must give back exactly the bytes written to the cache.
            assertArrayEquals(cached, in.readAllBytes());
        }
    }

    /** Clicks the view showing the text, or its nearest ancestor that takes clicks. */
    static void pressIn(View root, String text) {
        View button = find(root, text);
        // The climb follows parents until a view with a click listener appears; if the text is not
        // found, or no ancestor has a listener, it ends in an exception.
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        button.performClick();
    }

    @Test
    public void templatesWhosePayloadTheRoomCannotReadShowTheNotSupportedText() throws Exception {
        long room = server.addRoom("B", SELLER, BUYER);
        // The payload is cut off, so "etc" is not valid JSON.
        server.postMessage(room, BUYER, "GS", "주문 안내", new JSONObject().put("etc", "{\"template_type\": \"general\", \"payload\": "));
        // A string that is not JSON at all.
        server.postMessage(room, BUYER, "CUX", "이벤트", new JSONObject().put("etc", "Render: View"));
        CommMainActivity activity = openRoom();

        // Three rows: the first one, plus one fallback row for each of the two unreadable
        // messages.
        waitFor(() -> shownRows(activity).size() == 3);
        assertEquals(java.util.Arrays.asList("지원하지 않는 메시지입니다.", "지원하지 않는 메시지입니다."), shownRows(activity).subList(1, 3));
    }

    private void click(CommMainActivity activity, String text) {
        // Always clicks inside the first row that has layout_message; the assertion names the
        // missing text when no view shows it.
        View row = findRow(activity, ViewIds.layout_message);
        View button = find(row.findViewById(ViewIds.layout_message), text);
        assertNotNull(text, button);
        button.performClick();
    }

    static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        // Putting the instanceof check in the loop condition makes a view that is neither a
        // TextView nor a ViewGroup end with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = firstText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View view, String text) {
        // Only exact text matches count; TalkPlusButton is checked on its own because its text is
        // read through its own getText.
        if ((view instanceof TextView && ((TextView) view).getText().toString().equals(text))
                || (view instanceof TalkPlusButton && ((TalkPlusButton) view).getText().toString().equals(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
