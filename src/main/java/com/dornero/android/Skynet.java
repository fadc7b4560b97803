/*
 * Bridges game calls to SDK plugins. Each call either acts at once on the caller's activity or
 * wraps its arguments in a Runnable task posted through runOnUiThread on the stored
 * currentActivity. A task looks up a plugin by name through d.a(null).b and gives it a
 * PluginResultHandler reply, which turns the plugin's (success, result) pair into the caller's
 * callback. Two statics are shared: application, used for the ringer check, and currentActivity,
 * which must be set by initialize, onResume or setCurrentActivity before any task is posted.
 * Sign-in runs as a chain: InitializeTask, then LoginReply, then UserLoggedInTask, which reports
 * the user and then any launch extra kept by onActivityCreate.
 */
package com.dornero.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.widget.EditText;

import com.s1.lib.d.i;
import com.s1.lib.plugin.Payment;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Redeem;
import com.s1.lib.plugin.SignIn;
import com.s1.lib.plugin.d;
import com.s1.lib.plugin.leisure.interfaces.h;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's facade. Its calls run as the tasks below, on the current activity's UI thread, and the
 * SDK's plugins answer them through the replies below.
 */
public class Skynet
{
	/**
	 * Key read from the launching intent's string extras in onActivityCreate and passed to i.a;
	 * UserLoggedInTask calls i.a with the same key, so both places must keep this exact text.
	 */
	private static final String EXTRA_INFO = "start_this_app_extra_info";

	/**
	 * Set only by onApplicationCreate and read only by getSoundStatus, which therefore needs
	 * onApplicationCreate to have run first.
	 */
	private static Application application;
	// The activity that the SDK shows on and runs its runnables on.
	private static Activity currentActivity;

	/**
	 * Listener for the initialize chain: onSdkInitializeCompleted comes first, onUserLoggedIn only
	 * after a successful sign-in, and onSnsInviterInfo after that, only when a launch extra was
	 * kept.
	 */
	public interface SkynetInterface
	{
		void onUserLoggedIn(SkynetUser skynetUser);

		void onSdkInitializeCompleted();

		/**
		 * Empty by default, so listeners that ignore inviter info need not implement it.
		 */
		default void onSnsInviterInfo(String info)
		{
		}
	}

	/**
	 * Both methods receive String.valueOf of the plugin's result, so a null result arrives as the
	 * text "null".
	 */
	public interface CallBack
	{
		void onSuccess(String result);

		void onFail(String errorMsg);
	}

	/**
	 * Gets the plugin's success flag and result object unchanged, with no conversion to text.
	 */
	public interface SkynetCallBack
	{
		void onCallBack(boolean success, Object result);
	}

	public interface PurchaseCallback
	{
		void onPurchaseSucceeded(String identifier);

		void onPurchaseFailed(String identifier, String errorMsg);
	}

	/**
	 * onRedeemSucceed receives the trimmed code the user typed, not the redeem service's result;
	 * onRedeemFail receives either the local empty-code message or the service's result as text.
	 */
	public interface RedeemListener
	{
		void onRedeemSucceed(String reddem_code);

		void onRedeemFail(String err_msg);
	}

	/**
	 * One method runs per button press; closing the dialog any other way, such as cancelling it,
	 * calls neither.
	 */
	public interface ExitCallback
	{
		void onExitConfirmed();

		void onExitCanceled();
	}

	/**
	 * Plain holder with no checks; QQShareMessageTask copies every field into the map sent to the
	 * "user_tencent" plugin, null fields included.
	 */
	public static class QQShareMessage
	{
		public int msgType;
		public String msgTitle;
		public String msgSummary;
		public String msgTargetUrl;
		public String msgImgUrl;
		public String msgAppName;
		public Object msgImage;
		/**
		 * Sent under the key "iamgeLocalPath".
		 */
		public String msgImgLocalPath;
		/**
		 * Boxed to Integer and sent under "share_to"; msgType likewise goes under "msg_type".
		 */
		public int shareTo;
	}

	/**
	 * Must run before getSoundStatus, since it is the only place application is set.
	 */
	public static void onApplicationCreate(Application app)
	{
		application = app;
		d.a(app);
	}

	/** Starts the SDK; sign-in follows, and the listener hears of it on the UI thread. */
	public static void initialize(Activity activity, SkynetSettings settings, SkynetInterface inter, boolean debugMode)
	{
		// Stored before posting because runOnUiThread posts through currentActivity; called from
		// the UI thread, Activity.runOnUiThread runs the task at once, so onSdkInitializeCompleted
		// fires before initialize returns.
		currentActivity = activity;
		runOnUiThread(new InitializeTask(inter, settings));
	}

