/*
 * Drives the live-view screen for the device held by the shared lgP2PMange. It places every
 * control at absolute pixel positions computed from the screen size, with one layout for portrait
 * and one for landscape, and reapplies the layout on each orientation change. Video frames arrive
 * through CallbackStream and are drawn into lgEyeView or handed to lgXxhView, while other device
 * callbacks update the volume button, status icons and the password overlay. A java.util.Timer
 * started in onResume and stopped in onPause ticks every 100 ms and posts messages to a Handler
 * bound to the UI thread, which refreshes the recording clock, bitrate text and icons, repeats
 * direction commands and hides landscape controls after an idle countdown. Button handlers turn
 * taps into device calls and write the results back into shared device fields and icons.
 */
package com.drarivan.application;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivan.Adapter.DLListItem;
import com.drarivan.iovedoez.R;
import com.drarivan.lgGlView.lgXxhView;
import com.drarivan.lgUtil.lgUtil;
import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.lgp2plib.lgEyeView;
import com.drarivan.lgp2plib.lgP2PMange;
import com.drarivan.myView.lgDirectionView;
import com.drarivan.myView.lgLc;
import com.drarivan.myView.lgMeterView;
import com.drarivan.myView.lgSensorMonitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for all three implemented interfaces; onResume registers it with the eye
 * view, the direction view and the P2P manager, and onPause detaches the two views again.
 */
public class MainActivity extends Activity implements lgEyeView.lgEyeViewInterface, LgP2P.LgP2PInterface, lgDirectionView.lgDirectionViewInterFace {

	/**
	 * Picked from frame height: any height above 640 counts as HD, and HD maps to device PlayType
	 * 2 while SD maps to 1.
	 */
	private enum HdSdMode  {
		HD,
		SD
	}

	private final String TAG = "MainActivity";

	private final static int RECORD_AUDIO_PERMISSION_ID = 1;
	private final static int CODE_FOR_WRITE_PERMISSION_ID = 2;

	/**
	 * Created in onCreate; enabled in onResume and disabled in onPause, so it only runs while the
	 * screen is in the foreground.
	 */
	private lgSensorMonitor SensorMonitor = null;

	/**
	 * These three hardware flags are read once in onCreate from HardwareInFo and default to false
	 * when no device or info is present; the layouts and button handlers branch on them.
	 */
	private boolean bCould = false;
	private boolean bBattery = false;
	private boolean bSPK = false;
	private boolean AppMicEnable = false;
	private boolean WRiteExternalEnable = false;


	private FrameLayout MainView = null;

	private FrameLayout TopView = null;
	private Button ReturnBtn = null;
	private TextView DevNameText = null;
	private Button SetBtn = null;
	private lgEyeView mEyeView = null;
	private lgXxhView mXxhView = null;
	private ProgressBar MainProgressBar = null;
	private lgMeterView MeterView = null;
	private ImageView WiFiSglImg = null;
	private ImageView ElectricityImg = null;
	private ImageView MainMdtImg = null;
	/**
	 * Battery images from lowest to highest, indexed by setDevElectricity; that method scales
	 * 0..100 onto indices 0..4.
	 */
	private int[] Electricitys = {
			R.mipmap.equipment_icon_electricity_1,
			R.mipmap.equipment_icon_electricity_2,
			R.mipmap.equipment_icon_electricity_3,
			R.mipmap.equipment_icon_electricity_4,
			R.mipmap.equipment_icon_electricity_5
	};
	/**
	 * Wi-Fi images from weakest to strongest, indexed by setDevWiFiLevel, which scales 0..100 onto
	 * indices 0..3.
	 */
	private int[] WiFiLevels = {
			R.mipmap.equipment_icon_wifi_1,
			R.mipmap.equipment_icon_wifi_2,
			R.mipmap.equipment_icon_wifi_3,
			R.mipmap.equipment_icon_wifi_4
	};
	private FrameLayout LcRecView = null;
	private ImageView LcRecImg = null;
	private TextView LcRecText = null;
	private TextView SdRecText = null;
	private TextView DbugText = null;
	private FrameLayout FlBtnView = null;
	private Button HdSdBtn = null;
	private FrameLayout MainIntercomBtnView = null;
	private Button IntercomBtn = null;
	private Button ZoomBtn = null;
	private Button MainRecordBtn = null;
	private Button MainVolumeBtn = null;
	private Button MainPhotoBtn = null;
	private Button MainPlaybackBtn = null;
	private Button MainCloudBtn = null;
	private TextView MainRecordBtnText = null;
	private TextView MainVolumeBtnText = null;
	private TextView MainPhotoBtnText = null;
	private TextView MainPlaybackBtnText = null;
	private TextView MainCloudBtnText = null;
	private Button MainBrakBtn = null;
	private lgDirectionView DirectionView = null;

	private FrameLayout DPUpInputView = null;
	private FrameLayout DPUpInputCardView = null;
	private TextView DPUpInputTitleText = null;
	private EditText DPUpInputEditText = null;
	private ImageView DPUpInputClenaImg = null;
	private View DPUpInputBotmLine = null;
	private TextView DPUpInputCancelBtn = null;
	private View DPUpInputMidLine = null;
	private TextView DPUpInputCommitBtn = null;

	private DisplayMetrics dmSize = null;

	private Bitmap bitMap = null;

	/**
	 * Shared by record and photo file names: the folder comes from the date pattern and the file
	 * from the time pattern, so 14:30:15.250 gives a file named 143015250.
	 */
	public static SimpleDateFormat folderFormat = new SimpleDateFormat( "yyyyMMdd" , Locale.ENGLISH);
	public static SimpleDateFormat nameFormat = new SimpleDateFormat( "HHmmssSSS" , Locale.ENGLISH);

	/**
	 * The field initializer takes the manager's current device when the activity is constructed;
	 * onResume re-reads it so the screen follows whichever device the manager holds at that
	 * moment.
	 */
	private lgP2PMange P2PMange = lgP2PMange.getInstance();
	private LgP2P P2PDev = P2PMange.P2PDev;

	/**
	 * Set when onResume starts playback. While true, the bitrate tick and a successful login both
	 * call StartPlay again whenever the connect state drops back to 2.
	 */
	private boolean IsStartPlay = false;

	/**
	 * True while the password field shows its text in clear form; toggled by the eye icon.
	 */
	private boolean mDevPwdInputFlag = false;

	private PopupWindow mPWindow = null;
	/**
	 * Static, so the last chosen mode outlives a recreated activity within the same process.
	 */
	private static HdSdMode mHdSdMode = HdSdMode.SD;

	private Button mSdbtn;
	private Button mHdbtn;

	/**
	 * Mirrors the volume button; only setVolumeBtnState writes it.
	 */
	private boolean AStOnOff = false;
	/**
	 * Path of the recording started last, reused when stopping so a thumbnail can be made for that
	 * file.
	 */
	public String RecSavePath = null;

	/**
	 * True while the portrait button grid is shown, false while the direction pad and back button
	 * are shown instead.
	 */
	private boolean BrakBtnFlag = false;

	/**
	 * Last event reported by the direction view; while it is Down, every 100 ms text tick resends
	 * the current direction.
	 */
	private lgDirectionView.lgEven DirectionEven = lgDirectionView.lgEven.Up;

	/**
	 * Portrait top bar height as a share of screen height, so 0.1 of 1920 px gives 192 px.
	 */
	static private final float TVHSl = 0.1f;
	/**
	 * Margin ratio: portrait applies it to screen height, landscape and setPlayGoneView apply it
	 * to screen width.
	 */
	static private final float IndSl = 0.025f;

	/**
	 * Message codes for the Handler; the timer posts the first four, and lgEyeViewCallbackUpDraw
	 * posts MSG_UpDraw.
	 */
	private final static int MSG_BITRATE_UP = 0x100;
	private final static int MSG_TEXT_UP = 0x200;
	private final static int MSG_GONE_VIEW = 0x300;
	private final static int MSG_MDT_UP = 0x400;
	private final static int MSG_UpDraw = 0x500;
	/**
	 * Counted in 100 ms timer ticks; -1 means no auto-hide is pending.
	 */
	private long ViewGoneTicks = -1;
	/**
	 * Timer period in milliseconds, also used by the handler to turn its message count into
	 * elapsed time for the record blink.
	 */
	private static final int TEXT_UP_TIME = 100;
	private static final int LG_P2P_MDT_TIME = 300;

	private Timer mTime = null;
	private TimerTask timerTask = null;

