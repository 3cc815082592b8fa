/*
 * Builds the news screen: a horizontal channel strip above a ViewPager with one child fragment per
 * channel, plus a popup for reordering and subscribing channels. After the strip width is
 * measured, the application is asked to load channel data. Every outcome of that load reaches
 * mHandler, which starts InitAsyncTask to read the visible channels from the database and build
 * both adapters. Page changes and strip clicks keep each other in sync through onPageSelected and
 * click, which share oldCurrentItem and rightScollNum. Closing the popup rebuilds both adapters
 * when the subscribed list changed, then rewrites the stored channel order on a background thread.
 */
package com.jl.songyuan.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.Womedia;
import com.jl.songyuan.WomediaApplication;
import com.jl.songyuan.WomediaApplication.InitNewsClassifyDataCallback;
import com.jl.songyuan.activity.LoginActivity;
import com.jl.songyuan.activity.PersionNewActivity;
import com.jl.songyuan.activity.WebViewContentActivity;
import com.jl.songyuan.adapter.DragViewAdapter;
import com.jl.songyuan.adapter.NavigationAdapter;
import com.jl.songyuan.adapter.NewsPagerAdapter;
import com.jl.songyuan.listener.DragGridViewOnItemClickListener;
import com.jl.songyuan.model.NewsClassify;
import com.jl.songyuan.model.User;
import com.jl.songyuan.utils.DensityUtil;
import com.jl.songyuan.view.DragGridView;
import com.jl.songyuan.view.NavigationHorizontalScrollView;
import com.jl.songyuan.view.NavigationHorizontalScrollView.OnItemClickListener;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.belratix.android.MAgent;
import com.belratix.newssdk.NewsAgent;
import com.belratix.newssdk.fragment.NewsAFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the pager's page listener, the strip's item-click listener (click) and the click
 * listener for the add and login buttons.
 */
