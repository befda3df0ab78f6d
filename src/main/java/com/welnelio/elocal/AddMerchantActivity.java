/*
 * Collects a merchant's name, classification, address, phone, open days and hours, and submits
 * them as a new merchant or, when the activity was started with extras, as a correction. onCreate
 * reads the extras, then builds the title bar and fields. The classification, city and days fields
 * cannot be typed in; they open picker activities whose answers return through onActivityResult
 * under request codes 1 to 3, while the map picker returns an address and coordinates under code
 * 4. submitMerchant checks the fields and the network, then sends action 29 or 30 through
 * RequestSender with the shared handler. RequestHandler closes the progress dialog and passes the
 * reply to handleSubmitResult; timerArray carries the seven day flags between the week picker, the
 * days field and the submitted week string.
 */
package com.welnelio.elocal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welnelio.elocal.ui.LoadingDialog;
import com.welnelio.elocal.ui.MerchantTitleView;
import com.welnelio.elocal.util.DataStore;
import com.welnelio.elocal.util.InputHelper;
import com.welnelio.elocal.util.StringUtil;
import com.welnelio.elocal.util.ToastUtil;
import com.veltebex.lthandmap.city.CityInfo;
import com.veltebex.lthandmap.city.CityListParser;
import com.veltebex.lthandmap.city.ProSelectActivity;
import com.welnelio.elocal.util.CommTools;
import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.info.DeviceInfo2;
import com.renvelin.lbswm.api.RequestSender;

import java.util.ArrayList;

