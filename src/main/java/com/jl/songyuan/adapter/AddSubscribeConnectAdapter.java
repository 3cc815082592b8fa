/*
 * Lists accounts (Gzh), each row with an avatar, a name, a subscriber count and a subscribe
 * toggle. A row starts as subscribed when userList contains its item, compared through equals.
 * Clicking the toggle saves or deletes the item in the DbUtils database and sends DATA_CHANGE to
 * the caller's handler. The toggle keeps its current state as a drawable id in its view tag.
 */
package com.jl.songyuan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.WomediaConstants;
import com.jl.songyuan.model.Gzh;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class AddSubscribeConnectAdapter extends BaseAdapter {
	private List<Gzh> list;
	private LayoutInflater inflater;
	/**
	 * Only read here; clicks never update it. Row state after a click lives in the button's tag.
	 */
	private List<Gzh> userList;
	private BitmapUtils mBitmapUtils;
	private DbUtils db;
	private Handler mHandler;
	/**
	 * The message code sent to mHandler after each successful save or delete; the handler's owner
	 * must match it.
	 */
	private static final int DATA_CHANGE = 958;
	private Context mContext;
	static class ViewHolder {
		// 公众号头像、订阅按钮
		ImageView cart_image, subscribe_add;
		TextView sourcename_tv, count_tv;
	}

	public AddSubscribeConnectAdapter(DbUtils db, Context context,
			List<Gzh> list, List<Gzh> userList, Handler handler) {
		this.db = db;
		this.mContext = context;
		this.list = list;
		this.userList = userList;
		this.mHandler = handler;
		if (inflater == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// 初始化图片加载帮助类 使用默认路径设置缓存
		mBitmapUtils = new BitmapUtils(context);

		// 初始化图片加载帮助类 自定制路径设置缓存
		mBitmapUtils = new BitmapUtils(context, WomediaConstants.SAVE_DIR);
		mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		mBitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));
		mBitmapUtils.configDiskCacheEnabled(true);

		// The same placeholder appears while an avatar loads and when it fails.
		mBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.mysubscribe_default_headimage);
		mBitmapUtils
				.configDefaultLoadingImage(R.drawable.mysubscribe_default_headimage);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.add_subscribe_connect_item_layout, parent, false);

			viewHolder.cart_image = (ImageView) convertView
					.findViewById(R.id.cart_image);
			viewHolder.subscribe_add = (ImageView) convertView
					.findViewById(R.id.subscribe_add);
			viewHolder.sourcename_tv = (TextView) convertView
					.findViewById(R.id.sourcename_tv);
			viewHolder.count_tv = (TextView) convertView
					.findViewById(R.id.count_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Gzh gzh = this.list.get(position);
		mBitmapUtils.display(viewHolder.cart_image, gzh.getHeadimage());
		// 默认订阅为加号
		if (userList != null) {
			// indexOf uses Gzh.equals, so subscription matches by equality, not identity.
			int indexOf = userList.indexOf(gzh);
			if (indexOf == -1) {
				viewHolder.subscribe_add.setImageResource(R.drawable.subscribe_add_icon);
				// Image and tag are always set together, because onClick decides what to do from
				// the tag alone.
				viewHolder.subscribe_add.setTag(R.drawable.subscribe_add_icon);
			} else {
				viewHolder.subscribe_add.setImageResource(R.drawable.subscribe_add_select_icon);
				viewHolder.subscribe_add.setTag(R.drawable.subscribe_add_select_icon);
			}
		}else{
			viewHolder.subscribe_add.setImageResource(R.drawable.subscribe_add_icon);
			viewHolder.subscribe_add.setTag(R.drawable.subscribe_add_icon);
		}

		 // A new listener is attached on every bind, replacing the one from the recycled row, so
		 // it always acts on this position's gzh.
		 final ViewHolder view = viewHolder;
		viewHolder.subscribe_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Unboxes the drawable id set while binding; any other tag matches neither case
				// and does nothing.
				switch ((Integer) v.getTag()) {

				case R.drawable.subscribe_add_select_icon:
					// 取消订阅
					try {
						// The icon flips only after the database call succeeds. On DbException the
						// state stays as it was and a toast is shown.
						db.delete(gzh);
						mHandler.sendEmptyMessage(DATA_CHANGE);
						view.subscribe_add
								.setImageResource(R.drawable.subscribe_add_icon);
						view.subscribe_add
								.setTag(R.drawable.subscribe_add_icon);
					} catch (DbException e) {
						Womedia.getInstance(mContext).toast(R.string.cancel_subscribe_fail);
					}
					break;
				case R.drawable.subscribe_add_icon:
					// 加入订阅
					try {
						db.save(gzh);
						mHandler.sendEmptyMessage(DATA_CHANGE);
						view.subscribe_add
								.setImageResource(R.drawable.subscribe_add_select_icon);
						view.subscribe_add
								.setTag(R.drawable.subscribe_add_select_icon);
					} catch (DbException e) {
						Womedia.getInstance(mContext).toast(R.string.add_subscribe_fail);
					}
					break;
				}

			}
		});

		viewHolder.sourcename_tv.setText(gzh.getSourcename());
		String count = mContext.getString(R.string.subscribe_zero);
		try {
			// A null or non-numeric count throws and leaves the subscribe_zero text.
			int parseInt = Integer.valueOf(gzh.getCount());
			if (parseInt > 10000) {
				// Gets the hundreds digit, since parseInt % 10000 % 1000 equals parseInt % 1000.
				// Example: 12345 gives 3, so it rounds down to "1.2". 12567 gives 5, so rounded =
				// 13 and shows "1.3". 19987 gives rounded = 20 and shows "2.0".
				int hundreds = parseInt % 10000 % 1000 / 100;
				if (hundreds >= 5) {
					// 四舍五入到一位小数，进位时整数部分随之进位
					int rounded = parseInt / 1000 + 1;
					count = rounded / 10
							+ "."
							+ (rounded % 10)
							+ mContext.getString(R.string.subscribe_unit);
				} else {
					count = parseInt / 10000 + "." + parseInt % 10000 / 1000
							+ mContext.getString(R.string.subscribe_unit);
				}
			} else {
				// Counts up to and including 10000 are shown in full, for example "10000" followed
				// by the subscribe string.
				count = parseInt + mContext.getString(R.string.subscribe);
			}
		} catch (Exception e) {
			// 数量无法解析时保持默认文本
		}
		viewHolder.count_tv.setText(count);
		return convertView;
	}

}
