/*
 * Runs the app's home screen. Once any required disclaimer is accepted, it wires the header
 * buttons, a location bar, an ad carousel, a grid of nearby categories and three horizontal
 * recommendation blocks. It also starts an update check, a category fetch, and either a
 * stored-credential login or IMSI authentication. A successful location result starts
 * GetMainDataTask, which fetches main data for the current radius and repopulates the carousel,
 * the nearby grid and the blocks, hiding any block that has no data. The radius comes from a seek
 * bar that snaps to six stops, and releasing it reloads with a dialog. Until mIsLocated is true,
 * every click handler asks for location again instead of acting.
 */
package com.welnelio.elocal;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.welnelio.elocal.adapter.GridNearbyAdapter;
import com.welnelio.elocal.adapter.HorizontalActivityAdapter;
import com.welnelio.elocal.adapter.HorizontalCouponAdapter;
import com.welnelio.elocal.adapter.HorizontalGuessAdapter;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.http.LoginAccessor;
import com.welnelio.elocal.imageloader.UrlImageViewHelper;
import com.welnelio.elocal.model.ActiveItem;
import com.welnelio.elocal.model.AdmobItem;
import com.welnelio.elocal.model.AllTypeInfo;
import com.welnelio.elocal.model.CouponItem;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.GuessItem;
import com.welnelio.elocal.model.LocationInfo;
import com.welnelio.elocal.model.MainItem;
import com.welnelio.elocal.model.NearbyItem;
import com.welnelio.elocal.model.UserInfo;
import com.welnelio.elocal.sql.SearchHistoryDBHelper;
import com.welnelio.elocal.util.CheckUpdate;
import com.welnelio.elocal.util.ClientSharedPreferences;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.LoginUtil;
import com.welnelio.elocal.util.PhoneUtil;
import com.welnelio.elocal.util.StringUtil;
import com.welnelio.elocal.util.VoiceRecognizer;
import com.welnelio.elocal.view.CustomScrollView;
import com.welnelio.elocal.view.DialogBuilder;
import com.welnelio.elocal.view.LocationBar;
import com.welnelio.elocal.view.MyProgressDialog;
import com.welnelio.elocal.view.ScrollLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code used to open TypeActivity. When it returns with RESULT_OK, onActivityResult
	 * opens the company list with the returned Name and Code.
	 */
	private final static int REQ_CODE_MORE_TYPE = 101;
	private LocationBar mViewLocationBar;

	private CustomScrollView mCustomSv;
	// admob
	private View mViewAdmob;
	/**
	 * Holds the carousel's indicator dots. updateAdmobView fills it only when there is more than
	 * one ad page.
	 */
	private ViewGroup mViewGuideImages;
	private ScrollLayout mScrollAdmob;
	/**
	 * Indicator dots in page order, so dot i matches ScrollLayout child i. admobRunnable uses its
	 * size as the page count when wrapping.
	 */
	private List<ImageView> mGuideImageArray;

	// 附近
	private GridNearbyAdapter mNearbyGridAdapter;
	/**
	 * Backing list shared with mNearbyGridAdapter. It is cleared and refilled in place, so the
	 * adapter always sees the same list instance.
	 */
	public List<NearbyItem> mNearbyData;
	private GridView mGvNearby;
	// 猜你喜欢
	private GridView mGvGuess;
	private HorizontalGuessAdapter mGuessAdapter;
	private List<GuessItem> mGuessData;
	private View mViewBlockGuess;
	private ProgressBar mPbGuess;
	// 优惠买单
	private GridView mGvCoupon;
	private HorizontalCouponAdapter mCouponAdapter;
	private List<CouponItem> mCouponData;
	private View mViewBlockCoupon;
	private ProgressBar mPbCoupon;
	// 最新活动
	private GridView mGvActivity;
	private HorizontalActivityAdapter mActivityAdapter;
	private List<ActiveItem> mActivityData;
	private View mViewBlockActivity;
	private ProgressBar mPbActivity;

	// 广告轮询
	private final int AD_SWITCHING_INTERVAL = 5000; // 5s轮询
	/**
	 * Resource ids used as keys for View.setTag(int, Object) on ad images. The AD_TYPE key holds
	 * an Integer, and the AD_ID and AD_URL keys hold strings.
	 */
	private final int AD_ID = R.string.tag_1;
	private final int AD_TYPE = R.string.tag_2;
	private final int AD_URL = R.string.tag_3;
	/**
	 * Index of the carousel page now shown. Dot clicks, the screen-change callback and the
	 * auto-advance runnable all update it.
	 */
	private int mCurAdmobIndex = 0;

	// 半径
	private String mRadius = "2";
	/**
	 * Milliseconds the selected radius marker stays visible before radiusRunnable hides it again.
	 */
	private final int RADIUS_SWITCHING_INTERVAL = 2000;

	/**
	 * Set on every location result. While it is false, loadData and the click handlers call
	 * setLocation again instead of acting.
	 */
	private boolean mIsLocated = false;

	/**
	 * The latest main-data task, kept so that a newer load or onDestroy can cancel one that is
	 * still running.
	 */
	private GetMainDataTask mGetMainDataTask;

	/**
	 * Progress dialog that GetMainDataTask shows only when asked to, and dismisses in
	 * onPostExecute.
	 */
	private MyProgressDialog mPd;

	private ClientSharedPreferences mClientSharedPreferences;

	/**
	 * The radius marker currently visible. radiusRunnable hides whatever this references, so it is
	 * assigned before that runnable is posted.
	 */
	private ImageView mSeleImg;

	private ImageView mImgView5000;

	private ImageView mImgView500;

	private ImageView mImgView1000;

	private ImageView mImgView2000;

	private ImageView mImgView3000;

	private ImageView mImgView4000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set first, because initDatas looks up all of its views in it.
		setContentView(R.layout.main);

		mClientSharedPreferences = ClientSharedPreferences.getInstance();
		mClientSharedPreferences.createDisclaimerShPre(this);

		// 渠道号以2开头且未同意免责声明时，先显示声明对话框
		String channelCode = CommTools.getChannelName(mContext);
		// The disclaimer is shown only for channel codes starting with "2" and only until it has
		// been accepted. initDatas runs only when the dialog reports DISCLAIMER_AGREE, so until then no
		// views are wired and no requests are sent.
		if (!mClientSharedPreferences.getIsDisclaimerBoolen()
				&& (channelCode != null && channelCode.startsWith("2"))) {
			// The Handler is created here on the main thread, so handleMessage, and with it
			// initDatas, runs on the UI thread.
			DialogBuilder.createStatementDialog(this, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == CommTools.DISCLAIMER_AGREE) {
						initDatas();
					}
					super.handleMessage(msg);
				}

			}).show();
		} else {
			initDatas();
		}
	}

	/**
	 * Starts the background requests and wires every view. Calling it a second time would add
	 * another default ad page, attach the listeners again and repeat every request.
	 */
	private void initDatas() {
		// 检查升级
		new CheckUpdate(this).startUpdate(CommTools.UPDATE_AUTO);

		// 请求所有分类的数据
		new GetTypeDataTask().execute();

		// 请求登录的数据
		String phone = LoginUtil.getLoginPhoneParams(mContext);
		String pwd = LoginUtil.getLoginPwdParams(mContext);
		// Stored phone and password take priority. IMSI authentication is tried only when either
		// of them is empty, and nothing is sent when the IMSI is empty too.
		if (!StringUtil.isEmpty(phone) && !StringUtil.isEmpty(pwd)) {
			new LoginTask().execute(phone, pwd);
		} else {
			String imsi = PhoneUtil.getImsi(mContext);
			if (!StringUtil.isEmpty(imsi)) {
				// 通过运营商身份认证
				new ImsiAuthTask().execute(PhoneUtil.getImsi(mContext));
			}
		}

		// 标题
		ImageView imgSettings = (ImageView) findViewById(R.id.ImgSettings);
		imgSettings.setOnClickListener(this);
		EditText etKeyword = (EditText) findViewById(R.id.EtKeyword);
		etKeyword.setOnClickListener(this);
		ImageView imgVoice = (ImageView) findViewById(R.id.ImgVoice);
		imgVoice.setOnClickListener(this);
		ImageView imgMapList = (ImageView) findViewById(R.id.ImgMapList);
		imgMapList.setOnClickListener(this);

		// 底部
		mViewLocationBar = (LocationBar) findViewById(R.id.ViewBottom);
		mViewLocationBar.setLocation(true, false);
		// Each result sets mIsLocated. Success loads main data without a dialog and lists push
		// tags, while failure only hides the three block progress bars.
		mViewLocationBar
				.setOnLocationResultListener(new LocationBar.OnLocationResultListener() {

					@Override
					public void onLocationResult(boolean result) {
						mIsLocated = result;
						if (result) {
							// 请求数据
							loadData(false);

							// 发送pushtags标签
							PushManager.listTags(mContext);
						} else {
							setLoadErrorDataView();
						}
					}
				});

		mCustomSv = (CustomScrollView) findViewById(R.id.CustomSv);

		// 广告
		mViewAdmob = findViewById(R.id.ViewAdmob);
		mViewGuideImages = (ViewGroup) findViewById(R.id.ViewGuideImages);
		mScrollAdmob = (ScrollLayout) findViewById(R.id.ScrollAdmob);
		mGuideImageArray = new ArrayList<ImageView>();

		// 设置默认admob广告
		setDefaultAdmobView();

		// 附近
		View viewBlockNearby = findViewById(R.id.ViewBlockNearby);
		// The grid starts with built-in categories so it has cells before the server answers; a
		// non-empty server list later replaces them.
		mNearbyData = getDefaultNearbyData();
		mNearbyGridAdapter = new GridNearbyAdapter(mContext, mNearbyData);
		mGvNearby = (GridView) viewBlockNearby.findViewById(R.id.GvNearby);
		mGvNearby.setAdapter(mNearbyGridAdapter);
		// ColorDrawable(0) is fully transparent, which hides the grid's default selection
		// highlight.
		mGvNearby.setSelector(new ColorDrawable(0));
		mGvNearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!mIsLocated) {
					mViewLocationBar.setLocation(true, false);
				} else {
					// The last cell is treated as "more" whatever it holds. In the default data,
					// that cell is the entry with a name but no feature code.
					if (position == parent.getCount() - 1) {
						// 更多分类
						startActivityForResult(new Intent(mContext,
								TypeActivity.class), REQ_CODE_MORE_TYPE);
					} else {
						NearbyItem item = (NearbyItem) parent
								.getItemAtPosition(position);
						// Passes the current mRadius, so the company list uses the radius chosen
						// on the seek bar.
						CompanyListActivity.start(mContext, item.featName,
								item.featCode, mRadius);
					}
				}
			}
		});

		// 猜你喜欢
		mViewBlockGuess = findViewById(R.id.ViewBlockGuess);
		// The three blocks share one layout with GridBlock, PbRefresh and TvTitle ids, so each
		// lookup is scoped to its own block view.
		mGvGuess = (GridView) mViewBlockGuess.findViewById(R.id.GridBlock);
		mPbGuess = (ProgressBar) mViewBlockGuess.findViewById(R.id.PbRefresh);
		((TextView) mViewBlockGuess.findViewById(R.id.TvTitle))
				.setText(R.string.block_guess);

		// 优惠买单
		mViewBlockCoupon = findViewById(R.id.ViewBlockCoupon);
		mGvCoupon = (GridView) mViewBlockCoupon.findViewById(R.id.GridBlock);
		mPbCoupon = (ProgressBar) mViewBlockCoupon.findViewById(R.id.PbRefresh);
		((TextView) mViewBlockCoupon.findViewById(R.id.TvTitle))
				.setText(R.string.block_coupon);

		// 最新活动
		mViewBlockActivity = findViewById(R.id.ViewBlockActivity);
		mGvActivity = (GridView) mViewBlockActivity
				.findViewById(R.id.GridBlock);
		mPbActivity = (ProgressBar) mViewBlockActivity
				.findViewById(R.id.PbRefresh);
		((TextView) mViewBlockActivity.findViewById(R.id.TvTitle))
				.setText(R.string.block_activity);

		// 范围
		SeekBar rangeSeekbar = (SeekBar) findViewById(R.id.seek);
		// The listener clamps jumps while dragging, and only snaps and reloads when the finger
		// lifts.
		rangeSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		mImgView500 = (ImageView) findViewById(R.id.imageView500);
		mImgView1000 = (ImageView) findViewById(R.id.imageView1000);
		mImgView2000 = (ImageView) findViewById(R.id.imageView2000);
		mImgView3000 = (ImageView) findViewById(R.id.imageView3000);
		mImgView4000 = (ImageView) findViewById(R.id.imageView4000);
		mImgView5000 = (ImageView) findViewById(R.id.imageView5000);
		// Progress 40 maps to radius "2", which matches mRadius's initial value, and briefly shows
		// the 2000 marker. The marker fields must be assigned before this call.
		getRadiusParams(40);
	}

	/**
	 * Returns six entries: five fixed feature codes with names, then one entry with a name only.
	 * The grid click handler treats that last entry as the "more categories" cell.
	 */
	private List<NearbyItem> getDefaultNearbyData() {
		List<NearbyItem> data = new ArrayList<NearbyItem>();

		NearbyItem nearby1 = new NearbyItem();
		nearby1.featCode = "88";
		nearby1.featName = "餐饮";
		data.add(nearby1);

		NearbyItem nearby2 = new NearbyItem();
		nearby2.featCode = "86";
		nearby2.featName = "住宿";
		data.add(nearby2);

		NearbyItem nearby3 = new NearbyItem();
		nearby3.featCode = "10";
		nearby3.featName = "休闲娱乐";
		data.add(nearby3);

		NearbyItem nearby4 = new NearbyItem();
		nearby4.featCode = "14";
		nearby4.featName = "生活服务";
		data.add(nearby4);

		NearbyItem nearby5 = new NearbyItem();
		nearby5.featCode = "15";
		nearby5.featName = "零售业";
		data.add(nearby5);

		NearbyItem nearby6 = new NearbyItem();
		nearby6.featName = "更多";
		data.add(nearby6);
		return data;
	}

	/**
	 * Cancelling a running task means its onPostExecute is not called, so only the newest request,
	 * made with the newest radius, updates the views.
	 */
	private void loadData(boolean showProgressDialog) {
		if (!mIsLocated) {
			mViewLocationBar.setLocation(true, false);
		} else {
			if (mGetMainDataTask != null
					&& mGetMainDataTask.getStatus() != AsyncTask.Status.FINISHED) {
				mGetMainDataTask.cancel(true);
			}
			mGetMainDataTask = new GetMainDataTask(showProgressDialog);
			mGetMainDataTask.execute();
		}
	}

	/**
	 * 定位失败时隐藏各分类块的加载进度条
	 */
	private void setLoadErrorDataView() {
		mPbGuess.setVisibility(View.GONE);
		mPbCoupon.setVisibility(View.GONE);
		mPbActivity.setVisibility(View.GONE);
	}

	/**
	 * Adds one placeholder page. With a single child, updateAdmobView hides the dots and schedules
	 * no rotation.
	 */
	private void setDefaultAdmobView() {
		View viewAdItem = LayoutInflater.from(mContext).inflate(
				R.layout.admob_item, null);
		ImageView imgAd = (ImageView) viewAdItem.findViewById(R.id.ImgAdmob);
		imgAd.setImageResource(R.drawable.icon_ad_pic);
		mScrollAdmob.addView(viewAdItem);

		updateAdmobView();
	}

	/**
	 * A non-empty list rebuilds both pages and dots from scratch. Clearing mGuideImageArray keeps
	 * its indices in step with the new pages. A null or empty list hides the whole ad area
	 * instead.
	 */
	private void setRealAdmobView(List<AdmobItem> admobArray) {
		if (admobArray != null && admobArray.size() > 0) {
			mViewAdmob.setVisibility(View.VISIBLE);
			mScrollAdmob.removeAllViews();
			mViewGuideImages.removeAllViews();
			mGuideImageArray.clear();

			for (int i = 0; i < admobArray.size(); i++) {
				AdmobItem ad = admobArray.get(i);
				addAdmobView(ad);
			}

			updateAdmobView();
		} else {
			mViewAdmob.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds one carousel page per item. Type "2" stores the id and opens a POI detail when clicked.
	 * Type "3" with a URL opens a web page. Any other type, or an item with no image id, gets no
	 * click handler.
	 */
	private void addAdmobView(AdmobItem admob) {
		View viewAdItem = LayoutInflater.from(mContext).inflate(
				R.layout.admob_item, null);
		ImageView imgAd = (ImageView) viewAdItem.findViewById(R.id.ImgAdmob);

		if (admob.imgId != null) {
			// Integer.valueOf parses the type string, so the type must be decimal text.
			// admobOnClickListener later switches on this Integer.
			imgAd.setTag(AD_TYPE, Integer.valueOf(admob.type));
			if ("2".equals(admob.type)) {
				// 大优惠地点
				imgAd.setTag(AD_ID, admob.id);
				imgAd.setOnClickListener(admobOnClickListener);
			}
			if ("3".equals(admob.type) && admob.url != null) {
				// 广告url
				imgAd.setTag(AD_URL, admob.url);
				imgAd.setOnClickListener(admobOnClickListener);
			}
			// The default ad drawable is passed as the placeholder to use while the remote image
			// loads.
			UrlImageViewHelper.setUrlDrawable(imgAd,
					Accessor.getPicUrl(admob.imgId, 639, 299),
					R.drawable.icon_ad_pic);

		} else {
			imgAd.setImageResource(R.drawable.icon_ad_pic);
		}
		mScrollAdmob.addView(viewAdItem);
	}

	/**
	 * With more than one page, it builds one dot per page, each as wide as screen width divided by
	 * page count. For example, 720 px and 3 pages gives 240 px per dot. Dot 0 starts highlighted.
	 * Removing pending callbacks before posting keeps repeated calls from running two timers at
	 * once.
	 */
	private void updateAdmobView() {
		if (mScrollAdmob.getChildCount() > 1) {
			WindowManager windowManager = mContext.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int iWidth = display.getWidth();

			for (int i = 0; i < mScrollAdmob.getChildCount(); i++) {
				ImageView imgGuide = new ImageView(mContext);
				ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(iWidth
						/ mScrollAdmob.getChildCount(),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				imgGuide.setLayoutParams(para);
				// The tag holds the page index as an Integer, which the click handler reads back
				// through toString.
				imgGuide.setTag(i);
				imgGuide.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Jumping to a page restarts the 5 s timer, so the auto-advance does not
						// fire right after a manual choice.
						mCurAdmobIndex = Integer.valueOf(v.getTag().toString());
						mScrollAdmob.snapToScreen(mCurAdmobIndex);

						// 停止轮询广告，重启轮询广告
						mScrollAdmob.removeCallbacks(admobRunnable);
						mScrollAdmob.postDelayed(admobRunnable,
								AD_SWITCHING_INTERVAL);
					}
				});

				if (i == 0) {
					imgGuide.setBackgroundResource(R.drawable.icon_guide_on);
				} else {
					imgGuide.setBackgroundResource(R.drawable.icon_guide_off);
				}
				mViewGuideImages.addView(imgGuide);
				mGuideImageArray.add(imgGuide);
			}
			mViewGuideImages.setVisibility(View.VISIBLE);

			// 设置touchlistener，滚动停止5s再滚动
			mScrollAdmob.setOnTouchListener(admobOnTouchListener);
			// 设置OnScreenChangeListener，切换屏时切换导航图标
			mScrollAdmob.setOnScreenChangeListener(admobScreenChangeListener);
			// 设置每5s滚动一次
			mScrollAdmob.removeCallbacks(admobRunnable);
			mScrollAdmob.postDelayed(admobRunnable, AD_SWITCHING_INTERVAL);
		} else {
			mViewGuideImages.setVisibility(View.GONE);
		}
	}

	/**
	 * All four header actions require a location. Before one exists, any tap only requests
	 * location.
	 */
	@Override
	public void onClick(View v) {
		if (!mIsLocated) {
			mViewLocationBar.setLocation(true, false);
		} else {
			switch (v.getId()) {
			case R.id.ImgSettings:
				// 菜单
				startActivity(new Intent(mContext, SettingsActivity.class));
				break;
			case R.id.EtKeyword:
				// 搜索
				SearchKeywordActivity.start(mContext);
				break;
			case R.id.ImgVoice:
				// 语音搜索
				new VoiceRecognizer(this)
						.start(new VoiceRecognizer.OnEndListener() {

							@Override
							public void onEnd(String result) {
								// 保存搜索历史
								SearchHistoryDBHelper mDB = SearchHistoryDBHelper
										.getInstance(mContext);
								// Records the recognized phrase in search history with the current
								// time, then opens the company list with it.
								mDB.insert(result, null, Calendar.getInstance()
										.getTimeInMillis());
								if (mDB != null) {
									mDB.close();
								}
								// 启动列表打开
								CompanyListActivity.start(mContext, result);
							}
						});
				break;
			case R.id.ImgMapList:
				MapPoisActivity.start(mContext, mRadius);
				break;
			}
		}
	}

	/**
	 * Returns false so ScrollLayout still receives the touch and can swipe. Down and move pause
	 * rotation, and up restarts the full 5 s delay.
	 */
	private View.OnTouchListener admobOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// 停止轮询广告
				mScrollAdmob.removeCallbacks(admobRunnable);
				break;
			case MotionEvent.ACTION_UP:
				// 停止所有
				mScrollAdmob.removeCallbacks(admobRunnable);
				// 设置延迟
				mScrollAdmob.postDelayed(admobRunnable, AD_SWITCHING_INTERVAL);
				break;
			}
			return false;
		}
	};

	/**
	 * Dots are updated only when there are at least two. curIndex is used directly as an index
	 * into mGuideImageArray, so it must be a valid page number.
	 */
	private ScrollLayout.OnScreenChangeListener admobScreenChangeListener = new ScrollLayout.OnScreenChangeListener() {

		@Override
		public void onScreenChange(int curIndex) {
			mCurAdmobIndex = curIndex;

			if (mGuideImageArray != null && mGuideImageArray.size() > 1) {

				for (ImageView imgView : mGuideImageArray) {
					imgView.setBackgroundResource(R.drawable.icon_guide_off);
				}
				mGuideImageArray.get(curIndex).setBackgroundResource(
						R.drawable.icon_guide_on);
			}
		}
	};

	/**
	 * Reads the tags set in addAdmobView. Type 2 opens the POI detail for the stored id, and type
	 * 3 opens WebViewActivity with url and title extras. Only images of these two types get this
	 * listener.
	 */
	private View.OnClickListener admobOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int dataType = (Integer) v.getTag(AD_TYPE);
			switch (dataType) {
			case 2:
				// 大优惠地点
				String poiId = (String) v.getTag(AD_ID);
				CommTools.startDetail(mContext, poiId);
				break;
			case 3:
				// 广告url
				String url = (String) v.getTag(AD_URL);
				String title = "活动推广";
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Advances one page and wraps from the last back to the first. For example, with 3 pages,
	 * index 2 goes to 0. It then reposts itself, which keeps the rotation going until its
	 * callbacks are removed.
	 */
	private Runnable admobRunnable = new Runnable() {

		@Override
		public void run() {

			// 页面滚动轮询
			if (mCurAdmobIndex == mGuideImageArray.size() - 1) {
				mCurAdmobIndex = 0;
			} else {
				mCurAdmobIndex++;
			}
			mScrollAdmob.snapToScreen(mCurAdmobIndex);

			// 循环轮询，延时5秒
			mScrollAdmob.removeCallbacks(this);
			mScrollAdmob.postDelayed(this, AD_SWITCHING_INTERVAL);
		}
	};

	private Handler mHandler = new Handler();
	/**
	 * Hides whichever marker mSeleImg references at the moment it fires.
	 */
	private Runnable radiusRunnable = new Runnable() {

		@Override
		public void run() {
			mSeleImg.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * lastProgress is the last snapped stop and newProgress the last accepted value while
	 * dragging. Any change more than 100 away from newProgress is reverted to lastProgress.
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		private int lastProgress = 0;
		private int newProgress = 0;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			if (progress <= newProgress + 100 && progress >= newProgress - 100) {
				newProgress = progress;
			} else {
				newProgress = lastProgress;
				seekBar.setProgress(lastProgress);
			}
		}

		// 手指触摸时
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		// Snaps to the nearest multiple of 20. For example, release at 47 falls in (30, 50], snaps
		// to 40 and selects radius "2". Release at 91 falls past 90 and snaps to 100.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			// 吸附到最近的档位
			if (newProgress <= 10) {
				lastProgress = 0;
				newProgress = 0;
				seekBar.setProgress(0);
			} else if (newProgress > 10 && newProgress <= 30) {
				lastProgress = 20;
				newProgress = 20;
				seekBar.setProgress(20);

			} else if (newProgress > 30 && newProgress <= 50) {
				lastProgress = 40;
				newProgress = 40;
				seekBar.setProgress(40);

			} else if (newProgress > 50 && newProgress <= 70) {
				lastProgress = 60;
				newProgress = 60;
				seekBar.setProgress(60);

			} else if (newProgress > 70 && newProgress <= 90) {
				lastProgress = 80;
				newProgress = 80;
				seekBar.setProgress(80);

			} else {
				lastProgress = 100;
				newProgress = 100;
				seekBar.setProgress(100);
			}
			// Passes the snapped progress to getRadiusParams to set mRadius, then reloads main
			// data with the progress dialog.
			getRadiusParams(seekBar.getProgress());
			loadData(true);
		}
	};

	/**
	 * 根据seekbar进度设置半径，并短暂显示对应的刻度图标
	 * */
	private void getRadiusParams(int progress) {
		// 取消延时
		mHandler.removeCallbacks(radiusRunnable);
		// All markers are hidden first so that only the chosen one shows. The pending hide was
		// removed above, so the new marker gets the full interval.
		mImgView500.setVisibility(View.INVISIBLE);
		mImgView1000.setVisibility(View.INVISIBLE);
		mImgView2000.setVisibility(View.INVISIBLE);
		mImgView3000.setVisibility(View.INVISIBLE);
		mImgView4000.setVisibility(View.INVISIBLE);
		mImgView5000.setVisibility(View.INVISIBLE);

		// Stops 0, 20, 40, 60, 80 and 100 map to radii "0.5" through "5". Any other progress falls
		// back to radius "2" and the 2000 marker.
		switch (progress) {
		case 0:
			mRadius = "0.5";
			mSeleImg = mImgView500;
			break;
		case 20:
			mRadius = "1";
			mSeleImg = mImgView1000;
			break;
		case 40:
			mRadius = "2";
			mSeleImg = mImgView2000;
			break;
		case 60:
			mRadius = "3";
			mSeleImg = mImgView3000;
			break;
		case 80:
			mRadius = "4";
			mSeleImg = mImgView4000;
			break;
		case 100:
			mRadius = "5";
			mSeleImg = mImgView5000;
			break;
		default:
			mRadius = "2";
			mSeleImg = mImgView2000;
			break;
		}
		mSeleImg.setVisibility(View.VISIBLE);
		// 发送延时
		mHandler.postDelayed(radiusRunnable, RADIUS_SWITCHING_INTERVAL);
	}

	/**
	 * 设置分类块的宽度
	 * 
	 * @param v
	 */
	private void setViewBlockWidth(View v, BaseAdapter adapter) {
		// Lays the block's grid out as a single row, with each item a third of screen width less
		// 40 px. For example, a width of 720 gives items of 226 px. At density 2 the spacing is 20
		// px, so 4 items need 226*4 + 3*20 = 964 px, wider than the screen. It is called only when
		// the adapter has items.
		int size = adapter.getCount();

		WindowManager windowManager = mContext.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int iWidth = display.getWidth();

		int itemWidth = (iWidth - 40) / 3;
		GridView gridView = (GridView) v.findViewById(R.id.GridBlock);

		int horizontalSpacing = (int) FloatMath
				.ceil(10.0F
						* getResources().getDisplayMetrics().density);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				itemWidth * size + (size - 1) * horizontalSpacing,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(layoutParams);
		gridView.setColumnWidth(itemWidth);

		gridView.setNumColumns(size);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setSelector(R.drawable.grid_selector_null);
		// The item type is picked by the id of the block view v, not the grid. Each block's
		// adapter items must therefore match its case. For any other id, poiId stays "".
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!mIsLocated) {
					mViewLocationBar.setLocation(true, false);
				} else {
					String poiId = "";
					CouponItem coupon = null;
					GuessItem guess = null;
					ActiveItem active = null;
					switch (v.getId()) {
					case R.id.ViewBlockGuess:
						guess = (GuessItem) parent.getItemAtPosition(position);
						poiId = guess.poi_id;
						break;
					case R.id.ViewBlockCoupon:
						coupon = (CouponItem) parent.getItemAtPosition(position);
						poiId = coupon.poi_id;
						break;
					case R.id.ViewBlockActivity:
						active = (ActiveItem) parent.getItemAtPosition(position);
						poiId = active.poi_id;
						break;
					}
					CommTools.startDetail(mContext, poiId);
				}
			}
		});
	}

	/**
	 * Only RESULT_OK is handled. Request code 0 expects a serializable LocationInfo under
	 * "Location", stores it in the application and shows it on the location bar.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 0:
				// 选择位置
				LocationInfo info = (LocationInfo) data.getExtras()
						.getSerializable("Location");
				((CTApplication) getApplicationContext())
						.setLocationBySelected(info);
				mViewLocationBar.updateLocation(false, info);
				break;
			case REQ_CODE_MORE_TYPE:
				String name = data.getStringExtra("Name");
				String code = data.getStringExtra("Code");
				CompanyListActivity.start(mContext, name, code, mRadius);
				break;
			}
			break;
		}
	}

	/**
	 * Stops locating and cancels an unfinished main-data task, so its onPostExecute does not run
	 * against this destroyed activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mViewLocationBar != null) {
			mViewLocationBar.cancelLocate();
		}
		// 停止加载首页数据
		if (mGetMainDataTask != null
				&& mGetMainDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetMainDataTask.cancel(true);
		}
	}

	/**
	 * Stays true for 2 s after a first back press. A second press within that window exits the
	 * app.
	 */
	private boolean mBackPressedOnce = false;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first back-key DOWN event is consumed here. Key repeats, the back UP and every
		// other key still go to super.
		boolean handled = true;

		// 设置双击事件，若间隔2秒以上，恢复退出状态
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if (mBackPressedOnce) {
				CommTools.exitApp(this);
			} else {
				mBackPressedOnce = true;
				Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
				// This Handler is created on the UI thread, so the reset runs there 2000 ms later.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mBackPressedOnce = false;
					}
				}, 2000);
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}

		return handled;
	}

	/**
	 * 加载首页数据：广告、附近分类、猜你喜欢、优惠买单、最新活动
	 * 
	 */
	private class GetMainDataTask extends AsyncTask<Void, Void, MainItem> {
		/**
		 * True for seek-bar reloads, which show a dialog. False for the load started by a location
		 * result.
		 */
		private boolean mShowProgressDialog = false;

		public GetMainDataTask(boolean showProgressDialog) {
			mShowProgressDialog = showProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mShowProgressDialog) {
				mPd = MyProgressDialog.show(mContext, "查询中...");
			}
		}

		@Override
		protected MainItem doInBackground(Void... params) {
			// Runs off the UI thread and reads mRadius at run time, not at the moment execute was
			// called.
			return Accessor.getMainData(mContext, mRadius);
		}

		@Override
		protected void onPostExecute(MainItem result) {
			super.onPostExecute(result);
			if (mPd != null && mPd.isShowing()) {
				mPd.dismiss();
			}
			// Success requires a non-null result whose resultCode is "00". Otherwise the ad area
			// and all three blocks are hidden, while the nearby grid keeps its current cells.
			if (result != null && "00".equals(result.resultCode)) {
				// 滚动至顶部
				mCustomSv.scrollTo(0, 0);
				// ADMob
				setRealAdmobView(result.admobList);

				// 附近
				if (result.nearbyList != null && result.nearbyList.size() > 0) {
					// A null or empty nearby list leaves the previous cells in place. The list is
					// refilled in place because the adapter holds this same instance.
					mNearbyData.clear();
					mNearbyData.addAll(result.nearbyList);
					mNearbyGridAdapter.notifyDataSetChanged();
				}

				// 加载猜你喜欢数据
				if (mPbGuess.getVisibility() == View.VISIBLE)
					mPbGuess.setVisibility(View.GONE);
				if (result.guessList != null && result.guessList.size() > 0) {
					// The data list and adapter are created on the first non-empty result. Later
					// results refill the list and notify the adapter. The width is recomputed each
					// time because the item count can change.
					if (mGuessData == null) {
						mGuessData = new ArrayList<GuessItem>();
					}
					mGuessData.clear();
					mGuessData.addAll(result.guessList);
					mViewBlockGuess.setVisibility(View.VISIBLE);
					mGvGuess.setVisibility(View.VISIBLE);
					if (mGuessAdapter == null) {
						mGuessAdapter = new HorizontalGuessAdapter(
								MainActivity.this, mGuessData);
						mGvGuess.setAdapter(mGuessAdapter);
					} else {
						mGuessAdapter.notifyDataSetChanged();
					}
					setViewBlockWidth(mViewBlockGuess, mGuessAdapter);
				} else {
					// 未获取到猜你喜欢数据，不显示猜你喜欢分类块
					mViewBlockGuess.setVisibility(View.GONE);
				}

				// 加载优惠买单数据
				if (mPbCoupon.getVisibility() == View.VISIBLE)
					mPbCoupon.setVisibility(View.GONE);
				// Follows the same lazy-create-then-refill steps as the guess block, using coupon
				// data.
				if (result.couponList != null && result.couponList.size() > 0) {
					if (mCouponData == null) {
						mCouponData = new ArrayList<CouponItem>();
					}
					mCouponData.clear();
					mCouponData.addAll(result.couponList);
					mViewBlockCoupon.setVisibility(View.VISIBLE);
					mGvCoupon.setVisibility(View.VISIBLE);
					if (mCouponAdapter == null) {
						mCouponAdapter = new HorizontalCouponAdapter(
								MainActivity.this, mCouponData);
						mGvCoupon.setAdapter(mCouponAdapter);
					} else {
						mCouponAdapter.notifyDataSetChanged();
					}
					setViewBlockWidth(mViewBlockCoupon, mCouponAdapter);
				} else {
					// 未获取到优惠买单数据，不显示优惠买单分类块
					mViewBlockCoupon.setVisibility(View.GONE);
				}

				// 加载最新活动数据
				if (mPbActivity.getVisibility() == View.VISIBLE)
					mPbActivity.setVisibility(View.GONE);
				// Follows the same lazy-create-then-refill steps as the guess block, using
				// activity data.
				if (result.activeList != null && result.activeList.size() > 0) {
					if (mActivityData == null) {
						mActivityData = new ArrayList<ActiveItem>();
					}
					mActivityData.clear();
					mActivityData.addAll(result.activeList);
					mViewBlockActivity.setVisibility(View.VISIBLE);
					mGvActivity.setVisibility(View.VISIBLE);
					if (mActivityAdapter == null) {
						mActivityAdapter = new HorizontalActivityAdapter(
								MainActivity.this, mActivityData);
						mGvActivity.setAdapter(mActivityAdapter);
					} else {
						mActivityAdapter.notifyDataSetChanged();
					}
					setViewBlockWidth(mViewBlockActivity, mActivityAdapter);
				} else {
					// 未获取到最新活动数据，不显示最新活动分类块
					mViewBlockActivity.setVisibility(View.GONE);
				}
			} else {
				mViewAdmob.setVisibility(View.GONE);
				mViewBlockGuess.setVisibility(View.GONE);
				mViewBlockCoupon.setVisibility(View.GONE);
				mViewBlockActivity.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 基础登录
	 * 
	 */
	private class LoginTask extends AsyncTask<String, Void, UserInfo> {

		/**
		 * Takes the phone and password as params[0] and params[1]. User info is stored only when
		 * the result is "00", and any other outcome changes nothing.
		 */
		@Override
		protected UserInfo doInBackground(String... params) {
			return LoginAccessor.login(mContext, params[0], params[1]);
		}

		@Override
		protected void onPostExecute(UserInfo info) {
			super.onPostExecute(info);
			if (info != null && "00".equals(info.result)) {
				LoginUtil.setUserInfo(mContext, info);
			}
		}

	}

	/**
	 * 运营商身份认证
	 * 
	 */
	private class ImsiAuthTask extends AsyncTask<String, Void, UserInfo> {

		/**
		 * Authenticates with the IMSI passed in. Result "00" stores the user info, and result
		 * "100090" starts ImsiRegisterTask with the IMSI read again. A null info or any other
		 * result is ignored.
		 */
		@Override
		protected UserInfo doInBackground(String... params) {
			return LoginAccessor.imsiAuth(mContext, params[0]);
		}

		@Override
		protected void onPostExecute(UserInfo info) {
			super.onPostExecute(info);
			if (info != null) {
				if ("00".equals(info.result)) {
					LoginUtil.setUserInfo(mContext, info);
				} else if ("100090".equals(info.result)) {
					new ImsiRegisterTask()
							.execute(PhoneUtil.getImsi(mContext));
				}
			}
		}
	}

	/**
	 * 运营商认证注册
	 * 
	 */
	private class ImsiRegisterTask extends AsyncTask<String, Void, UserInfo> {

		/**
		 * Stores the returned user info only when its result is "00".
		 */
		@Override
		protected UserInfo doInBackground(String... params) {
			return LoginAccessor.imsiAuth(mContext, params[0]);
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if (result != null && result.result.equals("00")) {
				LoginUtil.setUserInfo(mContext, result);
			}
		}

	}

	/**
	 * 获取全部分类
	 * 
	 */
	private class GetTypeDataTask extends
			AsyncTask<Void, Void, DataSet<AllTypeInfo>> {

		/**
		 * Only the first element of a non-empty list is kept, in the static
		 * CommTools.sAllTypeInfo. A null or empty result leaves that field unchanged.
		 */
		@Override
		protected DataSet<AllTypeInfo> doInBackground(Void... params) {
			return Accessor.getAllType(mContext);
		}

		@Override
		protected void onPostExecute(DataSet<AllTypeInfo> result) {
			super.onPostExecute(result);
			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {
				CommTools.sAllTypeInfo = result.getList().get(0);
			}
		}

	}
}