public class AddMerchantActivity extends Activity implements View.OnClickListener {
	private InputHelper inputHelper;
	EditText provinceEdit;
	private EditText nameEdit;
	EditText classificationEdit;
	private EditText addressEdit;
	private EditText phoneEdit;
	private EditText dateEdit;
	private EditText timeEdit;	
	InputMethodManager inputMethodManager;
	private ProgressDialog mProgressDialog;
	private ScrollView addMerchantList;
	private LinearLayout layoutEmail;
	/**
	 * Seven open-day flags, index 0 for 周一 through index 6 for 周日, matching the order
	 * parseWeekDays uses and the digits buildWeekString emits.
	 */
	private boolean[] timerArray;
	private Button submitButton;
	private String type = "";
	private LinearLayout startMap;
	private ImageButton startMapButton;
	private String name = "";
	private String sellerType = "";
	private String address = "";
	private String phone = "";
	private String date = "";
	private String time = "";
	/**
	 * Both stay 0.0 unless the extras or the map picker supply them, and are sent as text, for
	 * example "0.0".
	 */
	private double latitude;
	private double longitude;
	/**
	 * Stays -1 until a classification is picked, so an add request made without a pick sends "-1".
	 */
	int itemIndex = -1;
	/**
	 * Reloaded from the city XML on each findProvince and findCity call.
	 */
	private static ArrayList cityList;
	private String province = "";
	private String city = "";
	/**
	 * The last city pick; both go back to the city picker so it can preselect them, and both are
	 * null before the first pick.
	 */
	private String cityHz;
	private String childName;
	private DataStore session = DataStore.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lt_add_merchant);
		// Created first because initViews binds the date and time fields through it.
		inputHelper = new InputHelper(this);	
		// Must run before initTitleBar and initViews, which both branch on extras and read the
		// strings set here.
		readIntentExtras();
		// Built before any view exists, because onDestroy calls dismissProgress, which reads this
		// dialog unconditionally.
		initProgressDialog();
		initTitleBar();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog that is still showing, so it is not left on a window that is being
		// destroyed.
		dismissProgress();
		super.onDestroy();
	}

	private String[] weekNames; // 从resource中读取星期

	private Bundle extras = null;

	/**
	 * 获取传递的数据
	 */
	private void readIntentExtras() {
		// A null bundle marks add mode; a non-null one marks correction mode everywhere else in
		// the class.
		extras = this.getIntent().getExtras();

		if (extras != null) {
			type = extras.getString("type");
			name = extras.getString("name");
			sellerType = extras.getString("sellerType");
			address = extras.getString("address");
			phone = extras.getString("phone");
			date = extras.getString("date");
			time = extras.getString("time");
			String longitudeStr = extras.getString("longitude");
			String latitudeStr = extras.getString("latitude");
			
			// A missing or empty value leaves the coordinate at 0.0; text that is not a number
			// makes Double.valueOf throw NumberFormatException.
			if(null != longitudeStr && !longitudeStr.equals("")) {
				longitude = Double.valueOf(longitudeStr);
			}
			if(null != latitudeStr && !latitudeStr.equals("")) {
				latitude = Double.valueOf(latitudeStr);
			}				
		}
	}

	private void initViews() {
		// Monday to Friday are on by default, so an untouched form sends "1111100" from
		// buildWeekString.
		timerArray = new boolean[] { true, true, true, true, true, false,
				false };
		// Indexed like timerArray; case 3 of onActivityResult rebuilds the days text from these
		// names.
		weekNames = getResources().getStringArray(R.array.weeks_array);
		addMerchantList = (ScrollView) findViewById(R.id.add_merchant_list);
		layoutEmail = (LinearLayout) addMerchantList.findViewById(R.id.layout_email);
		// The email row appears only in correction mode.
		if (extras != null) {
			layoutEmail.setVisibility(View.VISIBLE);
		} else {
			layoutEmail.setVisibility(View.GONE);
		}
		startMap = (LinearLayout) addMerchantList.findViewById(R.id.start_map);
		startMap.setOnClickListener(this);
		startMapButton = (ImageButton) addMerchantList.findViewById(R.id.start_map_ib);
		startMapButton.setOnClickListener(this);
		
		// 创建输入法管理器
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		nameEdit = (EditText) addMerchantList.findViewById(R.id.add_merchant_name);
		classificationEdit = (EditText) addMerchantList.findViewById(R.id.add_merchant_classification);
		addressEdit = (EditText) addMerchantList.findViewById(R.id.add_merchant_add);
		phoneEdit = (EditText) addMerchantList.findViewById(R.id.add_merchant_phone);
		dateEdit = (EditText) addMerchantList.findViewById(R.id.add_merchant_data);
		timeEdit = (EditText) addMerchantList.findViewById(R.id.add_merchant_time);
		provinceEdit = (EditText) addMerchantList.findViewById(R.id.add_merchant_provinces_name);

		setupClassificationField(classificationEdit);
		inputHelper.bindDateInput(dateEdit, inputMethodManager);
		setupCityField(provinceEdit);
		setupDateField(dateEdit);
		inputHelper.bindTimeInput(timeEdit, inputMethodManager);
		
		submitButton = (Button) addMerchantList
				.findViewById(R.id.add_merchant_addr);
		submitButton.setOnClickListener(this);
		
		// Each prefilled field gets focus with the cursor at the end of its trimmed text, so the
		// last non-empty editable field keeps focus.
		if (!name.equals("")) {
			nameEdit.setText(name);
			nameEdit.requestFocus();
			nameEdit.setSelection(nameEdit.getText().toString().trim().length());
		}
		if (!sellerType.equals("")) {
			classificationEdit.setText(sellerType);
			classificationEdit.requestFocus();
			classificationEdit.setSelection(classificationEdit.getText().toString().trim().length());
		}
		if (!address.equals("")) {
			addressEdit.setText(address);
			addressEdit.requestFocus();
			addressEdit.setSelection(addressEdit.getText().toString().trim().length());
		}
		if (!phone.equals("")) {
			phoneEdit.setText(phone);
			phoneEdit.requestFocus();
			phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
		}
		// Runs before setText so the flags match the shown text; for example, date "周一,周三" leaves
		// only indices 0 and 2 set.
		if (!date.equals("")) {
			// 先将date中的周解析成timerArray["*,*,*,*,*,*,*"]
			parseWeekDays();
			dateEdit.setText(date);
		}
		if (!time.equals("")) {
			timeEdit.setText(time);
		}
		
	}

	/**
	 * 获取消息的Handler
	 */
	Handler handler = new RequestHandler(this);

	/**
	 * The flag tells the city picker that it was opened from this screen; the answer arrives under
	 * the same request code.
	 */
	void openCitySelector(int requestCode) {
		Intent intent = new Intent(this, ProSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isMerchantSelector", true);
		bundle.putString("cityhz", cityHz);
		bundle.putString("child", childName);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The current flags go out under "timerarray", and case 3 of onActivityResult reads the
	 * picker's answer back under that key.
	 */
	void openWeekSelector(int requestCode) {
		Intent intent = new Intent(this, WeekSelectorActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBooleanArray("timerarray", timerArray);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 标题栏
	 */
	private void initTitleBar() {
		MerchantTitleView titleView = (MerchantTitleView) this.findViewById(R.id.title_bar);
		// Correction mode shows the merchant name and uses the passed type as the title when it is
		// not empty.
		if (extras != null) {
			titleView.setMerchantNameVisibility(View.VISIBLE);
			if (!type.equals("")) {
				titleView.setTitleText(type);
			}
			if (!name.equals("")) {
				titleView.setMerchantNameText(name);
			}
		} else {
			titleView.setTitleText(getString(R.string.add_merchant_title));
			titleView.setMerchantNameVisibility(View.GONE);
		}		
	}

	/**
	 * 初始化进度操作
	 */
	private void initProgressDialog() {
		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
	}

	/**
	 * 关闭进度操作
	 */
	final void dismissProgress() {
		// Does nothing when no dialog is showing, so it can run on every reply and again in
		// onDestroy.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 提交修正数据
	 */
	private void submitMerchant() {
		String editorName = nameEdit.getText().toString().trim();
		String editorClassification = classificationEdit.getText().toString().trim();
		String editorAddress = addressEdit.getText().toString().trim();
		String editorDate = dateEdit.getText().toString().trim();
		String editorPhone = phoneEdit.getText().toString().trim();
		String editorTime = timeEdit.getText().toString().trim();
		
		// Name, classification and address are checked in that order, and only the first empty one
		// gets a toast; phone, days and hours may be empty.
		if ( editorName == null || editorName.equals("") ) {
			ToastUtil.showMessageRes(this, R.string.add_merchant_toast_name);
		} else if (editorClassification == null || editorClassification.equals("")) {
			ToastUtil.showMessageRes(this, R.string.add_merchant_toast_classification);
		} else if (editorAddress == null || editorAddress.equals("")) {
			ToastUtil.showMessageRes(this, R.string.add_merchant_toast_add);
		} else {
			// With no network, nothing is sent and no progress dialog appears.
			if (CommTools.isNetworkAvailable(this)) {
				// A correction sends action 30 with the user id and "3"; an add sends action 29
				// with "1" and itemIndex. Both carry the coordinates as text, the device model
				// joined to the OS version, the 7-digit week string and the converted hours.
				if (extras != null) {
					submitRequest(
							30,
							ApiRequest.buildCorrectionRequest(this, session.getUserId(), "3", null, editorName,
									editorAddress, editorPhone, "" + latitude, ""
											+ longitude, null, null, null, null, null,
									DeviceInfo2.getDeviceModel() + DeviceInfo2.getOsVersion(), null, null, 
									buildWeekString(), convertTime(editorTime)), R.string.retrieve_pwd_please_wait);					
				} else {
					submitRequest(
							29,
							ApiRequest.buildAddMerchantRequest(this, "1", "" + itemIndex, null, null, editorName,
									editorAddress, editorPhone, "" + latitude, ""
											+ longitude, null, null, null, null, null, null, null,
									DeviceInfo2.getDeviceModel() + DeviceInfo2.getOsVersion(), null, null, 
									buildWeekString(), convertTime(editorTime)), R.string.retrieve_pwd_please_wait);
				}
			} else {
				ToastUtil.showMessageRes(this, R.string.res_code_network_error);
			}
		}
	}

	/**
	 * 转换时间
	 * @param time
	 * @return
	 */
	private String convertTime(String time) {
		// Turns the range separator into a comma; for example, "09:00--18:00" becomes
		// "09:00,18:00".
		return time.replace("--", ",");
	}

	/**
	 * 提交请求
	 * 
	 * @param actionCode
	 *            操作码
	 * @param params
	 *            参数
	 * @param msgResId
	 *            消息内容ID
	 */
	private void submitRequest(int actionCode, Bundle params, int msgResId) {
		// The reply reaches handler later, which closes the dialog shown on the next line.
		RequestSender.send(this, handler, actionCode, params);
		showProgress(msgResId);
	}

	/**
	 * 显示进度
	 * 
	 * @param msgResId
	 *            消息内容ID
	 */
	private void showProgress(int msgResId) {
		mProgressDialog.setMessage(getString(msgResId));
		mProgressDialog.show();
	}

	/**
	 * 处理提交结果
	 * 
	 * @param reply
	 *            相应结果
	 * @param msg
	 *            消息
	 */
	final void handleSubmitResult(Bundle reply, String msg) {
		// Code 0 shows the server's message and closes the screen; any other code shows a fixed
		// failure text and keeps the form open for another try.
		int retCode = ApiRequest.getResultCode(reply);
		if (retCode == 0) {
			ToastUtil.showMessage(this, msg);
			finish();
		} else {
			ToastUtil.showMessageRes(this, R.string.merchant_correction_customer_submit_faile);
		}
	}

	/**
	 * Sends an empty bundle; the picker answers with "itemMsg" and "itemIndex", which case 1 of
	 * onActivityResult reads.
	 */
	final void openClassificationSelector(int requestCode) {
		Intent intent = new Intent(this, ClassificationSelectorActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle b = null;
		switch (requestCode) {
		case 1: {
			// Only an OK result is read; the picked index becomes what the add request sends.
			if (resultCode == RESULT_OK) {
				b = data.getExtras();
				if (b != null) {
					String itemMsg = b.getString("itemMsg");
					itemIndex = b.getInt("itemIndex");
					classificationEdit.setText(itemMsg);
				}
			}
		}
			break;
		
		// City picker (ProSelectActivity answers with result code 2): the city's name is preselected
		// next time and its full name fills the field.
		case 2:
			if (resultCode == 2) {
				cityHz = data.getStringExtra("city");
				childName = data.getStringExtra("child");
				provinceEdit.setText(childName);
			}
			break;
		// 周选择
		case 3:
			if (resultCode == RESULT_OK) {
				b = data.getExtras();
				StringBuffer sb = new StringBuffer();
				if (sb.length() > 0) {
					sb.delete(0, sb.length());
				}
				// The returned flags replace timerArray, so the next submit sends this choice. For
				// example, flags at 0 and 2 produce weekNames[0] + "," + weekNames[2].
				timerArray = b.getBooleanArray("timerarray");
				for (int k = 0; k < timerArray.length; k++) {
					if (timerArray[k]) {
						switch (k) {
						case 0:
							sb.append(weekNames[k] + ",");
							break;
						case 1:
							sb.append(weekNames[k] + ",");
							break;
						case 2:
							sb.append(weekNames[k] + ",");
							break;
						case 3:
							sb.append(weekNames[k] + ",");
							break;
						case 4:
							sb.append(weekNames[k] + ",");
							break;
						case 5:
							sb.append(weekNames[k] + ",");
							break;
						case 6:
							sb.append(weekNames[k]);
							break;
						}
					}
				}
				// Without Sunday the list would end in a comma
				if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
					sb.setLength(sb.length() - 1);
				}
				dateEdit.setText(sb.toString());
			}
			break;
		// 地址手机纠错
		case 4:
			// Map picker result: a non-empty address fills the address field, and the province and
			// city found in it fill the city field.
			if (resultCode == RESULT_OK) {
				b = data.getExtras();
				if (b != null) {
					String addrName = b.getString("addname");
					if (addrName != null && !addrName.equals("")) {
						addressEdit.setText(addrName);
						// Sets province to the first province in the list whose name the address
						// matches; with no match it keeps its previous value.
						findProvince(addrName);
						// For 上海市, 北京市, 重庆市 and 天津市 the city lookup is skipped and city is
						// cleared. province keeps its old value when no match is found.
						if((null == province && province.equals("")) 
								|| province.equals("上海市") 
								|| province.equals("北京市") 
								|| province.equals("重庆市")
								|| province.equals("天津市")) {
							city = "";
						} else {
							findCity(addrName);
						}						
						// Shows the province joined to the matched city; for the four listed
						// cities, only the province is shown.
						provinceEdit.setText(province + city);
					}
					// Coordinates are taken even when no address came back, and a missing key
					// gives 0.0.
					latitude = b.getDouble("latitude");
					longitude = b.getDouble("longitude");
				}
			}

			break;
		// A reply delivered as an activity result is reposted as message 11 with the bundle as
		// obj, so it takes the same path as a network reply.
		case 1029: // msg，提交结果
			if (data != null) {
				b = data.getExtras();
				Message msg = handler.obtainMessage();
				msg.what = 11;
				msg.obj = b;
				handler.sendMessage(msg);
			}
			
			break;
		}

		// Runs for every request code, including codes this switch ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The map row and its icon button both open the map picker.
		switch (v.getId()) {
		
		case R.id.add_merchant_addr:
			/*一键提交*/
			submitMerchant(); 
			break;
		
		case R.id.start_map:
			startPhoneCorrection();
			
			break;
			
		case R.id.start_map_ib:
			startPhoneCorrection();
			
			break;					
		}
	}
	
	/**
	 * 手机纠错
	 */
	private void startPhoneCorrection() {
		// The picker gets the selector label as its type and an empty address and name; it answers
		// under request code 4.
		Intent corrIntent = new Intent(this, MapCorrectionActivity.class); 
		Bundle bundle = new Bundle();
		bundle.putString("type", this.getString(R.string.merchant_corrention_add_selector));
		bundle.putString("address", "");
		bundle.putString("name", "");
		corrIntent.putExtras(bundle);
		this.startActivityForResult(corrIntent, 4);
	}

	public void setupClassificationField(EditText editText) {
		// Not focusable and with input type 0, the field takes no typing; a tap opens the
		// classification picker instead.
		editText.clearFocus();
		editText.setFocusable(false);
		editText.setInputType(0);
		// 设置焦点监听事件
		editText.setOnFocusChangeListener(new ClassificationFocusListener(this));

		// 设置点击监听事件
		editText.setOnClickListener(new ClassificationClickListener(this));
		
		editText.addTextChangedListener(new PickerTextWatcher(this, editText));
	}
	
	public void setupCityField(EditText editText) {
		editText.clearFocus();
		editText.setFocusable(false);
		editText.setInputType(0);
		// 设置焦点监听事件
		editText.setOnFocusChangeListener(new CityFocusListener(this));

		// 设置点击监听事件
		editText.setOnClickListener(new CityClickListener(this));
		
		editText.addTextChangedListener(new CityTextWatcher(this, editText));
	}
	
	/**
	 * 加载城市列表
	 */
	private ArrayList loadCityList() {
		// Status 0 from the parser means success; any other status returns null, and the callers
		// then skip matching.
		XmlResourceParser xrp = getResources().getXml(
				R.xml.ltcitylist);
		ArrayList list = null;
		CityListParser parser = new CityListParser(
				xrp);

		int loadStatus = parser.parse();

		if (loadStatus == 0) {
			list = parser.getCityList();
		}
		xrp.close();

		return list;
	}
	
	/**
	 *比较当前地址是否属于遍历城市表中的地址
	 */
	public void findProvince(String addressText) {
		// Reparses the XML on each call; an entry matches when StringUtil.findMatch returns
		// non-empty text, and the first match in list order wins.
		cityList = loadCityList();
		if(cityList != null) {
			for(int k=0;k<cityList.size();k++) {
				CityInfo info = (CityInfo)cityList.get(k);
				String proString = StringUtil.findMatch(addressText, info.provinceName);
				if(!proString.equals("")) {
					province = info.provinceName;
					break;
				}
			}
		}
	}
	
	/**
	 *比较当前地址是否属于遍历城市表中的城市
	 */
	public void findCity(String addressText) {
		// Matches and stores the city name joined to its suffix, using the same first-match-wins
		// loop as findProvince.
		cityList = loadCityList();
		if(cityList != null) {
			for(int k=0;k<cityList.size();k++) {
				CityInfo info = (CityInfo)cityList.get(k);
				String cityString = StringUtil.findMatch(addressText, info.cityName + info.citySuffix);
				if(!cityString.equals("")) {
					city = info.cityName + info.citySuffix;
					break;
				}
			}
		}
	}

	/**
	 * 将星期选择状态转换为由1（选中）和0（未选中）组成的字符串
	 */
	private String buildWeekString() {
		// One digit per day, Monday first; for example, flags for Monday to Friday give "1111100".
		StringBuffer stringbuffer = new StringBuffer();
		for (int k = 0; k < timerArray.length; k++) {
			if (timerArray[k]) {
				stringbuffer.append(1);
			} else {
				stringbuffer.append(0);
			}
		}
		return stringbuffer.toString();
	}

	/*
	 * 按","分割date，并据此设置timerArray中的选中状态
	 */
	private void parseWeekDays() {
		// Every flag is cleared first, so days missing from the text end up false; a piece
		// matching none of the seven names sets nothing.
		String[] strings = date.split(",");
		for (int i = 0; i < timerArray.length; i++) {
			timerArray[i] = false;
		}
		for (int j = 0; j < strings.length; j++) {

			for (int i = j; i < timerArray.length; i++) {
				if (strings[j].equals("周一")) {
					timerArray[0] = true;
					break;
				} else if (strings[j].equals("周二")) {
					timerArray[1] = true;
					break;
				} else if (strings[j].equals("周三")) {
					timerArray[2] = true;
					break;
				} else if (strings[j].equals("周四")) {
					timerArray[3] = true;
					break;
				} else if (strings[j].equals("周五")) {
					timerArray[4] = true;
					break;
				} else if (strings[j].equals("周六")) {
					timerArray[5] = true;
					break;
				} else if (strings[j].equals("周日")) {
					timerArray[6] = true;
					break;
				} else {
					continue;
				}
			}
		}
	}

	/**
	 * Same pattern as the classification field, but taps and focus open the week picker under code
	 * 3.
	 */
	public void setupDateField(EditText editText) {
		editText.clearFocus();
		editText.setFocusable(false);
		editText.setInputType(0);
		// 设置焦点监听事件
		editText.setOnFocusChangeListener(new DateFocusListener(this));

		// 设置点击监听事件
		editText.setOnClickListener(new DateClickListener(this));
		
		editText.addTextChangedListener(new DateTextWatcher(this, editText));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Dialog id 1 lists the add_classification array; ClassificationDialogListener handles the
		// choice, and other ids go to the superclass.
		case 1:
			dialog = new AlertDialog.Builder(AddMerchantActivity.this)// 准备建立一个新的对话框
					.setTitle(
							getString(R.string.merchant_corrention_classification_selector))// 设置显示的title
					.setItems(R.array.add_classification, new ClassificationDialogListener(this))
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	

	/** A submit's reply (from RequestSender, or message 11 with the Bundle as obj) closes the wait and is shown. */
	static class RequestHandler extends Handler {
		private final AddMerchantActivity activity;

		RequestHandler(AddMerchantActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 11 carries the reply bundle in obj; any other message carries it in its
			// data.
			Bundle reply = msg.what == 11 ? (Bundle) msg.obj : msg.getData();
			// The dialog closes before the result is handled, so it is gone even when a successful
			// reply finishes the activity.
			activity.dismissProgress();
			activity.handleSubmitResult(reply, ApiRequest.getResultMessage(reply));
		}
	}

	/**
	 * Opens a picker field's picker on a click or when the field gains focus: 1 the classification,
	 * 2 the city, 3 the days; its answer comes back under that request code.
	 */
	static class PickerOpener implements View.OnClickListener, View.OnFocusChangeListener {
		private final AddMerchantActivity activity;
		private final int requestCode;

		PickerOpener(AddMerchantActivity activity, int requestCode) {
			this.activity = activity;
			this.requestCode = requestCode;
		}

		@Override
		public void onClick(View v) {
			// The keyboard is hidden before the picker opens.
			activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			if (requestCode == 1) {
				activity.openClassificationSelector(requestCode);
			} else if (requestCode == 2) {
				activity.openCitySelector(requestCode);
			} else {
				activity.openWeekSelector(requestCode);
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus opens a picker; losing focus does nothing.
			if (hasFocus) {
				onClick(v);
			}
		}
	}

	static class ClassificationFocusListener extends PickerOpener {
		ClassificationFocusListener(AddMerchantActivity activity) {
			super(activity, 1);
		}
	}

	static class ClassificationClickListener extends PickerOpener {
		ClassificationClickListener(AddMerchantActivity activity) {
			super(activity, 1);
		}
	}

	static class CityFocusListener extends PickerOpener {
		CityFocusListener(AddMerchantActivity activity) {
			super(activity, 2);
		}
	}

	static class CityClickListener extends PickerOpener {
		CityClickListener(AddMerchantActivity activity) {
			super(activity, 2);
		}
	}

	static class DateFocusListener extends PickerOpener {
		DateFocusListener(AddMerchantActivity activity) {
			super(activity, 3);
		}
	}

	static class DateClickListener extends PickerOpener {
		DateClickListener(AddMerchantActivity activity) {
			super(activity, 3);
		}
	}

	/** Once a picker has filled the field, the soft keyboard stays away from it. */
	static class PickerTextWatcher implements TextWatcher {
		private final AddMerchantActivity activity;
		private final EditText editText;

		PickerTextWatcher(AddMerchantActivity activity, EditText editText) {
			this.activity = activity;
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Hides the keyboard after every change to the field's text, whatever the new text is.
			activity.inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	static class CityTextWatcher extends PickerTextWatcher {
		CityTextWatcher(AddMerchantActivity activity, EditText editText) {
			super(activity, editText);
		}
	}

	static class DateTextWatcher extends PickerTextWatcher {
		DateTextWatcher(AddMerchantActivity activity, EditText editText) {
			super(activity, editText);
		}
	}

	/** The chosen classification of the dialog, kept as for the classification picker's answer. */
	static class ClassificationDialogListener implements DialogInterface.OnClickListener {
		private final AddMerchantActivity activity;

		ClassificationDialogListener(AddMerchantActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which indexes add_classification, the same array in the same order the
			// classification picker lists, so itemIndex means the same from either source.
			activity.itemIndex = which;
			activity.classificationEdit.setText(activity.getResources().getStringArray(R.array.add_classification)[which]);
		}
	}
}
