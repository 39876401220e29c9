/*
 * Runs the app from its launcher activity under Robolectric against a local ChatServer seeded with
 * a logged-in seller and notification settings. Each of at most 20 steps settles the main looper,
 * then follows the next started activity, taps a new dialog's positive button or agree view, or
 * stops when neither appears. The final screen's shown texts, any web view's URL and a PNG of its
 * decor view are printed or saved, and the server stops even on failure.
 */
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvadex.seller.R;
import com.renvadex.seller.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command: runs the app from its launcher (SplashActivity) under Robolectric against the local
 * server, the way a seller starts it the first time. The main looper runs until the app settles; a
 * dialog waiting for the seller is printed and answered with its confirming button; started activities
 * are followed. At the end it prints the activity on screen and its visible texts and saves a screenshot
 * to target/app-start.png.
 * <p>
 * Run: {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}
 * (the class name keeps it out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final String SETTINGS = "{\"groups\":[{\"groupId\":\"01\",\"items\":["
            + "{\"itemId\":\"0101\",\"title\":\"주문 알림\",\"name\":\"NOTI_ORD_INST_YN\",\"dataType\":\"bool\",\"value\":true},"
            + "{\"itemId\":\"0102\",\"title\":\"톡 알림\",\"name\":\"NOTI_TOC_INST_YN\",\"dataType\":\"bool\",\"value\":true},"
            + "{\"itemId\":\"0103\",\"title\":\"방해금지 시간\",\"name\":\"NOTI_ETIQ\",\"dataType\":\"time\",\"value\":["
            + "{\"value\":\"2200\",\"timeDiv\":\"S\",\"itemId\":\"010301\",\"name\":\"fromTime\"},"
            + "{\"value\":\"0700\",\"timeDiv\":\"E\",\"itemId\":\"010302\",\"name\":\"toTime\"}]}]},"
            + "{\"groupId\":\"02\",\"items\":[{\"itemId\":\"0201\",\"title\":\"이벤트/혜택 알림\","
            + "\"name\":\"NOTI_SHP_EVT_BNFT_INST_YN\",\"dataType\":\"bool\",\"value\":false}]}]}";

    @Test
    public void start() throws Exception {
        ChatServer server = new ChatServer().start();
        SellerOfficeApi api = server.getSellerOfficeApi();
        api.logIn(20001234L, "seller01", "판매자");
        api.setSettingsGroups(SETTINGS);
        AppHosts.pointAt(server);
        System.out.println("Local server: " + server.getBaseUrl());

        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("Started " + screen.getClass().getSimpleName());
            Dialog answered = null;
            for (int step = 0; step < 20; step++) {
                settle();
                Intent next = shadowOf(screen).getNextStartedActivity();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screen = Robolectric.buildActivity(type, next).setup().get();
                    System.out.println("Started " + type.getSimpleName());
                } else if (dialog != null && dialog.isShowing() && dialog != answered) {
                    System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
                    answered = dialog;
                    if (dialog instanceof AlertDialog) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    } else {
                        dialog.findViewById(R.id.dialog_permission_agree).performClick();
                    }
                } else {
                    break;
                }
            }

            View root = screen.getWindow().getDecorView();
            System.out.println("On screen: " + screen.getClass().getName());
            System.out.println("Visible texts: " + texts(root));
            WebView web = findWebView(root);
            if (web != null) {
                System.out.println("Web page: " + web.getUrl());
            }
            File png = new File("target", "app-start.png");
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until it stays idle for half a second (server answers come from other threads). */
    private static void settle() throws InterruptedException {
        int quiet = 0;
        // Stops after ten rounds in a row that found the looper already idle (about half a second
        // at 50 ms a round), or after 300 rounds if it never quiets.
        for (int round = 0; round < 300 && quiet < 10; round++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(50);
        }
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView web = findWebView(((ViewGroup) view).getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }
}
