/*
 * Shows an article's comments in a pull-to-refresh list, twenty per page, and posts new ones.
 * loadComments fetches page pageno through the shared HttpUtils. Pulling down resets to page 1,
 * and reaching the last row asks for the next page until pagecount, which is set when a page comes
 * back short. The send button shows only while the box holds non-blank text, and a successful send
 * clears the box and reloads page 1. Every request URL is built by url() from the article id in
 * the fragment arguments.
 */
package com.jl.songyuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.activity.LoginActivity;
import com.jl.songyuan.adapter.CommentAdapter;
import com.jl.songyuan.model.Comment;
import com.jl.songyuan.model.User;
import com.jl.songyuan.utils.BitmapUtilsClient;
import com.jl.songyuan.utils.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comments of an article ("id"), paged, with a box to send one. Logged out, sending first asks for
 * login through the activity (request 1003), which hands the user id back to sendComment.
 */
public class CommentFragment extends Fragment implements OnRefreshListener<ListView>, OnLastItemVisibleListener {
	private static final int LOGIN_REQUEST = 1003;

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.comment_content_et)
	private EditText comment_content_et;
	@ViewInject(R.id.send_comment_tv)
	private TextView send_comment_tv;

	private CommentAdapter adapter;
	private HttpUtils http;
	/**
	 * The 1-based page being requested; onLastItemVisible increments it before the request and
	 * onFailure rolls it back.
	 */
	private int pageno = 1;
	/**
	 * The last page once it is known; MAX_VALUE means it is still unknown, so scrolling keeps
	 * asking for more.
	 */
	private int pagecount = Integer.MAX_VALUE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new CommentAdapter(getActivity(), BitmapUtilsClient.getBitmapUtils(getActivity()));
		// Only a pull from the top refreshes; later pages come from onLastItemVisible.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		// Hidden until the watcher sees non-blank text, so the button cannot send an empty or
		// whitespace-only comment.
		send_comment_tv.setVisibility(View.GONE);
		comment_content_et.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				send_comment_tv.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.GONE : View.VISIBLE);
			}
		});
		http = new HttpUtils();
		// Cached GET responses expire after 100 ms, so a reload right after a send is not served
		// from the cache.
		http.configDefaultHttpCacheExpiry(100);
		loadComments();
	}

	private String url(String action, Map<String, Object> params) {
		// Writes the fixed keys into the caller's map: the action, the article id from the
		// arguments and the db name go with every request.
		params.put("action", action);
		params.put("post_id", getArguments().getString("id"));
		params.put("db", "songyuan");
		return Womedia.getInstance(getActivity()).getApp().getUrl("http://news.example/api/a/comments.ashx", params);
	}

	private void loadComments() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", pageno);
		// This page size of 20 must match the size check below that detects the last page.
		params.put("per", 20);
		http.send(HttpRequest.HttpMethod.GET, url("list", params), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A non-zero error code leaves the list unchanged; the finally block still
					// ends the refresh.
					if (json.getInt("error") == 0) {
						List<Comment> list = new ArrayList<Comment>(Arrays.asList(
								JsonParser.parseJsonStrToBean(json.getJSONArray("data").toString(), Comment[].class)));
						// A short page marks the end: 7 items on page 3 set pagecount to 3, so the
						// next scroll to the bottom shows is_last_page. A page of exactly 20
						// leaves pagecount open, and the next fetch may return an empty page,
						// which then sets it.
						if (list.size() < 20) {
							pagecount = pageno;
						}
						// Page 1, whether from a refresh or from the reload after a send, replaces
						// the list; later pages are appended to the adapter's own list.
						if (pageno == 1 || adapter.getList() == null) {
							adapter.setList(list);
						} else {
							adapter.getList().addAll(list);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally {
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Undoes the increment from onLastItemVisible so the same page is requested again
				// next time; page 1 stays 1.
				if (pageno > 1) {
					pageno--;
				}
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}
		});
	}

	@OnClick(R.id.send_comment_tv)
	public void onClick(View view) {
		User user = Womedia.getInstance(getActivity()).getApp().getLoginUser();
		// A missing user and a user without an id both count as logged out.
		if (user == null || TextUtils.isEmpty(user.getUser_id())) {
			// Started on the activity, so the login result arrives in the activity's
			// onActivityResult and not in this fragment.
			getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), LOGIN_REQUEST);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
		} else {
			sendComment(user.getUser_id());
		}
	}

	/** Sends the text of the box as the comment of user_id; success clears the box and reloads. */
	public void sendComment(String user_id) {
		String content = comment_content_et.getText().toString().trim();
		// Blank text is dropped here as well, because sendComment can also be reached from the
		// login result without passing the button.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("comment_content", content);
		params.put("user_id", user_id);
		// Sent as a GET request, with the content carried in the query string that url() builds.
		http.send(HttpRequest.HttpMethod.GET, url("add", params), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if (new JSONObject(responseInfo.result).getInt("error") == 0) {
						Womedia.getInstance(getActivity()).toast(R.string.comment_suc);
						comment_content_et.setText("");
						// Back to page 1, so the reload replaces the list and the new comment
						// shows.
						pageno = 1;
						loadComments();
						return;
					}
				} catch (Exception e) {
					// A parse failure falls through to the failure toast below, the same as a
					// non-zero error code.
					e.printStackTrace();
				}
				Womedia.getInstance(getActivity()).toast(R.string.comment_fail);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Womedia.getInstance(getActivity()).toast(R.string.comment_fail);
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pageno = 1;
		// Forgets the known last page so that scrolling can load further pages again.
		pagecount = Integer.MAX_VALUE;
		loadComments();
	}

	@Override
	public void onLastItemVisible() {
		// With pagecount 3, a scroll from page 2 loads page 3, and a scroll from page 3 shows
		// is_last_page.
		if (pageno < pagecount) {
			pageno++;
			loadComments();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			// No request runs in this branch, so the refresh indicator is ended here.
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
