/*
 * Holds process-wide state: the xUtils database songyuan.db and display metrics, both set in
 * onCreate, and a two-thread executor. It also builds query URLs, checks connectivity, and keeps
 * objects in preferences as text or JSON; getLoginUser reads the user back from the key that
 * setObject(Object) writes. initData fetches the channel list and merges it into the NewsClassify
 * table.
 */
package com.jl.songyuan;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.jl.songyuan.model.NewsClassify;
import com.jl.songyuan.model.User;
import com.jl.songyuan.utils.HttpUtilsClient;
import com.jl.songyuan.utils.JsonParser;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class WomediaApplication extends Application {

	/** Answers of initData. */
	public interface InitNewsClassifyDataCallback {
		void initdataHttpException();

		void initdataException();

		void initdataEnd();
	}

	/**
	 * Null until onCreate runs; initData uses it from its HTTP callback.
	 */
	private DbUtils db;
	private DisplayMetrics metric;
	private User user;
	private final Executor executor = Executors.newFixedThreadPool(2);

	@Override
	public void onCreate() {
		super.onCreate();
		db = DbUtils.create(this, "songyuan.db");
		metric = getResources().getDisplayMetrics();
	}

	public DbUtils getDb() {
		return db;
	}

	public DisplayMetrics getMetric() {
		return metric;
	}

	public void setMetric(DisplayMetrics metric) {
		this.metric = metric;
	}

	public Executor getExecutor() {
		return executor;
	}

	/** base?k=v&... with every value URL-encoded. */
	public String getUrl(String base, Map<String, Object> params) {
		// Example: base "u" with {a=1, b="x y"} gives "u?a=1&b=x+y" or "u?b=x+y&a=1", since a
		// HashMap has no fixed order; an empty map returns the base unchanged.
		StringBuilder sb = new StringBuilder(base);
		char sep = '?';
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				sb.append(sep).append(e.getKey()).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** 1 when there is no network, 0 when there is. */
	public int checkNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null || !info.isConnected() ? 1 : 0;
	}

	private SharedPreferences prefs() {
		return getSharedPreferences("songyuan", Context.MODE_PRIVATE);
	}

	public void setObject(String key, Object value) {
		// Values are saved as their String.valueOf text with apply, which writes to disk
		// asynchronously.
		prefs().edit().putString(key, value == null ? null : String.valueOf(value)).apply();
	}

	@SuppressWarnings("unchecked")
	public <T> T getObject(String key, Class<T> type) {
		String value = prefs().getString(key, null);
		// A missing key gives null for any type; String values come back as stored, other types
		// are parsed from JSON.
		if (value == null || type == String.class) {
			return (T) value;
		}
		return JsonParser.parseJsonStrToBean(value, type);
	}

	/** Stores an object as JSON under its class name. */
	public void setObject(Object value) {
		// The key is the class's full name, so each class has one slot, and getLoginUser reads
		// User from that same key.
		setObject(value.getClass().getName(), JsonParser.parseBeanToJson(value));
	}

	public void setUser(User user) {
		this.user = user;
	}

	/** The logged-in user, read back from storage after a restart; null when nobody logged in. */
	public User getLoginUser() {
		// The user is cached after the first read that finds one; while nothing is stored, each
		// call reads preferences again.
		if (user == null) {
			user = getObject(User.class.getName(), User.class);
		}
		return user;
	}

	/**
	 * Loads the channel list into the NewsClassify table. A channel already stored keeps its order and
	 * subscription; a new one is subscribed and goes after the stored ones.
	 */
	public void initData(final InitNewsClassifyDataCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		params.put("db", "songyuan");
		String url = getUrl("http://api.example/api/a/category.ashx", params);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONArray data = new JSONObject(responseInfo.result).getJSONArray("data");
					// New channels are numbered from the current row count: with 5 rows stored and
					// two new channels in the reply, they get order 5 and 6.
					int next = db.findAll(NewsClassify.class).size();
					for (int i = 0; i < data.length(); i++) {
						NewsClassify fresh = JsonParser.parseJsonStrToBean(data.getJSONObject(i).toString(), NewsClassify.class);
						NewsClassify stored = db.findById(NewsClassify.class, fresh.getId());
						if (stored == null) {
							fresh.setOrderId(next++);
							fresh.setSubscription(true);
							db.save(fresh);
						} else {
							// The stored order, subscription and last time are copied over the
							// reply's values, so the update keeps the user's own settings.
							fresh.setOrderId(stored.getOrderId());
							fresh.setSubscription(stored.isSubscription());
							fresh.setLastTime(stored.getLastTime());
							db.update(fresh);
						}
					}
					// Reached only after every row is written; an error partway leaves the earlier
					// rows saved and reports initdataException.
					callback.initdataEnd();
				} catch (JSONException e) {
					callback.initdataException();
				} catch (DbException e) {
					callback.initdataException();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.initdataHttpException();
			}
		});
	}
}
