/*
 * Signs a user in, either with e-mail and password or through a third-party platform, and returns
 * the result to the caller. Password login sends a POST whose URL carries the action, e-mail and
 * db, with the password in the body. Platform login first authorises through UMShareAPI, then
 * fetches the platform profile and sends a GET carrying the token, openid, nickname and avatar.
 * Both paths end in login(), which parses an {error, data} reply, stores the User on the app
 * object and finishes with RESULT_OK and a "user_id" extra. A registration screen started for
 * result sends back the e-mail and password to fill the form.
 */
package com.jl.songyuan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.WomediaConstants;
import com.jl.songyuan.model.User;
import com.jl.songyuan.utils.HttpUtilsClient;
import com.jl.songyuan.utils.JsonParser;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @decribe 登录界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends ActionBarBaseActivity {

    @ViewInject(R.id.user_email_et)
    private EditText user_email_et;

    @ViewInject(R.id.user_pass_et)
    private EditText user_pass_et;

    @ViewInject(R.id.login)
    private TextView login;

    private UMShareAPI mShareAPI;
    
    /**
     * Used to recognise the registration screen's reply in onActivityResult.
     */
    private static final int REGISTERED_REQUEST_CODE = 1004;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        settingActionBar();
    }

    /****
     * 设置导航栏
     */
    private void settingActionBar(){
        // Back closes with a slide-out-to-right animation. The right button and title stay hidden.
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_change,R.anim.out_to_right);
            }
        });
        right.setVisibility(View.GONE);
        right.setImageResource(R.drawable.submit_icon);
        actionBarTitle.setVisibility(View.GONE);
    }


    @OnClick({R.id.login,R.id.login_sinlang,R.id.login_weixin,R.id.login_qq,R.id.forget_password_tv,R.id.registered})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.login://登录
            // Both fields are checked after trimming. A blank value shows a toast and stops before
            // any request is made.
            if (TextUtils.isEmpty(user_email_et.getText().toString().trim())) {
                Womedia.getInstance(LoginActivity.this).toast(R.string.username_null_alert);
                return ;
            }

            if (TextUtils.isEmpty(user_pass_et.getText().toString().trim())) {
                Womedia.getInstance(LoginActivity.this).toast(R.string.password_null_alert);
                return ;
            }
            Map<String,Object> map = new HashMap<>();
            map.put("action","login");
            map.put("user_email",user_email_et.getText().toString().trim());
            map.put("db", "songyuan");
            String url = Womedia.getInstance(this).getApp().getUrl("http://api.example/api/a/login.ashx", map);
            // The password goes in the POST body, not in the URL.
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_pass", user_pass_et.getText().toString().trim());
            // Passing non-null params makes login() use POST.
            login(url, params);
            break;
            case R.id.login_weixin: //微信登录
                // The chosen platform is recorded in a shared static before authorisation starts.
                WomediaConstants.THREAD_LOGIN_TYPE = SHARE_MEDIA.WEIXIN;
                power(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_sinlang: //新浪微博登录
                WomediaConstants.THREAD_LOGIN_TYPE = SHARE_MEDIA.SINA;
                power(SHARE_MEDIA.SINA);
                break;
            case R.id.login_qq:  //QQ登录
                WomediaConstants.THREAD_LOGIN_TYPE = SHARE_MEDIA.QZONE;
                power(SHARE_MEDIA.QQ);
                break;
            case R.id.registered: //注册
            	// Started for result, so the new account's e-mail and password come back through
            	// onActivityResult.
            	Intent intent = new Intent(LoginActivity.this, RegisteredActivity.class);
            	startActivityForResult(intent, REGISTERED_REQUEST_CODE);
            	overridePendingTransition(R.anim.in_from_right,R.anim.no_change);
            	break;
        }
    }

    /**
     * 授权
     */
    private void power(SHARE_MEDIA share_media){
        // Created lazily on the first platform login. onActivityResult forwards results only once
        // it exists.
        if (mShareAPI == null) {
            mShareAPI = UMShareAPI.get(this);
        }
        mShareAPI.doOauthVerify(LoginActivity.this, share_media, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
                // Only action 0 moves on to fetching the profile. Other actions and a cancel do
                // nothing.
                if (action == 0) {
                    getUserInfo(platform,map);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                Womedia.getInstance(LoginActivity.this).toast(R.string.licensing_fail);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
    }


    /**
     * 获取用户信息
     */
    private void getUserInfo(SHARE_MEDIA share_media,final Map<String,String> oauthMap){
        mShareAPI.getPlatformInfo(LoginActivity.this, share_media, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> userMap) {

                Map<String,Object> map = new HashMap<>();
                // The token source differs by platform: WEIXIN sends the profile's unionid, SINA
                // the profile's access_token, and QQ the access_token from the earlier OAuth map,
                // which is why oauthMap is captured. Any other platform sends no action or token.
                switch (platform) {
                    case WEIXIN:
                        map.put("action","wxlogin");
                        map.put("accesstoken", userMap.get("unionid"));
                        break;
                    case SINA:
                        map.put("action", "wblogin");
                        map.put("accesstoken", userMap.get("access_token"));
                        break;
                    case QQ:
                        map.put("action","qqlogin");
                        map.put("accesstoken", oauthMap.get("access_token"));
                        break;
                    default:
                        break;
                }
                // These fields come from the profile map for every platform. A missing key is sent
                // as a null value.
                map.put("openid", userMap.get("uid"));
                map.put("nickname", userMap.get("name"));
                map.put("user_head", userMap.get("iconurl"));
                map.put("db","songyuan");

                String url = Womedia.getInstance(LoginActivity.this).getApp().getUrl("http://api.example/api/a/login.ashx", map);
                // Null params make login() use GET, with everything carried in the URL.
                login(url, null);

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                Womedia.getInstance(LoginActivity.this).toast(R.string.licensing_fail);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
    }
    private void login(String url, RequestParams params){
        // The HTTP method follows params: null means GET and anything else means POST with those
        // body parameters.
        HttpUtilsClient.getHttpClient(LoginActivity.this).send(params == null ? HttpRequest.HttpMethod.GET : HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> t) {

                try{
                    JSONObject jsonObject = new JSONObject(t.result);

                    // The reply must hold an int "error" and a string "data". A missing key throws
                    // into the catch and shows json_error. A non-zero error shows data as the
                    // message.
                    int error = jsonObject.getInt("error");
                    String data = jsonObject.getString("data");

                    if (error != 0) {
                        Womedia.getInstance(LoginActivity.this).toast(data);
                        return;
                    }
                    // On success, data holds the user JSON, stored both as the user and as the
                    // app's object.
                    User user = JsonParser.parseJsonStrToBean(data,User.class);
                    Womedia.getInstance(LoginActivity.this).getApp().setUser(user);
                    Womedia.getInstance(LoginActivity.this).getApp().setObject(user);
                    // The launch intent is reused as the result, adding the "user_id" extra that
                    // the caller reads.
                    Intent intent = getIntent();
                    intent.putExtra("user_id", user.getUser_id());
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.no_change,R.anim.out_to_right);
                }catch (Exception e){
                    Womedia.getInstance(LoginActivity.this).toast(R.string.json_error);

                }finally {

                    // The finally block dismisses the dialog on every path, including the early
                    // return for a server error.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Womedia.getInstance(LoginActivity.this).toast(R.string.http_error);

                progressDialog.dismiss();
            }
            @Override
            public void onStart() {
                // One dialog is created on first use and reshown later. It is not indeterminate
                // and can be cancelled.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(LoginActivity.this, null,
                            getString(R.string.logining), false, true);
                } else if (!progressDialog.isShowing()) {
                    progressDialog.setMessage(getString(R.string.logining));
                    progressDialog.show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The auth result reaches the share SDK only when a platform login has created mShareAPI.
        if(mShareAPI != null)
            mShareAPI.onActivityResult(requestCode, resultCode, data);
		
		// The registration screen returns the e-mail under the key "emaill" as written.
		if (requestCode == REGISTERED_REQUEST_CODE && resultCode == RESULT_OK) {
            user_email_et.setText(data.getStringExtra("emaill"));
            user_pass_et.setText(data.getStringExtra("password"));
            // Focus moves to the login button so the filled-in form can be submitted straight
            // away.
            login.setFocusable(true);
            login.requestFocus();
       }
    }

}
