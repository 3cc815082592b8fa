/*
 * Checks the entered email and password and posts a register request. On error 0 it returns both
 * to the caller as RESULT_OK extras and closes; a nonzero error shows the server's data text as a
 * toast, and a failed request or bad reply shows a fixed message.
 */
package com.jl.songyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.utils.HttpUtilsClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册: registers the email and password, then returns them to the login screen ("emaill", "password").
 */
@ContentView(R.layout.activity_registered)
public class RegisteredActivity extends ActionBarBaseActivity {
	@ViewInject(R.id.user_email_et)
	private EditText user_email_et;
	@ViewInject(R.id.user_pass_et)
	private EditText user_pass_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout named in @ContentView and fills the @ViewInject fields; they stay null
		// until this runs.
		ViewUtils.inject(this);
		showBackBar();
		actionBarTitle.setText(R.string.register);
	}

	@OnClick(R.id.register_submit)
	public void onClick(View view) {
		// Both values are trimmed, so a field with only spaces counts as empty.
		final String email = user_email_et.getText().toString().trim();
		final String password = user_pass_et.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			Womedia.getInstance(this).toast(R.string.username_null_alert);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Womedia.getInstance(this).toast(R.string.password_null_alert);
			return;
		}
		// The email goes in the query string and the password in the POST body.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "register");
		map.put("user_email", email);
		map.put("db", "songyuan");
		String url = Womedia.getInstance(this).getApp().getUrl("http://api.example/api/a/login.ashx", map);
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_pass", password);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A nonzero error leaves the screen open with the server's message.
					if (json.getInt("error") != 0) {
						Womedia.getInstance(RegisteredActivity.this).toast(json.getString("data"));
						return;
					}
					// The caller must read the keys "emaill" and "password" exactly as spelled
					// here.
					setResult(RESULT_OK, new Intent().putExtra("emaill", email).putExtra("password", password));
					finish();
					overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
				} catch (Exception e) {
					Womedia.getInstance(RegisteredActivity.this).toast(R.string.json_error);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Womedia.getInstance(RegisteredActivity.this).toast(R.string.http_error);
			}
		});
	}
}
