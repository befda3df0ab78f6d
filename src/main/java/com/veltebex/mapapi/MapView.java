package com.veltebex.mapapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lingtumap.map.GridMap;
import com.veltebex.lingtumap.map.GridMapLoad;
import com.veltebex.lingtumap.map.GridMapNamingDirectory;
import com.veltebex.lingtumap.map.MapScaleManager;
import com.veltebex.lingtumap.map.MultiTouchController;
import com.veltebex.lingtumap.map.MultiTouchController.MultiTouchObjectCanvas;
import com.veltebex.lingtumap.map.MultiTouchController.PointInfo;
import com.veltebex.lingtumap.map.MultiTouchController.PositionAndScale;
import com.veltebex.lingtumap.map.PoiLoad;
import com.veltebex.lingtumap.map.ProjectionImpl;
import com.veltebex.lingtumap.map.State;
import com.veltebex.lingtumap.util.DeviceInfo;
import com.veltebex.lingtumap.util.ReflectForVersionUtil;
import com.veltebex.onlinenav.sc.ScModule;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 地图主控件
 */
public class MapView extends ViewGroup implements MultiTouchObjectCanvas {
	
	/**
	 * Normal draws the current level over the cached backdrop. ZoomIn and ZoomOut draw only the
	 * cached level, scaled by the running zoom task.
	 */
	public static enum EnumDisplayType {
		ZoomIn, // 放大过程中
		ZoomOut, // 缩小过程中
		Normal  // 一般状态
	}
	
	/**
	 * MapView 有效的子系类的布局参数配置
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		
		public static final int MODE_MAP = 5100;
		/**
		 * 浏览模式
		 */
		public static final int MODE_VIEW = 5101;
		
		/**
		 * Alignment says which point of the child sits on the projected point. Unknown values keep
		 * offsets of the full child width and height.
		 */
		public static final int LEFT = 5000;
		public static final int RIGHT = 5001;
		public static final int TOP = 5002;
		public static final int BOTTOM = 5003;
		public static final int CENTER_HORIZONTAL = 5004;
		public static final int CENTER_VERTICAL = 5005;
		public static final int CENTER = 5006;	
		
		public static final int TOP_LEFT = 5007;
		public static final int BOTTOM_CENTER = 5008;
		
		/**
		 * 视图相对于指定的点的定位
		 */
		public int alignment = BOTTOM_CENTER;	// 子地图相对点的定位。
		
		public int mode = MODE_MAP;
		
		/**
		 * 该地图上的某一点作为原点
		 */
		public GeoPoint point = null;// 覆盖物在地图中的基准点。
		
		/**
		 * 这个控制是基于屏幕而言。
		 */
		public int x = 0;
		/**
		 * 这个控制是基于屏幕而言。
		 */
		public int y = 0;
		
		public LayoutParams(int width, int height) {
			super(width, height);
		}
		
		/**
		 * x and y are screen pixels added after the geo point is projected.
		 */
		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
		
		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
		
		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
	
	/**
	 * 地图加载
	 */
	public static GridMapLoad load = null;
	/**
	 * 格网直径长度
	 */
	public static int GRID_DIA_LENGTH_PELS = 512;
	
	public static int[] bgCenter = new int[2];
	
	public static int[] bgPreCenter = new int[2];
	
	/**
	 * 最小SD卡上的剩余空间要求
	 */
	public static long lMinSDFreeSize = 10485760L;

	/**
	 * 保存所有地图数组
	 */
	public static Vector mapVector = new Vector(0);
	
	/**
	 * 是否有SD卡
	 */
	public static boolean bIsHaveSDCard = false;
	
	/**
	 * 限制缓存地图数目
	 */
	public static int mapVectorMax = 12;
	
	public static int mapVectorMin = 12;
	
    /**
     * When true, traffic tiles are drawn at double size, anchored at the tile corner.
     */
    public static boolean isHDpiDecice = true;
	private DeviceInfo deviceInfo;

	private Bitmap loadingBitmap;
	private int bitmapWidth;
	private int bitmapHeight;
	
	private Paint mapPaint = new Paint();
	
	long startTime;
	long endTime;
	
	private boolean trafficEnabled = false;

	/**
	 * 本窗口活动对象
	 */
	MapActivity activity = null;
	/**
	 * The XML constructor reads apiKey from this namespace.
	 */
	private String androidNamespace = "http://schemas.android.com/apk/res/android";
	
	/**
	 * 申请KEY
	 */
	private String apiKey;
	
	public State state = null;
	
	/**
	 * 默认级别
	 */
	private int defaultScale = Constant.SCALE_MIN;
	
    // 默认起始视图的中心坐标
    private int defaultLongitude = 11628870;
	private int defaultLatitude  = 4005060;
	
	/**
	 * This level's tiles serve as the backdrop when it differs from the current level; a negative
	 * value turns the backdrop off.
	 */
	int cachedScale = -1;
	
	boolean initialized = true;
	
	/**
	 * 地图显示状态
	 */
	public EnumDisplayType enumDisplay = EnumDisplayType.Normal;

	private boolean zoomControlsEnabled = true;
	private LinearLayout zoomControlLayout;
	private ImageButton zoomInButton;
	private ImageButton zoomOutButton;
	
	private MultiTouchController multiTouchController;
	private float pinchScale = 1f;

	public Handler mclientHandler = null;

	public float mRotate = 0.0f; // 旋转角度
	
	/**
	 * 更新的监听器
	 */
	public final Handler mHandler = new MapViewHandler(this);
	
	MapController controller = null;
	
	private boolean isScrolling = false; 
	
	/**
	 * Set by onTouchEvent and read by MapGestureListener to suppress single-finger panning during
	 * a pinch.
	 */
	boolean multiTouching = false;
	
	/**
	 * 地图叠加架构类
	 */
	List overlays = new ArrayList();
	
