/*
 * Drives Skynet under Robolectric, partly through PluginManager calls checked by the last message
 * logged under the "Unity" tag, and partly by calling Skynet directly with recording callbacks.
 * Dialog flows (redeem, exit) are answered by clicking the newest AlertDialog and idling the main
 * looper so posted replies run. The heard list collects callback events in order, and the
 * initialize and Weixin tests assert on that order.
 */
package com.dornero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.EditText;

import com.s1.lib.plugin.Payment;
import com.s1.lib.plugin.Redeem;
import com.s1.lib.plugin.d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import dk.jaltator.player.PluginManager;
import dk.jaltator.player.TactilePlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class SkynetTest
{
	/**
	 * Launched before each test; the QQ test hands it to sendQQShareMessage.
	 */
	private TactilePlayerActivity activity;
	/**
	 * An instance field, so each test starts empty; initializeReportsTheUserThenTheInviter clears
	 * it between its two runs.
	 */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void launch()
	{
		activity = Robolectric.buildActivity(TactilePlayerActivity.class).setup().get();
	}

	/**
	 * Throws IndexOutOfBoundsException when nothing was logged under "Unity", so call it only
	 * after a message is expected.
	 */
	private static String lastUnityMessage()
	{
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		return logs.get(logs.size() - 1).msg;
	}

	/**
	 * Clicks a button on the newest dialog, then idles the main looper so replies posted by the
	 * click run before the assertion.
	 */
	private static void answer(int button, String code)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// null skips typing, for dialogs without a text field such as the exit prompt; otherwise
		// the dialog's view is taken to be the EditText that showRedeemView adds.
		if (code != null)
			((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void purchaseIsUnpaidUnlessTheBillingStandInPays()
	{
		// Until setPaying(true), the payment plugin refuses, so the first purchase reports failure
		// for the same identifier.
		PluginManager.instance().purchaseProduct("gems_100");
		assertEquals("sdkObject.purchaseProductFail(gems_100)", lastUnityMessage());

		Payment.setPaying(true);
		try
		{
			PluginManager.instance().purchaseProduct("gems_100");
			assertEquals("sdkObject.purchaseProductSuccess(gems_100)", lastUnityMessage());
		}
		finally
		{
			// Reset in finally because setPaying is static and would otherwise leave later tests
			// paying.
			Payment.setPaying(false);
		}
	}

	@Test
	public void redeemAcceptsAnIssuedCodeOnce()
	{
		((Redeem) d.a(null).b("redeem")).issue("WELCOME7");

		PluginManager.instance().showRedeemView();
		// Leading and trailing spaces are trimmed before redeeming, so the success reply names
		// "WELCOME7".
		answer(AlertDialog.BUTTON_POSITIVE, " WELCOME7 ");
		assertEquals("sdkObject.redeemCallbackSuccess(WELCOME7)", lastUnityMessage());

		PluginManager.instance().showRedeemView();
		// The same code a second time fails: an issued code is accepted once.
		answer(AlertDialog.BUTTON_POSITIVE, "WELCOME7");
		assertEquals("sdkObject.redeemCallbackFail(Unknown or used code: WELCOME7)", lastUnityMessage());

		PluginManager.instance().showRedeemView();
		// Empty input fails with Skynet's own message, before the redeem service is asked.
		answer(AlertDialog.BUTTON_POSITIVE, "");
		assertEquals("sdkObject.redeemCallbackFail(Enter a redeem code)", lastUnityMessage());
	}

	@Test
	public void soundStatusFollowsTheRinger()
	{
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertEquals(1, PluginManager.instance().getSkynetSoundStatus());
		// Vibrate counts as not sounding, giving 0 like silent.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertEquals(0, PluginManager.instance().getSkynetSoundStatus());
	}

	@Test
	public void exitPromptReportsTheAnswer()
	{
		PluginManager.instance().showExit();
		answer(AlertDialog.BUTTON_POSITIVE, null);
		assertEquals("sdkObject.onExitCallbackConfirmed(Confirmed)", lastUnityMessage());

		PluginManager.instance().showExit();
		answer(AlertDialog.BUTTON_NEGATIVE, null);
		assertEquals("sdkObject.onExitCallbackCanceled(Canceled)", lastUnityMessage());
	}

	/**
	 * The order added to heard shows the timing: onSdkInitializeCompleted runs during initialize,
	 * "created" follows, and only idling the looper delivers the user and then the inviter info.
	 */
	private void initialize(Intent launch)
	{
		TactilePlayerActivity started = Robolectric.buildActivity(TactilePlayerActivity.class, launch).get();
		Skynet.initialize(started, new SkynetSettings("key", "secret"), new Skynet.SkynetInterface() {
			@Override public void onUserLoggedIn(SkynetUser user) { heard.add("user " + user.username); }
			@Override public void onSdkInitializeCompleted() { heard.add("initialized"); }
			@Override public void onSnsInviterInfo(String info) { heard.add("inviter " + info); }
		}, true);
		// Called after initialize but before the looper idles, which is still early enough for
		// UserLoggedInTask to read the extra.
		Skynet.onActivityCreate(started);
		heard.add("created");
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void initializeReportsTheUserThenTheInviter()
	{
		// Read before initialize; the name Skynet reports must match PluginManager's.
		String user = "user " + PluginManager.instance().getUserName();

		initialize(new Intent().putExtra("start_this_app_extra_info", "invited-by-42"));
		assertEquals(List.of("initialized", "created", user, "inviter invited-by-42"), heard);

		heard.clear();
		// Without the extra, no inviter call follows the user.
		initialize(new Intent());
		assertEquals(List.of("initialized", "created", user), heard);
	}

	@Test
	public void weixinMessagesAndShareCount()
	{
		Skynet.CallBack callBack = new Skynet.CallBack() {
			@Override public void onSuccess(String result) { heard.add("sent " + result); }
			@Override public void onFail(String errorMsg) { heard.add("failed " + errorMsg); }
		};
		Skynet.SkynetCallBack count = (success, result) -> heard.add("count " + result);

		Skynet.getWeixinShareCount(count);
		// The first count is already in heard right after the call, so the count reply arrives
		// before getWeixinShareCount returns; its number is the baseline.
		int before = Integer.parseInt(heard.get(0).substring("count ".length()));
		Skynet.sendWeixinMessage(1, "invite", Collections.singletonMap("level", "3"), callBack);
		Skynet.sendWXRedPackageMessage(2, 5, callBack);
		Skynet.getWeixinShareCount(count);

		// Each send adds one to the count and reports the new total, so with a baseline of 4 the
		// list reads count 4, sent 5, sent 6, count 6.
		assertEquals(List.of("count " + before, "sent " + (before + 1), "sent " + (before + 2), "count " + (before + 2)), heard);
		// The "weixin" log records what each send carried: template, extra map and share type, or
		// red package number and share type.
		String log = ShadowLog.getLogsForTag("weixin").toString();
		assertTrue(log.contains("message invite {level=3} to 1"));
		assertTrue(log.contains("red package of 5 to 2"));
	}

	@Test
	public void qqShareReachesThePluginWithTheMessage()
	{
		Skynet.QQShareMessage message = new Skynet.QQShareMessage();
		message.msgType = 1;
		message.msgTitle = "Join me";
		message.msgSummary = "Level 12";
		message.msgTargetUrl = "https://example.org/game";
		message.msgImgLocalPath = "/sdcard/shot.png";
		message.shareTo = 2;

		// Called from the main thread, so the task runs at once and the plugin's log exists on the
		// next line.
		Skynet.sendQQShareMessage(activity, message);

		// The plugin logs the map it received; the checks use the exact keys QQShareMessageTask
		// writes, "iamgeLocalPath" included.
		String log = ShadowLog.getLogsForTag("user_tencent").get(0).msg;
		assertTrue(log, log.contains("msg_type=1") && log.contains("title=Join me") && log.contains("summary=Level 12")
				&& log.contains("targetUrl=https://example.org/game") && log.contains("iamgeLocalPath=/sdcard/shot.png")
				&& log.contains("share_to=2"));
	}
}
