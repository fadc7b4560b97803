package com.dornero.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.widget.EditText;

import com.s1.lib.d.i;
import com.s1.lib.plugin.Payment;
import com.s1.lib.plugin.Redeem;
import com.s1.lib.plugin.d;

import java.util.Map;

/**
 * The SDK's facade. Its runnables and their replies are the classes Skynet$1, Skynet$37 and so on,
 * so Skynet itself has no anonymous classes, whose names those would clash with.
 */
public class Skynet
{
	private static final String EXTRA_INFO = "start_this_app_extra_info";

	private static Application application;
	// The activity that the SDK shows on and runs its runnables on.
	private static Activity currentActivity;

	public interface SkynetInterface
	{
		void onUserLoggedIn(SkynetUser skynetUser);

		void onSdkInitializeCompleted();

		default void onSnsInviterInfo(String info)
		{
		}
	}

	public interface CallBack
	{
		void onSuccess(String result);

		void onFail(String errorMsg);
	}

	public interface SkynetCallBack
	{
		void onCallBack(boolean success, Object result);
	}

	public interface PurchaseCallback
	{
		void onPurchaseSucceeded(String identifier);

		void onPurchaseFailed(String identifier, String errorMsg);
	}

	public interface RedeemListener
	{
		void onRedeemSucceed(String reddem_code);

		void onRedeemFail(String err_msg);
	}

	public interface ExitCallback
	{
		void onExitConfirmed();

		void onExitCanceled();
	}

	public static class QQShareMessage
	{
		public int msgType;
		public String msgTitle;
		public String msgSummary;
		public String msgTargetUrl;
		public String msgImgUrl;
		public String msgAppName;
		public Object msgImage;
		public String msgImgLocalPath;
		public int shareTo;
	}

	public static void onApplicationCreate(Application app)
	{
		application = app;
		d.a(app);
	}

	/** Starts the SDK; sign-in follows, and the listener hears of it on the UI thread. */
	public static void initialize(Activity activity, SkynetSettings settings, SkynetInterface inter, boolean debugMode)
	{
		currentActivity = activity;
		runOnUiThread(new Skynet$1(inter, settings));
	}

	/** Keeps the extra info that the activity was started with, for onSnsInviterInfo. */
	public static void onActivityCreate(Activity activity)
	{
		i.a(EXTRA_INFO, activity.getIntent().getStringExtra(EXTRA_INFO));
	}

	public static void onResume(Activity activity)
	{
		currentActivity = activity;
	}

	public static void onPause(Activity activity)
	{
	}

	public static void setCurrentActivity(Activity activity)
	{
		currentActivity = activity;
	}

	static void runOnUiThread(Runnable r)
	{
		currentActivity.runOnUiThread(r);
	}

	public static void purchaseProduct(Activity activity, final String identifier, final PurchaseCallback callback)
	{
		((Payment) d.a(null).b("payment")).pay(identifier, (success, result) -> {
			if (success)
				callback.onPurchaseSucceeded(identifier);
			else
				callback.onPurchaseFailed(identifier, String.valueOf(result));
		});
	}

	/** Asks for a code on the activity and hands it to the redeem service. */
	public static void showRedeemView(final Activity activity, final RedeemListener listener)
	{
		activity.runOnUiThread(() -> {
			final EditText codeField = new EditText(activity);
			new AlertDialog.Builder(activity)
					.setTitle("Redeem code")
					.setView(codeField)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> redeem(codeField.getText().toString().trim(), listener))
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		});
	}

	private static void redeem(final String code, final RedeemListener listener)
	{
		if (code.isEmpty())
		{
			listener.onRedeemFail("Enter a redeem code");
			return;
		}
		((Redeem) d.a(null).b("redeem")).redeem(code, (success, result) -> {
			if (success)
				listener.onRedeemSucceed(code);
			else
				listener.onRedeemFail(String.valueOf(result));
		});
	}

	/** 1 when the ringer plays sound, 0 when it is silent or on vibrate. */
	public static int getSoundStatus()
	{
		AudioManager audio = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
		return audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ? 1 : 0;
	}

	/** Asks on the activity whether to exit. */
	public static void showExit(final Activity activity, final ExitCallback callback)
	{
		activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
				.setMessage("Exit the game?")
				.setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onExitConfirmed())
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onExitCanceled())
				.show());
	}

	public static void sendWeixinMessage(int shareType, String templetType, Map extra, CallBack cb)
	{
		runOnUiThread(new Skynet$37(shareType, templetType, extra, cb));
	}

	public static void sendWXRedPackageMessage(int shareType, int redBagNum, CallBack cb)
	{
		runOnUiThread(new Skynet$38(shareType, redBagNum, cb));
	}

	public static void sendQQShareMessage(Activity activity, QQShareMessage qqShareMessage)
	{
		runOnUiThread(new Skynet$39(qqShareMessage, activity));
	}

	public static void getWeixinShareCount(SkynetCallBack cb)
	{
		runOnUiThread(new Skynet$68(cb));
	}
}
