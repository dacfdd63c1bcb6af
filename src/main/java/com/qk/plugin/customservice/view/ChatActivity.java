/*
 * Hosts the chat WebView, which QKCustomService shares across screens, in a full-screen activity.
 * A loading overlay and a close button stay up until a page-loaded event arrives, and an error
 * page appears if the page has not loaded 30 seconds after loadContent. The page talks to the
 * activity through EventBus integer result codes: onMessage handles them on the main thread
 * (finish, camera or gallery picking, keyboard, clipboard, cache wiping, notifications), and onMsg
 * turns picked images into Base64 strings on a background thread, then hands them back through
 * GBUtils.callJsFunc. Keyboard show and hide are forwarded to the page as JSON actions. onCreate
 * must call initViews before loadContent, and the EventBus registration made in onCreate is undone
 * in onDestroy.
 */
package com.qk.plugin.customservice.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qk.plugin.customservice.CustomServiceBean;
import com.qk.plugin.customservice.QKCustomService;
import com.qk.plugin.customservice.ResultWrapper;
import com.qk.plugin.customservice.customview.ScrollWebView;
import com.qk.plugin.customservice.utils.ClassUtil;
import com.qk.plugin.customservice.utils.CommonUtils;
import com.qk.plugin.customservice.utils.DpUtil;
import com.qk.plugin.customservice.utils.EventCenter;
import com.qk.plugin.customservice.utils.GBUtils;
import com.qk.plugin.customservice.utils.PermissionUtils;
import com.qk.plugin.customservice.utils.QKResourceUtil;
import com.qk.plugin.customservice.utils.SoftKeyBoardListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends Activity implements View.OnClickListener, ScrollWebView.OnScrollChangeListener {
	private RelativeLayout error_page;
	private RelativeLayout loadPage;
	private RelativeLayout qkcloseContainer;
	private ImageView noSignalImage;

	/**
	 * Static, so the flag outlives this activity instance: once event 161 sets it, a later
	 * ChatActivity skips the loading overlay and the timeout hides the error page. Only reload
	 * sets it back to false.
	 */
	private static boolean isLoaded = false; //页面是否加载完成

	private TextView tvReconnect;

	private String TAG = getClass().getSimpleName();

	private Timer timer;
	private ImageView qkLoadMore;
	private ImageView qkimageClose;
	private int curColorId;
	private LinearLayout webChatContainer;
	private String type;
	private CustomServiceBean customServiceBean;

	private InputMethodManager mInputManager;

	public int inputh = 0;
	/**
	 * Registered at the end of onCreate; both callbacks send an action object to the shared
	 * WebView rather than resizing any native view.
	 */
	SoftKeyBoardListener.OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
		@Override
		public void keyBoardShow(int height) {
			Log.e("keyBoardShow", "" + height);
			JSONObject keyboardAction = new JSONObject();
			try {
				JSONObject params = new JSONObject();
				DisplayMetrics displayMetrics = DpUtil.getDisplayMetrics(ChatActivity.this);

				keyboardAction.put("action", "setInputArea");
				// Converts the keyboard height from pixels to dp by dividing by density,
				// truncating; e.g. 840 px at density 2.625 becomes 320.
				params.put("height", (int) (height / displayMetrics.density));
				keyboardAction.put("params", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e(TAG, "keyBoardShow " + keyboardAction.toString());
			GBUtils.callJsFunc(keyboardAction, QKCustomService.getInstance().getWebView());

		}

		@Override
		public void keyBoardHide(int height) {
			Log.e("keyBoardHide", "" + height);
			JSONObject keyboardAction = new JSONObject();

			try {
				keyboardAction.put("action", "keyboardHide");
			} catch (Exception e) {
				e.printStackTrace();
			}

			GBUtils.callJsFunc(keyboardAction, QKCustomService.getInstance().getWebView());
		}
	};

	/**
	 * Runs on the main looper and ignores the message's what value: whenever a message arrives it
	 * shows the error page unless isLoaded has been set by then. loadContent is the only sender,
	 * with a 30-second delay.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isLoaded) {
				error_page.setVisibility(View.GONE);
			} else {
				error_page.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("ChatActivity", "onCreate");
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);

		mInputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		setContentView(QKResourceUtil.getLayoutId(this, "qk_cs_activity_chat"));

		customServiceBean = CustomServiceBean.getFromSharedPreferences(this);

		initViews();

		reSetStatusBar();

		// Density converts the dp sizes below to pixels; at density 3 the 60x45 dp close area
		// becomes 180x135 px.
		float density = getApplicationContext().getResources().getDisplayMetrics().density;

		RelativeLayout.LayoutParams closeContainerParams = new RelativeLayout.LayoutParams(
				(int) (density * 60),
				(int) (density * 45)
		);
		// The value from DpUtil.getStatusBarHeight is multiplied by density, so it is treated as
		// dp; the margin keeps the close button below the status bar that reSetStatusBar lets
		// content draw under.
		closeContainerParams.topMargin = (int) (density * DpUtil.getStatusBarHeight(this));

		qkcloseContainer.setLayoutParams(closeContainerParams);

		RelativeLayout.LayoutParams closeImageParams = new RelativeLayout.LayoutParams(
				(int) (density * 18),
				(int) (density * 18)
		);
		closeImageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		closeImageParams.leftMargin = (int) (density * 16);

		qkimageClose.setLayoutParams(closeImageParams);

		Glide.with(this).load(QKResourceUtil.getDrawableId(this, "qk_load_more")).into(qkLoadMore);
		Glide.with(this).load(QKResourceUtil.getDrawableId(this, "qk_image_close")).into(qkimageClose);

		// Must come after initViews, because it changes the visibility of error_page, loadPage and
		// qkcloseContainer.
		loadContent();

		boolean notificationEnabled = PermissionUtils.isNotificationEnabled(this);

		Log.e(TAG, "notificationEnabled " + notificationEnabled);

		SoftKeyBoardListener.setListener(this, onSoftKeyBoardChangeListener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Log.e(TAG, "onConfigurationChanged ");
	}

	/**
	 * The network check only decides whether the error page shows at first; it does not stop the
	 * WebView load. The page is loaded only when the singleton's isLoad is false; otherwise the
	 * WebView already holds the page, so the overlays are hidden. Every call re-arms the 30-second
	 * timeout.
	 */
	public void loadContent() {

		//加载web
		if (CommonUtils.isNetworkAvailable(this)) {
			error_page.setVisibility(View.GONE);
		} else {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
			error_page.setVisibility(View.VISIBLE);
		}

		Log.e(TAG, "isLoaded " + isLoaded);
		if (!isLoaded) {
			//显示加载中
			loadPage.setVisibility(View.VISIBLE);
		}

		Log.e("Chat URL", QKCustomService.URL);
		Log.e("Chat URL isLoad ", " " + QKCustomService.getInstance().isLoad);
		// isLoad on the singleton is a separate flag from this class's static isLoaded; the first
		// decides whether to call loadUrl, the second drives the overlay and the timeout.
		if (!QKCustomService.getInstance().isLoad) {
			QKCustomService.getInstance().getWebView().loadUrl(QKCustomService.URL);
			loadPage.setVisibility(View.VISIBLE);
			qkcloseContainer.setVisibility(View.VISIBLE);
		} else {
			loadPage.setVisibility(View.GONE);
			qkcloseContainer.setVisibility(View.GONE);
		}

		// 30秒后仍未加载完成则显示错误页
		handler.removeCallbacksAndMessages(null);
		// Clearing pending messages first means repeated calls (e.g. several reconnect taps) leave
		// only one pending timeout.
		handler.sendEmptyMessageDelayed(1, 30000);
	}

	/**
	 * 重新设置状态栏
	 */
	public void reSetStatusBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clearing FLAG_FULLSCREEN brings the status bar back, while
		// SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN lets the layout extend under it and LIGHT_STATUS_BAR
		// draws dark icons on the transparent bar.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		Window window = getWindow();
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		// setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
		// FLAG_TRANSLUCENT_STATUS cleared, which is why both flag calls surround it.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(Color.parseColor("#EFEFF4"));
		window.setStatusBarColor(Color.TRANSPARENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// layoutInDisplayCutoutMode exists only from API 28, hence the guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			/**
			 * P及之后适配刘海屏
			 */
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
	}

	private void initViews() {
		// View ids are looked up by resource name through QKResourceUtil instead of through a
		// generated R class.
		qkLoadMore = findViewById(QKResourceUtil.getID(this, "img_load_more"));
		loadPage = findViewById(QKResourceUtil.getID(this, "load_page"));
		qkimageClose = findViewById(QKResourceUtil.getID(this, "image_close"));
		qkcloseContainer = findViewById(QKResourceUtil.getID(this, "close_container"));
		error_page = findViewById(QKResourceUtil.getID(this, "error_page"));
		noSignalImage = findViewById(QKResourceUtil.getID(this, "no_single"));
		tvReconnect = findViewById(QKResourceUtil.getID(this, "tv_reconnect"));

		qkcloseContainer.setOnClickListener(this);
		tvReconnect.setOnClickListener(this);

		// The no-signal image is a square of screen width divided by 2.5, e.g. 432 px on a 1080 px
		// wide screen, placed one sixth of the screen height from the top.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (DpUtil.getScreenWidth(this) / 2.5), (int) (DpUtil.getScreenWidth(this) / 2.5));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.topMargin = DpUtil.getScreenHeight(this) / 6;
		noSignalImage.setLayoutParams(layoutParams);

		webChatContainer = findViewById(QKResourceUtil.getID(this, "rl_wb_chat"));
		LinearLayout.LayoutParams wbLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);

		// The WebView is held by the QKCustomService singleton and outlives this activity, so it
		// may still be attached to the layout of an earlier one.
		ScrollWebView chatWebView = QKCustomService.getInstance().getWebView();

		// 共享的WebView需先从原父布局中移除
		ViewGroup viewGroup = (ViewGroup) chatWebView.getParent();
		if (viewGroup != null && viewGroup != webChatContainer) {
			viewGroup.removeView(chatWebView);
		}

		webChatContainer.addView(QKCustomService.getInstance().getWebView(), wbLp);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		// Ids are resolved by name on each click and compared with the clicked view's id.
		if (view.getId() == QKResourceUtil.getID(this, "tv_reconnect")) {
			reload();
		} else if (view.getId() == QKResourceUtil.getID(this, "close_container")) {
			finish();
		}
	}

	/**
	 * 重新连接
	 */
	private void reload() {
		error_page.setVisibility(View.GONE);
		isLoaded = false;
		try {
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadContent();
	}

	// 打开图片选择器
	private void launchPhotoPicker(boolean isCamera, String max, String type, String rate) {
		Log.e(TAG, "camera " + isCamera + "maxNum" + max + "type = " + type + " rate " + rate);
		this.type = type;

		if (!isCamera) {
			PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).isCamera(false)
					.maxSelectNum(Integer.parseInt(max))
					.compressGrade(1)
					.compress(true)
					.forResult(188);
		} else {
			ArrayList<LocalMedia> selectList = new ArrayList<>();
			PictureSelector.create(this)
					.openCamera(PictureMimeType.ofAll())
					.maxSelectNum(1)
					.minSelectNum(1)// 最小选择数量
					.selectionMode(1)
					.previewImage(true)
					.compressGrade(1)
					.isCamera(false)
					.compress(true)
					.compressMode(1)
					.selectionMedia(selectList)
					.forResult(188);
		}

		// Applies the enter and exit animations to the picker activity that was just started.
		overridePendingTransition(QKResourceUtil.getAnimId(this, "qk_cs_in_from_bottom"), QKResourceUtil.getAnimId(this, "qk_cs_out_from_right"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "result size " + resultCode);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 188:
					List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
					Log.e(TAG, "result size " + result.size());
					// Reposted as code 179 so that onMsg decodes and encodes the images on a
					// background thread instead of the main thread.
					EventBus.getDefault().post(new EventCenter<>(new ResultWrapper(result, type), 179));
					break;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(EventCenter eventCenter) {

		final int resultCode = eventCenter.getResultCode();

		if (resultCode == 174) {
			Log.e("root", isTaskRoot() + "");
			finish();
		}

		if (resultCode == 162) {
			//打开相机
			JSONObject msg = (JSONObject) eventCenter.getMsg();
			String type = msg.optString("type");
			String rate = msg.optString("rate");
			String maxNum = msg.optString("maxSelectNum");

			launchPhotoPicker(true, maxNum, type, rate);
		}

		if (resultCode == 175) {
			//打开相册
			JSONObject msg = (JSONObject) eventCenter.getMsg();

			String type = msg.optString("type");
			String rate = msg.optString("rate");
			String maxNum = msg.optString("maxSelectNum");

			launchPhotoPicker(false, maxNum, type, rate);
		}
		if (resultCode == 161) {
			Log.e(TAG, "qkLoadMore MSG_PAGE_LOADED");
			//页面加载完成
			qkLoadMore.setVisibility(View.GONE);
			loadPage.setVisibility(View.GONE);
			qkcloseContainer.setVisibility(View.GONE);
			isLoaded = true;
		}
		if (resultCode == 163) {
			Log.e(TAG, "chat end ");
			finish();
		}
		if (resultCode == 164){
			// Codes 164 and 165 show or hide the soft keyboard for the shared WebView; hiding uses
			// its window token.
			mInputManager.showSoftInput(QKCustomService.getInstance().getWebView(), 0);
		}
		if (resultCode == 165){
			mInputManager.hideSoftInputFromWindow(QKCustomService.getInstance().getWebView().getWindowToken(), 0);
		}
		if (resultCode == 168) {
			//将消息复制到剪贴板

			JSONObject msg = (JSONObject) eventCenter.getMsg();
			String text = msg.optJSONObject("data").optString("text");
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
		}

		if (resultCode == 169) {

			// Removes the WebView databases, then recursively deletes the internal and external
			// web cache folders through deleteFile.
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");

			File externalFile = new File(this.getExternalCacheDir().getAbsolutePath() + "/webcache"); // 默认路径
			File file = new File(this.getCacheDir().getAbsolutePath() + "/webviewCache");  // 默认路径
			if (file.exists()) {
				deleteFile(file);
			}
			if (externalFile.exists()) {
				deleteFile(externalFile);
			}
		}

		if (resultCode == 170) {
			JSONObject msg = (JSONObject) eventCenter.getMsg();
			String title = msg.optString("title");
			String subTitle = msg.optString("content");
			String pack = msg.optString("package");
		}

		if (resultCode == 171) {
			JSONObject msg = (JSONObject) eventCenter.getMsg();
			String title = msg.optString("title");
			String subTitle = msg.optString("msg");
			String icon = msg.optString("icon");
			String id = msg.optString("id");
			Log.e("AABC ", "再来大哥1" + ClassUtil.isForeground(this));
			// A notification is posted only while the app is not in the foreground; otherwise the
			// branch returns early.
			if (ClassUtil.isForeground(this)) {
				return;
			}
			QKNotification.notify(this, this.getPackageName(), title, subTitle, icon, id);
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onMsg(EventCenter event) {
		if (event.getResultCode() == 179) {
			ResultWrapper resultWrapper = (ResultWrapper) event.getMsg();
			final List<LocalMedia> result = resultWrapper.result;

			if (result == null) {
				Log.e("aa =", "+result.size()");
			} else {
				int index = 0;
				String[] imgList = new String[result.size()];

				for (LocalMedia media : result) {

					String base64 = "";
					String imagePath = "";
					// Uses the compressed file when the picker produced one, otherwise the
					// original path.
					if (media.isCompressed()) {
						imagePath = media.getCompressPath();
					} else {
						imagePath = media.getPath();
					}

					try {
						Bitmap bitmap = Glide.with(this)
								.asBitmap()
								.load(imagePath)
								.submit().get();
						// The item count is passed along with the bitmap, so the encoding can
						// depend on how many images were picked.
						base64 = CommonUtils.bitmap2Base64(bitmap, result.size());
						Log.e("msg =", "compressPath:  " + base64.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A decode or encode failure leaves an empty string in this slot, so the array
					// still holds one entry per picked item and indices stay aligned with the
					// selection.
					imgList[index++] = base64;
				}

				try {

					JSONObject images = new JSONObject();
					JSONArray paths = new JSONArray(imgList);
					JSONObject params = new JSONObject();
					params.put("type", resultWrapper.getType());
					params.put("path", paths);
					Log.e("gamebox params ", params.toString());

					images.put("action", "selectImage");
					images.put("params", params);

					// The page call is posted to the UI thread because WebView methods must be
					// called on the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//在WebView中调用JS
							GBUtils.callJsFunc(images, QKCustomService.getInstance().getWebView());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes depth-first: a directory's children are removed before the directory itself, because
	 * File.delete fails on a non-empty directory.
	 */
	public void deleteFile(File file) {

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					//递归
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	private boolean firstShowKeybord = true;

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
	}

	@Override
	public void onPageEnd(int l, int t, int oldl, int oldt) {
	}

	@Override
	public void onPageTop(int l, int t, int oldl, int oldt) {
	}

	@Override
	public void onBackPressed() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Log.e("qk.cs", "1111");
			QKCustomService.getInstance().getWebView().loadUrl("javascript:onBackButtonClick()");
		} else {
			Log.e("qk.cs", "2222");
			QKCustomService.getInstance().getWebView().evaluateJavascript("onBackButtonClick()", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {

				}
			});
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("qk.cs", "onDestroy");

		// Dropping the pending timeout keeps the handler from touching views of a destroyed
		// activity; unregistering stops EventBus from delivering events to it.
		handler.removeCallbacksAndMessages(null);

		EventBus.getDefault().unregister(this);
	}
}