	public boolean canCoverCenter() {
	    return false;
	}
	
	final Scroller  scroller;
	private int spareCounter = 0;
	
	private ReflectForVersionUtil reflectUtil = new ReflectForVersionUtil();


	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.WHITE);
		setFocusableInTouchMode(true);
		scroller = new Scroller(context);
		// The context must be a MapActivity; any other context makes this cast throw.
		activity = (MapActivity) context;
		// attrs must not be null, since the key is read from it.
		apiKey = attrs.getAttributeValue(androidNamespace, "apiKey");
		// 初始化屏幕信息
		deviceInfo = DeviceInfo.getScreenInfoManager(context); 
		// These limits are static, so the most recently constructed MapView sets them for every
		// instance: 20 tiles above 1000 px screen height, 12 otherwise.
		if(deviceInfo.getScreenHeight() > 1000)
		{
			mapVectorMax = 20 ;
			mapVectorMin = 20 ;
		}
		else
		{
			mapVectorMax = 12 ;
			mapVectorMin = 12 ;
		}
		
		try {
			loadingBitmap = decodeAsset(activity, "loading_tile_android.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmapWidth = loadingBitmap.getWidth();
		bitmapHeight = loadingBitmap.getHeight();

		// The cache directory is created only when external storage is mounted. bIsHaveSDCard is
		// static, and nothing here sets it back to false.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// 创建缓存目录
		    File file = new File(Constant.DEVICEPATH + "lingtumap"); 
			if(!file.exists()){
				file.mkdir();
			}
			MapView.bIsHaveSDCard = true ;
		}
		
		initZoomButtons();

		// initState reads the window display through activity, so activity must be set first.
		// Saved preferences override the default scale and center.
		initState(defaultScale);

		/**** 设置多点触屏开关生效 ****/
		enableMultiTouch(true);
		
		controller = new MapController(this);
		
		this.setHorizontalFadingEdgeEnabled(true);
		
		// 初始化平面的正余弦数组
		GridMapNamingDirectory.initsin();
		GridMapNamingDirectory.initcos();
	}


	/**
	 * 构造函数
	 * @param context
	 * @param apiKey
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
		setBackgroundColor(Color.WHITE);
		setFocusableInTouchMode(true);
		scroller = new Scroller(context);
		
		activity = (MapActivity) context;
		this.apiKey = apiKey;
		deviceInfo = DeviceInfo.getScreenInfoManager(context);
		if(deviceInfo.getScreenHeight() > 1000)
		{
			mapVectorMax = 20 ;
			mapVectorMin = 20 ;
		}
		else
		{
			mapVectorMax = 12 ;
			mapVectorMin = 12 ;
		}

		try {
			loadingBitmap = decodeAsset(activity, "loading_tile_android.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmapWidth = loadingBitmap.getWidth();
		bitmapHeight = loadingBitmap.getHeight();
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	     // 创建缓存目录
		    File file = new File(Constant.DEVICEPATH + "lingtumap"); 
			if(!file.exists()){
				file.mkdir();
			}
			MapView.bIsHaveSDCard = true ;
		}
		
		this.initZoomButtons();
		this.initState(this.defaultScale);

		/**** 设置多点触屏开关生效 ****/
		this.enableMultiTouch(true);
		
		controller = new MapController(this);
		
		setHorizontalFadingEdgeEnabled(true);
		// 初始化平面的正余弦数组
		GridMapNamingDirectory.initsin();
		GridMapNamingDirectory.initcos();
	}
	
	/**
	 * 计算格网在屏幕上可见部分的像素面积
	 */
	private int computeVisibleArea(GridMap gridmap){
		int count = 0;
		double eachPels = 0;
		// Levels at or above SCALE_MAX use the SCALE_MAX pixel size, as drawMapTile does.
		if(state.getScale() >= Constant.SCALE_MAX){
			eachPels = GridMapNamingDirectory
					.getEachPelsNTUM(Constant.SCALE_MAX);
		}
		else{
			eachPels = GridMapNamingDirectory.getEachPelsNTUM(state.getScale());
		}
		double arr[] = state.getOffsetM(eachPels);
		
		// 求以屏幕中心点为原点计算Grid屏幕上到中心点的可视的左上角像素距离
		int x = new Double(gridmap.xIndex + arr[0]).intValue();
		int y = new Double(gridmap.yIndex + arr[1]).intValue();
		
		// 换成屏幕坐标系上左上坐标
		x += state.mWidth / 2;
		y += state.mHeight / 2;
				
		// Clips the tile's 512-pixel square to the screen. On 480x800, a tile at (-100,700) keeps
		// x 0..412 and y 700..800, an area of 41200. Off-screen tiles give 0.
		int nextX = GRID_DIA_LENGTH_PELS + x;
		int nextY = GRID_DIA_LENGTH_PELS + y;
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		if (nextX > state.mWidth) {
			nextX = state.mWidth;
		}
		if (nextY > state.mHeight) {
			nextY = state.mHeight;
		}
		if (nextX > x && nextY > y) {
			count = (nextX - x) * (nextY - y);
		}
		return count;
	}
	
    private Canvas drawCanvas;
	
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	    // Refreshed every frame because initState sized the state from the display, not from this
	    // view.
	    state.mHeight = getHeight();
	    state.mWidth = getWidth();
		
		drawCanvas = canvas;
		syncPreviousState();
		preLoad();
		state.mRotate = mRotate;
		
		//旋转缓冲地图
		canvas.rotate(mRotate,state.mWidth/2, state.mHeight/2);
		if(enumDisplay==EnumDisplayType.Normal) {
			//当大图完全覆盖屏幕则为当前的缓冲级别（cachedScale）
			if(cachedScale != state.getScale()) {
				final float pixcount = computeCoverageRatio();
				if(pixcount > 0.9f) {
					cachedScale = state.getScale();
				}
			}
			
			//当需要缩放的时候进行缓冲
			if(cachedScale>=0&&cachedScale-state.getScale()!=0) {
				drawCanvas.save();
				drawCanvas.setMatrix(buildScaledMatrix(drawCanvas.getMatrix(),1f));
				drawAllTiles(cachedScale);
				drawCanvas.restore();
			}
			
			drawAllTiles(state.getScale());
			
		}else if(enumDisplay==EnumDisplayType.ZoomIn||enumDisplay==EnumDisplayType.ZoomOut){
			drawCanvas.save();
			
			// Without a running zoom task, the cached level is drawn with no extra scaling.
			if(controller.mZoomTimeTask != null){
				drawCanvas.setMatrix(buildScaledMatrix(drawCanvas.getMatrix(),controller.mZoomTimeTask.scaleFactor));
			}
			
			//这里主要用于缓存放大的图
			drawAllTiles(cachedScale);
			drawCanvas.restore();
		}
		
		//刷新需要旋转的内容部分
		drawCanvas.save();
		// Undoes the map rotation so POIs and custom drawing stay upright. POIs receive the
		// rotation as 360 minus the angle.
		drawCanvas.rotate(-mRotate,state.mWidth/2, state.mHeight/2);
		
		ScModule sc = ScModule.getSingleton();  
		if(sc.isInRealNav() || sc.isInSimNav()) //只有导航的时候才刷poi
		{
			PoiLoad.getInstance().DrawList(state, 360- (int)mRotate, canvas);
		}
		drawCustom(canvas);
		
		drawCanvas.restore();
		
		//叠加层加入到map的上层不旋转
		for (Overlay overlay : (List<Overlay>) overlays) {
			overlay.draw(canvas, this, false, System.currentTimeMillis());
		}

		layoutChildrenAtPoints();
	}

	private void drawCustom(Canvas canvas) {
	}


	/**
	 * 通过矩阵控制画布缩放
	 * @param scaleFactor 缩放倍数
	 * @param m 矩阵
	 * @return 返回缩放后的矩阵
	 */
	private Matrix buildScaledMatrix(Matrix m,float scaleFactor) {
		// Cached tiles are scaled around the screen center by 2 to the power of the level
		// difference. Current 12 with cached 10 gives 4x; current 10 with cached 12 gives 0.25x.
		// scaleFactor multiplies that ratio.
		int factor = state.getScale() - cachedScale;
		Matrix matrix = new Matrix(m);
		
		//要缩放的比例
		float ratio = 0;
		if(factor >= 0){
			ratio = (1 << factor);
		}else{
			ratio = 1/(float)(1<<(-factor));
		}
		
		//控制缩放比例
		ratio = ratio * scaleFactor;
		matrix.preScale(ratio, ratio, state.mWidth/2, state.mHeight/2);
		return matrix;
	}
	
	

	/**
	 * Once the send flag is set, a scale differing from mPreScale posts MAP_STATE_CHANGE and
	 * MAP_STATE_CHANGE_SCALE to mclientHandler. Before that, the first scale change records center
	 * and scale as the baseline and sets the flag.
	 */
	private void syncPreviousState() {
		
		if(state.getMsgSend()){
			if (mclientHandler != null) {
				if ((state.mPreScale != state.getScale())) {
					mclientHandler.sendMessage(Message.obtain(mclientHandler,Constant.MAP_STATE_CHANGE));
					mclientHandler.sendMessage(Message.obtain(mclientHandler,Constant.MAP_STATE_CHANGE_SCALE));
				}
			}
		}else{
			if (state.mPreScale != state.getScale()) {
				state.mPreCenterLng = state.getCenterLng();
				state.mPreCenterLat = state.getCenterLat();
				state.mPreScale = state.getScale();
				state.setMsgSend(true);
			}
		}
	}
	
	/**
	 * 初始化地图状态
	 */
	private void initState(int scale) {
		if (state != null) {
			state = null;
		}
		loadDefaultPrefs();
		state = State.getSingleton();
		state.setState(defaultScale, defaultLongitude, defaultLatitude);
		// Starting 100 units away from the default center makes the first sendMapLngLatChange see
		// a moved center and set the send flag.
		state.mPreCenterLng = defaultLongitude - 100;
		state.mPreCenterLat = defaultLatitude - 100;
		state.mPreScale = defaultScale;
		Display display = activity.getWindowManager().getDefaultDisplay();
		state.mWidth = display.getWidth();
		state.mHeight = display.getHeight();
		// 屏幕对角线长度
		state.mMaxHeight = (int) Math.ceil(Math.sqrt(state.mWidth * state.mWidth + state.mHeight * state.mHeight));
		cachedScale = defaultScale;
		// load is static and built once with the first MapView; later instances reuse it. state is
		// a shared singleton as well.
		if (load == null) {
			load = new GridMapLoad(this);
		}
		invalidate();
	}
	
	private void enableMultiTouch(boolean enabled) {
		multiTouchController = enabled ? new MultiTouchController(this, false) : null;
	}

	@Override
	protected MapView.LayoutParams generateDefaultLayoutParams() {
		return new MapView.LayoutParams(super.generateDefaultLayoutParams());
	}


	@Override
	public MapView.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MapView.LayoutParams(getContext(), attrs);
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(
			android.view.ViewGroup.LayoutParams p) {
		return super.generateLayoutParams(p);
	}


	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
		// Returning false sends every added child's params through generateLayoutParams(p), which
		// hands them back unchanged, so MapView.LayoutParams set by callers reach
		// layoutChildrenAtPoints.
		return false;
	}


	/**
	 * 初始化ZoomControl缩放
	 */
	private void initZoomButtons() {
		zoomControlLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams zoomControlLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		zoomControlLayout.setGravity(Gravity.RIGHT);
		zoomControlLayout.setLayoutParams(zoomControlLayoutParams);
		
		// One params object serves both buttons; the margin is in raw pixels.
		final LinearLayout.LayoutParams zoomParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		zoomParams.gravity = Gravity.BOTTOM;
		zoomParams.bottomMargin = 49;
		
		// Zoom In Button
		zoomInButton = new ImageButton(activity);
		zoomInButton.setLayoutParams(zoomParams);
		// Zoom Out Button
		zoomOutButton = new ImageButton(activity);
		zoomOutButton.setLayoutParams(zoomParams);

		try {
			/**
			 * 构建按钮状态图像
			 */
			final Drawable zoomInDrawableNormal = new BitmapDrawable(
					decodeAsset(activity, "btn_zoomin.png"));
			final Drawable zoomInDrawablePress = new BitmapDrawable(
					decodeAsset(activity, "btn_zoomin1.png"));
			final Drawable zoomInDrawableDisable = new BitmapDrawable(
					decodeAsset(activity, "btn_zoomin2.png"));
			
			final StateListDrawable stateDraw = new StateListDrawable();

			// Pressed or focused.
			stateDraw.addState(new int[] { android.R.attr.state_pressed,android.R.attr.state_enabled }, zoomInDrawablePress);
			stateDraw.addState(new int[] { android.R.attr.state_enabled,android.R.attr.state_focused }, zoomInDrawablePress);
			
			// Just enabled.
			stateDraw.addState(new int[] { android.R.attr.state_enabled },zoomInDrawableNormal);
			stateDraw.addState(new int[] { android.R.attr.state_focused },zoomInDrawablePress);
			
			// Just disabled.
			stateDraw.addState(new int[] { }, zoomInDrawableDisable);
						
			zoomInButton.setBackgroundDrawable(stateDraw);
			
			// The minimum size comes from the normal image, decoded again for each dimension.
			zoomInButton.setMinimumWidth(decodeAsset(activity, "btn_zoomin.png").getWidth());
			zoomInButton.setMinimumHeight(decodeAsset(activity, "btn_zoomin.png").getHeight());

		} catch (IOException e) {
			e.printStackTrace();
		}
		// The listener is set even if an asset failed to open and the button kept no background.
		zoomInButton.setOnClickListener(new ZoomInClickListener(this));
		
		try {
			/**
			 * 构建按钮状态图像
			 */
			
			final Drawable zoomOutDrawableNormal = new BitmapDrawable(
					decodeAsset(activity, "btn_zoomout.png"));
			final Drawable zoomOutDrawablePress = new BitmapDrawable(
					decodeAsset(activity, "btn_zoomout1.png"));
			
			final Drawable zoomOutDrawableDisable = new BitmapDrawable(
					decodeAsset(activity, "btn_zoomout2.png"));
			
			final StateListDrawable stateDraw = new StateListDrawable();

			// Pressed or focused.
			stateDraw.addState(new int[] { android.R.attr.state_pressed,android.R.attr.state_enabled }, zoomOutDrawablePress);
			stateDraw.addState(new int[] { android.R.attr.state_enabled,android.R.attr.state_focused }, zoomOutDrawablePress);
			
			// Just enabled.
			stateDraw.addState(new int[] { android.R.attr.state_enabled },zoomOutDrawableNormal);
			stateDraw.addState(new int[] { android.R.attr.state_focused },zoomOutDrawablePress);
			
			// Just disabled.
			stateDraw.addState(new int[] { }, zoomOutDrawableDisable);
						
			zoomOutButton.setBackgroundDrawable(stateDraw);
			
			zoomOutButton.setMinimumWidth(decodeAsset(activity, "btn_zoomout.png").getWidth());
			zoomOutButton.setMinimumHeight(decodeAsset(activity, "btn_zoomout.png").getHeight());
		} catch (IOException e) {
			e.printStackTrace();
		}
		zoomOutButton.setOnClickListener(new ZoomOutClickListener(this));

		// Add the buttons to the view
		zoomControlLayout.addView(zoomInButton);
		zoomControlLayout.addView(zoomOutButton);

		// onLayout stretches this row over the whole view, so the RIGHT and BOTTOM gravities place
		// the buttons in the lower right corner.
		super.addView(zoomControlLayout);

	}

	static Bitmap decodeAsset(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}

	}

	/** 
	 * 地图显示绘制
	 * @param grid 地图格网
	 * @param scale 地图级别
	 * @return 是否绘制成功
	 */
	private boolean drawMapTile(GridMap grid, int scale) {
		boolean DrawSuccess = false;
		boolean bDrawTile = false;
		double eachPels = 0;
		
		if(scale >= Constant.SCALE_MAX){
			eachPels = GridMapNamingDirectory.getEachPelsNTUM(Constant.SCALE_MAX);
        }else{
        	eachPels = GridMapNamingDirectory.getEachPelsNTUM(scale);
        }
		
		double arr[] = state.getOffsetM(eachPels);
		
		if (grid.scale == scale) {
			// 求以屏幕中心点为原点计算Grid屏幕上到中心点的可视的左上角像素距离
			int x = new Double(grid.xIndex + arr[0]).intValue();
			int y = new Double(grid.yIndex + arr[1]).intValue();

			// 换成屏幕坐标系上左上坐标
			x += state.mWidth / 2;
			y += state.mHeight / 2;
			
			ScModule sc = ScModule.getSingleton();  
			
			// During real or simulated navigation the canvas is rotated, so culling uses a margin
			// from the screen diagonal mMaxHeight instead of the screen rectangle.
			if(sc.isInRealNav() || sc.isInSimNav()) //实际导航和模拟导航
			{
				if (x + GRID_DIA_LENGTH_PELS > -(state.mMaxHeight - state.mWidth)
						&& x < state.mMaxHeight
						&& y + GRID_DIA_LENGTH_PELS > -(state.mMaxHeight - state.mWidth)
						&& y < state.mMaxHeight) {
					bDrawTile = true;
				}
			}
			else{
				// 导航中有旋转，所以不能单纯依据矩形判断是否绘制，应该按正方形对角线来判断
				if (x > -GRID_DIA_LENGTH_PELS && x < state.mWidth
						&& y > -GRID_DIA_LENGTH_PELS && y < state.mHeight) {
					bDrawTile = true;
				}			
			}
		
			// 显示当前视野中的图片
			if (bDrawTile) {
				grid.iViewSymbol = 1;
				// Outside navigation the raster pcdata is drawn, and data must be present too. In
				// navigation, vImage is drawn when vdata is present.
				if (!(sc.isInRealNav() || sc.isInSimNav()))
				{
					if (grid.data != null && grid.pcdata!=null) {
						drawCanvas.drawBitmap(grid.pcdata, x, y, null);
						
						DrawSuccess = true;
					} 
					else {
						// Clearing data makes the cache methods treat this tile as empty.
						grid.data = null;
						grid.iViewSymbol = 0;//默认方式
					}
				} else {
					if (grid.vdata != null) {
						drawCanvas.drawBitmap(grid.vImage, x, y, null);
						DrawSuccess = true;
					} 
					else {
						grid.vdata = null;
						grid.iViewSymbol = 0;//默认方式
					}
				}
				if(trafficEnabled){
					Paint paint = new Paint();
					// Alpha 180 of 255 keeps the base map visible under traffic.
					paint.setAlpha(180);
					Bitmap bitmap = null;
					// Traffic tiles are decoded on every draw and recycled right after, so no
					// decoded traffic bitmap outlives this call.
					if(grid.trafficdata != null && grid.trafficdata.length > 0){
						bitmap = BitmapFactory.decodeByteArray(grid.trafficdata, 0, grid.trafficdata.length);
					}

					if(bitmap != null){
						//高清模式下绘制图形放大一倍
						 if(isHDpiDecice){
							Matrix matrix = new Matrix();
							matrix.postScale(2f, 2f);
							matrix.postTranslate(x, y);			 
							drawCanvas.drawBitmap(bitmap, matrix, paint);
						}else{
						   drawCanvas.drawBitmap(bitmap, x, y, paint);
						}
	
						bitmap.recycle();
					}
				}
			}
			else
			{
				grid.iViewSymbol = 0;//默认方式
			}
		} else {
			grid.iViewSymbol = 0;//默认方式
		}
		return DrawSuccess;
	}

	/**
	 * Called from every onDraw, so point-anchored children follow pans and zooms. Only children
	 * with MapView.LayoutParams and a point are moved, and they are made visible each time.
	 */
	private void layoutChildrenAtPoints() {
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i += 1) {
			View child = this.getChildAt(i);
			if (child.getLayoutParams() instanceof MapView.LayoutParams) {
				MapView.LayoutParams layoutParams = (MapView.LayoutParams) child
						.getLayoutParams();
				if (layoutParams.point != null) {
					/** 根据扩展层的信息计算放置点的屏幕坐标对应像素 */
					Point point = new Point();
					Projection proj = this.getProjection();
					proj.toPixels(layoutParams.point, point);

					child.setVisibility(View.VISIBLE);
					int childWidth = child.getMeasuredWidth();
					int childHeight = child.getMeasuredHeight();

					int offsetWidth = childWidth;
					int offsetHeight = childHeight;

					switch (layoutParams.alignment) {
					case MapView.LayoutParams.LEFT:
					case MapView.LayoutParams.TOP:
					case MapView.LayoutParams.TOP_LEFT:
						offsetWidth = 0;
						offsetHeight = 0;
						break;
					case MapView.LayoutParams.RIGHT:
						offsetHeight = 0;
						break;
					case MapView.LayoutParams.BOTTOM:
						offsetWidth = 0;
						break;
					case MapView.LayoutParams.CENTER_HORIZONTAL:
						offsetWidth = childWidth / 2;
						offsetHeight = 0;
						break;
					case MapView.LayoutParams.CENTER_VERTICAL:
						offsetHeight = childHeight / 2;
						offsetWidth = 0;
						break;
					case MapView.LayoutParams.CENTER:
						offsetWidth = childWidth / 2;
						offsetHeight = childHeight / 2;
						break;
					case MapView.LayoutParams.BOTTOM_CENTER:
						offsetWidth = childWidth / 2;
						break;
					default:
						break;
					}

					// With BOTTOM_CENTER, a 40x30 child at pixel (100,200) spans left 80, top 170,
					// right 120, bottom 200. x and y shift the whole box.
					int subWidth = point.x - offsetWidth + layoutParams.x;
					int subHeight = point.y - offsetHeight + layoutParams.y;
					int addWidth = subWidth + childWidth;
					int addHeight = subHeight + childHeight;
					/** 在指定位置小范围布局控件 */
					child.layout(subWidth, subHeight, addWidth, addHeight);
				}
			}
		}
	}


	/**
	 * 按照显示界面从上到下加载缓存地图画面
	 * @param scale 放大或者缩小的级别
	 */
	private void drawAllTiles(int scale) {
		// Walks from the last-added tile to the first, so earlier entries paint over later ones
		// where they overlap.
		for (int m = mapVector.size() - 1; m >= 0; m--) {
			GridMap gridmap = (GridMap) mapVector.elementAt(m);
			drawMapTile(gridmap,scale);
		}
	}

	/**
	 * 更新缓存栈
	 * @param gridmap 需要缓存的地图
	 */
	void updateTileCache(GridMap gridmap) {
		if (gridmap == null) {
			for (int m = 0; m < mapVector.size(); m++) {
				GridMap grid = (GridMap) mapVector.elementAt(m);
				if (grid.scale != state.getScale()) {
					{
						mapVector.removeElementAt(m);
						m--;
					}

				} else if (((GridMap) mapVector.get(m)).iViewSymbol == 0) {
					{
						mapVector.removeElementAt(m);
						m--;
					}

				} else if (mapVector.size() < mapVectorMax / 2) {
					return;
				}
			}
		} else {
			if (gridmap.data != null) {
				for (int m = 0; m < mapVector.size(); m++) {
					if (((GridMap) mapVector.get(m)).data == null) {
						{
							mapVector.removeElementAt(m);
							m--;
						}
					} else if (((GridMap) mapVector.get(m)).vdata != null) {
						{
							mapVector.removeElementAt(m);
							m--;
						}

					}
				}
			}

			if (mapVector.size() >= mapVectorMax && gridmap != null && gridmap.data != null) {
				for (int m = 0; m < mapVector.size(); m++) {
					GridMap grid = (GridMap) mapVector.elementAt(m);
					if (grid.scale != state.getScale()) {
						mapVector.removeElementAt(m);
						if (mapVector.size() < mapVectorMax / 2)
							break;
						m--;
					}
				}
				if (mapVector.size() >= mapVectorMax)
					for (int m = 0; m < mapVector.size(); m++) {
						if (((GridMap) mapVector.get(m)).iViewSymbol == 0) {
							mapVector.removeElementAt(m);
							m--;
						}
						if (mapVector.size() < mapVectorMax / 2)
							break;
					}
				// As a last resort, the oldest entry at index 0 is evicted.
				if (mapVector.size() >= mapVectorMax) {
					{
						mapVector.removeElementAt(0);
					}
				}
				load.forceReload();
			}
			if (gridmap != null) {
				if (gridmap.data != null) {

					gridmap.iViewSymbol = 2;
					mapVector.add(gridmap);
				} else {
					gridmap.iViewSymbol = 0;
				}
			} else {
				load.forceReload();
			}

		}

	}
	
	/**
	 * Vector counterpart of updateTileCache: keeps only entries with vdata and evicts those also
	 * holding raster data. Unlike the raster path, the given tile is appended even without vdata,
	 * marked iViewSymbol 0.
	 */
	final void updateVectorCache(GridMap gridmap) {
		if (gridmap == null) {
			for (int m = 0; m < mapVector.size(); m++) {
				GridMap grid = (GridMap) mapVector.elementAt(m);
				if (grid.scale != state.getScale()) {
					{
						mapVector.removeElementAt(m);
					}

				} else if (((GridMap) mapVector.get(m)).iViewSymbol == 0) {
					{
						mapVector.removeElementAt(m);
					}

				} else if (mapVector.size() < mapVectorMax / 2) {
					return;
				}
			}
		} else {
			if (gridmap.vdata != null) {
				for (int m = 0; m < mapVector.size(); m++) {
					if (((GridMap) mapVector.get(m)).vdata == null) {
						{
							mapVector.removeElementAt(m);
							m--;
						}
					} else if (((GridMap) mapVector.get(m)).data != null) {
						{
							mapVector.removeElementAt(m);
							m--;
						}

					}
				}
			}

			if (mapVector.size() >= mapVectorMax && gridmap != null
					&& gridmap.vdata != null) {
				for (int m = 0; m < mapVector.size(); m++) {
					GridMap grid = (GridMap) mapVector.elementAt(m);
					if (grid.scale != state.getScale()) {
						mapVector.removeElementAt(m);
						if (mapVector.size() < mapVectorMax / 2)
							break;
						m--;
					}
				}
				if (mapVector.size() >= mapVectorMax)
					for (int m = 0; m < mapVector.size(); m++) {
						if (((GridMap) mapVector.get(m)).iViewSymbol == 0) {
							mapVector.removeElementAt(m);
						}
						if (mapVector.size() < mapVectorMax / 2)
							break;
					}
				if (mapVector.size() >= mapVectorMax) {
					{
						mapVector.removeElementAt(0);
					}
				}
				load.forceReload();
			}
			if (gridmap != null) {
				if (gridmap.vdata == null) {
					gridmap.iViewSymbol = 0;
				}

				else
					gridmap.iViewSymbol = 2;
				mapVector.add(gridmap);
			} else {
				load.forceReload();
			}

		}

	}
	
	
	/**
	 * Keys must match saveDefaultPrefs. A stored value of another type makes getInt throw; the
	 * catch keeps values read before the failing key and defaults after it.
	 */
	private void loadDefaultPrefs(){
		SharedPreferences sharedPreferences = getContext().getSharedPreferences("DefaultDomain", Context.MODE_PRIVATE);
		if(sharedPreferences != null){
			try {
				
				defaultScale = sharedPreferences.getInt("DefaultScale", defaultScale);
				defaultLongitude = sharedPreferences.getInt("DefaultLogi", defaultLongitude);
				defaultLatitude = sharedPreferences.getInt("DefaultLati", defaultLatitude);
			}catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Written from onSaveInstanceState; commit writes synchronously.
	 */
	private void saveDefaultPrefs(){
		SharedPreferences sharedPreferences = activity.getSharedPreferences("DefaultDomain", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
		editor.putInt("DefaultScale", state.getScale());
		editor.putInt("DefaultLati", state.getCenterLat());
		editor.putInt("DefaultLogi", state.getCenterLng());
		editor.commit();
	}
	

	
	/**
	 * 当前级别缓存地图像素覆盖屏幕百分比
	 * @return 覆盖比例
	 */
	private float computeCoverageRatio(){
		int tileCount = mapVector.size();
		int pixcount = 0;
		// Overlapping tiles are counted twice, so the ratio can exceed 1. Before the view has a
		// size the area is 0, and the float division gives NaN or infinity rather than throwing.
		float area = state.mWidth*state.mHeight ;
		for (int m = tileCount - 1; m >= 0; m--) {
			GridMap gridmap = (GridMap) mapVector.elementAt(m);
			if (gridmap.scale != state.getScale()) continue;
			pixcount += computeVisibleArea(gridmap);
		}
		return pixcount/area;
	}

	final void updateZoomButtonState() {
		if(state.getScale() >= Constant.SCALE_MAX){
			zoomInButton.setEnabled(false);
		}
		else{
			zoomInButton.setEnabled(true);
		}
		if(state.getScale() <= Constant.SCALE_MIN){
			zoomOutButton.setEnabled(false);
		}
		else{
			zoomOutButton.setEnabled(true);
		}
	}

	public void displayZoomControls(boolean takeFocus) {
		if (takeFocus) {
			zoomInButton.setVisibility(View.VISIBLE);
			zoomInButton.setFocusable(true);
			zoomOutButton.setVisibility(View.VISIBLE);
			zoomOutButton.setFocusable(true);
		} else {
			zoomInButton.setVisibility(View.INVISIBLE);
			zoomInButton.setFocusable(false);
			zoomOutButton.setVisibility(View.INVISIBLE);
			zoomOutButton.setFocusable(false);
		}
	}
	
	public MapController getController() {
		return controller;
	}

	/**
	 * The per-pixel entry is cast to int before multiplying, so any fraction is dropped.
	 */
	public int getLatitudeSpan() {
		return state.mHeight * (int) MapScaleManager.METERPIX[state.getScale()];
	}

	/**
	 * 获取叠加层列表对象
	 */
	public final List getOverlays() {
		return overlays;
	}

	/**
	 * 获取投影对象
	 */
	public Projection getProjection() {

		// The projection instance is shared and is rebound to this view on every call.
		ProjectionImpl proj = ProjectionImpl.getInstance(this);
		proj.setMapView(this);
		return proj;
	}

	public View getZoomControls() {
		return null;
	}

	/** 
	 * 当前级别
	 * @return 地图级别
	 */
	public int getZoomLevel() {
		return state.getScale();
	}
	
	/** 
	 * 最大级别
	 * @return 地图级别
	 */
	public int getMaxZoomLevel() {
		return Constant.SCALE_MAX;
	}

	public boolean isSatellite() {
		return false;
	}

	public boolean isStreetView() {
		return false;
	}
	
	public boolean isTraffic() {
		return trafficEnabled;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void onSaveInstanceState(Bundle outState) {
		//保存默认配置
		saveDefaultPrefs();
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * 公共部分事件处理
	 * @see android.view.ViewGroup#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(event.getPointerCount() == 1){
				multiTouching = false;
			}else{
				multiTouching = true;
			}
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			if(event.getPointerCount() > 1){
				multiTouching = true;
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			// Sent on every release, even when the multi-touch controller consumes the event
			// below.
			sendMapLngLatChange();
		}
		// A consumed multi-touch event skips the load toggling, the overlays and the gesture
		// detector.
		if(multiTouchController != null && multiTouchController.onTouchEvent(event)){
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tile loading pauses while a finger is down and resumes with a redraw on release. A
			// running animation stops at touch.
			load.mDisableLoad = true;
			controller.stopAnimation(false);
			break;
		case MotionEvent.ACTION_UP:
			load.mDisableLoad = false;
			invalidate();
			break;	
		default:
			break;
		}
		// Overlays get the event before the gesture detector; the first that returns true stops
		// dispatch.
		for (Overlay overlay : (List<Overlay>) overlays)
		if (overlay.onTouchEvent(event, this)) 
			return true;
		return gestureDetector.onTouchEvent(event);
	}
	float lastPinchScale = 1f;
	float zoomThreshold = 1.4f;
	@Override
	public boolean setPositionAndScale(Object obj,
			MultiTouchController.PositionAndScale newObjPosAndScale,
			MultiTouchController.PointInfo touchPoint) {
		pinchScale = newObjPosAndScale.getScale();

		// Zooms one level per step. With zoomThreshold 1.4, a pinch from 1.0 to 1.5 zooms in once
		// and moves lastPinchScale to 1.5, so the next step needs 2.1. Zoom out triggers below
		// 1/1.4, about 0.714, of the last step. Levels are bounded by 17 and 4 here.
		if (pinchScale/lastPinchScale > zoomThreshold && state.mScale < 17) {
				controller.zoomIn();
				lastPinchScale = pinchScale;
		} else if (pinchScale/lastPinchScale < 1/zoomThreshold && state.mScale > 4) {
				lastPinchScale = pinchScale;
				controller.zoomOut();
		}
		invalidate();
		return true;
	}

	/**
	 * 公共部分手势操作
	 */
	private GestureDetector gestureDetector = new GestureDetector(new MapGestureListener(this));
	
	/**
	 * Every child, including the zoom-button row, gets the full view bounds. Point-anchored
	 * children are moved again by layoutChildrenAtPoints on each draw.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
		  View v = getChildAt(i);
		  v.measure(r, b);
		  v.layout(0, 0, r - l, b - t);
		}
	}

	/**
	 * 预加载
	 */
	public void preLoad() {
		load.setState(state);
	}

	public void resetScroll() {
		scrollX = 0;
		scrollY = 0;
	}
	
	/**
	 * Does not call super, so the view's own content never shifts. Each change in position becomes
	 * a map pan through controller.scrollBy. The first call after resetScroll only records the
	 * position: (100,50) then (130,40) pans by (30,-10).
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (scrollX == 0 && scrollY ==0) {
			scrollX = x;
			scrollY = y;
		} else {
			if (scrollX != x || scrollY != y) {
				int oldX = scrollX;
				int oldY = scrollY;
				scrollX = x;
				scrollY = y;
				onScrollChanged(scrollX, scrollY, oldX, oldY);
				controller.scrollBy(x - oldX, y - oldY);
				System.out.println("x-oldX:"+(x - oldX)+"    y-oldY:"+(y - oldY));
				invalidate();
			}
		}
	}

	public void setBuiltInZoomControls(boolean b) {
		this.zoomControlsEnabled = b;
		zoomControlLayout.setVisibility(b ? View.VISIBLE : View.GONE);
		updateZoomButtonState();
	}

	public void setReticleDrawMode(ReticleDrawMode drawMode) {
	}

	public void setSatellite(boolean on) {
	}

	public void setStreetView(boolean on) {
	}
	
	/**
	 * Constant.CURR_TRAFFIC_FLAG is global, so this switches traffic for the loader shared by all
	 * views.
	 */
	public void setTraffic(boolean enabled) {
		this.trafficEnabled = enabled;
		Constant.CURR_TRAFFIC_FLAG = enabled;
		if (load != null && enabled) {
			load.openCurrTraffic();
		} else if (load != null) {
			load.closeCurrTraffic();
		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		for (Overlay overlay : (List<Overlay>) overlays)
			if (overlay.onTrackballEvent(event, this))
				return true;
		return super.onTrackballEvent(event);
	}

	@Override
	public void onFocusChanged(boolean hasFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		System.out.println("this is onWindowFocusChanged--hasFocus:" + hasWindowFocus);
		super.onWindowFocusChanged(hasWindowFocus);
	}

	private int scrollX = 0;
	private int scrollY = 0;
	
	/**
	 * 捕捉用户按下按键的效果
	 * 
	 * @see android.view.View#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keyCode: " + keyCode + ",event:　" + event);

		// D-pad keys pan by GRID_MAP_MOVE_SPEED before overlays see the key, so the pan happens
		// even when an overlay consumes it. controller.onKey runs only when none does.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			controller.scrollBy(0, -Constant.GRID_MAP_MOVE_SPEED);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			controller.scrollBy(0, Constant.GRID_MAP_MOVE_SPEED);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			controller.scrollBy(-Constant.GRID_MAP_MOVE_SPEED, 0);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			controller.scrollBy(Constant.GRID_MAP_MOVE_SPEED, 0);
			break;
		}

		for (Overlay overlay : (List<Overlay>) overlays)
			if (overlay.onKeyDown(keyCode, event, this))
				return true;
		
		controller.onKey(this, keyCode, event);

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 捕捉用户放开按键的效果
	 * 
	 * @see android.view.View#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		for (Overlay overlay : (List<Overlay>) overlays)
			if (overlay.onKeyUp(keyCode, event, this))
				return true;
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * While the scroller runs, its positions feed scrollTo and so pan the map. Once it stops,
	 * controller.mGeoPoint is cleared.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			this.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			isScrolling = true;
		} else {
			controller.mGeoPoint = null;
			isScrolling = false;
		}
	}
	
	public GeoPoint getMapCenter() {
		return getProjection().fromPixels(state.mWidth/2, state.mHeight/2);
	}
	
	/**
	 * 获得地图显示的经度跨度
	 * @return 经度跨度
	 */
	public int getLongitudeSpan() {
	    return (state.mWidth * (int) MapScaleManager.METERPIX[state.getScale()]);
	}
	
	@Override
	public Object getDraggableObjectAtPoint(PointInfo touchPoint) {
		return this;
	}

	@Override
	public void getPositionAndScale(Object obj, PositionAndScale objPosAndScaleOut) {
		System.out.println("getPositionAndScale:"+pinchScale);
		objPosAndScaleOut.set(0, 0, true, pinchScale, false, 0, 0, false, 0);
		// Each new gesture starts step counting from 1, matching the scale reported above.
		lastPinchScale = 1;
	}

	/**
	 * Converts the finished pinch into whole zoom steps. A pinch equal to the zoom base gives 1
	 * step and its square gives 2; shrinking pinches give the same counts negated. spaceZoom holds
	 * the count as a positive value. Long press is turned off at the first selection.
	 */
	@Override
	public void selectObject(Object obj, PointInfo touchPoint) {
		gestureDetector.setIsLongpressEnabled(false);
		System.out.println("selectObject:"+pinchScale);
		// 地图缩放 
		if(obj == null && pinchScale != 1f) {
			int scaleDiffInt = Math.round((float) (Math.log(pinchScale) * inverseLogZoomBase));
			System.out.println("scaleDiffInt"+scaleDiffInt);
		  	if (scaleDiffInt > 0 ) {
				state.spaceZoom = scaleDiffInt;
				updateZoomButtonState();
		  	}
		  	if (scaleDiffInt < 0 ) {
				state.spaceZoom = -scaleDiffInt;
				updateZoomButtonState();
		  	}
			invalidate();
			state.spaceZoom = 1;
		}
		
		pinchScale = 1;
	}
	
	/**
	 * The natural logarithm of the view class's zoom base.
	 */
	private static final double logZoomBase = Math.log(1.5384615384615383D);
	private static final double inverseLogZoomBase = 1.0D / logZoomBase;
	
	
	/**
	 * Center-change counterpart of syncPreviousState. Once the send flag is set, a moved center
	 * posts MAP_STATE_CHANGE. Before that, the first move records center and scale as the baseline
	 * and sets the flag.
	 */
	public void sendMapLngLatChange(){
		if(state.getMsgSend()){
    	  	if (mclientHandler != null) {
    	  		if ((state.mPreCenterLng != state.getCenterLng())||(state.mPreCenterLat != state.getCenterLat())){
	    	  		mclientHandler.sendMessage(Message.obtain(mclientHandler,Constant.MAP_STATE_CHANGE));
    	  		}
    	  	}
    	}else{
    		if((state.mPreCenterLng != state.getCenterLng())||(state.mPreCenterLat != state.getCenterLat())){
				state.mPreCenterLng = state.getCenterLng();
				state.mPreCenterLat = state.getCenterLat();
				state.mPreScale = state.getScale();
				state.setMsgSend(true);
    		}
    	}	
	}
}
