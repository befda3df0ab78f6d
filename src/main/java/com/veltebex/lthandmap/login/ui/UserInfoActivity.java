/*
 * Shows the logged-in user's profile and lets them edit and submit it, switching one screen
 * between a view mode and an edit mode. onCreate wires the views and then loadUserInfo either asks
 * the server for fresh data (when the static needsReload flag is set) or fills the screen from a
 * shared preferences file and a private header image file. In edit mode the user can pick a new
 * header image, choose a city and enter a birthday, which submitUserInfo checks before building an
 * update request. Each request raises the pendingRequests counter through showProgress, and its
 * response side is expected to call hideProgress so the shared loading dialog closes only when the
 * counter reaches zero.
 */
package com.veltebex.lthandmap.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.LoadingDialog;
import com.welnelio.elocal.ui.TitleView;
import com.veltebex.lthandmap.city.ProSelectActivity;
import com.veltebex.lthandmap.login.session.LoginSession;
import com.veltebex.lthandmap.sns.SnsUserStats;
import com.renvelin.ads.csdata.AdsLogger;
import com.welnelio.elocal.view.DialogBuilder;
import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.ads.csdata.AsyncImageLoader;
import com.renvelin.lbswm.api.RequestSender;
import com.renvelin.lbswm.ui.DialogUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * 用户信息页面
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Name of the private app file that caches the header image; saveHeaderFile writes it,
     * loadHeaderBitmap reads it and deleteHeaderFile removes it.
     */
    static String DEFAULT_HEADER_FILE = "userhead";
    /**
     * Static, so it is shared by every instance of this screen: true makes loadUserInfo fetch from
     * the server, false makes it read local data. The back key, the title left button and a
     * missing local header file all set it back to true.
     */
    static boolean needsReload = true;

    // 顶部标题栏
    private TitleView titleBar;
    /**
     * Left title button; onClick closes the screen in view mode and leaves edit mode in edit mode.
     */
    private ImageButton leftButton;
    // 头像logo的ImageView
    ImageView headerImage;
    // 性别的图标ImageView
    ImageView sexImage;
    // ID的topView
    private LinearLayout idLayout;
    // 昵称的topView
    private LinearLayout nickNameLayout;
    // 显示用户ID的textview
    private TextView userIdText;
    // 显示用户ID的textview
    private TextView userIdInfoText;
    // 积分textview
    private TextView integralText;
    // 等级textview
    private TextView userTitleText;
    // btnLayout
    private LinearLayout btnLayout;
    // 普通显示信息的layout
    private LinearLayout normalInfoLayout;
    // 昵称textview
    TextView nickNameText;
    // 用户名textview
    TextView userNameText;
    // 性别textview
    TextView sexText;
    // 出生年月textview
    TextView birthdayText;
    // 职业textview
    TextView professionText;
    // 所在地textview
    TextView addressText;
    // 兴趣爱好textview
    TextView hobbyText;
    // 编辑信息的Layout
    private LinearLayout editInfoLayout;
    // 昵称EditText
    private EditText nickNameEdit;
    // 用户名
    private EditText userNameEdit;
    // 性别的男
    private RadioButton manRadio;
    // 性别的女
    private RadioButton womanRadio;
    // 年
    private EditText yearEdit;
    // 月
    private EditText monthEdit;
    // 日
    private EditText dayEdit;
    // 职业
    private EditText professionEdit;
    // 所在地
    private Button addressButton;
    // 兴趣爱好edit
    EditText hobbyEdit;
    // Process dialog対象
    private ProgressDialog progressDialog;
    // 发送请求的个数.
    private int pendingRequests = 0;
    // EditMode flag
    boolean editMode = false;
    // 是否变更了头像.包括手机中拍照上传图片,从图库中选头像
    boolean headerChanged = false;
    // 变更了头像的图片.
    Bitmap headerBitmap = null;

    /**
     * Stays null until the end of onCreate; hideKeyboard is only reached from click handlers,
     * which run after that.
     */
    private InputMethodManager inputMethodManager = null;
    // 请求处理Handler.
    private Handler handler = new UserInfoHandler(this);

    /**
     * 检验输入的出生年月信息. 
     * @param year  输入的年
     * @param month 输入的月
     * @param day   输入的日
     * @return 1 合法, -1 年错误, -2 月错误, -3 日错误
     */
    private int validateBirthday(int year, int month, int day) {
        // Starts as valid (1) and is overwritten by the first failing check; the checks run year,
        // then month, then day, so only one error code comes back.
        int errType = 1;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DATE);
        // Rejects any year up to 1900, from 9999 up, or later than this year; for example 1900
        // gives -1 and 1901 passes this check.
        if (year <= 1900 || year >= 9999 || year > currentYear) {
            errType = -1;
        } else if (month <= 0 || month > 12
                || year == currentYear && month > currentMonth) {
            errType = -2;
        } else if (day <= 0 || day > 31 || year == currentYear
                && month == currentMonth && day > currentDay) {
            errType = -3;
        } else {
            // The cases have no break, so February falls through into the 30-day and 31-day
            // checks; those are weaker than its own limit, so the result stays the same.
            switch (month) {
            case 2:
                // Gregorian leap-year rule: 2000 is divisible by 400, so 2000-02-29 passes while
                // 2000-02-30 returns -3; 1900 is excluded by the year check anyway.
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    if (day > 29) {
                        errType = -3;
                    }
                } else {
                    if (day > 28) {
                        errType = -3;
                    }
                }
            case 4:
            case 6:
            case 9:
            case 11:
                if (day > 30) {
                    errType = -3;
                }
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                if (day > 31) {
                    errType = -3;
                }
            default:
                break;
            }
        }

        // Possible results are 1, -1, -2 or -3; validateInputs maps each error onto the field that
        // should get focus.
        return errType;

    }
    /**
     * 显示出生年月输入错误信息，并请求获得焦点.
     * @param error EditText
     * @return -1
     */
    private int showBirthdayError(EditText error) {
        // Toasts the same birthday message for every kind of error; only the focused field shows
        // which part is wrong.
        showToast(R.string.user_info_birthday_error, Toast.LENGTH_SHORT);
        error.requestFocus();
        error.selectAll();
        return -1;
    }
    /**
     * 从Intent的bundle里读取出照相数据.
     * @param data 启动图片选择activity传递的Intent参数
     * @return 图片数据
     */
    private Bitmap extractBitmapFromIntent(Intent data) {
        // Reads the "data" extra that a camera capture result places in the extras; gives null
        // when the intent or its extras are missing.
        Bitmap bitmap = null;
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // 读取相机
                bitmap = (Bitmap) extras.get("data");
            }
        }
        return bitmap;
    }
    /**
     * 读取文本框的中的值，并执行trim处理. 
     * @param editText 文本框
     * @return 编辑框的文本字符串
     */
    private String getTrimmedText(TextView editText) {
        // Accepts any TextView, so the city Button can be read the same way as the EditTexts.
        return editText.getText().toString().trim();
    }
    /**
     * 初始化标题栏.
     */
    private void initTitleBar() {
        // Must run after setContentView, since both the title bar and its left button are looked
        // up in the inflated layout.
        titleBar = (TitleView) findViewById(R.id.title_bar);
        leftButton = (ImageButton) titleBar.findViewById(
                R.id.title_btn_left);
        leftButton.setOnClickListener(this);
        titleBar.setTitleText(getString(R.string.user_info_title));
        titleBar.setRightButton(R.drawable.btn_logout_selector, true);
        // The title and right-button listeners are helper objects built around this activity; the
        // right button is shown with the logout image.
        titleBar.setTitleBtnClick(new TitleBtnClickListener(this));
        titleBar.setRightBtnListener(new TitleRightBtnListener(this));
    }

    /**
     * 显示一个提示toast.
     * @param id Message id
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    private void showToast(int id, int duration) {
        Toast.makeText(this, id, duration).show();
    }

    /** Start this activity. */
    public static void start(Context context) {
        // Starts this screen from any context; no extras are passed, since everything is loaded in
        // onCreate.
        context.startActivity(
                new Intent(context, UserInfoActivity.class));
    }

    /** 延迟处理. */
    public static void runDelayed(
            Context context, int delay, DelayCallback callback) {
        // Posts a DelayedRunnable around the callback after delay milliseconds on a Handler made
        // on the calling thread, so the caller's thread needs a Looper.
        new Handler().postDelayed(new DelayedRunnable(context, callback),
                delay);
    }

    /**
     * 隐藏输入法.
     * @param v View
     */
    private void hideKeyboard(View v) {
        // Hides the soft keyboard using the window token of the clicked view; nothing is done when
        // the input method is not active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(
                    v.getWindowToken(), 0);
        }
    }

    /** 设置文本控件文本. */
    void setTextIfNotEmpty(TextView textView, String str) {
        // Keeps the current text when str is null or "", so a missing server field does not blank
        // a value already on screen.
        if (!isEmpty(str)) {
            textView.setText(str);
        }
    }

    /** 请求用户信息. */
    void requestUserInfo(String userName) {
        // Request type 28 is sent with a UserInfoResponseListener built around this activity for
        // the given user name.
        Bundle reqBundle = ApiRequest.buildUserInfoRequest(this, userName);
        RequestSender.send(
                this, new UserInfoResponseListener(this), 
                28, reqBundle);
        // Raises the pending counter, so the listener's side has to call hideProgress once to
        // balance it.
        showProgress();
    }

    public static void setNeedsReload(boolean value) {
        // Lets other code force (true) or skip (false) the server fetch the next time this screen
        // loads.
        needsReload = value;
    }

    /** 判断字符串为空则设置焦点并显示错误信息. */
    private boolean checkEmptyAndFocus(
            String str, EditText nextFocusEditText) {
        // Because of short-circuit evaluation in validateInputs, only the first empty field among
        // year, month and day gets the toast and focus.
        boolean result = false;
        if (isEmpty(str)) {
            showBirthdayError(nextFocusEditText);
            result = true;
        }
        return result;
    }

    /**
     * 初始化进度对话框.
     */
    private void initProgressDialog() {
        // Built before loadUserInfo runs, so the first showProgress call can already display it;
        // users may cancel it.
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(getString(R.string.waiting_txt_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
    }

    /** 从bundle中读取头像图片. */
    static void loadPhotoFromBundle(final Context context, Bundle userInfo,
            final DelayCallback delayCallback) {
        // The photo list is a nested Bundle whose entries are keyed by their index as text; only
        // entry "0" is read.
        Bundle bundle = userInfo.getBundle("array_photo");
        if (bundle != null && bundle.size() > 0) {
            // Entry "0" is read without a null check, so a non-empty list is expected to contain
            // it.
            Bundle photoBundle = bundle.getBundle("0");
            String url = photoBundle.getString("str_image_url");
            if (url != null) {
                // The loader is handed a BitmapLoadCallback along with itself and the delay
                // callback.
                final AsyncImageLoader imageLoader = new 
                        AsyncImageLoader(context, 
                        false, false, 1);
                BitmapDrawable image = imageLoader
                        .loadDrawable(url, new BitmapLoadCallback(context, delayCallback,
                                imageLoader));
                // When loadDrawable returns an image straight away, it is encoded as PNG and
                // written to the header file here.
                if (image != null) {
                    saveHeaderFile(context, bitmapToPng(image.getBitmap()));
                }
            }
        }
    }


    /**
     * 保存用户信息到首选项文件.
     * @param nickName 昵称
     * @param userName 用户名
     * @param sex 性别
     * @param birthday 出生年月
     * @param address 所在地
     * @param career 职业
     * @param hobby 兴趣爱好
     */
    static void saveUserInfoPrefs(Context context,
            String nickName, String userName, String sex,
            String birthday, String address, String career,
            String hobby) {
        // The same file and keys are read back by loadLocalInfo; the career argument is stored
        // under the "profession" key.
        SharedPreferences preferences = context.getSharedPreferences(
                "veltebexUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("nickname", nickName);
        editor.putString("username", userName);
        editor.putString("sex", sex);
        editor.putString("birthday", birthday);
        editor.putString("address", address);
        editor.putString("profession", career);
        editor.putString("hobby", hobby);
        // commit writes synchronously, so the values can be read back as soon as this returns.
        editor.commit();
    }
    /**
     * 处理城市选择返回值.
     * @param data
     */
    private void handleCityResult(Intent data) {
        // Prefers the "child" extra and falls back to "city"; when both are empty the address
        // button keeps its text.
        if (data != null) {
            Bundle bundle = data.getExtras();
            String child_name = bundle.getString("child");
            // A result whose "child" is empty, for example a province-level pick, takes the "city"
            // name instead.
            if (isEmpty(child_name)) {
                child_name = bundle.getString("city");
            }
            if (!isEmpty(child_name)) {
                addressButton.setText(child_name);
            }
        }
    }
    /**
     * 设置头像图片.
     * @param data 拍照的照片数据或者从图片库获取的头像图片.
     */
    private void setHeaderBitmap(Bitmap data) {
        // Sets headerChanged so submitUserInfo uploads the image; a null bitmap still sets the
        // flag, and submit then uses the view's drawing cache instead.
        headerImage.setImageBitmap(data);
        // 选择了头像.
        headerChanged = true;
        headerBitmap = data;
    }
    /** 将出生年月字符串填入年月日编辑框. */
    private void fillBirthdayFields(String strData){
        // Accepts two layouts: text split by the year, month and day resource markers, or
        // "yyyy-mm-dd"; any other text leaves the fields as they are.
        if (!isEmpty(strData)) {
            try {
                // Each part is the text before its marker, with the cursor moved to the end of the
                // part that was put in.
                int startIndex = strData.indexOf(getString(
                        R.string.user_info_year));
                if (startIndex != -1) {
                    yearEdit.setText(strData.substring(0, startIndex));
                    yearEdit.setSelection(startIndex);
                    // Skips one character past the marker, so the parsing assumes each marker is
                    // one character long.
                    strData = strData.substring(startIndex + 1);
                    startIndex = strData.indexOf(getString(
                            R.string.user_info_month));
                    if (startIndex != -1) {
                        monthEdit.setText(strData.substring(0, startIndex));
                        monthEdit.setSelection(startIndex);
                        strData = strData.substring(startIndex + 1);
                        startIndex = strData.indexOf(getString(
                                R.string.user_info_day));
                        if (startIndex != -1) {
                            dayEdit.setText(strData.substring(0, startIndex));
                            dayEdit.setSelection(startIndex);
                        }
                    }
                } else {
                    // For example "1990-03-07" splits into three parts and fills 1990, 03 and 07;
                    // a string with a different number of parts is ignored.
                    String[] birthdayItems = strData.split("-");
                    if (birthdayItems.length == 3) {
                        yearEdit.setText(birthdayItems[0]);
                        yearEdit.setSelection(birthdayItems[0].length());
                        monthEdit.setText(birthdayItems[1]);
                        monthEdit.setSelection(birthdayItems[1].length());
                        dayEdit.setText(birthdayItems[2]);
                        dayEdit.setSelection(birthdayItems[2].length());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /** 从文件中加载个人头像图片. */
    public static Bitmap loadHeaderBitmap(Context context, boolean isSmall) {
        // getFileStreamPath builds the path whether or not the file exists, so a missing file
        // shows up as a null result from decoding.
        File headerFile = context.getFileStreamPath(DEFAULT_HEADER_FILE);
        if (headerFile != null) {
            // The small variant asks DialogUtils to decode at 64 by 64; the other call decodes
            // with its default size.
            if (isSmall) {
                return DialogUtils.decodeFile(context, headerFile
                        .getAbsolutePath(), 64, 64);
            }
            return  DialogUtils.decodeFile(context, headerFile
                        .getAbsolutePath());
        }
        return null;
    }
    /** 删除头像文件. */
    public static boolean deleteHeaderFile(Context context) {
        // Returns whether a file was deleted; false when there was none.
        return context.deleteFile(DEFAULT_HEADER_FILE);
    }
    /**
     * 删除本地头像文件，并从服务器请求头像.
     */
    private static boolean fetchHeaderFromServer(Context context, 
            DelayCallback delayCallback) {
        // The local header is removed before the photo request is sent, so loadLocalHeader will
        // not find it until the response saves a new one.
        deleteHeaderFile(context);
        Bundle reqBundle = ApiRequest.buildPhotoRequest(context);
        RequestSender.send(context, new HeaderFetchCallback(
                context, delayCallback), 19,
                reqBundle);
        // Always false, whatever the outcome of the request, which is handled later by
        // HeaderFetchCallback.
        return false;
    }
    /**
     * 保存头像文件.
     * @param bytes PNG格式图片字节数组.
     * @return true if success, false otherwise.
     */
    static boolean saveHeaderFile(Context context, byte[] bytes) {
        // Stays false unless write, flush and close all succeed; a null byte array writes nothing
        // and returns false.
        boolean result = false;
        if (bytes != null) {
            FileOutputStream fos = null;
            try {
                // MODE_PRIVATE replaces any previous header file with the new bytes.
                fos = context.openFileOutput(DEFAULT_HEADER_FILE,
                        Context.MODE_PRIVATE);
                fos.write(bytes, 0, bytes.length);
                fos.flush();
                fos.close();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes again on the error path; on success the stream was closed already and a
                // second close is tried here.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
    /**
     * 取得性别选择图标ID.
     * @param gender 性别字符串
     * @return 性别选择图标ID or 0.
     */
    int sexIconRes(String gender) {
        // Compares against the localized man and woman strings; 0 means no icon, for example for
        // an empty or unknown value.
        if (!isEmpty(gender)) {
            if (gender.equals(getString(R.string.user_info_man))) {
                return R.drawable.male;
            } else if (gender.equals(getString(R.string.user_info_woman))) {
                return R.drawable.female;
            }
        }
        return 0;
    }
    /** find all views. */
    private void findViews() {
        headerImage = (ImageView) findViewById(R.id.user_info_header_logo_iv);
        sexImage = (ImageView) findViewById(R.id.sex_img);
        idLayout = (LinearLayout) findViewById(R.id.id_layout);
        nickNameLayout = (LinearLayout) findViewById(R.id.nickname_layout);
        userIdText = (TextView) findViewById(R.id.user_id_tv);
        userIdInfoText = (TextView) findViewById(R.id.user_info_user_id_tv);
        integralText = (TextView) findViewById(R.id.user_info_user_integral_tv);
        userTitleText = (TextView) findViewById(R.id.user_info_user_title_tv);
        btnLayout = (LinearLayout) findViewById(R.id.user_info_btn_layout);
        normalInfoLayout = (LinearLayout) findViewById(R.id.user_info_normal_info_layout);
        nickNameText = (TextView) findViewById(R.id.user_info_nick_name_tv);
        userNameText = (TextView) findViewById(R.id.user_info_user_name_tv);
        sexText = (TextView) findViewById(R.id.user_info_sex_tv);
        birthdayText = (TextView) findViewById(R.id.user_info_birthday_tv);
        professionText = (TextView) findViewById(R.id.user_info_profession_tv);
        addressText = (TextView) findViewById(R.id.user_info_address_tv);
        hobbyText = (TextView) findViewById(R.id.user_info_hobby_tv);
        editInfoLayout = (LinearLayout) findViewById(R.id.user_info_edit_info_layout);
        nickNameEdit = (EditText) findViewById(R.id.user_info_nick_name_et);
        userNameEdit = (EditText) findViewById(R.id.user_info_user_name_et);
        yearEdit = (EditText) findViewById(R.id.user_info_year_et);
        monthEdit = (EditText) findViewById(R.id.user_info_month_et);
        dayEdit = (EditText) findViewById(R.id.user_info_day_et);
        professionEdit = (EditText) findViewById(R.id.user_info_profession_et);
        addressButton = (Button) findViewById(R.id.user_info_address_btn);
        hobbyEdit = (EditText) findViewById(R.id.user_info_hobby_et);
        manRadio = (RadioButton) findViewById(R.id.user_info_man_rb);
        womanRadio = (RadioButton) findViewById(R.id.user_info_woman_rb);
    }
    /** 根据查看与编辑模式更新ＵＩ控件状态 */
    private boolean updateModeUi(boolean editMode){
        // 设置标题,左边按钮显示.
        titleBar.setTitleText(editMode ? getString(
                R.string.user_info_edit_info) : getString(
                R.string.user_info_title));
        titleBar.setTitleBtnLeftFlag((editMode) ? 100 : -1);
        // 调整布局显示
        int visibilityView = (editMode) ? View.VISIBLE : View.GONE;
        // Edit mode shows the ID row and the edit form and hides the nickname row, the buttons and
        // the read-only info; view mode does the opposite.
        idLayout.setVisibility(visibilityView);
        visibilityView = (editMode) ? View.GONE : View.VISIBLE;
        nickNameLayout.setVisibility(visibilityView);
        btnLayout.setVisibility(visibilityView);
        normalInfoLayout.setVisibility(visibilityView);
        visibilityView = (editMode) ? View.VISIBLE : View.GONE;
        editInfoLayout.setVisibility(visibilityView);
        return editMode;
    }
    /**
     * 将Bitmap图片编码为PNG图片字节数组.
     * @param bitmap 源Bitmap 对象.
     * @return PNG图片字节数组.
     */
    static byte[] bitmapToPng(Bitmap bitmap) {
        // Returns null for a null bitmap, so callers check the result before encoding it.
        byte[] bytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 is ignored by the encoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bytes = bos.toByteArray();
            try {
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }
    /** 设置控件Listener. */
    private void setClickListeners() {
        // Every listener points at this activity's onClick, which switches on the view id.
        headerImage.setOnClickListener(this);
        addressButton.setOnClickListener(this);
        findViewById(R.id.user_info_edit_info_btn)
                .setOnClickListener(this);
        findViewById(R.id.user_info_modify_pwd_btn)
                .setOnClickListener(this);
        findViewById(R.id.user_info_promotion_code).setOnClickListener(
                this);
        findViewById(R.id.user_info_save_info_btn).setOnClickListener(
                this);
        findViewById(R.id.user_info_cancel_info_btn).setOnClickListener(
                this);
    }
    /**
     * 字符串判空.
     * @param str 字符串
     * @return true if nullorempty, false otherwise.
     */
    final boolean isEmpty(String str) {
        // Only null and "" count as empty; a whitespace-only string is not empty unless it was
        // trimmed first, as getTrimmedText does.
        return str == null || str.equals("");
    }
    /**
     * 处理头像点击事件.
     */
    private void onHeaderClick() {
        // The header image can be changed only in edit mode; in view mode a long toast explains
        // how.
        if (editMode) {
            /* 弹框选择头像 */
            showImagePicker();
        } else {
            /* 不为编辑模式提示操作 */
            showToast(R.string.user_info_change_image_tip2,
                    Toast.LENGTH_LONG);
        }
    }
    /**
     * 打开选择城市Activity.
     */
    private void openCitySelector() {
        // Extra "mode" 1 limits the picker to cities, and the current address goes in as "child"
        // so the picker can start from it.
        Intent intent = new Intent(this, ProSelectActivity.class);
        // 只选城市
        intent.putExtra("mode", 1);
        Bundle bundle = new Bundle();
        String cityName = addressButton.getText().toString().
                trim();
        bundle.putString("child", cityName);
        intent.putExtras(bundle);
        // Request code 2; onActivityResult sends result codes 2 and 100 to handleCityResult.
        startActivityForResult(intent, 2);
    }
    /** 显示优惠码输入对话框. */
    private void showPromotionCodeDialog(){
        // Cancel passes no listener, so it just closes the dialog; OK is handled by
        // PromotionCodeOkListener.
        AlertDialog.Builder builder = DialogBuilder.createBuilder(this);
        builder.setCancelable(true).setTitle(R.string.promotion_code_dialog_title);
        View view = View.inflate(this, R.layout.lt_promotion_code_dialog, 
                null);
        builder.setView(view);
        builder.setNegativeButton(
                R.string.cancel,
                null);
        builder.setPositiveButton(R.string.ok,
                new PromotionCodeOkListener(this));
        builder.show();
    }
    /**
     * 重新读取用户各项信息.
     */
    final void refreshProfile() {
        // Does nothing when nobody is logged in, so the pending counter is not raised without a
        // request.
        if (LoginSession.isLoggedIn()) {
            showProgress();
            Bundle reqBundle = ApiRequest.buildProfileRequest(this);
            // The response for request type 17 goes to the activity's UserInfoHandler.
            RequestSender.send(this, handler, 
                    17, reqBundle);
        }
    }
    /**
     * 重新读取会员信息.
     */
    final void refreshUserIds(){
        // Points are shown as plain text, and the level title in parentheses; when there is no
        // title the text is "()".
        SnsUserStats userStats = new SnsUserStats(this);
        integralText.setText(userStats.getPoints() + "");
        if(userStats.getLevelTitle() != null){
            userTitleText.setText("(" + userStats.getLevelTitle() + ")");
        }else{
            userTitleText.setText("()");
        }
    }
    /**
     * 显示刷新进度指示画面.
     */
    final void showProgress() {
        // Counts open requests; the dialog is shown only when it exists and is not already on
        // screen.
        pendingRequests += 1;
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 隐藏刷新进度指示画面.
     */
    final void hideProgress() {
        // For example, two requests raise the counter to 2: the first hide leaves 1 and keeps the
        // dialog, the second reaches 0 and dismisses it.
        pendingRequests -= 1;
        if (progressDialog != null && progressDialog.isShowing()
                && pendingRequests <= 0) {
            progressDialog.dismiss();
        }
        // Clamps at zero so extra hide calls, such as responses that arrive after onResume or
        // onStop reset the counter, cannot push it negative.
        if (pendingRequests < 0) {
            pendingRequests = 0;
        }
    }

    /**
     * 装载用户信息.
     */
    private void loadUserInfo() {
        // 显示用户 ID
        userIdInfoText.setText(LoginSession.getUserId());
        // The ID and points are shown from local session data before the reload decision, so they
        // appear in both paths.
        userIdText.setText(LoginSession.getUserId());
        refreshUserIds();
        // 显示信息
        if (needsReload) {
            // 从服务器取回用户资料
            showProgress();
            // Server path: the progress raised here is meant to be balanced when
            // UserInfoLoadCallback finishes the load that starts with the photo fetch.
            fetchHeaderFromServer(this, new UserInfoLoadCallback(this));
        } else {
            // 从本地读取用户信息
            loadLocalInfo();
            // 装载头像
            loadLocalHeader();
            // 重新读取用户各项信息.
            refreshProfile();
        }
    }
    /**
     * 从本地读取用户信息.
     */
    private void loadLocalInfo() {
        // 装载编辑前显示的信息
        SharedPreferences preferences = getSharedPreferences("veltebexUserInfo",
                Context.MODE_PRIVATE);
        // Each field falls back to the localized unknown text when its key was never saved.
        String unkown = getString(R.string.user_info_unknown);
        // 显示昵称
        nickNameText.setText(preferences.getString("nickname", unkown));
        // 显示用户名
        userNameText.setText(preferences.getString("username", unkown));
        // 显示性别
        sexText.setText(preferences.getString("sex", unkown));
        // 显示出生年月
        birthdayText.setText(preferences.getString("birthday", unkown));
        // 显示职业
        professionText.setText(preferences.getString("profession", unkown));
        // 显示所在地
        addressText.setText(preferences.getString("address", unkown));
        // 显示兴趣爱好
        hobbyText.setText(preferences.getString("hobby", unkown));
    }
    /**
     * 从本地读取头像图片.
     */
    private void loadLocalHeader(){
        Bitmap bitmap;
        bitmap = loadHeaderBitmap(this, false);
        // When no header file decodes, needsReload is set so the next opening of the screen
        // fetches from the server.
        if (bitmap != null) {
            headerImage.setImageBitmap(bitmap);
        } else {
            // 本地没有头像时下次需从服务器读取.
            needsReload = true;
        }
    }
    /**
     * 显示注销对话框.
     */
    final void showLogoutDialog() {
        // 显示注销界面
        DialogBuilder.createBuilder(this).setTitle(
                R.string.user_info_logout_title).setMessage(
                R.string.user_info_logout_msg).setPositiveButton(
                R.string.ui_utils_ok, new LogoutConfirmListener(this))
                .setNegativeButton(
                        R.string.ui_utils_cancel,
                        new LogoutCancelListener(this)).show();
    }
    /**
     * 提交用户输入的个人信息给服务器.
     */
    private void submitUserInfo() {
        // 昵称
        String nickName = getTrimmedText(nickNameEdit);
        // Nickname and user name are required; on failure the field is focused and its text
        // selected, and nothing is sent.
        if (isEmpty(nickName)) {
            showToast(R.string.user_info_nickname_error, Toast.LENGTH_SHORT);
            nickNameEdit.requestFocus();
            nickNameEdit.selectAll();
            return;
        }
        // 用户名
        String userName = getTrimmedText(userNameEdit);
        if (isEmpty(userName)) {
            showToast(R.string.user_info_username_error, Toast.LENGTH_SHORT);
            userNameEdit.requestFocus();
            userNameEdit.selectAll();
            return;
        }
        // 性别
        String gender = getString(R.string.user_info_man);
        // Gender is the localized woman string only when that radio is checked; otherwise the man
        // string is sent.
        if (womanRadio.isChecked()) {
            gender = getString(R.string.user_info_woman);
        }
        // 年月日
        int writeFlag = 0;
        // 1 means all three birthday fields are empty and the birthday is sent as null; -1 means
        // an error was already shown; 0 means valid.
        writeFlag = validateInputs();
        String birthday = null;
        if (writeFlag == 1) {
            // 年月日三者皆为空.
            birthday = null;
        } else if (writeFlag == -1) {
            return;
        } else if (writeFlag == 0) {
            String year = getTrimmedText(yearEdit);
            String month = getTrimmedText(monthEdit);
            // Pads one-digit values, so year 1990, month 3 and day 7 become "1990-03-07", the form
            // fillBirthdayFields splits on "-".
            if (month != null && month.length() == 1) {
                month = "0" + month;
            }
            String day = getTrimmedText(dayEdit);
            if (day != null && day.length() == 1) {
                day = "0" + day;
            }
            birthday = year + "-" + month + "-" + day;
        }
        // 职业
        String career = getTrimmedText(professionEdit);
        // 所在地
        String address = getTrimmedText(addressButton);
        // 兴趣爱好
        String hobby = getTrimmedText(hobbyEdit);
        String photo = null;

        // 变更了头像则处理头像图片
        if (headerChanged) {
            // A picked bitmap is encoded directly; the else branch handles headerChanged with no
            // bitmap by capturing what the ImageView currently draws.
            if (headerBitmap != null) {
                byte[] bytes = bitmapToPng(headerBitmap);
                if (bytes != null) {
                    // 将Bitmap编码为base64
                    photo = Base64.encodeToString(bytes, 0);
                }
            } else {
                // The drawing cache is enabled only while the displayed image is captured and
                // encoded, and is turned off again afterwards.
                headerImage.setDrawingCacheEnabled(true);
                final Bitmap drawingCache = headerImage.getDrawingCache();
                if (drawingCache != null) {
                    final Bitmap bitmap = Bitmap.createBitmap(drawingCache);
                    byte[] bytes = bitmapToPng(bitmap);
                    if (bytes != null) {
                        // 将Bitmap编码为base64
                        photo = Base64.encodeToString(bytes, 0);
                    }
                }
                headerImage.setDrawingCacheEnabled(false);
            }
        }
        // 创建一个响应Handler
        SubmitResponseListener responseListener = new SubmitResponseListener(
                this, nickName, userName, gender, birthday, career, address, hobby);
        // The response listener gets the raw values while the request replaces empty career,
        // address or hobby with the localized unknown text.
        String sentCareer = (career != null && career.length() == 0) ? getString(R.string.user_info_unknown)
                : career;
        String sentAddress = (address != null && address.length() == 0) ? getString(R.string.user_info_unknown)
                : address;
        String sentHobby = (hobby != null && hobby.length() == 0) ? getString(R.string.user_info_unknown)
                : hobby;
        // The photo is base64 text with Base64 flag 0, or null when the header was not changed or
        // could not be encoded.
        Bundle reqBundle = ApiRequest.buildUpdateUserInfoRequest(this, nickName,
                userName, gender, birthday, sentAddress, sentCareer,
                sentHobby, photo, 
                -1);
        AdsLogger.log("UserInfoActivity reqBundle = ", reqBundle.toString());
        // Request type 20; the progress raised right after is meant to be closed by
        // SubmitResponseListener.
        RequestSender.send(
                this, responseListener,
                20, reqBundle);
        showProgress();
    }
    /**
     * 检查出生年月合法性.
     * @return 1 表示年月日皆为空, 0 表示合法, -1 表示输入有误.
     */
    private int validateInputs() {
        // Returns 1 when all three fields are empty, 0 when they form a valid past date, and -1
        // after showing an error.
        int writeFlag=0;
        // 年月日
        String year = getTrimmedText(yearEdit);
        String month = getTrimmedText(monthEdit);
        String day = getTrimmedText(dayEdit);
        // Year, month and day must be given together or all left out; a partly filled date goes to
        // the final else and returns -1.
        if (isEmpty(year) && isEmpty(month) && isEmpty(day)) {
            // 年月日三者皆为空.
            writeFlag = 1;
        } else if (!checkEmptyAndFocus(year, yearEdit)
                && !checkEmptyAndFocus(month,monthEdit)
                && !checkEmptyAndFocus(day, dayEdit)) {
            // Each error code from validateBirthday focuses its own field; showBirthdayError
            // returns -1, which becomes the result.
            switch (validateBirthday(Integer.parseInt(year),
                    Integer.parseInt(month), Integer.parseInt(day))) {
            case -1:
                writeFlag = showBirthdayError(yearEdit);
                break;
            case -2:
                writeFlag = showBirthdayError(monthEdit);
                break;
            case -3:
                writeFlag = showBirthdayError(dayEdit);
                break;
            default:
                writeFlag = 0;
                break;
            }
        } else {
            // 年月日部分为空.
            writeFlag = -1;
        }
        return writeFlag;
        
    }
    /**
     * 触发图片选择对话框.
     */
    private void showImagePicker() {
        // ImageSourceListener handles the chosen entry of the select_image_dialog_items array.
        DialogInterface.OnClickListener listener = new ImageSourceListener(
                this);

        DialogBuilder.createBuilder(this).setTitle(
                R.string.user_info_select_image_dialog_title).setItems(
                R.array.select_image_dialog_items, listener).create().show();
    }
    /**
     * 切入编辑模式.
     */
    private void enterEditMode() {
        // updateModeUi returns true here, so editMode is true before any fields are filled.
        editMode = switchToEditMode();
        // 提示
        showToast(R.string.user_info_change_image_tip1, Toast.LENGTH_SHORT);
        // 显示昵称
        String nickname = String.valueOf(nickNameText.getText());
        // Fields are seeded from the view-mode TextViews with the cursor at the end, so unknown
        // placeholders are copied in as text too.
        nickNameEdit.setText(nickname);
        nickNameEdit.setSelection(String.valueOf(nickNameText.getText())
                .length());
        // 显示用户名
        String username = String.valueOf(userNameText.getText());
        userNameEdit.setText(username);
        userNameEdit.setSelection(String.valueOf(userNameText.getText())
                .length());
        // 设置职业
        String career = String.valueOf(professionText.getText());
        professionEdit.setText(career);
        professionEdit.setSelection(String.valueOf(professionText.getText())
                .length());
        // 设置所在地
        String address = String.valueOf(addressText.getText());
        addressButton.setText(address);
        // 设置兴趣爱好
        String hobby = String.valueOf(hobbyText.getText());
        hobbyEdit.setText(hobby);
        hobbyEdit.setSelection(String.valueOf(hobbyText.getText()).length());
        // 设置兴趣爱好文框的滑动事件
        hobbyEdit.setOnTouchListener(new AddressTouchListener(this));
        // Listeners are added on every entry into edit mode; they are built around this activity.
        hobbyEdit.addTextChangedListener(new HobbyTextWatcher(this));
        // 设置性别
        if (!getString(R.string.user_info_man).equals(sexText.getText())) {
            // Any sex text other than the man string, including the unknown text, checks the woman
            // radio.
            womanRadio.setChecked(true);
        } else {
            manRadio.setChecked(true);
        }
        // 设置出生年月
        fillBirthdayFields(getTrimmedText(birthdayText));
    }
    /**
     * 切入非编辑模式.
     */
    final void exitEditMode() {
        // Returns false, so editMode becomes false; the typed text stays in the edit fields until
        // the next enterEditMode overwrites it.
        editMode = switchToViewMode();
        /* 头像已改变，将头像重置 */
        if (headerChanged) {
            // Drops an unsaved header choice: the saved file or the default image is shown and the
            // pending bitmap is cleared.
            restoreHeaderImage();
            headerChanged = false;
            headerBitmap = null;
        }
    }
    /** 恢复本地头像或默认头像. */
    private void restoreHeaderImage(){
        Bitmap bitmap;
        // Falls back to the bundled default head image when no header file decodes.
        bitmap = loadHeaderBitmap(this, false);
        if (bitmap != null) {
            headerImage.setImageBitmap(bitmap);
        } else {
            headerImage
            .setImageResource(R.drawable.lt_userhead);
        }
    }
    /**
     * 切入非编辑模式.
     */
    final boolean switchToViewMode() {
        // Returns false so callers can assign the result straight to editMode.
        return updateModeUi(false);
    }
    /**
     * 切入编辑模式.
     * @return true 表示切换到了编辑模式
     */
    private boolean switchToEditMode() {
        // Returns true, which enterEditMode stores in editMode.
        return updateModeUi(true);
    }
    /**
     * 用于处理其它Activity返回值
     * @param requestCode ： 返回值传递过来的请求码
     * @param resultCode : 其它Activity返回的结果码
     * @param data : 由其它Activity返回的Intent对象
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK, request 1 is read as a camera result and request 2 as a picked image
        // URI.
        if (resultCode ==  Activity.RESULT_OK) {
            //camera request 
            Bitmap bitmap = null;
            if (requestCode == 1) {
                bitmap = extractBitmapFromIntent(data);
            }else if(requestCode == 2){
                // Non-image URIs show a toast and leave the header as it is; images are decoded at
                // 64 by 64.
                if(data!=null){
                    Uri uri = data.getData(); // 得到图片uri
                    boolean frag = (DialogUtils.isImage(this, uri));
                    if(frag){
                        try {
                            bitmap = DialogUtils.decodeUri(this, uri, 
                                    64, 64);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        showToast(R.string.user_info_file_is_not_image,
                                Toast.LENGTH_SHORT); 
                    }
                }
            }
            // A null bitmap, for example from a failed decode, leaves the header and headerChanged
            // untouched.
            if(bitmap != null){
                setHeaderBitmap(bitmap);
            }

        } else if (resultCode == 2||resultCode == 100) {
            //city select
            handleCityResult(data);
        } else if (requestCode == 1000 && resultCode == 1002){
            // Here a null result still goes to setHeaderBitmap, which then marks the header as
            // changed with no bitmap.
            setHeaderBitmap(extractBitmapFromIntent(data));
        } else if (requestCode == 204 && resultCode == 205){
            // Result 205 for request 204, the password screen, closes this screen as well.
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onClick(View v) {
        // Each case matches an id registered in initTitleBar or setClickListeners.
        switch (v.getId()) {
        case R.id.title_btn_left: {
            // Leaving by this button always forces a server reload the next time the screen opens.
            if (!needsReload) {
                needsReload = true;
            }
            // In edit mode the left button cancels editing instead of closing the screen.
            if (editMode) {
                hideKeyboard(v);
                exitEditMode();
            } else {
                finish();
            }
            break;
        }
        case R.id.user_info_header_logo_iv:
            onHeaderClick();
            break;
        case R.id.user_info_edit_info_btn:
            enterEditMode();
            break;
        case R.id.user_info_modify_pwd_btn:
            // Request code 204 lets onActivityResult close this screen when the password screen
            // returns 205.
            startActivityForResult(new Intent(this, ModifyPasswordActivity.class),
                    204);
            break;
        case R.id.user_info_promotion_code:
            showPromotionCodeDialog();
            break;
        case R.id.user_info_address_btn:
            openCitySelector();
            break;
        case R.id.user_info_save_info_btn:
            hideKeyboard(v);
            submitUserInfo();
            break;
        case R.id.user_info_cancel_info_btn:
            hideKeyboard(v);
            exitEditMode();
            break;
        default:
            break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the title bar and dialog come before views are found, and views and
        // listeners must exist before loadUserInfo fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loong_user_info_activity);
        initTitleBar();
        initProgressDialog();
        findViews();
        setClickListeners();
        loadUserInfo();
        // Obtained last; it is only used from click handlers, which come after onCreate.
        inputMethodManager = (InputMethodManager) this.
                     getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    @Override
    protected void onDestroy() {
        // Dismissed before the reference is cleared so the dialog is not left attached to a
        // finished activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in edit mode is consumed to leave editing; in view mode it falls through to the
        // default handling, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!needsReload) {
                needsReload = true;
            }
            if (editMode) {
                exitEditMode();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // enterEditMode runs before the superclass restores view state, so the restored edit
        // fields replace the text copied from the view-mode TextViews.
        if (savedInstanceState.getBoolean("IsEditMode", false)) {
            enterEditMode();
            // setHeaderBitmap also sets headerChanged, so a restored image is still uploaded by
            // the next save.
            Bitmap bitmap = savedInstanceState.getParcelable("HeaderBitmap");
            if (bitmap != null) {
                setHeaderBitmap(bitmap);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onResume() {
        // Starts each visible period with no pending requests, so the next showProgress counts
        // from one.
        pendingRequests = 0;
        super.onResume();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the mode and the pending header bitmap are saved; the text fields are left to the
        // views' own state saving.
        outState.putBoolean("IsEditMode", editMode);
        outState.putParcelable("HeaderBitmap", headerBitmap);
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onStop() {
        // The dialog is closed and the counter reset whenever the screen stops, whatever requests
        // are still open.
        pendingRequests = 0;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onStop();
    }
}