	/** Keeps the extra info that the activity was started with, for onSnsInviterInfo. */
	public static void onActivityCreate(Activity activity)
	{
		// With no such extra on the intent, getStringExtra passes null.
		i.a(EXTRA_INFO, activity.getIntent().getStringExtra(EXTRA_INFO));
	}

	public static void onResume(Activity activity)
	{
		currentActivity = activity;
	}

	public static void onPause(Activity activity)
	{
	}

	/**
	 * Same effect as onResume; lets callers change the activity that later tasks run on without a
	 * lifecycle event.
	 */
	public static void setCurrentActivity(Activity activity)
	{
		currentActivity = activity;
	}

	/**
	 * Throws NullPointerException if no activity has been stored yet by initialize, onResume or
	 * setCurrentActivity.
	 */
	static void runOnUiThread(Runnable r)
	{
		currentActivity.runOnUiThread(r);
	}

	/**
	 * Calls the "payment" plugin directly on the caller's thread, with no task; a failed payment
	 * reports String.valueOf(result) as the message, so a null reason becomes "null".
	 */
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
		// The dialog is built inside runOnUiThread because dialogs must be created on the UI
		// thread; the cancel button dismisses it without telling the listener.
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
		// Blank input fails here without reaching the service; for example "   " is trimmed by
		// showRedeemView to "" and yields "Enter a redeem code".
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
		// Uses the application context rather than an activity, so it works before any
		// currentActivity is set.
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

	/**
	 * Returns before anything is sent; the plugin's answer reaches cb later through CallBackReply.
	 */
	public static void sendWeixinMessage(int shareType, String templetType, Map extra, CallBack cb)
	{
		runOnUiThread(new WeixinMessageTask(shareType, templetType, extra, cb));
	}

	public static void sendWXRedPackageMessage(int shareType, int redBagNum, CallBack cb)
	{
		runOnUiThread(new WXRedPackageMessageTask(shareType, redBagNum, cb));
	}

	/**
	 * The task runs on currentActivity's thread but hands the given activity to the plugin, so the
	 * two may differ.
	 */
	public static void sendQQShareMessage(Activity activity, QQShareMessage qqShareMessage)
	{
		runOnUiThread(new QQShareMessageTask(qqShareMessage, activity));
	}

	public static void getWeixinShareCount(SkynetCallBack cb)
	{
		runOnUiThread(new WeixinShareCountTask(cb));
	}

	/**
	 * Completes initialize: the listener hears that the SDK is up, then sign-in starts, and
	 * LoginReply gets this task for its reply.
	 */
	private static final class InitializeTask
		implements Runnable
	{
		final SkynetInterface inter;
		final SkynetSettings settings;

		InitializeTask(SkynetInterface inter, SkynetSettings settings)
		{
			this.inter = inter;
			this.settings = settings;
		}

		public final void run()
		{
			// Reported before sign-in starts, so the listener hears it even when sign-in later
			// fails.
			this.inter.onSdkInitializeCompleted();
			((SignIn)d.a(null).b("user")).login(this.settings.appKey, new LoginReply(this));
		}
	}

	/**
	 * Sign-in reply: the signed-in user reaches the listener through UserLoggedInTask, on the UI
	 * thread.
	 */
	private static final class LoginReply
		implements PluginResultHandler
	{
		/**
		 * Kept so the reply can reach the listener through task.inter.
		 */
		final InitializeTask task;

		LoginReply(InitializeTask task)
		{
			this.task = task;
		}

		public final void onHandlePluginResult(boolean success, Object result)
		{
			// A failed sign-in calls no listener method. On success the result becomes the
			// username through String.valueOf, and the report goes through runOnUiThread so the
			// listener runs on the UI thread whatever thread the reply arrives on.
			if (success)
				runOnUiThread(new UserLoggedInTask(this, new SkynetUser(String.valueOf(result))));
		}
	}

	/**
	 * Posted only after a successful sign-in; reaches the listener through LoginReply's task.
	 */
	private static class UserLoggedInTask
		implements Runnable
	{
		final LoginReply outer;
		final SkynetUser user;

		UserLoggedInTask(LoginReply outer, SkynetUser user)
		{
			this.outer = outer;
			this.user = user;
		}

		public void run()
		{
			// Login is reported first, so the listener always sees the user before any inviter info
			// from this run.
			this.outer.task.inter.onUserLoggedIn(this.user);
			// Forward extra info the app was started with, if any
			Object extraInfo = i.a(EXTRA_INFO);
			if (extraInfo != null)
				this.outer.task.inter.onSnsInviterInfo(String.valueOf(extraInfo));
		}
	}

