/*
 * Drives SplashActivity from a cold start against the local server stubs and checks what each
 * answer leads to. The first run goes through consent, the push question and its confirmation
 * before the console starts; a server notice of "N" leaves only a dialog that finishes the splash;
 * a daily update is asked once and skipped on the next launch, while a forced update opens the
 * store and starts nothing.
 */
package com.renvadex.seller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.chat.room2.EtiquetteTimer;

import com.renvadex.seller.R;
import com.renvadex.seller.ShellTestBase;
import com.renvadex.seller.permission.AppPreferences;
import com.renvadex.seller.v2.activity.MainV2Activity;
import com.renvadex.seller.v2.activity.PermissionAgreeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The first start from the splash: push token, server notice, login, version check, consent and push agreement, then the console. */
public class ColdStartTest extends ShellTestBase {

    /**
     * Settings answer with one quiet-hours item; the first test expects its from and to values,
     * 2200 and 0700, to end up in EtiquetteTimer.
     */
    private static final String QUIET_HOURS = "{\"groups\":[{\"groupId\":\"01\",\"items\":[{\"itemId\":\"0104\","
            + "\"title\":\"방해금지 시간\",\"name\":\"NOTI_ETIQ\",\"dataType\":\"time\",\"value\":["
            + "{\"value\":\"2200\",\"timeDiv\":\"S\",\"itemId\":\"010401\",\"name\":\"fromTime\"},"
            + "{\"value\":\"0700\",\"timeDiv\":\"E\",\"itemId\":\"010402\",\"name\":\"toTime\"}]}]}]}";

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Gives null unless the latest dialog is a showing PermissionAgreeDialog, so waitUntil can
     * poll for the consent step.
     */
    private static Dialog consentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof PermissionAgreeDialog && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void firstRunGoesThroughConsentAndPushAgreementToTheConsole() {
        api.setSettingsGroups(QUIET_HOURS);
        SplashActivity splash = launch();

        // By the time consent shows, the push key has reached the server and the settings have
        // been stored, which the next lines check.
        waitUntil(() -> consentDialog() != null);
        assertEquals(AppPreferences.getString(splash, "KEY_FCM_PUSH_KEY_VALUE"), api.getPushKey());
        assertEquals("2200", EtiquetteTimer.getInstance().getPref("ETIQUETTE_FROM_TIME"));
        assertEquals("0700", EtiquetteTimer.getInstance().getPref("ETIQUETTE_TO_TIME"));

        consentDialog().findViewById(R.id.dialog_permission_agree).performClick();
        String question = splash.getString(R.string.message_push_request_confirmation);
        // The question text comes from the app's resources, so a wording change does not break the
        // wait.
        waitUntil(() -> question.equals(alertMessage()));
        press(DialogInterface.BUTTON_POSITIVE);

        // contains only needs this phrase somewhere in the message.
        waitUntil(() -> alertMessage() != null && alertMessage().contains("광고성 정보 수신 처리되었습니다."));
        assertEquals("Y", api.getPushAgreement());
        press(DialogInterface.BUTTON_POSITIVE);

        // follow also asserts that the splash's last start was the console.
        follow(splash, MainV2Activity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serverNoticeNKeepsTheAppOnABlockingDialog() {
        api.setServerNotice("N", "서버 점검 중입니다.");
        SplashActivity splash = launch();

        waitUntil(() -> "서버 점검 중입니다.".equals(alertMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        // After the notice the splash finishes without starting any other screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void dailyUpdateAsksOnceADayAndForcedUpdateOnlyOpensTheStore() {
        // Consent is recorded beforehand, so the version answer is the first dialog this run waits
        // for.
        AppPreferences.setBoolean(RuntimeEnvironment.getApplication(), "KEY_PERMISSION_AGREE", true);
        AppPreferences.setBoolean(RuntimeEnvironment.getApplication(), "KEY_FIRST_TIME_RUN", true);
        api.setVersionInfo("99", "Y", "dailychoice", "새 버전이 있습니다.");
        SplashActivity splash = launch();
        waitUntil(() -> "새 버전이 있습니다.".equals(alertMessage()));
        press(DialogInterface.BUTTON_POSITIVE); // later
        follow(splash, MainV2Activity.class);

        // A second launch the same day shows no prompt; the test waits for the console start
        // instead.
        SplashActivity again = launch();
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        follow(again, MainV2Activity.class);

        api.setVersionInfo("99", "Y", "force", "필수 업데이트가 있습니다.");
        SplashActivity forced = launch();
        waitUntil(() -> "필수 업데이트가 있습니다.".equals(alertMessage()));
        press(DialogInterface.BUTTON_POSITIVE); // close
        // The store intent is read from the application's started activities, not the splash's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.renvadex.seller", store.getDataString());
        // The forced update keeps the splash open and never moves on to the console.
        assertTrue(!forced.isFinishing() && shadowOf(forced).getNextStartedActivity() == null);
    }
}
