/*
 * When started with CMD "RESET", it POSTs action getmsg with the device id from SPCommonUtil as
 * token, then posts one notification per entry of the reply's data array. The request runs
 * asynchronously through xUtils HttpUtils, and its success and failure paths both call stopSelf
 * with that command's startId, so a newer command still running keeps the service alive. Tapping a
 * notification opens WelcomeActivity with an extra_bundle of id, tag and title.
 */
package com.jl.songyuan.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.jl.songyuan.R;
import com.jl.songyuan.activity.WelcomeActivity;
import com.jl.songyuan.utils.SPCommonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push messages. On CMD "RESET" it fetches this device's pending messages from the push server and posts
 * one notification each; a tap opens WelcomeActivity with extra_bundle {id, tag, title}.
 */
public class OnlineService extends Service {
	private static final String CHANNEL_ID = "push";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Other commands start no request and never call stopSelf.
		if (intent != null && "RESET".equals(intent.getStringExtra("CMD"))) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "getmsg");
			// Null when no device id has been saved to preferences yet.
			params.addBodyParameter("token", SPCommonUtil.getDeviceId(this));
			new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://push.example/1/b.ashx", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						// HasError true posts nothing; a missing key throws and is caught below.
						if (!obj.getBoolean("HasError")) {
							JSONArray data = obj.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject msg = data.getJSONObject(i);
								// A message lacking id, tag or title throws, ending the loop
								// there; earlier messages stay posted.
								showNotification(msg.getString("id"), msg.getString("tag"), msg.getString("title"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after a JSONException too, so an unreadable reply still stops the
					// service.
					stopSelf(startId);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					stopSelf(startId);
				}
			});
		}
		return START_NOT_STICKY;
	}

	private void showNotification(String id, String tag, String title) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26; creating one with an existing id updates it, so
		// repeating this per notification adds no second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("tag", tag);
		bundle.putString("title", title);
		Intent intent = new Intent(this, WelcomeActivity.class).putExtra("extra_bundle", bundle);
		// The id's hash is both request code and notification id: a repeated message id replaces
		// its own notification and, through FLAG_UPDATE_CURRENT, its bundle; different ids with
		// equal hashes would replace each other too.
		int code = id.hashCode();
		PendingIntent pending = PendingIntent.getActivity(this, code, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The channel-taking constructor exists only from API 26.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		manager.notify(code, builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name))
				.setContentText(title).setContentIntent(pending).setAutoCancel(true).build());
	}
}