	/**
	 * Sends a Weixin message through the "weixin" plugin; its reply goes to cb.
	 */
	private static final class WeixinMessageTask
		implements Runnable
	{
		final int shareType;
		final String templetType;
		final Map extra;
		final CallBack cb;

		WeixinMessageTask(int shareType, String templetType, Map extra, CallBack cb)
		{
			this.shareType = shareType;
			this.templetType = templetType;
			this.extra = extra;
			this.cb = cb;
		}

		/**
		 * A new CallBackReply per send, so overlapping sends each report to their own cb.
		 */
		public final void run()
		{
			((h)d.a(null).b("weixin")).sendWeixinMessage(this.shareType, this.templetType, this.extra, new CallBackReply(this.cb));
		}
	}

	/**
	 * The "weixin" plugin's reply to a message task, passed on to its CallBack.
	 */
	private static final class CallBackReply
		implements PluginResultHandler
	{
		final CallBack cb;

		CallBackReply(CallBack cb)
		{
			this.cb = cb;
		}

		public final void onHandlePluginResult(boolean success, Object result)
		{
			// Both branches pass the result as text; only the success flag decides which method
			// runs.
			if (success)
				this.cb.onSuccess(String.valueOf(result));
			else
				this.cb.onFail(String.valueOf(result));
		}
	}

	/**
	 * Sends a red package message through the "weixin" plugin; its reply goes to cb.
	 */
	private static final class WXRedPackageMessageTask
		implements Runnable
	{
		final int shareType;
		final int redBagNum;
		final CallBack cb;

		WXRedPackageMessageTask(int shareType, int redBagNum, CallBack cb)
		{
			this.shareType = shareType;
			this.redBagNum = redBagNum;
			this.cb = cb;
		}

		/**
		 * Same path as WeixinMessageTask and the same CallBackReply wrapping.
		 */
		public final void run()
		{
			((h)d.a(null).b("weixin")).sendWXRedPackageMessage(this.shareType, this.redBagNum, new CallBackReply(this.cb));
		}
	}

	/**
	 * Packs the message into a map on the UI thread and sends it with the activity to the
	 * "user_tencent" plugin; no reply object is passed, so the caller hears no result.
	 */
	private static final class QQShareMessageTask
		implements Runnable
	{
		final QQShareMessage qqShareMsg;
		final Activity activity;

		QQShareMessageTask(QQShareMessage qqShareMsg, Activity activity)
		{
			this.qqShareMsg = qqShareMsg;
			this.activity = activity;
		}

		public final void run()
		{
			// Keys are passed as written to the "user_tencent" plugin, so their spelling must stay exactly
			// as is. Changing one changes what the plugin receives. Later puts to the same key replace
			// earlier ones.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("msg_type", this.qqShareMsg.msgType);
			map.put("title", this.qqShareMsg.msgTitle);
			map.put("summary", this.qqShareMsg.msgSummary);
			map.put("targetUrl", this.qqShareMsg.msgTargetUrl);
			map.put("msg_type", this.qqShareMsg.msgType);
			map.put("imgUrl", this.qqShareMsg.msgImgUrl);
			map.put("appName", this.qqShareMsg.msgAppName);
			map.put("image", this.qqShareMsg.msgImage);
			map.put("iamgeLocalPath", this.qqShareMsg.msgImgLocalPath);
			map.put("share_to", this.qqShareMsg.shareTo);
			((com.s1.lib.plugin.leisure.interfaces.d) d.a(null).b("user_tencent")).sendQQShareMessage(this.activity, map);
		}
	}

	/**
	 * Asks the "weixin" plugin for the share count. WeixinShareCountReply gets this task.
	 */
	private static final class WeixinShareCountTask
		implements Runnable
	{
		final SkynetCallBack cb;

		WeixinShareCountTask(SkynetCallBack cb)
		{
			this.cb = cb;
		}

		public final void run()
		{
			((h)d.a(null).b("weixin")).getWeixinShareCount(new WeixinShareCountReply(this));
		}
	}

	/**
	 * The "weixin" plugin's reply to WeixinShareCountTask, the share count, passed on to its cb.
	 */
	private static final class WeixinShareCountReply
		implements PluginResultHandler
	{
		final WeixinShareCountTask outer;

		WeixinShareCountReply(WeixinShareCountTask outer)
		{
			this.outer = outer;
		}

		public final void onHandlePluginResult(boolean success, Object result)
		{
			// Unlike CallBackReply, passes the success flag and the raw result through unchanged,
			// failure included.
			this.outer.cb.onCallBack(success, result);
		}
	}
}