public class PageNewsFragment extends Fragment implements
		OnPageChangeListener,
		OnItemClickListener,
		OnClickListener{

	private WomediaApplication app;
	@ViewInject(R.id.column)
	private NavigationHorizontalScrollView mHorizontalScrollView;
	@ViewInject(R.id.news_viewPager)
	private ViewPager news_viewPager;
	@ViewInject(R.id.add_column)
	private ImageView add_column;
	@ViewInject(R.id.news_top_vertical_line)
	private ImageView news_top_vertical_line;
	/**
	 * 选择栏目添加到新的Fragment
	 */
	private NewsPagerAdapter mNewsPagerAdapter;
	/**
	 * 加载新闻类目的异步线程
	 */
	private InitAsyncTask mInitAsyncTask;
	/**
	 * 导航条适配器
	 */
	private NavigationAdapter mNavigationAdapter;
	
	/**
	 * Set in onViewCreated and read by InitAsyncTask, the popup queries and the save thread, so it
	 * must be assigned before any of them run.
	 */
	private DbUtils db;
	
	/**
	 * Passed to the activity's startActivityForResult, so the login result goes to the hosting
	 * activity, not to this fragment.
	 */
	private static final int LOGIN_REQUEST = 1010;
	@ViewInject(R.id.actionbar)
	private RelativeLayout actionbar;
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	@ViewInject(R.id.actionbar_title)
	private TextView actionbar_title;
	@ViewInject(R.id.column_linearlayout)
	private LinearLayout column_linearlayout;
	
	
	/**
	 * 列表的宽度
	 */
	private int mHorizontalScrollViewWidth;
	/**
	 * 界面上全部显示的Item的单个Item的width
	 */
	private int convertViewWidth;
	/**
	 * 屏幕上总共显示的Item的数量
	 */
	private int showViewNum;
	/**
	 * 上次选中的navigation
	 */
	private int oldCurrentItem;
	/**
	 * 封装用户频道列表的适配器,与包含自定义控件的popupWindow生命周期绑定,不随popupWindow释放而释放
	 */
	private DragViewAdapter userAdapter;
	/**
	 * 封装非用户频道列表的适配器,与包含自定义控件的popupWindow生命周期绑定,不随popupWindow释放而释放
	 */
	private DragViewAdapter otherAdapter;
	private DragGridView userDragGridView;
	private DragGridView otherDragGridView;
	
	/**
	 * 右导航超过屏幕时，该值+1
	 */
	private int rightScollNum;
	
	/**
	 * 任务结束
	 */
	private static final int INIT_DATA_END = 3;
	
	/**
	 * Scrolls the strip so a restored selection is visible, only when oldCurrentItem >=
	 * showViewNum - 1. Example: showViewNum 5, oldCurrentItem 6, convertViewWidth 100 gives (6 - 5
	 * + 2) * 100 = 300 px to the right.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(oldCurrentItem >= (showViewNum -1)){
				mHorizontalScrollView.smoothScrollBy((oldCurrentItem - showViewNum + 2) * convertViewWidth, 0);
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 数据初始化异常
	 */
	private static final int JSON_EXCEPTION = 1;
	
	/**
	 * Http调用异常
	 */
	private static final int HTTP_EXCEPTION = 2;
	
	/**
	 * Receives the outcome of app.initData. Only HTTP_EXCEPTION adds a toast; every case then
	 * reads the database, so the screen is built from stored channels even when loading fails.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(android.os.Message msg) {
			
			int what = msg.what;
			switch (what) {
			case JSON_EXCEPTION:
				break;
			case HTTP_EXCEPTION:
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
				break;
			default:
				break;
			}
			// A new task is created each time because an AsyncTask instance can execute only once.
			mInitAsyncTask = new InitAsyncTask();
			mInitAsyncTask.execute();
		};
	};
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private int numColumns;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps fields such as the measured widths and numColumns across
		// configuration changes, so the zero checks below skip remeasuring.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restores the selected page so onPostExecute reselects it.
		if(savedInstanceState != null){
			oldCurrentItem = savedInstanceState.getInt("oldCurrentItem");
		}
		View inflate = inflater.inflate(R.layout.fragment_page_news, null);
		// Fills every @ViewInject field from the inflated layout; none of those fields can be used
		// before this call.
		ViewUtils.inject(this,inflate);
		return inflate;
	}
	

	/**
	 * @category 真正的初始化视图
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		db = Womedia.getInstance(getActivity()).getApp().getDb();
		/* Navigation Click事件 */
		mHorizontalScrollView.setOnItemClickListener(this);
		if (mHorizontalScrollViewWidth == 0) {
			// UNSPECIFIED measuring gives the natural widths of the button and divider without a
			// parent constraint.
			int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			add_column.measure(measureSpec, measureSpec);
			news_top_vertical_line.measure(measureSpec, measureSpec);//使用View.MearureSpec.UNSPECIFIED 作为参数

			DisplayMetrics metric = Womedia.getInstance(getActivity()).getApp().getMetric();
			// Display metrics are cached on the application the first time and reused later,
			// including by the popup sizing.
			if(metric == null){
				metric = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
				Womedia.getInstance(getActivity()).getApp().setMetric(metric);
			}
			// Strip width is what remains beside the add button and divider, e.g. 1080 - 80 - 2 =
			// 998 px.
			mHorizontalScrollViewWidth = metric.widthPixels - add_column.getMeasuredWidth() - news_top_vertical_line.getMeasuredWidth();
		}
		
		peopleTest();
		add_column.setOnClickListener(this);
		left_image.setVisibility(View.GONE);
		left_image.setImageResource(R.drawable.persion_login_image);
		left_image.setOnClickListener(this);
		
		right_image.setVisibility(View.GONE);
		actionbar_title.setVisibility(View.VISIBLE);
		actionbar_title.setText(R.string.app_name);
		
		/* ViewPager Change事件 */
		news_viewPager.setOnPageChangeListener(this);
		app = (WomediaApplication) getActivity().getApplication();
		// Each callback only posts a message, so InitAsyncTask is always started from mHandler's
		// thread.
		app.initData(new InitNewsClassifyDataCallback() {
			@Override
			public void initdataHttpException() {
				Message msg = mHandler.obtainMessage(HTTP_EXCEPTION);
				mHandler.sendMessage(msg);
			}
			@Override
			public void initdataException() {
				Message msg = mHandler.obtainMessage(JSON_EXCEPTION);
				mHandler.sendMessage(msg);
			}
			@Override
			public void initdataEnd() {
				Message msg = mHandler.obtainMessage(INIT_DATA_END);
				mHandler.sendMessage(msg);
			}
		});
	}
	
	@ViewInject(R.id.right_image)
	private ImageView right_image;
	NewsAFragment fragment;
	/**
	 * Initializes the news SDK with debug mode off and registers the detail activity before any
	 * SDK fragment is requested.
	 */
	public void peopleTest(){
		NewsAgent.init(getActivity());
		MAgent.setDebugMode(false);
		NewsAgent.setDebugMode(false);
		NewsAgent.setContentViewActivity(new WebViewContentActivity(), "详情页面");
		NewsAgent.getDefaultRecomFragment("默认推荐");
	}
	
	/**
	 * Creates the SDK's recommendation fragment for the given channel key, then fetches it by the
	 * same name. Every call passes that same name, whatever the key.
	 */
	public Fragment setColumn(String version){
		NewsAgent.createDefaultRecomFragment("默认推荐", version, "详情页面");
		getChildFragmentManager().beginTransaction();
		fragment = NewsAgent.getDefaultRecomFragment("默认推荐");
		
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreateView can restore the selection.
		outState.putInt("oldCurrentItem", oldCurrentItem);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling means onPostExecute is not called, so adapters are not built for a destroyed
		// fragment.
		if (null != mInitAsyncTask) {
			mInitAsyncTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_column:
			showPopupWindow();
			break;
		case R.id.left_image:
			User user = Womedia.getInstance(getActivity()).getApp().getLoginUser();
			// A missing user or an empty user id counts as logged out and opens login; otherwise
			// the personal page opens.
			if(user == null || TextUtils.isEmpty(user.getUser_id())){
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivityForResult(intent,LOGIN_REQUEST);
			}else{
				Intent intent = new Intent(getActivity(), PersionNewActivity.class);
				startActivity(intent);
			}
			// The slide-in transition applies to both branches.
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
		default:
			break;
		}
	}
	/**
	 * 频道添加
	 */
	private void showPopupWindow() {
		// Hidden while the popup is open; onDismiss makes it visible again.
		left_image.setVisibility(View.GONE);
		// The popup, grids and adapters are built only on the first opening; later openings show
		// the same adapters with whatever edits they already hold.
		if (popupWindow == null) {
			if(inflater == null){
				inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			LinearLayout addchannel_layout = (LinearLayout) inflater.inflate(R.layout.addchannel_pop_layout, null);
			
			userDragGridView = (DragGridView) addchannel_layout.findViewById(R.id.have_channel_gridview);
			otherDragGridView = (DragGridView) addchannel_layout.findViewById(R.id.no_have_channel_gridview);
			
			// Column count is computed once. Example: screen 1080, item 200 gives 5 columns; with
			// 30 px margins, 30 * (5 - 1 + 2) = 180, and 180 + 1000 > 1080 drops it to 4. The
			// count is lowered at most once.
			if(numColumns == 0){
				View channel_item = inflater.inflate(R.layout.channel_item, addchannel_layout, false);
				channel_item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int itemWidth = channel_item.getMeasuredWidth();
				
				// Relies on the metrics cached in onViewCreated.
				int screenWidth = Womedia.getInstance(getActivity()).getApp().getMetric().widthPixels;
				
				numColumns = screenWidth / itemWidth;//最大列数
				int dip2px = DensityUtil.dip2px(getActivity(), 10);//两侧的间距
				int verticalSpacing = dip2px * (numColumns - 1 + 2);
				
				if(verticalSpacing + itemWidth * numColumns > screenWidth){
					numColumns--;
				}
			}
			
			userDragGridView.setNumColumns(numColumns);
			otherDragGridView.setNumColumns(numColumns);
			
			try {
				// Subscribed, visible channels are ordered by orderId; the unsubscribed ones are
				// read without ordering.
				List<NewsClassify> userChannel = db.findAll(Selector.from(NewsClassify.class).where("subscription", "is", true).and("isshow", "=", "1").orderBy("orderId"));
				userAdapter = new DragViewAdapter(getActivity(), userChannel,true);
			
				List<NewsClassify> otherChannel = db.findAll(Selector.from(NewsClassify.class).where("subscription", "is", false).and("isshow", "=", "1"));
				otherAdapter = new DragViewAdapter(getActivity(), otherChannel,false);
			} catch (DbException e) {
				Womedia.getInstance(getActivity()).toast(R.string.db_error);
			}
		
			/*
			 * 点击完成关闭PopupWindow
			 */
			addchannel_layout.findViewById(R.id.pop_add_column).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			DisplayMetrics metric = Womedia.getInstance(getActivity()).getApp().getMetric();
			// Height excludes the action bar because the popup drops down below it.
			popupWindow = new PopupWindow(addchannel_layout, metric.widthPixels, metric.heightPixels - actionbar.getHeight());
		}
		
		// A new listener is constructed on every opening with both grids and both adapters; no
		// reference to it is kept.
		new DragGridViewOnItemClickListener(getActivity(), userDragGridView, otherDragGridView, userAdapter, otherAdapter);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				left_image.setVisibility(View.VISIBLE);
				final List<NewsClassify> userChannelList = userAdapter.getChannelLst();
				
				// The pages are rebuilt only when the subscribed list differs from the strip in
				// content or order.
				if (!arrayListCompare(mNavigationAdapter.getList(),userChannelList)) {
					/**
					 * 重新获得列表项列表及fragmentList
					 */
					oldCurrentItem = 0 ;
					rightScollNum = 0;
					mNavigationAdapter.getList().clear();
					mNewsPagerAdapter.getFragments().clear();
					for(NewsClassify newClassify : userChannelList){
						mNavigationAdapter.getList().add(newClassify);
						// Same id-to-fragment mapping as in InitAsyncTask, except that only this
						// rebuild maps 2133 to a ZhengwuFragment with 3.
						if("2130".equals(newClassify.getId()) || "2151".equals(newClassify.getId())){
							ZhengwuFragment fragment = ZhengwuFragment.newInstance(newClassify,4);
							mNewsPagerAdapter.getFragments().add(fragment);
						}else if("2133".equals(newClassify.getId())){
							ZhengwuFragment fragment = ZhengwuFragment.newInstance(newClassify,3);
							mNewsPagerAdapter.getFragments().add(fragment);
						}else if("10000".equals(newClassify.getId())){
							mNewsPagerAdapter.getFragments().add(setColumn("songyuanwangshitiyu"));
						}else if("10001".equals(newClassify.getId())){
							mNewsPagerAdapter.getFragments().add(setColumn("songyuanwangshiyule"));
						}else if("10002".equals(newClassify.getId())){
							mNewsPagerAdapter.getFragments().add(setColumn("songyuanwangshicaijing"));
						}else {
							NewsFragment fragment = NewsFragment.newInstance(newClassify);
							mNewsPagerAdapter.getFragments().add(fragment);
						}
					}
					mNewsPagerAdapter.notifyDataSetChanged();
					mNavigationAdapter.notifyDataSetChanged();
					
					news_viewPager.setOffscreenPageLimit(5);
					/**
					 * 滚动到第一项
					 */
					click(0);
					mHorizontalScrollView.scrollTo(0, 0);
					
					// Persists the new state off the main thread: all rows are deleted, the user
					// channels are saved with orderId 0..n-1 and subscription true, then the other
					// channels are saved as the adapter holds them.
					new Thread(){
						public void run() {
							try {
								db.deleteAll(NewsClassify.class);
								int i = 0;
								for(NewsClassify classify : userChannelList){
									classify.setOrderId(i);
									classify.setSubscription(true);
									i++;
								}
								db.saveAll(userChannelList);
								db.saveAll(otherAdapter.getChannelLst());
							} catch (DbException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
		});
		// Focusable and outside-touchable with a background drawable, so touches outside the popup
		// dismiss it and trigger onDismiss.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.anim_add_channel_pop);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(actionbar,0,0);
	}
	
	/**
	 * pop-关闭-重新绘制
	 */
	private boolean arrayListCompare(List<?> a ,List<?> b){
		//两个都是空
		if(a == null && b == null){
			return true;
		}
		//有一个空
		if(a == null && b != null){
			return false;
		}else if(a != null && b == null){
			return false;
		}
		//不同长度
		if(a.size() != b.size()){
			return false;
		}
		//相同长度,不同内容和次序
		for(int i = 0;i < a.size();i++){
			if(!a.get(i).equals(b.get(i))){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 加载新闻分类信息,并且设置adapter
	 */
	class InitAsyncTask extends AsyncTask<Void, Void, List<NewsClassify>>{

		@Override
		protected List<NewsClassify> doInBackground(Void... params) {
			List<NewsClassify> classifyList = null;
			try {
				// On a database error an empty list is returned, so onPostExecute still builds an
				// empty strip and pager.
				classifyList = db.findAll(Selector.from(NewsClassify.class).where("isshow", "=", "1").orderBy("orderId"));
			} catch (DbException e) {
				classifyList = new ArrayList<NewsClassify>();
			}
			return classifyList;
		}
		
		@Override
		protected void onPostExecute(List<NewsClassify> result) {
			// The task can finish after the fragment is detached; then nothing is built.
			if(isAdded()){
				mNavigationAdapter = new NavigationAdapter(getActivity(), result);
				// Gives the adapter the measured strip width; showViewNum and convertViewWidth are
				// later read back from the adapter.
				mNavigationAdapter.setParentWidth(mHorizontalScrollViewWidth);
				/** 设置navigation的Adapter **/
				mHorizontalScrollView.setAdapter(mNavigationAdapter);
				/** 创建fragment## **/
				List<Fragment> fragmentList = new ArrayList<Fragment>();
				if (result != null) {
					for (NewsClassify classify : result) {
						if("2130".equals(classify.getId()) || "2151".equals(classify.getId())){
							fragmentList.add(ZhengwuFragment.newInstance(classify,4));
						}else if(classify.getId().equals("10000")){
							fragmentList.add(setColumn("songyuanwangshitiyu"));
						}else if(classify.getId().equals("10001")){
							fragmentList.add(setColumn("songyuanwangshiyule"));
						}else if(classify.getId().equals("10002")){
							fragmentList.add(setColumn("songyuanwangshicaijing"));
						}else{
							fragmentList.add(NewsFragment.newInstance(classify));
						}
					}
				}
						
				
				mNewsPagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), fragmentList);
				news_viewPager.setAdapter(mNewsPagerAdapter);
				news_viewPager.setOffscreenPageLimit(5);
				
				// Calling with position equal to oldCurrentItem takes the first-start branch,
				// which resets the strip's colors and posts the catch-up scroll.
				onPageSelected(oldCurrentItem);
				add_column.setClickable(true);
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageSelected(int position) {//position 跳转到的当前页
		// Values are read from the adapter lazily, on the first selection after the adapter
		// exists.
		if(showViewNum == 0){
			showViewNum = mNavigationAdapter.getShowViewNum();
		}
		if(convertViewWidth == 0){
			convertViewWidth = mNavigationAdapter.getConvertViewWidth();
		}
		if (position > oldCurrentItem) {//向右滑动
			if(position == (mNavigationAdapter.getCount() - 1) || position < (showViewNum - 1)){
				;
			}else{
				mHorizontalScrollView.smoothScrollBy( convertViewWidth , 0);
				rightScollNum++;
			}
		}else if(position == oldCurrentItem){  //第一次启动,无滑动
			mHorizontalScrollView.resetFirstTextColor();
			mHorizontalScrollView.setOldPosition(position);
			// The catch-up scroll is queued through handler rather than run inline.
			handler.sendEmptyMessage(1);
		}else{
			if (position == 0 || (position - rightScollNum) != 0){
				;
			}else{
				mHorizontalScrollView.smoothScrollBy(-convertViewWidth, 0);
				rightScollNum--;
			}
		}
		mHorizontalScrollView.setCurrentItem(position);// 重要
		// Stored last, so the next call compares against this page.
		oldCurrentItem = position;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void click(int position) {
		news_viewPager.setCurrentItem(position);
	}
}