	/**
	 * Runs on the thread that constructed the activity, so every view update that starts from a
	 * timer tick or a redraw callback is carried out here rather than on the timer thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Counts text ticks for the record indicator blink; it is kept across recordings and reset
		// only when a blink fires.
		private int RetUpdataTime = 0;

		@SuppressLint("DefaultLocale")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case MSG_TEXT_UP:{
					// A null device returns without calling super's break, so nothing below reads
					// device state.
					if(P2PDev == null){
						return;
					}
					// Repeats the held direction on each 100 ms tick, so tilt or pan commands keep
					// flowing until the pad reports Up.
					if(DirectionEven == lgDirectionView.lgEven.Down){
						SendDirectionCtrl(DirectionView.getAction());
					}
					// Non-zero record state means recording. The counter reaches 500 ms on the
					// fifth 100 ms message, so the red dot toggles every half second.
					if(P2PDev.RecordState(P2PDev.P2PCntx) != 0){
						if(++RetUpdataTime * TEXT_UP_TIME >= 500){
							RetUpdataTime = 0;
							if(LcRecImg.getVisibility() != View.GONE){
								LcRecImg.setVisibility(View.GONE);
							}else{
								LcRecImg.setVisibility(View.VISIBLE);
							}
						}
						// Splits elapsed recording milliseconds into h:m:s; 3725000 ms gives 3725
						// s, which prints as 01:02:05.
						long TotalSec = P2PDev.RecordTimeMs(P2PDev.P2PCntx) / 1000;
						long Hour = TotalSec / 3600;
						long Minu = TotalSec % 3600 / 60;
						long Sec = TotalSec % 3600 % 60;
						String RecordTimes = String.format(Locale.ENGLISH,"%02d:%02d:%02d" , Hour , Minu , Sec);
						LcRecText.setText(RecordTimes);
					}
					break;
				}
				case MSG_BITRATE_UP:{
					if(P2PDev == null){
						return;
					}
					// The spinner stays until the connect state reaches 3; from 3 upward the
					// battery and Wi-Fi icons are refreshed once per bitrate tick.
					MainProgressBar.setVisibility(P2PDev.ConnectState(P2PDev.P2PCntx) < 3?View.VISIBLE:View.GONE);
					if(P2PDev.ConnectState(P2PDev.P2PCntx) > 2){
						setDevElectricity(P2PDev.DevElectricity(P2PDev.P2PCntx));
						setDevWiFiLevel(P2PDev.DevWiFiLevel(P2PDev.P2PCntx));
					}else if(P2PDev.ConnectState(P2PDev.P2PCntx) == 2){
						if(IsStartPlay){
							P2PDev.StartPlay(P2PDev.P2PCntx , P2PDev.PlayType);
						}
					}
					// Received bytes per second divided by 1024 and padded to five digits, so
					// 524288 shows as "  512KBps", followed by the connection count.
					String txt = String.format(Locale.ENGLISH,"%5dKBps  %s:%d" , P2PDev.VStRecvBps(P2PDev.P2PCntx)/1024 ,lgLc.Str(MainActivity.this,R.string.MainDebugStr),
							P2PDev.ConnectNum(P2PDev.P2PCntx));
					DbugText.setText(txt);
					break;
				}
				case MSG_MDT_UP:{
					if(P2PDev == null){
						return;
					}
					// All six conditions must hold, checked every 500 ms; while they do, the icon
					// flips each time and blinks, and any failing condition hides it.
					if(P2PDev.bMdt
							&& P2PDev.MdtInFo != null
							&& P2PDev.MdtInFo.Enable
							&& P2PDev.ConnectState(P2PDev.P2PCntx) > 2
							&& P2PDev.SdCarBasicInFo != null
							&& P2PDev.SdCarBasicInFo.RecFunction == 3){
							MainMdtImg.setVisibility(MainMdtImg.getVisibility() == View.GONE?View.VISIBLE:View.GONE);
					}else {
						MainMdtImg.setVisibility(View.GONE);
					}

					break;
				}
				case MSG_GONE_VIEW:{
					// setPlayGoneView returns at once in portrait, so an auto-hide delivered after
					// rotating to portrait changes nothing.
					setPlayGoneView(View.GONE);
					Log.d(TAG , "lgEyeViewCallbackTouchEven: 超时隐藏  " +
							(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
					break;
				}
				case MSG_UpDraw:{
					if(mEyeView != null){
						// The meter shows only when the eye view has gestures enabled and getMscl
						// is true, and is rotated by getMoveDxp on every redraw.
						MeterView.setVisibility(mEyeView.EnableGesture != 0 && mEyeView.getMscl()?View.VISIBLE:View.GONE);
						MeterView.setRotate(mEyeView.getMoveDxp());
					}
					break;
				}
			}
		}
	};


	//判断权限是否打开
	public boolean RequestPower(String Power ,int PowerId ,boolean request){
		// Returns the current grant only. With request true it starts the system dialog and still
		// returns false; the answer arrives later in onRequestPermissionsResult, so the user has
		// to tap the action again.
		if(ContextCompat.checkSelfPermission(this, Power) != PackageManager.PERMISSION_GRANTED) {
			if(request){
				ActivityCompat.requestPermissions(this ,new String[]{Power} ,PowerId);
			}
			return false;
		}
		return true;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean r = false;

		// Any granted entry sets r. Each request here asks for exactly one permission, and an
		// empty result from a cancelled dialog leaves r false.
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				r = true;
				break;
			}
		}
		// The request code decides which flag turns on; a denial leaves both flags unchanged.
		if(r){ //同意权限申请
			if(requestCode == RECORD_AUDIO_PERMISSION_ID){
				AppMicEnable = true;
			}else if(requestCode == CODE_FOR_WRITE_PERMISSION_ID){
				WRiteExternalEnable = true;
			}
		}
		Log.d(TAG , "onRequestPermissionsResult: " + AppMicEnable);
	}


	/**
	 * 在Activity的AndroidManifest.xml文件中加入如下代码
	 * android:configChanges="orientation|keyboardHidden|screenSize"
	 * 否则每次横竖屏切换屏幕都会销毁后再创建
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		lgLc.InitLocaleLanguage(MainActivity.this);
		boolean bHome = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		dmSize = getResources().getDisplayMetrics();//取得屏幕大小

		Log.w(TAG , "onConfigurationChanged: " + bHome);

		// Drops any hide queued for the old orientation before the new layout is applied.
		handler.removeMessages(MSG_GONE_VIEW);
		// Portrait keeps controls up permanently with -1; landscape starts a 40-tick countdown,
		// about 4 s.
		if(bHome){
			ViewGoneTicks = -1;
			lgSetLayoutPort(dmSize);
		}else{
			lgSetLayoutLand(dmSize);
			ViewGoneTicks = 40;
		}
		// Resets the eye view zoom to its minimum so the video fits the new view size.
		mEyeView.setZ(mEyeView.getMinZ());

		// Re-run because the record icons differ between portrait and landscape; a missing device
		// counts as not recording.
		setRecBtnState(P2PDev == null || P2PDev.RecordState(P2PDev.P2PCntx) == 0);
		// The password overlay is sized from screen size, so it is recalculated after every
		// rotation.
		lgSetDevNameInputViewLayout(dmSize);
		super.onConfigurationChanged(newConfig);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lgLc.InitLocaleLanguage(MainActivity.this);

		// Keeps the screen from dimming while video is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_main);
		BaseApplication.getInstance().addActivity(this);
		// Only checks, without prompting; the dialogs appear when the user first taps record,
		// photo or intercom.
		AppMicEnable = RequestPower(Manifest.permission.RECORD_AUDIO ,RECORD_AUDIO_PERMISSION_ID ,false);
		WRiteExternalEnable = RequestPower(Manifest.permission.WRITE_EXTERNAL_STORAGE ,CODE_FOR_WRITE_PERMISSION_ID ,false);


		dmSize = getResources().getDisplayMetrics();//取得屏幕大小

		MainView = findViewById(R.id.MainView);

		// Views must be looked up before the layout methods below, which position and style them.
		lgFindTopView(dmSize);
		lgFindPlayView(dmSize);
		lgFindPlayBtnView(dmSize);
		lgFindDevNameInputView();
		// Computed before the layout call because both layouts read bCould, bBattery and bSPK to
		// place and hide controls.
		bCould = P2PDev != null && P2PDev.HardwareInFo != null && P2PDev.HardwareInFo.bCradle;
		bBattery = P2PDev != null && P2PDev.HardwareInFo != null && P2PDev.HardwareInFo.bBattery;
		bSPK = P2PDev != null && P2PDev.HardwareInFo != null && P2PDev.HardwareInFo.bSPK;
		// Same orientation branch as onConfigurationChanged, for the case where the activity
		// starts in landscape.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			lgSetLayoutPort(dmSize);
			ViewGoneTicks = -1;
		}else{
			lgSetLayoutLand(dmSize);
			ViewGoneTicks = 40;
		}
		// Starts at minimum zoom before any frame has arrived.
		mEyeView.setZ(mEyeView.getMinZ());


		@SuppressLint("ResourceType")
		Bitmap bitmap = BitmapFactory.decodeResource(getResources() ,R.mipmap.def_img);
		// Placeholder picture shown until the first video frame replaces it.
		mEyeView.DrawBitmap(bitmap);

		setRecBtnState(P2PDev == null || P2PDev.RecordState(P2PDev.P2PCntx) == 0);
		lgSetDevNameInputViewLayout(dmSize);
		// Initial HD/SD label from the device's reported height; CallbackStream corrects it once
		// real frames arrive.
		mHdSdMode = P2PDev != null && P2PDev.Height(P2PDev.P2PCntx)>640 ?HdSdMode.HD:HdSdMode.SD;
		HdSdBtn.setText(lgLc.Str(MainActivity.this ,mHdSdMode == HdSdMode.HD?R.string.MainBtn_HD:R.string.MainBtn_SD));
		// Creates the sensor monitor that onResume enables and onPause disables.
		SensorMonitor = new lgSensorMonitor(this);
		Log.d(TAG, "onCreate: ");
	}


	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart: ");
	}


	@Override
	protected void onResume() {
		super.onResume();
		mEyeView.Interface = this;
		DirectionView.InterFace = this;

		String PlayStr = "";
		int r;

		// Clearing the last frame size forces the first frame after resume through
		// CallbackStream's resolution branch, which reapplies the HD/SD label and eye view
		// settings.
		PWidth = -1;
		PHeight = -1;

		// Refreshes the device in case the manager switched devices while this screen was paused.
		P2PDev = P2PMange.P2PDev;

		if(P2PDev != null){
			// Playback starts here only when the connect state is exactly 2; other states rely on
			// CallbackConnectState or the bitrate tick once IsStartPlay is set.
			if(P2PDev.ConnectState(P2PDev.P2PCntx) == 2){
				IsStartPlay = true;
				r = P2PDev.StartPlay(P2PDev.P2PCntx , P2PDev.PlayType);
				PlayStr = String.format(Locale.ENGLISH , "播放:%d" , r);
			}
			DevNameText.setText(P2PDev.getDevTitel());
			// Routes this device's callbacks to this activity; onPause does not unregister it.
			P2PMange.lgSetDevInterface(this ,P2PDev.P2PCntx);
			setIntercomBtnState(P2PDev.AudioCapture);
		}
		Log.d(TAG, "onResume: " + PlayStr);
		// Starts the 100 ms tick; StopTimer in onPause cancels it, so at most one timer runs per
		// visible period.
		StartTimer();
		SensorMonitor.enable();
	}


	@Override
	protected void onPause() {
		// Tear-down mirrors onResume: stop the tick, then remove queued messages so no update runs
		// against the paused screen.
		SensorMonitor.disable();
		StopTimer();
		handler.removeMessages(MSG_BITRATE_UP);
		handler.removeMessages(MSG_TEXT_UP);
		handler.removeMessages(MSG_GONE_VIEW);
		handler.removeMessages(MSG_MDT_UP);
		// Detaching both views keeps their callbacks from reaching the activity while it is
		// paused.
		DirectionView.InterFace = null;
		mEyeView.Interface = null;
		String PlayStr = "";
		if(P2PDev != null){
			// An active recording is stopped when the screen leaves, and a thumbnail is made only
			// when StopRecord returns 0.
			if(P2PDev.RecordState(P2PDev.P2PCntx) != 0){
				int ret = P2PDev.StopRecord(P2PDev.P2PCntx);
				if(ret == 0 && RecSavePath != null){
					DLListItem.CreateThumb(RecSavePath);
				}
			}
			// Only state 3 stops playback; the last YUV frame, if any, is saved as the device
			// thumbnail and then released.
			if(P2PDev.ConnectState(P2PDev.P2PCntx) == 3){
				IsStartPlay = false;
				int ret = P2PDev.StopPlay(P2PDev.P2PCntx);
				PlayStr = String.format(Locale.ENGLISH , "停止 :%d   DID:%s" , ret , P2PDev.Did);
				if(mFrameInFo != null){
					P2PDev.CreateThumBitmap(mFrameInFo);
					mFrameInFo = null;
				}
			}
		}
		super.onPause();
		Log.d(TAG, "onPause: " + PlayStr);
	}


	@Override
	protected void onStop() {
		Log.d(TAG, "onStop: " + mTime);
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		// Frees the eye view's resources once, then nulls it so CallbackStream and the redraw
		// handler skip it.
		if(mEyeView != null){
			mEyeView.Free();
			mEyeView = null;
		}
		Log.d(TAG, "onDestroy: ");
		BaseApplication.getInstance().finishActivity(this);
		super.onDestroy();
	}


	@Override
	public void lgEyeViewCallbackTouchEven(lgEyeView view, int even) {
		// Event 1 from the eye view toggles the landscape controls, using the record button's
		// visibility as the current state; in portrait setPlayGoneView ignores it.
		if (even == 1 && view == mEyeView) {
			boolean gs = MainRecordBtn.getVisibility()==View.GONE;
			setPlayGoneView(gs?View.VISIBLE:View.GONE);
			Log.d(TAG , "lgEyeViewCallbackTouchEven: 点击隐藏");
		}
	}


	@Override
	public void lgEyeViewCallbackUpDraw() {
		// Posts instead of touching views directly, so the meter update runs on the handler's
		// thread.
		handler.sendEmptyMessage(MSG_UpDraw);
	}

	private void setEnableIntercomBtn(boolean bEnable){
		// Drawn half transparent when the device lacks a speaker or the microphone permission is
		// missing; the button still receives clicks.
		IntercomBtn.setAlpha(bEnable && AppMicEnable?1.0f:0.5f);
	}

	private void setEnableMainVolumeBtn(boolean bEnable){
		MainVolumeBtn.setAlpha(bEnable?1.0f:0.5f);
		MainVolumeBtnText.setAlpha(bEnable?1.0f:0.5f);
	}




	private void lgFindDevNameInputView(){
		DPUpInputView = findViewById(R.id.DevPwdUpInputView);
		DPUpInputView.setVisibility(View.GONE);
		DPUpInputCardView = findViewById(R.id.DevPwdUpInputCardView);
		DPUpInputTitleText = findViewById(R.id.DevPwdUpInputTieleText);
		DPUpInputEditText = findViewById(R.id.DevPwdUpInputEditText);
		DPUpInputClenaImg = findViewById(R.id.DevPwdUpInputClenaImg);

		DPUpInputBotmLine = findViewById(R.id.DevPwdUpInputBotmLine);
		DPUpInputCancelBtn = findViewById(R.id.DevPwdUpInputCancelBtn);
		DPUpInputCommitBtn = findViewById(R.id.DevPwdUpInputCommitBtn);
		DPUpInputMidLine = findViewById(R.id.DevPwdUpInputMidLine);
	}

	/**
	 * Centres a card at most 800 px wide at 70% of screen width, one third of the way down. For
	 * 1080x1920 it is 756x453.6 px at (162, 413.2), and each row is 151.2 px.
	 */
	private void lgSetDevNameInputViewLayout(DisplayMetrics DMSize){
		float DMwidth = (float)DMSize.widthPixels;
		float DMHeight = (float)DMSize.heightPixels;

		// Height is 60% of width; the input spans 80% of width, and buttons and icons are 70% of a
		// row.
		float Width = Math.min(DMwidth *0.7f ,800);
		float Height = Width * 0.6f;
		float HeightH = Height / 3;
		float InputWidth = Width * 0.8f;

		float AxesX = (DMwidth - Width) / 2;
		float AxesY = DMHeight / 3 - Height / 2;
		float ImgWid = HeightH * 0.7f;


		setViewFLayout(0 , 0 ,DMwidth , DMHeight , DPUpInputView);
		setViewFLayout(AxesX , AxesY , Width , Height , DPUpInputCardView);
		setRadius(Color.WHITE , Height / 8 ,DPUpInputCardView);
		setViewFLayout(0 , 0 , Width , HeightH , DPUpInputTitleText);
		setViewFLayout((Width - InputWidth) / 2 , (Height - ImgWid) / 2 ,
				InputWidth , ImgWid , DPUpInputEditText);
		setViewFLayout((Width - InputWidth) / 2 + InputWidth - ImgWid ,
				(Height - ImgWid) / 2 ,
				ImgWid , ImgWid , DPUpInputClenaImg);

		// A 2 px line sits above the button row, and the cancel and commit buttons split the last
		// row with a 2 px divider centred between them.
		setViewFLayout(0 ,Height - ImgWid - 0 - 1 ,Width , 2 , DPUpInputBotmLine);

		setViewFLayout(0 , Height - ImgWid ,
				Width / 2 , ImgWid , DPUpInputCancelBtn);
		setViewFLayout(Width / 2 , Height - ImgWid ,
				Width / 2 , ImgWid , DPUpInputCommitBtn);

		setViewFLayout(Width / 2 - 1 , Height - ImgWid ,
				2 , ImgWid , DPUpInputMidLine);

		// Right padding equals the icon width so typed text stops short of the eye icon that
		// overlaps the field's right end.
		DPUpInputEditText.setPadding(5,0,(int) ImgWid , 0);

		DPUpInputTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX , HeightH / 3);
		DPUpInputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX , ImgWid / 3);
		DPUpInputCancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX , ImgWid / 2);
		DPUpInputCommitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX , ImgWid / 2);
	}

	/**
	 * Opens the overlay with an empty field in clear-text mode; mDevPwdInputFlag starts true to
	 * match the open-eye icon.
	 */
	private void ShowPwdInputView(String Title){
		if(P2PDev == null){
			return;
		}
		mDevPwdInputFlag = true;
		DPUpInputTitleText.setText(Title);
		DPUpInputEditText.setHint(lgLc.Str(MainActivity.this ,R.string.ADIptHint_IptPwd));
		DPUpInputEditText.setText("");
		// OR-ing the two password variations yields the visible-password variation, so the typed
		// text is shown.
		DPUpInputEditText.setInputType(
				InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		DPUpInputClenaImg.setBackgroundResource(R.mipmap.set_eye_open);
		DPUpInputView.setVisibility(View.VISIBLE);
	}

	/**
	 * Flips between clear text, using the combined flags, and masked text, using password alone,
	 * swapping the eye icon to match.
	 */
	public void onDevPwdUpInputClenaImgClick(View view){
		mDevPwdInputFlag = !mDevPwdInputFlag;
		if(mDevPwdInputFlag){
			DPUpInputEditText.setInputType(
					InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			DPUpInputClenaImg.setBackgroundResource(R.mipmap.set_eye_open);
		}else{
			DPUpInputEditText.setInputType(
					InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			DPUpInputClenaImg.setBackgroundResource(R.mipmap.set_eye_close);
		}
	}

	/**
	 * Clears the field, hides the overlay and closes the keyboard tied to the tapped view's
	 * window.
	 */
	public void onDevPwdUpInputCancelBtnClick(View view){
		DPUpInputEditText.setText("");
		DPUpInputView.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(MainActivity.this.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Saves the typed password on the device and starts a login; CallbackDevPwdInFo closes the
	 * overlay and stores the result.
	 */
	public void onDevPwdUpInputCommitBtnClick(View view){
		if(P2PDev == null){
			Log.e(TAG , "设备为空，无法登陆");
			return;
		}
		P2PDev.Pwd = DPUpInputEditText.getText().toString();
		P2PDev.DevLogin(P2PDev.P2PCntx , P2PDev.Pwd);
	}

	/**
	 * 高标清菜单控制
	 */
	private void showChooseHdSdView() {
		// Builds the HD/SD popup. In portrait it is anchored to the button bar and sized to one
		// third of it; in landscape, to the top bar.
		float fLWidth = HdSdBtn.getWidth();
		View PView = FlBtnView.getVisibility() == View.VISIBLE ? FlBtnView : TopView;
		float PViewWidth = PView.getWidth() / 3;
		float PViewHeight = PView.getHeight();
		// For a 1080 px bar 128 px tall and a 360 px button: width min(288, 360) = 288, each item
		// 102.4 px tall, x offset 180 - 144 = 36.
		float width = Math.min(0.8f * PViewWidth, fLWidth);
		float Height = 0.8f * PViewHeight;
		float WidthAxes = PViewWidth / 2 - width / 2;
		// The negative offset lifts the popup above its anchor by the anchor height plus both
		// items: -204.8 - 128 = -332.8 px in the example.
		float HeightAxes = -2 * Height - PViewHeight;
		// Landscape drops the menu just below the top bar, left-aligned with the HD/SD button,
		// with each item 1.2 button heights tall.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			Height = 1.2f * HdSdBtn.getHeight();
			WidthAxes = HdSdBtn.getLeft();
			HeightAxes = 0;
		}

		View menuView = getLayoutInflater().inflate(R.layout.main_hdsd_btn_menu, null);//动态加载布局
		//初始化View
		mSdbtn = menuView.findViewById(R.id.menu_sd_btn);
		mHdbtn = menuView.findViewById(R.id.menu_hd_btn);

		// HD is the top item and SD sits one item height below; each is 1 px shorter to leave a
		// thin gap.
		setViewFLayout(0 , 0 , width , Height - 1 , mHdbtn);//设置按钮大小
		setViewFLayout(0 , Height + 1  , width , Height - 1 , mSdbtn);//设置按钮大小
		//设置按钮字体大小
		mSdbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX , Height / 2);
		mHdbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX , Height / 2);

		// Highlight follows the device's saved PlayType, where 2 means HD; setHdSdState also
		// writes it back and saves the device list.
		mHdSdMode = P2PDev != null && P2PDev.PlayType == 2?HdSdMode.HD:HdSdMode.SD;
		setHdSdState(mHdSdMode);

		// 创建PopupWindow实例
		mPWindow = new PopupWindow(menuView, (int)width, (int)Height * 2);
		mPWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		mPWindow.setFocusable(true);//设置是否获取焦点

		mPWindow.setOutsideTouchable(true);	//设置点击外部可以消失智能悬浮在按钮对应的位置上，不会影响其他布局
		mPWindow.update();

		// 菜单显示的位置修正后与按钮相同的宽度
		mPWindow.showAsDropDown(PView, (int)WidthAxes, (int)HeightAxes);

        // Both items share one listener class, which tells them apart by view id.
        mSdbtn.setOnClickListener(new MyListener());
        mHdbtn.setOnClickListener(new MyListener());
	}


	/**
	 * 高标清菜单内控件的状态变化
	 */
	private void setHdSdState(HdSdMode HdSd){
		// The selected item is drawn in the accent colour and the other in grey.
		mSdbtn.setTextColor(HdSd == HdSdMode.SD?0xff48d9b2: 0xff999999);
		mHdbtn.setTextColor(HdSd == HdSdMode.HD?0xff48d9b2:0xff999999);
		HdSdBtn.setText(lgLc.Str(MainActivity.this,HdSd == HdSdMode.HD?R.string.MainBtn_HD:R.string.MainBtn_SD));
		if(P2PDev != null){
			// Persists the choice: PlayType 2 for HD, 1 for SD, then saves the whole device list.
			P2PDev.PlayType = HdSd == HdSdMode.HD?2:1;
			P2PMange.lgSaveDevList(MainActivity.this);
		}
	}


	public void onMainReturnBtnClick(View view) {
		onReturnBtn(false);
	}

	@Override
	public void onBackPressed() {
		onReturnBtn(true);
	}


	/**
	 * Shared by the on-screen return button (isFinish false) and the back key (isFinish true).
	 */
	private void onReturnBtn(boolean isFinish){
		// An open password overlay is closed first and nothing else happens.
		if(DPUpInputView.getVisibility() == View.VISIBLE){
			DPUpInputEditText.setText("");
			DPUpInputView.setVisibility(View.GONE);
			return;
		}
		// In landscape, return means going back to portrait, not leaving the screen.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			Log.i(TAG ,"返回Main 竖屏 界面");
		}else{
			Log.i(TAG ,"返回Home界面");
			// Only the back key passes through to the default back handling; both paths then
			// finish the activity.
			if(isFinish){
				super.onBackPressed();
			}
			finish();
		}
	}




	public void onMainSetBtnClick(View view) {
		Log.i(TAG ,"Main 转到 设置界面");
		// These manager fields are set before starting the settings screen, so it knows it was
		// opened from this screen.
		P2PMange.mSMode = DevSetUpActivity.SMode.Main;
		P2PMange.IsHomeToSetView = 0;
		Intent intent = new Intent();
		// 为intent设置目标
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// SINGLE_TOP with CLEAR_TOP reuses an existing settings activity in the task instead of
		// stacking a new one.
		intent.setClass(this, DevSetUpActivity.class);
		startActivity(intent);
	}


	/**
	 * 主界面高清标清 按钮
	 * @param view
	 */
	public void onMainHdSdBtnClick(View view) {
		Log.i(TAG ,"Main 切换 高清/标清");
		showChooseHdSdView();


	}

	/**
	 * 主界面声音开关 （监控声音开关）
	 * @param view
	 */
	public void onMainVolumeBtnClick(View view) {
		// Audio monitoring is offered only when HardwareInFo reports bMIC; otherwise the user gets
		// a not-supported message and the button is forced off.
		boolean bMIC = false;
		if(P2PDev != null){
			bMIC = P2PDev.HardwareInFo != null && P2PDev.HardwareInFo.bMIC;
		}
		if(bMIC){
			int ret = -1;
			if(P2PDev != null && P2PDev.StreamInFo != null){
				// Sends the opposite of the device's reported stream state; ret stays -1 when
				// there is no stream info.
				ret = setVolumeStateSendCmd(!P2PDev.StreamInFo.AStreamOnOff);
			}
			// Turning sound on successfully switches talk-back off, so listening and speaking are
			// never both active from this button.
			if(AStOnOff && ret > 0){
				setIntercomBtnState(false);
			}
		}else{
			P2PMange.lgShowMsg(MainActivity.this , lgLc.Str(this ,R.string.ShowMsg_DevNotSupport));
			setVolumeBtnState(false);
		}
	}
	/**
	 * Returns the device result, or -1 without a device; only a positive result updates the
	 * button, and any other result shows the disconnect message.
	 */
	private int setVolumeStateSendCmd(boolean Send ){
		int ret = -1;
		if(P2PDev != null){
			ret = P2PDev.SetAudioStreamOnOff(P2PDev.P2PCntx , Send);
			// The button changes only after the device accepts the command.
			if(ret > 0){
				setVolumeBtnState(Send);
				Log.i(TAG ,"Main 声音开关:" + AStOnOff);
			}else{
				P2PMange.lgShowMsg(MainActivity.this ,lgLc.Str(MainActivity.this ,R.string.ShowMsg_DisConnect) );
			}
		}
		return ret;
	}
	/**
	 * Dims the button when the device lacks bMIC, records the new state in AStOnOff and picks the
	 * icon set for the current orientation.
	 */
	private void setVolumeBtnState(boolean OnOff){
		boolean bMIC;
		bMIC = P2PDev != null && P2PDev.HardwareInFo != null && P2PDev.HardwareInFo.bMIC;
		setEnableMainVolumeBtn(bMIC);
		AStOnOff = OnOff;
		boolean Ve = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if(Ve){
			if(OnOff){
				MainVolumeBtn.setBackgroundResource(R.mipmap.equipment_icon_volume_pressed2);
			}else{
				MainVolumeBtn.setBackgroundResource(R.mipmap.equipment_icon_volume_def1);
			}

		}else{
			if(OnOff){
				MainVolumeBtn.setBackgroundResource(R.mipmap.equipment_icon_volume_pressed3);
			}else{
				MainVolumeBtn.setBackgroundResource(R.mipmap.equipment_icon_volume_def4);
			}
		}
	}
	/**
	 * Requests the other sensor orientation; the rotation then runs through
	 * onConfigurationChanged.
	 */
	public void onMainZoomBtnClick(View view) {
		Log.i(TAG , "Main 全屏切换");
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	/**
	 * 本地录像 按钮
	 * @param view
	 */
	public void onMainRecordBtnClick(View view) {
		// Without write permission, this tap only triggers the permission dialog and returns;
		// recording starts on a later tap once granted.
		if(P2PDev == null){
			return;
		}
		if(!WRiteExternalEnable){
			WRiteExternalEnable = RequestPower(Manifest.permission.WRITE_EXTERNAL_STORAGE ,CODE_FOR_WRITE_PERMISSION_ID ,true);
		}
		if(!WRiteExternalEnable){
			return;
		}
		Log.i(TAG ,"Main 本地录像");
		// Record state 0 means idle, so the tap starts recording, but only when the connect state
		// is at least 3.
		if(P2PDev.RecordState(P2PDev.P2PCntx) == 0 ){
			if(P2PDev.ConnectState(P2PDev.P2PCntx) < 3){
				P2PMange.lgShowMsg(this ,lgLc.Str(MainActivity.this ,R.string.ShowMsg_DisConnect));
				return;
			}
			Date data = new Date();
			// Folder and file names come from the same Date, so they stay consistent even if the
			// tap lands at midnight.
			String RecordNmaFolder = folderFormat.format(data);
			String RecordName = nameFormat.format(data);

			String RPath = lgP2PMange.LocalRecordPath;
			// Produces LocalRecordPath + date folder + "/" + time + ".mov"; the path is kept so
			// the stop branch can make its thumbnail.
			RecSavePath = RPath + RecordNmaFolder + "/" + RecordName + ".mov";
			P2PDev.StartRecord(P2PDev.P2PCntx ,RecSavePath, 1);
		}else{
			// A thumbnail is created only when StopRecord returns 0.
			int ret = P2PDev.StopRecord(P2PDev.P2PCntx);
			if(ret == 0 && RecSavePath != null){
				DLListItem.CreateThumb(RecSavePath);
			}
		}
		// The clock text is reset on both start and stop; the handler overwrites it every tick
		// while recording.
		LcRecText.setText( "00:00:00");

		// Button state is read back from the device rather than assumed, so a start that failed
		// leaves the stopped icon.
		setRecBtnState(P2PDev.RecordState(P2PDev.P2PCntx) == 0);
	}

	/**
	 * Stop true hides the recording overlay; LcRecImg is made visible so each new blink cycle
	 * starts from the shown dot.
	 */
	private void setRecBtnState(boolean Stop){
		LcRecImg.setVisibility(View.VISIBLE);
		LcRecView.setVisibility(Stop?View.GONE:View.VISIBLE);
		int Img = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT?
				(Stop?R.mipmap.equipment_icon_video_default:R.mipmap.equipment_icon_video_pressed):
				(Stop?R.mipmap.equipment_icon_record_default:R.mipmap.equipment_icon_record_click);
		MainRecordBtn.setBackgroundResource(Img);
	}

	/**
	 * 对讲按钮
	 * @param view
	 */
	public void onMainIntercomBtnClick(View view) {
		// Like recording, the first tap without microphone permission only asks for it and
		// returns.
		if(P2PDev == null){
			return;
		}
		if(!AppMicEnable){
			AppMicEnable = RequestPower(Manifest.permission.RECORD_AUDIO ,RECORD_AUDIO_PERMISSION_ID ,true);
		}
		if(!AppMicEnable){
			return;
		}
		// The message warns when the device has no speaker, but the state change below still runs
		// and ends up off.
		if(!bSPK){
			P2PMange.lgShowMsg(this ,lgLc.Str(MainActivity.this ,R.string.ShowMsg_DevNotSupport));
		}
		Log.i(TAG ,"Main 对讲");
		// Toggles capture. If it is now on, sound monitoring is turned off, keeping talk and
		// listen exclusive.
		setIntercomBtnState(!P2PDev.AudioCapture);
		if(bSPK && P2PDev.AudioCapture){
			setVolumeStateSendCmd(false);
		}
	}


	/**
	 * The single place that sets AudioCapture: the result is OnOff and bSPK, applied to the
	 * device, and the icon shows the resulting value for the current orientation.
	 */
	private void setIntercomBtnState(boolean OnOff){
		setEnableIntercomBtn(bSPK);
		boolean Ac = false;
		if(P2PDev != null){
			P2PDev.AudioCapture = OnOff && bSPK;
			P2PDev.SetAudioCapture(P2PDev.P2PCntx ,P2PDev.AudioCapture);
			Ac = P2PDev.AudioCapture;
		}
		int Img = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT?
				(Ac?R.mipmap.icon_intercom:R.mipmap.icon_intercom_close):
				(Ac?R.mipmap.equipment_icon_intercom_1:R.mipmap.equipment_icon_intercom_2);
		IntercomBtn.setBackgroundResource(Img);
	}


	/**
	 * 拍照
	 * @param view
	 */
	public void onMainPhotoBtnClick(View view) {
		// A missing device shows the disconnect message instead of returning silently.
		if(P2PDev == null){
			P2PMange.lgShowMsg(this ,lgLc.Str(MainActivity.this ,R.string.ShowMsg_DisConnect));
			return;
		}
		if(!WRiteExternalEnable){
			WRiteExternalEnable = RequestPower(Manifest.permission.WRITE_EXTERNAL_STORAGE ,CODE_FOR_WRITE_PERMISSION_ID ,true);
		}
		if(!WRiteExternalEnable){
			return;
		}
		// Photo path is LocalPhotoPath + date folder + "/" + time + ".jpg", using the same shared
		// formats as recordings.
		Date data = new Date();
		String CapturePhotoNmaFolder = folderFormat.format(data);
		String CapturePhotoName = nameFormat.format(data);

		String RPath = lgP2PMange.LocalPhotoPath;
		String SavePath = RPath + CapturePhotoNmaFolder+"/" + CapturePhotoName + ".jpg";
		// 0 shows a success message and a negative result shows the disconnect message; a positive
		// result shows nothing.
		int ret = P2PDev.CapturePhoto(P2PDev.P2PCntx ,SavePath ,0 , 0);
		Log.d(TAG , "Main 拍照 ret = " +ret);
		if(ret == 0){
			P2PDev.lgShowMsg(this , lgLc.Str(this ,R.string.ShowMsg_CapturePhotoSuccess));
			return;
		}else if(ret < 0){
			P2PMange.lgShowMsg(this ,lgLc.Str(MainActivity.this ,R.string.ShowMsg_DisConnect));
		}
	}


	/**
	 * 回放/点播 按钮
	 * @param view
	 */
	public void onMainPlaybackBtnClick(View view) {
		// Opens the download screen only with a device whose connect state is at least 2 and which
		// reports being online.
		Log.i(TAG ,"Main 下载/点播");
		if(P2PDev == null || P2PDev.ConnectState(P2PDev.P2PCntx) < 2){
			P2PMange.lgShowMsg(this ,lgLc.Str(MainActivity.this ,R.string.ShowMsg_DisConnect));
			return;
		}
		if(P2PDev.DevIsOnLine(P2PDev.P2PCntx)){
			// Clears the manager's selected date and item list, so the download screen starts
			// empty.
			P2PMange.CurlgDate = null;
			P2PMange.DlItemList.clear();
			Intent intent = new Intent();
			// 为intent设置目标
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this,DownloadActivity.class);
			startActivity(intent);
		}else{
			P2PMange.lgShowMsg(this ,lgLc.Str(MainActivity.this ,R.string.SetUpSdCar_OffLine));
		}
	}

	/**
	 * 云台 按钮
	 * @param view
	 */
	public void onMainCloudBtnClick(View view) {
		// Swaps the portrait button grid for the direction pad and its back button.
		lgSetBtnViewVisibility(false);
	}



	/**
	 * Flips between the grid and the direction pad by inverting BrakBtnFlag.
	 */
	public void onMainBrakBtnClick(View view) {
		Log.i(TAG ,"Main Btn 返回");
		lgSetBtnViewVisibility(!BrakBtnFlag);
	}


	/**
	 * The grid and the direction pad are shown exclusively; the cloud button and its label, and
	 * the pad itself, also require bCould.
	 */
	private void lgSetBtnViewVisibility(boolean bShow){
		BrakBtnFlag = bShow;

		MainRecordBtn.setVisibility(bShow?View.VISIBLE:View.GONE);
		MainVolumeBtn.setVisibility(bShow?View.VISIBLE:View.GONE);
		MainPhotoBtn.setVisibility(bShow?View.VISIBLE:View.GONE);
		MainPlaybackBtn.setVisibility(bShow?View.VISIBLE:View.GONE);
		MainCloudBtn.setVisibility(bShow && bCould?View.VISIBLE:View.GONE);
		MainCloudBtnText.setVisibility(bShow && bCould?View.VISIBLE:View.GONE);
		MainRecordBtnText.setVisibility(bShow?View.VISIBLE:View.GONE);
		MainVolumeBtnText.setVisibility(bShow?View.VISIBLE:View.GONE);
		MainPhotoBtnText.setVisibility(bShow?View.VISIBLE:View.GONE);
		MainPlaybackBtnText.setVisibility(bShow?View.VISIBLE:View.GONE);
		DirectionView.setVisibility(!bShow && bCould?View.VISIBLE:View.GONE);
		MainBrakBtn.setVisibility(!bShow?View.VISIBLE:View.GONE);
	}



	private void lgFindTopView(DisplayMetrics DMSize){
		TopView = findViewById(R.id.MainTopView);
		ReturnBtn = findViewById(R.id.MainReturnBtn);
		DevNameText = findViewById(R.id.MainDevNameText);
		SetBtn = findViewById(R.id.MainSetBtn);
	}

	private void lgFindPlayView(DisplayMetrics DMSize){
		mEyeView = findViewById(R.id.MainlgEyeView);
		mXxhView = findViewById(R.id.MainlgXxhView);
		MainProgressBar = findViewById(R.id.MainProgressBar);
		MeterView = findViewById(R.id.MainMeterView);
		WiFiSglImg = findViewById(R.id.MainWiFiSglImg);
		ElectricityImg = findViewById(R.id.MainElectricityImg);
		MainMdtImg = findViewById(R.id.MainMdtImg);
		LcRecView = findViewById(R.id.mainLcRecView);
		LcRecImg = findViewById(R.id.mainLcRecImg);
		LcRecText = findViewById(R.id.mainLcRecText);
		SdRecText = findViewById(R.id.mainSdRecText);
		DbugText = findViewById(R.id.mainDbugText);
		FlBtnView = findViewById(R.id.MainScrollBtnView);
		HdSdBtn = findViewById(R.id.MainHdSdBtn);
		IntercomBtn = findViewById(R.id.IntercomBtn);
		ZoomBtn = findViewById(R.id.MainZoomBtn);
	}

	private void lgFindPlayBtnView(DisplayMetrics DMSize){
		MainRecordBtn = findViewById(R.id.MainRecordBtn);
		MainVolumeBtn = findViewById(R.id.MainVolumeBtn);
		MainPhotoBtn = findViewById(R.id.MainPhotoBtn);
		MainPlaybackBtn = findViewById(R.id.MainPlaybackBtn);
		MainCloudBtn = findViewById(R.id.MainCloudBtn);
		MainRecordBtnText = findViewById(R.id.MainRecordBtnText);
		MainVolumeBtnText = findViewById(R.id.MainVolumeBtnText);
		MainPhotoBtnText = findViewById(R.id.MainPhotoBtnText);
		MainPlaybackBtnText = findViewById(R.id.MainPlaybackBtnText);
		MainCloudBtnText = findViewById(R.id.MainCloudBtnText);
		MainBrakBtn = findViewById(R.id.MainBrakBtn);
		DirectionView = findViewById(R.id.lgDirectionView);
	}


	/**
	 * Portrait layout for 1080x1920: top bar 192 px, margin 48 px, return and settings buttons
	 * 153.6 px square, anchored to the bar's bottom edge.
	 */
	private void lgSetLayoutPort(DisplayMetrics DMSize){
		lgUtil.SetAttributes(MainActivity.this ,true);
		float DMwidth = (float)DMSize.widthPixels;
		float DMHeight = (float)DMSize.heightPixels;
		float TopBtnWidHei = DMHeight * TVHSl;
		float TopMargin = DMHeight * IndSl;
		float TopTextSize = TopBtnWidHei * 3 / 4;
		float TopImgSize = TopBtnWidHei * 0.8f;
		setViewFLayout(0 , 0 ,DMwidth ,DMHeight ,MainView);

		setViewFLayout(0 , 0, DMwidth ,TopBtnWidHei , TopView);
		TopView.setBackgroundColor(0xff48d9b2);
		TopView.setVisibility(View.VISIBLE);
		setViewFLayout(0 , TopBtnWidHei - TopImgSize , TopImgSize , TopImgSize , ReturnBtn);
		setViewFLayout(TopImgSize , TopBtnWidHei - TopTextSize
				, DMwidth - 2*TopImgSize , TopTextSize , DevNameText);
		DevNameText.setGravity(Gravity.CENTER);
		setViewFLayout(DMwidth - TopImgSize , TopBtnWidHei - TopImgSize , TopImgSize, TopImgSize , SetBtn);
		SetBtn.setVisibility(View.VISIBLE);

		DevNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX , TopTextSize / 3);
		DevNameText.setMaxWidth((int)(DMwidth - TopImgSize * 2));

		// Each bar button takes a third of the width. The video height is 900/1280 of the width,
		// capped at 950 px, giving 759.375 px at 1080 px.
		float BtnWidth = DMwidth /3;
		//9:8
		float PlayHeight = Math.min(900f * DMwidth / 1280f,950f);

		float BtnBarHeight = TopBtnWidHei * 2 / 3;
		float SdRecTextSize = PlayHeight / 15;
		float LcRecWidth = SdRecTextSize * 4;
		float IcomImgSize = BtnBarHeight * 0.4f;
		float RImgHeight = BtnBarHeight / 2;
		float WiFiWidth = 200 * RImgHeight / 55;

		setViewFLayout(0 ,TopBtnWidHei, DMwidth,PlayHeight , mEyeView);
		setViewFLayout(0 ,TopBtnWidHei, DMwidth,PlayHeight , mXxhView);
		mXxhView.setVisibility(View.GONE);

		setViewFLayout((DMwidth - SdRecTextSize*3)/2
				,TopBtnWidHei+(PlayHeight - SdRecTextSize*3)/2
				,SdRecTextSize*3
				,SdRecTextSize*3
				,MainProgressBar);

		// The meter sits centred 10 px above the bottom of the video area; its width keeps a
		// 200:55 ratio to its height.
		setViewFLayout((DMwidth - WiFiWidth) / 2 , TopBtnWidHei + PlayHeight - RImgHeight - 10
				, WiFiWidth, RImgHeight ,MeterView);


		// Status icons line up from the right edge: Wi-Fi, then battery, then the icon stored in
		// MainMdtImg, which moves one slot further left only when the battery icon is shown.
		setViewFLayout(DMwidth - IcomImgSize - TopMargin / 2
				, TopBtnWidHei + TopMargin / 2
				, IcomImgSize
				, IcomImgSize
				, WiFiSglImg);
		setViewFLayout(DMwidth - (IcomImgSize+TopMargin / 2)*2, TopBtnWidHei + TopMargin / 2, IcomImgSize , IcomImgSize ,ElectricityImg);
		setViewFLayout(
				DMwidth - (IcomImgSize+TopMargin / 2)*2 -
						(bBattery?(IcomImgSize+TopMargin / 2) :0),
				TopBtnWidHei + TopMargin / 2,
				IcomImgSize ,
				IcomImgSize ,
				MainMdtImg);
		ElectricityImg.setVisibility(bBattery?View.VISIBLE:View.GONE);
		MainMdtImg.setVisibility(View.GONE);


		setViewFLayout( (DMwidth - LcRecWidth) / 2
				, TopBtnWidHei + TopMargin / 2
				, LcRecWidth
				, SdRecTextSize ,LcRecView);
		setViewFLayout( 0 , 0 ,SdRecTextSize , SdRecTextSize ,LcRecImg);
		LcRecImg.setVisibility(View.GONE);
		setViewFLayout(  SdRecTextSize, 0
				, LcRecWidth - SdRecTextSize
				, SdRecTextSize ,LcRecText);

		setViewFLayout( TopMargin / 2, TopBtnWidHei + PlayHeight - SdRecTextSize*3
				, DMwidth - TopMargin
				, SdRecTextSize ,SdRecText);

		setViewFLayout( TopMargin / 2, TopBtnWidHei + PlayHeight - SdRecTextSize
				, DMwidth - TopMargin
				, SdRecTextSize ,DbugText);

		float PlayViewHeight = TopBtnWidHei + PlayHeight;

		// The bar directly under the video holds HD/SD in the left third and intercom and zoom
		// centred in the other two thirds.
		setViewFLayout( 0
				,PlayViewHeight
				, DMwidth
				, BtnBarHeight
				, FlBtnView);
		HdSdBtn.setTextColor(0xff999999);
		FlBtnView.setVisibility(View.VISIBLE);


		setViewFLayout( 0
				,PlayViewHeight
				, BtnWidth
				, BtnBarHeight
				, HdSdBtn);
		setViewFLayout( BtnWidth * 1 + BtnWidth / 2 - RImgHeight
				,PlayViewHeight
				, BtnBarHeight
				, BtnBarHeight
				, IntercomBtn);
		setViewFLayout( BtnWidth * 2 + BtnWidth / 2 - RImgHeight
				,PlayViewHeight
				, BtnBarHeight
				, BtnBarHeight
				, ZoomBtn);
		HdSdBtn.setVisibility(View.VISIBLE);
		IntercomBtn.setVisibility(View.VISIBLE);
		ZoomBtn.setVisibility(View.VISIBLE);


		mEyeView.setEyeModle(0);
		// Re-applies the device's capture state so the intercom icon matches the portrait icon
		// set.
		setIntercomBtnState((P2PDev != null && P2PDev.AudioCapture));


		// 80 << 24 is ARGB with alpha 80 and zero colour, a translucent black pill behind the
		// recording time.
		setRadius(80 << 24 ,SdRecTextSize / 2 , LcRecView);
		LcRecText.setTextSize(TypedValue.COMPLEX_UNIT_PX , SdRecTextSize / 1.5f);
		SdRecText.setTextSize(TypedValue.COMPLEX_UNIT_PX , SdRecTextSize / 1.5f);
		DbugText.setTextSize(TypedValue.COMPLEX_UNIT_PX , SdRecTextSize / 1.5f);
		HdSdBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX , IcomImgSize / 1.2f);


		register:{
			// DValue is the height left under the button bar: 1920 - 192 - 759.375 - 128 = 840.625
			// px in the example.
			float  DValue = DMHeight - TopBtnWidHei - PlayHeight - BtnBarHeight;
			float MBtnTopMaxHeight = Math.min(DMwidth * 0.5f, DValue / 2);
			float MBtnWidthAndHeight = Math.min(DMwidth * 0.27f, DValue * 0.27f);
			float BrakBtnWidth = MBtnWidthAndHeight / 3;
			// Vertically the space is three equal gaps around two rows, each a button plus a label
			// one third of its height; for two columns that gives buttons of 226.97 px and gaps of
			// 78.46 px.
			float BtnViewHeight = (DValue - MBtnWidthAndHeight * 2 - BrakBtnWidth * 2)/3;
			float BtnLeftWidth = (DMwidth - MBtnWidthAndHeight * 2) / 3;
			// With a third column, buttons shrink to 23% of the width or height and four
			// horizontal gaps are used: 193.34 px buttons and 124.99 px gaps at 1080x1920.
			if(bCould){
				MBtnWidthAndHeight = Math.min(DMwidth * 0.23f, DValue * 0.23f);
				BrakBtnWidth = MBtnWidthAndHeight / 3;
				BtnViewHeight = (DValue - MBtnWidthAndHeight * 2 - BrakBtnWidth * 2)/3;
				BtnLeftWidth = (DMwidth - MBtnWidthAndHeight * 3) / 4;
			}


			float BtnAreaTop = PlayViewHeight + BtnBarHeight;
			float ImgAxesAddHeight = BtnAreaTop + BtnViewHeight;
			// The second row starts after the first gap, one button, its label and a second gap.
			float SecondRowY = BtnViewHeight * 2 + BtnAreaTop + MBtnWidthAndHeight + BrakBtnWidth;
			setViewFLayout( BtnLeftWidth, ImgAxesAddHeight, MBtnWidthAndHeight, MBtnWidthAndHeight, MainRecordBtn);
			setViewFLayout( BtnLeftWidth*2 + MBtnWidthAndHeight, ImgAxesAddHeight, MBtnWidthAndHeight, MBtnWidthAndHeight, MainVolumeBtn);
			setViewFLayout( BtnLeftWidth, SecondRowY, MBtnWidthAndHeight, MBtnWidthAndHeight, MainPhotoBtn);
			setViewFLayout( BtnLeftWidth*2 + MBtnWidthAndHeight, SecondRowY, MBtnWidthAndHeight, MBtnWidthAndHeight, MainPlaybackBtn);
			MainPlaybackBtn.setVisibility(View.VISIBLE);
			// The cloud button and its label take the right-hand column of the first row;
			// lgSetBtnViewVisibility later hides them unless bCould is set.
			setViewFLayout( DMwidth - BtnLeftWidth - MBtnWidthAndHeight, ImgAxesAddHeight , MBtnWidthAndHeight, MBtnWidthAndHeight, MainCloudBtn);
			setViewFLayout( DMwidth - BtnLeftWidth - MBtnWidthAndHeight, ImgAxesAddHeight + MBtnWidthAndHeight, MBtnWidthAndHeight, BrakBtnWidth, MainCloudBtnText);
			MainCloudBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrakBtnWidth / 1.5f);
			MainCloudBtnText.setVisibility(View.VISIBLE);
			setViewFLayout( BtnLeftWidth, ImgAxesAddHeight + MBtnWidthAndHeight, MBtnWidthAndHeight, BrakBtnWidth, MainRecordBtnText);
			setViewFLayout( BtnLeftWidth*2 + MBtnWidthAndHeight, ImgAxesAddHeight + MBtnWidthAndHeight, MBtnWidthAndHeight, BrakBtnWidth, MainVolumeBtnText);
			setViewFLayout( BtnLeftWidth, SecondRowY + MBtnWidthAndHeight, MBtnWidthAndHeight, BrakBtnWidth, MainPhotoBtnText);
			setViewFLayout( BtnLeftWidth*2 + MBtnWidthAndHeight, SecondRowY + MBtnWidthAndHeight, MBtnWidthAndHeight, BrakBtnWidth, MainPlaybackBtnText);

			// The back button for the direction pad sits in the top-left of the button area and is
			// only shown while the pad is.
			setViewFLayout( TopMargin, BtnAreaTop + TopMargin, BrakBtnWidth, BrakBtnWidth, MainBrakBtn);

			// The pad is a square centred in the button area, sized to the smaller of half the
			// width and half of DValue.
			setViewFLayout( (DMwidth - MBtnTopMaxHeight)/2, BtnAreaTop + (DValue - MBtnTopMaxHeight)/2, MBtnTopMaxHeight, MBtnTopMaxHeight, DirectionView);
			DirectionView.orientation(true);

			MainRecordBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrakBtnWidth / 1.5f);
			MainRecordBtnText.setVisibility(View.VISIBLE);
			MainVolumeBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrakBtnWidth / 1.5f);
			MainVolumeBtnText.setVisibility(View.VISIBLE);
			MainPhotoBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrakBtnWidth / 1.5f);
			MainPhotoBtnText.setVisibility(View.VISIBLE);
			MainPlaybackBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrakBtnWidth / 1.5f);
			MainPlaybackBtnText.setVisibility(View.VISIBLE);
			MainRecordBtn.setBackgroundResource(R.mipmap.equipment_icon_video_default);
			setViewClickBg(this, MainPhotoBtn, R.mipmap.equipment_icon_photo_default, R.mipmap.equipment_icon_photo_pressed);
			setViewClickBg(this, MainPlaybackBtn, R.mipmap.equipment_icon_playback_default, R.mipmap.equipment_icon_playback_pressed);
			setViewClickBg(this, MainCloudBtn, R.mipmap.equipment_icon_cloud_default, R.mipmap.equipment_icon_cloud_pressed);
			if(P2PDev != null){
				setDevElectricity(P2PDev.DevElectricity(P2PDev.P2PCntx));
				setDevWiFiLevel(P2PDev.DevWiFiLevel(P2PDev.P2PCntx));
			}
			boolean Vol = P2PDev != null && P2PDev.StreamInFo != null && P2PDev.StreamInFo.AStreamOnOff;
			setVolumeBtnState(Vol);
		}
		// Ends with the grid shown and the pad hidden, which overrides visibilities set earlier in
		// this method.
		lgSetBtnViewVisibility(true);
	}

	/**
	 * Replaces the view's background with a rounded rectangle of the given ARGB colour.
	 */
	private void setRadius(int Color , float Radius , View mView){
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color);//矩形的颜色
		drawable.setCornerRadius(Radius);//圆角角度
		mView.setBackground(drawable);

	}

	/**
	 * Landscape layout: the video fills the screen and controls overlay it. At 1920x1080 the top
	 * bar is 135 px (capped at 180), the margin 48 px and the icons 67.5 px.
	 */
	private void lgSetLayoutLand(DisplayMetrics DMSize){
		lgUtil.SetAttributes(MainActivity.this ,false);
		float DMwidth = (float)DMSize.widthPixels;
		float DMHeight = (float)DMSize.heightPixels;

		float TopBtnHeight = Math.min(DMHeight / 8 ,180);
		float TopMargin = DMwidth * IndSl;
		float ImgSize = TopBtnHeight * 0.5f;
		setViewFLayout(0 , 0 ,DMwidth ,DMHeight ,MainView);
		setViewFLayout(0 , 0, DMwidth ,TopBtnHeight , TopView);
		// A translucent dark bar replaces the solid portrait colour so the video shows through.
		TopView.setBackgroundColor(0x88333333);

		setViewFLayout(0            , 0 , TopBtnHeight , TopBtnHeight , ReturnBtn);
		setViewFLayout(TopBtnHeight + TopMargin/2
				, (TopBtnHeight - ImgSize) / 2
				, DMwidth - TopBtnHeight + TopMargin - (TopBtnHeight*5) , ImgSize , DevNameText);
		DevNameText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

		setViewFLayout(DMwidth  - TopMargin - ImgSize, TopBtnHeight - ImgSize, ImgSize, ImgSize, SetBtn);
		// Settings is not offered in landscape; the HD/SD and intercom buttons move into the top
		// bar instead.
		SetBtn.setVisibility(View.GONE);

		DevNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX , ImgSize / 1.5f);

		float SdRecTextSize = DMHeight / 20;
		float LcRecWidth = SdRecTextSize * 4;

		setViewFLayout(0 , 0, DMwidth ,DMHeight , mEyeView);
		setViewFLayout(0 , 0, DMwidth ,DMHeight , mXxhView);
		mXxhView.setVisibility(View.GONE);


		setViewFLayout((DMwidth - SdRecTextSize*3)/2
				,(DMHeight - SdRecTextSize*3)/2
				,SdRecTextSize*3
				,SdRecTextSize*3
				,MainProgressBar);

		float RImgHeight = TopBtnHeight/2;
		float WiFiWidth = 200 * RImgHeight / 55;
		setViewFLayout( (DMwidth - WiFiWidth)/2
				, DMHeight - RImgHeight - 10
				, WiFiWidth, RImgHeight ,MeterView);

		// HD/SD is three icons wide at the right, 1920 - 24 - 202.5 = 1693.5 px, with intercom one
		// bar height to its left when the device has a speaker.
		float HdSdBtnX = DMwidth - TopMargin/2 - ImgSize*3;
		setViewFLayout( HdSdBtnX, (TopBtnHeight - ImgSize) / 2, ImgSize*3, ImgSize, HdSdBtn);
		HdSdBtn.setTextColor(Color.WHITE);
		setViewFLayout( HdSdBtnX - TopBtnHeight, 0, TopBtnHeight, TopBtnHeight, IntercomBtn);
		IntercomBtn.setVisibility(bSPK?View.VISIBLE:View.GONE);

		// Status icons start left of the intercom slot, or left of HD/SD without a speaker;
		// setPlayGoneView repeats this arithmetic when showing or hiding controls.
		float AxesX = HdSdBtnX - (bSPK?TopBtnHeight:0);
		setViewFLayout( AxesX - ImgSize, (TopBtnHeight - ImgSize) / 2, ImgSize , ImgSize ,WiFiSglImg);
		setViewFLayout( AxesX - (ImgSize + TopMargin/2)*2, (TopBtnHeight - ImgSize) / 2, ImgSize , ImgSize ,ElectricityImg);
		setViewFLayout( AxesX
				- (ImgSize + TopMargin/2)*2
				- (bBattery?(ImgSize + TopMargin/2) :0)
				, (TopBtnHeight - ImgSize) / 2
				, ImgSize
				, ImgSize
				, MainMdtImg);
		MainMdtImg.setVisibility(View.GONE);

		ElectricityImg.setVisibility(bBattery?View.VISIBLE:View.GONE);

		setViewFLayout( (DMwidth - LcRecWidth) / 2
				, (TopBtnHeight - SdRecTextSize) / 2
				, LcRecWidth
				, SdRecTextSize ,LcRecView);

		setViewFLayout( 0 , 0 ,SdRecTextSize , SdRecTextSize ,LcRecImg);
		LcRecImg.setVisibility(View.GONE);
		setViewFLayout( SdRecTextSize, 0
				, LcRecWidth - SdRecTextSize
				, SdRecTextSize ,LcRecText);

		setViewFLayout( TopMargin / 2,  DMHeight - SdRecTextSize*3
				, DMwidth - TopMargin
				, SdRecTextSize ,SdRecText);

		setViewFLayout( TopMargin / 2, DMHeight - SdRecTextSize
				, DMwidth - TopMargin
				, SdRecTextSize ,DbugText);

		// The portrait button bar is moved below the screen bottom and hidden.
		setViewFLayout( 0
				, DMHeight + TopBtnHeight
				, DMwidth
				, TopBtnHeight * 2 / 3
				, FlBtnView);
		FlBtnView.setVisibility(View.GONE);

		ZoomBtn.setVisibility(View.GONE);

		mEyeView.setEyeModle(0);

		setRadius(80 << 24 ,SdRecTextSize / 2 , LcRecView);
		LcRecText.setTextSize(TypedValue.COMPLEX_UNIT_PX , SdRecTextSize / 1.5f);
		SdRecText.setTextSize(TypedValue.COMPLEX_UNIT_PX , SdRecTextSize / 1.5f);
		DbugText.setTextSize(TypedValue.COMPLEX_UNIT_PX , SdRecTextSize / 1.5f);
		HdSdBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX , ImgSize / 1.5f);


		float top = TopBtnHeight / 3;
		// Right column spacing: (1080 - 135 - 405 - 96) / 4 = 111 px, so volume, photo and record
		// sit at x 1737 and y 294, 540 and 786.
		float left = (DMHeight - TopBtnHeight - TopBtnHeight * 3 - TopMargin * 2) / 4;
		float topX = DMwidth - TopMargin - TopBtnHeight;
		float topWidth = 0.3f * DMHeight;
		float topY = TopBtnHeight + TopMargin + left;
		float TopJl = TopBtnHeight + left;
		float PlaybackY = left*2 + TopBtnHeight + top;

		// Only these three grid buttons appear in landscape; playback, the labels and the cloud
		// button are hidden further down.
		setViewFLayout( topX
				, topY + TopJl*0, TopBtnHeight, TopBtnHeight, MainVolumeBtn);
		setViewFLayout( topX
				, topY + TopJl*1, TopBtnHeight, TopBtnHeight, MainPhotoBtn);
		setViewFLayout( topX
				, topY + TopJl*2, TopBtnHeight, TopBtnHeight, MainRecordBtn);
		setViewFLayout( topX*2 + TopBtnHeight , PlaybackY, TopBtnHeight, TopBtnHeight, MainPlaybackBtn);
		MainPlaybackBtn.setVisibility(View.GONE);
		setViewFLayout( topX
				, TopJl, TopBtnHeight, top, MainRecordBtnText);
		setViewFLayout( topX*2 + TopBtnHeight
				, TopJl, TopBtnHeight, top, MainVolumeBtnText);
		setViewFLayout( topX
				, PlaybackY + TopBtnHeight, TopBtnHeight, top, MainPhotoBtnText);
		setViewFLayout( topX*2 + TopBtnHeight
				, PlaybackY + TopBtnHeight, TopBtnHeight, top, MainPlaybackBtnText);
		setViewFLayout( TopMargin, TopBtnHeight + TopMargin, TopBtnHeight, TopBtnHeight, MainBrakBtn);
		MainBrakBtn.setVisibility(View.GONE);

		// The direction pad is a square 30% of the screen height in the bottom-left corner, 324 px
		// at 1080, shown only with bCould.
		setViewFLayout( TopMargin, DMHeight - TopMargin - topWidth, topWidth, topWidth, DirectionView);
		DirectionView.setVisibility(bCould?View.VISIBLE:View.GONE);
		DirectionView.orientation(false);
		MainCloudBtn.setVisibility(View.GONE);
		MainCloudBtnText.setVisibility(View.GONE);

		MainRecordBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, top / 1.5f);
		MainRecordBtnText.setVisibility(View.GONE);
		MainVolumeBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, top / 1.5f);
		MainVolumeBtnText.setVisibility(View.GONE);
		MainPhotoBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, top / 1.5f);
		MainPhotoBtnText.setVisibility(View.GONE);
		MainPlaybackBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, top / 1.5f);
		MainPlaybackBtnText.setVisibility(View.GONE);
		MainRecordBtn.setBackgroundResource(R.mipmap.equipment_icon_record_default);
		setViewClickBg(this, MainPhotoBtn, R.mipmap.equipment_icon_camera_default, R.mipmap.equipment_icon_camera_click);
		boolean Vol = P2PDev != null && P2PDev.StreamInFo != null && P2PDev.StreamInFo.AStreamOnOff;
		setVolumeBtnState(Vol);
	}

	/**
	 * Stores the pad event for the handler's repeat loop; a release sends action N at once.
	 */
	@Override
	public void onlgDirectionViewActionChange(lgDirectionView View, lgDirectionView.lgEven Even) {
		Log.d(TAG , View.getAction() + "  " + Even);
		View.getAction();
		DirectionEven = Even;
		// On release, action N hits none of the branches in SendDirectionCtrl, so tilt and pan 0
		// are sent.
		if(DirectionEven == lgDirectionView.lgEven.Up){
			SendDirectionCtrl(lgDirectionView.Action.N);
		}
	}


	/**
	 * Skipped without a device or below connect state 2; called on release and on every 100 ms
	 * tick while held.
	 */
	private void SendDirectionCtrl(lgDirectionView.Action Action){
		if(P2PDev == null){
			return;
		}
		int ret;
		if(P2PDev.ConnectState(P2PDev.P2PCntx) < 2){
			return;
		}
		int tilt = 0;
		int pan = 0;
		// Each direction drives one axis at magnitude 100: left and right set pan to -100 and 100,
		// up and down set tilt to 100 and -100.
		if(Action == lgDirectionView.Action.L){
			tilt = 0;
			pan = -100;
		}else if(Action == lgDirectionView.Action.R){
			tilt = 0;
			pan = 100;
		}else if(Action == lgDirectionView.Action.T){
			tilt = 100;
			pan = 0;
		}else if(Action == lgDirectionView.Action.B){
			tilt = -100;
			pan = 0;
		}
		ret = P2PDev.SetCloudTerrace(P2PDev.P2PCntx ,tilt ,pan);
		Log.d(TAG , "云台发码: " + ret + "  " +Action);
	}

	/**
	 * 全屏点击隐藏
	 * @param Gs
	 */
	private void setPlayGoneView(int Gs){
		// Portrait controls never hide, so this is a no-op there.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			return;
		}
		MainRecordBtn.setVisibility(Gs);
		MainVolumeBtn.setVisibility(Gs);
		MainPhotoBtn.setVisibility(Gs);

		HdSdBtn.setVisibility(Gs);
		IntercomBtn.setVisibility(this.bSPK?Gs:View.GONE);
		TopView.setVisibility(Gs);
		DirectionView.setVisibility(bCould?Gs:View.GONE);
		ElectricityImg.setVisibility(bBattery?View.VISIBLE:View.GONE);

		if(mPWindow != null){
			mPWindow.dismiss();
		}


		// Recomputes the landscape status icon positions: at 1920x1080 with a speaker, visible
		// controls put the right anchor at 1920 - 24 - (202.5 + 135) = 1558.5; hidden, it sits at
		// 1896 against the edge.
		float DMwidth = (float)dmSize.widthPixels;
		float DMHeight = (float)dmSize.heightPixels;


		float TopBtnHeight = Math.min(DMHeight / 8 ,180);
		float RImgHeight = TopBtnHeight/2;
		float TopMargin = DMwidth * IndSl;
		TopMargin = TopMargin / 2;
		float ImgSize = RImgHeight;
		// The margin here is half of IndSl times the width, matching the TopMargin / 2 spacing
		// used in lgSetLayoutLand.
		float AxesX = DMwidth-TopMargin-(Gs == View.VISIBLE?(RImgHeight*3+(bSPK?TopBtnHeight:0)):0);
		float AxesY = (TopBtnHeight - ImgSize) / 2;
		setViewFLayout( AxesX - ImgSize, AxesY, ImgSize , ImgSize ,WiFiSglImg);
		setViewFLayout( AxesX - (ImgSize + TopMargin)*2, AxesY, ImgSize , ImgSize , ElectricityImg);
		setViewFLayout( AxesX - (ImgSize + TopMargin)*2 -(bBattery?(ImgSize + TopMargin) :0),
				AxesY,
				ImgSize ,
				ImgSize ,
				MainMdtImg);

		// Showing restarts the 40-tick hide countdown; hiding cancels it.
		if(Gs == View.VISIBLE){
			ViewGoneTicks = 40;
		}else {
			ViewGoneTicks = -1;
		}
	}


	/**
	 * Cancels both the timer thread and its task and nulls them, so StartTimer can create fresh
	 * ones.
	 */
	private void StopTimer(){
		if(mTime != null){
			mTime.cancel();
			mTime = null;
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
	}


	/**
	 * 开启定时运行
	 */
	private void StartTimer(){
		// First tick after 100 ms, then every TEXT_UP_TIME ms.
		int INITIAL_DELAY = 100;
		mTime = new Timer();
		timerTask = NewTimerTask();
		mTime.schedule(timerTask,
				INITIAL_DELAY,
				TEXT_UP_TIME);

	}


	/**
	 * Counters live in each new task, so after every resume the first tick sends the bitrate and
	 * the other status message immediately.
	 */
	private TimerTask NewTimerTask() {
		return new TimerTask() {

			// Reloaded to 10 and 5 after sending, making the bitrate update about once per second
			// and the other status update every 500 ms.
			long bitrateTime = 0;
			long mdtTime = 0;

			@Override
			public void run() {
				// Decrement-then-test: starting at 0, the send fires on tick 1, and after
				// reloading to 10 the next send is on tick 11.
				if(bitrateTime > 0){
					bitrateTime --;
				}
				if(bitrateTime == 0){
					bitrateTime = 10;
					handler.sendEmptyMessage(MSG_BITRATE_UP);
				}

				handler.sendEmptyMessage(MSG_TEXT_UP);

				if(mdtTime > 0){
					mdtTime --;
				}
				if(mdtTime == 0){
					mdtTime = 5;
					handler.sendEmptyMessage(MSG_MDT_UP);
				}

				// ViewGoneTicks counts 100 ms ticks: 40 means about 4 s until the
				// landscape controls hide, and -1 disables the countdown. Portrait always forces
				// -1, so no hide is ever queued there.
				if(getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE){
					if(ViewGoneTicks > 0){
						ViewGoneTicks --;
					}
					if(ViewGoneTicks == 0){
						ViewGoneTicks = -1;
						handler.sendEmptyMessage(MSG_GONE_VIEW);
					}
				}else {
					ViewGoneTicks = -1;
				}
			}
		};
	}


	// 以左上角坐标和宽高设置控件在FrameLayout中的位置
	public static void setViewFLayout(float X, float Y,float width, float height,View View) {
		// Positions a view absolutely in its FrameLayout through left and top margins; floats are
		// truncated, so 759.375 becomes 759. New params replace any earlier ones.
		FrameLayout.LayoutParams lParams =
				new FrameLayout.LayoutParams((int) width , (int) height);
		lParams.setMargins((int) X, (int) Y,0, 0);
		View.setLayoutParams(lParams);
	}



	/**
	 * Changes margins in place only when the view already has margin-capable params; otherwise it
	 * does nothing.
	 */
	public static void setMargins(View v, int l, int t, int r, int b) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}



	/**
	 * 设置view的背景
	 * ResId 常态的背景，小于0时为null
	 * PressResId 按下的背景
	 */
	public void setViewClickBg(Context context, View ImgView , int ResId , int PressResId){
		// A StateListDrawable uses the first matching state set, so pressed plus enabled must come
		// before enabled alone, and the empty set last catches disabled views.
		StateListDrawable stateImgListDrawable = new StateListDrawable();
		Drawable Normal = ResId <0?null:context.getResources().getDrawable(ResId);
		Drawable Pressed = PressResId <0?null:context.getResources().getDrawable(PressResId);
		stateImgListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, Pressed);
		stateImgListDrawable.addState(new int[]{android.R.attr.state_enabled}, Normal);
		stateImgListDrawable.addState(new int[]{}, Normal);
		ImgView.setBackground(stateImgListDrawable);
	}

	private boolean lgCheckDevDidString(String DId){
		char DidChar;
		if (DId == null || DId.equals("")) {
			return true;
		}

		for(int i = 0; i < DId.length(); i++){
			DidChar = DId.charAt(i);
			if(!((DidChar >= '0' && DidChar <= '9') || (DidChar >= 'A' && DidChar <= 'Z') || (DidChar == '-'))){
				return true;
			}
		}
		return false;
	}
	private boolean lgCheckString(String Str){
		char Char;
		if (Str == null || Str.equals("")) {
			return false;
		}

		for(int i = 0; i < Str.length(); i++){
			Char = Str.charAt(i);
			if(Char < 32 || Char > 126){
				return true;
			}
		}
		return false;
	}
	private boolean lgAliCloudCheckString(String str){
		char Char;
		if (str == null || str.equals("")) {
			return false;
		}

		for(int i = 0; i < str.length(); i++){
			Char = str.charAt(i);
			if(Char < 32 || Char > 126){
				return false;
			}
		}
		return true;
	}



	/**
	 * Size of the last frame drawn; -1 forces the next frame to be treated as a size change.
	 */
	private int PWidth = -1;
	private int PHeight = -1;
	/**
	 * Last YUV frame, kept so onPause can build the device thumbnail from it.
	 */
	private LgP2P.lgFrameInFo mFrameInFo = null;
	/**
	 * Receives every frame. Only stream type 0 with a non-empty buffer is drawn; size changes
	 * reapply the HD/SD mode and eye view settings.
	 */
	@SuppressLint("SetTextI18n")
	@Override
	public void CallbackStream(LgP2P P2PDev, LgP2P.lgFrameInFo FrameInFo) {
		if(mEyeView == null){
			return;
		}
		// A null frame or an empty buffer is dropped before any view is touched.
		if(FrameInFo == null || FrameInFo.FrameBuf == null || FrameInFo.FrameBuf.length <= 0){
			return;
		}

		String StFormat = String.format(Locale.ENGLISH ,
				"%8d/%-8d  %2d      ST:%d" ,
				FrameInFo.VodCurTimeMs ,
				FrameInFo.VodDurTimeMs ,
				FrameInFo.UserId , FrameInFo.StreamType);

		// Frames of any stream type other than 0 are dropped here.
		if(FrameInFo.StreamType != 0){
			return;
		}

		if(MainProgressBar.getVisibility() != View.GONE){
			MainProgressBar.setVisibility(View.GONE);
		}
		// Runs on the first frame after resume and whenever the resolution changes, not on every
		// frame.
		if(PWidth != FrameInFo.Width
				|| PHeight != FrameInFo.Height){
			PWidth = FrameInFo.Width;
			PHeight = FrameInFo.Height;
			// 1280x720 gives HD because 720 > 640; 640x360 gives SD. The mode is saved as PlayType
			// 2 or 1.
			mHdSdMode = PHeight>640?HdSdMode.HD:HdSdMode.SD;
			HdSdBtn.setText(lgLc.Str(MainActivity.this ,mHdSdMode == HdSdMode.HD?R.string.MainBtn_HD:R.string.MainBtn_SD));
			if(this.P2PDev != null){
				this.P2PDev.PlayType = mHdSdMode == HdSdMode.HD?2:1;
				P2PMange.lgSaveDevList(MainActivity.this);
			}
			// Exactly 1280x960 turns gestures off (EnableGesture 0) and disables aspect fit; any
			// other size turns them on with value 7 and aspect fit. Both reset zoom and offset.
			if(PWidth == 1280 && PHeight == 960){
				mEyeView.EnableGesture = 0;
				mEyeView.setZ(mEyeView.getMinZ());
				mEyeView.setMoveAxes(0 , 0 , 0);
				mEyeView.setEyeAspectFit(false);
			}else {
				mEyeView.EnableGesture = 7;
				mEyeView.setZ(mEyeView.getMinZ());
				mEyeView.setMoveAxes(0 , 0 , 0);
				mEyeView.setEyeAspectFit(true);
			}
		}
		// Format 0 carries raw frames split by BufType; format 1 is decoded as a compressed image
		// with BitmapFactory.
		if(FrameInFo.StreamFormat == 0){
			if(FrameInFo.BufType == 1){
				// Kept even when the size check fails, so the thumbnail uses the newest frame
				// received.
				mFrameInFo = FrameInFo;
				// Drawn only when the buffer length matches a 4:2:0 YUV frame of width × height ×
				// 3/2, so 640x480 must be 460800 bytes.
				if (FrameInFo.FrameBuf.length == FrameInFo.Width *FrameInFo.Height *3/2){
					mEyeView.DrawYUV(FrameInFo.FrameBuf ,FrameInFo.Width ,FrameInFo.Height);
				}

			}else if(FrameInFo.BufType == 2){
				// BufType 2 goes to lgXxhView with its timestamp instead of being drawn here.
				if(mXxhView != null){
					mXxhView.lgHwDecoderH264(FrameInFo.FrameBuf ,FrameInFo.Width ,FrameInFo.Height , FrameInFo.PtsUs);
				}
			}
		}else if(FrameInFo.StreamFormat == 1){
			// Format 1 buffers are decoded into a Bitmap and drawn by the eye view.
			Bitmap bitmap = BitmapFactory.decodeByteArray(
					FrameInFo.FrameBuf, 0, FrameInFo.FrameBuf.length);
			mEyeView.DrawBitmap(bitmap);
		}
	}


	/**
	 * Callbacks for other devices are ignored by comparing Did; the parameter shadows the field,
	 * so this.P2PDev is the device shown.
	 */
	@Override
	public void CallbackConnectState(LgP2P P2PDev, int ConnState) {
		if(P2PDev == null){
			return;
		}
		if(this.P2PDev == null || !P2PDev.Did.equals(this.P2PDev.Did)){
			return;
		}
		// Shows the spinner below state 3; state 2 starts playback at once, without checking
		// IsStartPlay.
		MainProgressBar.setVisibility(ConnState < 3?View.VISIBLE:View.GONE);
		if(ConnState == 2){
			this.P2PDev.StartPlay(this.P2PDev.P2PCntx , this.P2PDev.PlayType);
		}
	}

	@Override
	public void CallbackHardwareInFo(LgP2P P2PDev, LgP2P.lgHardwareInFo HardwareInFo) {
	}

	@Override
	public void CallbackSdCarBasicInFo(LgP2P P2PDev, LgP2P.lgSdCarBasicInFo SdCarBasicInFo) {
	}

	/**
	 * Any non-null card state report hides the card status text.
	 */
	@Override
	public void CallbackSdCarState(LgP2P P2PDev, LgP2P.lgSdCarStateInFo SdCarStateInFo) {
		if(SdCarStateInFo == null){
			return;
		}
		SdRecText.setVisibility(View.GONE);
	}

	@Override
	public void CallbackSdCarFolderList(LgP2P P2PDev, LgP2P.lgSdCarFolderNode[] SdCarFolderNodes, int Phase) {
	}

	@Override
	public void CallbackSdCarFileList(LgP2P P2PDev, LgP2P.lgSdCarFileNode[] SdCarFileNodes, int Phase) {
	}

	@Override
	public void CallbackSdCarDownLoadlState(LgP2P P2PDev, LgP2P.lgSdCarDlState SdCarDlState) {
	}

	@Override
	public void CallbackTRecListInFo(LgP2P P2PDev, LgP2P.lgTRecNode[] TRecNodes, boolean IsEnable) {
	}

	/**
	 * Only the audio stream on/off parameter is handled; Data[0] equal to 1 means on and drives
	 * the volume button.
	 */
	@Override
	public void CallbackParameters(LgP2P P2PDev, LgP2P.lgRecvInFo RecvInFo) {
		if(P2PDev == null || RecvInFo == null){
			return;
		}
		if(RecvInFo.KeyId == P2PDev.getAudioStreamOnOffKid()){
			boolean Flag = RecvInFo.Data[0] ==1;
			setVolumeBtnState(Flag);
		}
	}

	@Override
	public void CallbackWiFiInFo(LgP2P P2PDev, LgP2P.lgWiFiInFo WiFiInFo) {
	}

	@Override
	public void CallbackUpgradeInFo(LgP2P P2PDev, LgP2P.lgUpgradeInFo UpgradeInFo) {
	}

	@Override
	public void CallbackWiFiScanInFo(LgP2P P2PDev, LgP2P.lgWiFiNode[] WiFiNodes, int Phase) {
	}

	@Override
	public void CallbackSupResList(LgP2P P2PDev, LgP2P.lgiSize[] ReslutionNodes) {
	}

	@Override
	public void CallbackMsgInFo(LgP2P P2PDev, LgP2P.lgMsgInFo[] MsgInFos, int PkgInFo) {
	}

	@Override
	public void CallbackAliCloudInFo(LgP2P P2PDev, LgP2P.lgAliCloudInFo AliCloudInFo) {
	}

	/**
	 * Handles the login result. State 0 resumes playback if it was started earlier, and the device
	 * list is saved whatever the result.
	 */
	@Override
	public void CallbackDevPwdInFo(LgP2P P2PDev, int LoginSate, int HasPwd) {
		Log.i(TAG, "CallbackConnectState 设备密码回调信息: " + LoginSate + "   有无密码:" + HasPwd);
		if(LoginSate == 0){
			if(this.P2PDev != null){
				if(IsStartPlay){
					this.P2PDev.StartPlay(this.P2PDev.P2PCntx , this.P2PDev.PlayType);
				}
			}
		}
		// When the overlay was open, the password is read back from the device and copied to the
		// first list entry with the same Did before saving.
		if(DPUpInputView.getVisibility() == View.VISIBLE){
			DPUpInputView.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(MainActivity.this.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(DPUpInputView.getWindowToken(), 0);
			String Pwd = P2PDev.GetDevPwd(P2PDev.P2PCntx);
			for (LgP2P Dev : P2PMange.P2PDevList) {
				if(Dev.Did.equals(P2PDev.Did)){
					Dev.Pwd = Pwd;
					break;
				}
			}
		}
		P2PMange.lgSaveDevList(MainActivity.this);
	}

	/**
	 * Callbacks from other devices are ignored by object equality, then the icon shows the same
	 * six-part condition the 500 ms tick blinks on.
	 */
	@Override
	public void CallbackMdtState(LgP2P P2PDev, LgP2P.lgMdtInFo MdtInFo ,boolean IsOpen) {
		if(MdtInFo == null || MainMdtImg == null){
			return;
		}
		if(this.P2PDev == null){
			return;
		}
		if(!P2PDev.equals(this.P2PDev)){
			return;
		}

		boolean mdt = this.P2PDev.bMdt
				&& this.P2PDev.MdtInFo != null
				&& this.P2PDev.MdtInFo.Enable
				&& this.P2PDev.ConnectState(this.P2PDev.P2PCntx) > 2
				&& this.P2PDev.SdCarBasicInFo != null
				&& this.P2PDev.SdCarBasicInFo.RecFunction == 3;
		MainMdtImg.setVisibility(mdt?View.VISIBLE:View.GONE);

	}


	/**
	 * Shows the password prompt for the login error id at most once every 6 s; a clock that moved
	 * backwards resets the last time to now.
	 */
	@Override
	public void CallbackEvenInFo(LgP2P P2PDev, LgP2P.lgEvenInFo EvenInFo) {
		long alarmTime = System.currentTimeMillis();
		if(ErrorTimeOutMs > alarmTime){
			ErrorTimeOutMs = alarmTime;
		}
		int LoginError = 0x01008006;
		// From ErrorTimeOutMs 0 the first error always shows; a repeat 3 s later is ignored, and
		// one 7 s later shows again.
		if(EvenInFo.Id == LoginError && alarmTime - ErrorTimeOutMs > 1000 * 6){
			ErrorTimeOutMs = alarmTime;
			ShowPwdInputView(lgLc.Str(MainActivity.this  ,R.string.lgDTitle_LoginPwdError));
			// The toast picks the Chinese or English event text from lgLc.IsItLanguage.
			if(EvenInFo.Show){
				Toast.makeText(this ,lgLc.IsItLanguage(this)?EvenInFo.InFoZh:EvenInFo.InFoEn ,Toast.LENGTH_SHORT).show();
			}
		}


	}


	/**
	 * Keeps the volume button in step with the stream state the device reports.
	 */
	@Override
	public void CallbackStreamInFo(LgP2P P2PDev, LgP2P.lgStreamInFo StreamInFo) {
		if(P2PDev == null || StreamInFo == null){
			return;
		}
		setVolumeBtnState(StreamInFo.AStreamOnOff);
	}


	/**
	 * Time of the last password prompt triggered by the login error event, in milliseconds.
	 */
	private long ErrorTimeOutMs = 0;

	@Override
	public void CallbackEmailInFo(LgP2P P2PDev, LgP2P.lgEmailInFo EmailInFo) {
	}






	/**
	 * Handles both popup items: it asks the device for resolution 2 (HD) or 1 (SD) and changes the
	 * mode only when the call returns a positive value.
	 */
	class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(P2PDev == null){
				return;
			}
			switch (v.getId()) {
				case R.id.menu_hd_btn:
					Log.i("菜单" , "高清");
					int ResHd = P2PDev.SetResolution(P2PDev.P2PCntx ,2);
					if(ResHd > 0){
						mHdSdMode = HdSdMode.HD;
					}
					break;
				case R.id.menu_sd_btn:
					Log.i("菜单" , "标清");
					int ResSd = P2PDev.SetResolution(P2PDev.P2PCntx ,1);
					if(ResSd > 0){
						mHdSdMode = HdSdMode.SD;
					}
					break;
				default:
					break;
			}
			// Runs even after a failed request, re-applying the previous mode, saving the list and
			// closing the popup.
			setHdSdState(mHdSdMode);
            mPWindow.dismiss();
		}
	}


	/**
	 * The 0x80 bit selects the separate sixth image before any clamping. Otherwise the value is
	 * clamped to 0..100 and scaled: 80 gives 80/100 × 4 = 3.2, so index 3.
	 */
	private void setDevElectricity(int Electricity){
		String Elstr = String.format(Locale.ENGLISH,"%02x" ,Electricity);
		if((Electricity & 0x80) == 0x80){
			ElectricityImg.setBackgroundResource(R.mipmap.equipment_icon_electricity_6);
		}else {
			if(Electricity < 0){
				Electricity = 0;
			}else if(Electricity > 100){
				Electricity = 100;
			}
			int Er = (int) (1.0f * Electricity / 100 * (Electricitys.length - 1));
			ElectricityImg.setBackgroundResource(Electricitys[Er]);
		}
		// Writes the shown value back to HardwareInFo as its low byte.
		if(P2PDev != null && P2PDev.HardwareInFo != null){
			P2PDev.HardwareInFo.Electricity = (byte)(Electricity & 0xff);
		}
	}


	/**
	 * Clamped to 0..100 and scaled onto four images: 60 gives 0.6 × 3 = 1.8, so index 1, and only
	 * 100 reaches index 3. The clamped value is written back to HardwareInFo.
	 */
	private void setDevWiFiLevel(int WiFiLevel){
		if(WiFiLevel < 0){
			WiFiLevel = 0;
		}else if(WiFiLevel > 100){
			WiFiLevel = 100;
		}
		int WiFiR = (int)(1.0f * WiFiLevel / 100 * (WiFiLevels.length - 1));
		WiFiSglImg.setBackgroundResource(WiFiLevels[WiFiR]);
		if(P2PDev != null && P2PDev.HardwareInFo != null){
			P2PDev.HardwareInFo.WiFiLevel = (byte)(WiFiLevel & 0xff);
		}
	}

}
