/*
 * Runs the app's home screen: a device list with a multi-step add-device wizard, message and album
 * fragments, and a "more" list, switched by a bottom tab bar and laid out entirely in code from
 * the display size. The activity is the single listener for the P2P device callbacks, the custom
 * dialogs, the pull-to-refresh list and the device adapter, and it shares the selected device
 * P2PDev and the device list P2PDevList with other screens through the lgP2PMange singleton. The
 * password callbacks read mAModel, set by the action that started a login, together with the
 * wizard step mVModel, to decide whether to continue adding, open playback, open settings or open
 * downloads. Background work reaches the views only by posting to mHandler. onResume registers the
 * listeners and starts the worker thread, and onPause detaches them and stops it.
 */
package com.drarivan.application;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbemex.ppcs_api.DPS_Service;
import com.leethink.badger.BadgeUtil;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.drarivan.Adapter.DevAdapter;
import com.drarivan.Adapter.MoreListAdapter;
import com.drarivan.Adapter.MoreListItem;
import com.drarivan.Fragment.HomeAlbumFrgm;
import com.drarivan.Fragment.HomeMsgFrgm;
import com.drarivan.WipnClientDPS.lgWipnDps;
import com.drarivan.iovedoez.R;
import com.drarivan.lgUtil.lgUtil;
import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.lgp2plib.lgP2PMange;
import com.drarivan.myView.lgAutoCase;
import com.drarivan.myView.lgDialog;
import com.drarivan.myView.lgDialogView;
import com.drarivan.myView.lgInputView;
import com.drarivan.myView.lgLc;
import com.drarivan.myView.lgRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements every callback interface it uses, so each helper object (dialog, list,
 * adapter, P2P device) is handed this instance as its listener and must be re-bound after onPause
 * clears some of them.
 */
public class HomeActivity extends Activity implements lgDialog.lgDialogInterface, lgRefreshListView.IRefreshListener,
		lgDialogView.lgDialogViewInterface, LgP2P.LgP2PInterface, DevAdapter.DevAdapterInterface,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private final String TAG = "HomeActivity";
	/**
	 * Base spacing unit as a fraction of screen height; most margins, paddings and edit heights
	 * are multiples of it. On a 1080x1920 screen one unit is 1920 * 0.025 = 48 px and an edit row
	 * (three units) is 144 px.
	 */
	private final static float IndSl = 0.025f;
	private DisplayMetrics dmSize = null;
	/**
	 * Process-wide manager; P2PDev is the device the current action applies to and P2PDevList
	 * backs the device adapter, so both are read and replaced from many places below.
	 */
	public lgP2PMange P2PMange = lgP2PMange.getInstance();

	private lgWipnDps mWipnDps = new lgWipnDps();

	/**
	 * Optional back-press hook assigned from outside; onBackPressed lets it veto exiting by
	 * returning false, and onDismisslgDialogView also calls it when the loading dialog is
	 * dismissed.
	 */
	public lgBackPressedInterFace BackPressedInterFace = null;

	/**
	 * Purpose of the pending login, read by onPwdError, onPwdSet, onPwdOk and the timeout handler
	 * to choose what happens next; returning to the list view resets it to Null.
	 */
	private enum AModel {

		Null,
		DevAdd,
		SetDev,
		ToPlay,
		ToVod,
	}

	private AModel mAModel = AModel.Null;

	/**
	 * Current shown/hidden state of the Wi-Fi password field, flipped on every tap of its eye
	 * button.
	 */
	private boolean bCfgWiFiPwdSH = false;

	//------------ 消息-----------：
	private final static int MSG_CntTimeOut = 1;
	/**
	 * Message codes handled by mHandler on the main thread; the worker thread, the list-loading
	 * thread and UI actions post these instead of touching views.
	 */
	private final static int MSG_WaitCntTime = 2;
	private final static int MSG_UpdataList = 3;
	private final static int MSG_onRefresh = 4;
	private final static int MSG_FinishRefresh = 5;
	private final static int MSG_GotoList = 6;
	private final static int MSG_GotoMainAct = 7;
	/**
	 * Length in seconds of the wait-for-device countdown, copied into WaitCntTime each time the
	 * WaitCnt step is entered.
	 */
	private final static int WAIT_CNT_TIME = 2 * 60;
	/**
	 * Remaining seconds; -1 means no countdown. MyThread lowers it once per second only while the
	 * WaitCnt step is shown, so from 120 it reaches 0 after two minutes, at which point the
	 * handler shows the timeout message, and at -1 the ticks stop.
	 */
	private int WaitCntTime = -1;

	/**
	 * Width of the device list in pixels, computed once in lgFindMyDevView and passed to the
	 * adapter.
	 */
	private float DevListViewW = 0;
	/**
	 * Height of the top bar and of the bottom tab bar, each 10% of the screen height (192 px on a
	 * 1920 px screen).
	 */
	private final static float TVHSl = 0.1f;
	/**
	 * Diameter of each waiting dot; setPointIndx uses half of it as the corner radius so the
	 * square views render as circles.
	 */
	private float WaitPointH = 0;
	//------------ 对话框view-----------：
	private String AddDevDid = null;
	/**
	 * The one loading dialog; every caller closes the previous one before creating another, and
	 * the password and connect callbacks close it when a reply arrives.
	 */
	public Dialog DialogView = null;

	//------------主页显示	-----------：
	public enum HModel {

		Dev,//设备
		Msg,//消息
		Album,//相册
		More,//更多

	}

	//设备, 消息, 相册, 更多
	private FrameLayout MyDevView = null;//我的设备
	private FrameLayout MyMoreView = null;//更多界面
	private FrameLayout FrgmLayout = null;//（消息，相册）
	/**
	 * Static, so the selected tab outlives this instance within the process; onResume reapplies it
	 * to the views.
	 */
	public static HModel mHModel = HModel.Dev;
	//------------我的设备 视图-----------：
	private enum VModel {

		/**
		 * Steps of the device tab; List is the normal view, the others form the add-device wizard.
		 * The value is static and reapplied in onResume, and the back button walks the steps in
		 * reverse.
		 */
		List,//列表显示（空，更新，显示）
		InputDid,//输入ID
		Reset,//设备复位指导
		CntWiFi,//WiFi 直连
		InputPwd,
		SetPwd,//设置密码
		CfgWiFi,//设备配置WiFi
		WaitCnt,//等待设备连接
	}

	//输入DID
	private static VModel mVModel = VModel.List;
	private FrameLayout InputView = null;
	private EditText IdEditText = null;//输入Id
	private EditText PwdEditText = null;//输入Pwd
	private ImageView IdEditImg = null;
	private Button StartAddBtn = null;

	//设备列表
	private FrameLayout EmptyView = null;
	private ImageView EmptyImg = null;
	private TextView EmptyText = null;//暂无监控设备，请点击...
	private TextView AddDevBtn1 = null;//添加监控设备

	private lgRefreshListView RefreshListView = null;
	private DevAdapter devAdapter = null;

	/**
	 * True when the ID in the input step came from the QR scanner; leaving the input step then
	 * reopens the scanner instead of returning to the list.
	 */
	private static boolean GotoCaptureActivity = false;

	//设备复位
	private FrameLayout DevResetView = null;//复位提示
	private ImageView ResetViewImg = null;//提示的图片
	private TextView ResetViewText = null;//提示文本
	private Button ResetViewNextBtn = null;//下一步按钮
	private TextView ResetViewToWiFiBtn = null;//切换WiFi连接按钮

	//WiFi直连
	private FrameLayout WiFiCntView = null;//WiFi直连
	private ImageView WiFiCntViewImg = null;
	private TextView WiFiCntViewText = null;
	private Button WiFiCntBtn = null;
	private Button WiFiCntNextBtn = null;

	//密码设置
	private FrameLayout SetPwdView = null;//密码输入&设置
	private EditText SetPwdIptEdit = null;
	private EditText SetPwdCftEdit = null;
	private ImageView SetPwdIptEditImg = null;
	private ImageView SetPwdCftEditImg = null;
	private Button SetPwdBtn = null;

	//设备配置WiFi
	private FrameLayout CfgWiFiView = null;
	private ImageView CfgWiFiViewImg = null;
	private EditText CfgWiFiNameEdit = null;
	private EditText CfgWiFiPwdEdit = null;
	private TextView CfgWiFiText = null;

	private ImageView CfgWiFiNameImg = null;
	private ImageView CfgWiFiPwdImg = null;
	private ImageView CfgWiFiPwdSHBtn = null;

	private Button CfgWiFiNextBtn = null;

	//等待设备连接WiFi设置（120S）
	private FrameLayout WaitCntDevView = null;//等待设备连接
	private ImageView PointView0 = null;
	private ImageView PointView1 = null;
	private ImageView PointView2 = null;
	private ImageView PointView3 = null;
	private ImageView WaitCntDevImg = null;
	private ImageView WaitCntWiFiImg = null;
	private TextView WaitCntTimeText = null;
	private TextView WaitCntMinText = null;
	private TextView WaitCntBtmText = null;

	//更多
	private ListView MyMoreListView = null;//更多选项
	private MoreListAdapter mMoreListAdapter = null;
	private List<MoreListItem> mMoreList = new ArrayList<>();

	//------------主页----- 菜单栏 -----------：
	private FrameLayout TopView = null;
	private Button ReturnBtn = null;
	private TextView myDevText = null;
	private Button AddDevBtn = null;
	public FrameLayout BotmView = null;
	private FrameLayout DevBtn = null;
	private FrameLayout MsgBtn = null;
	private FrameLayout AlbumBtn = null;
	private FrameLayout MoreBtn = null;
	private ImageView DevImg = null;
	private ImageView MsgImg = null;
	private ImageView AlbumImg = null;
	private ImageView MoreImg = null;
	private TextView DevBtnText = null;
	private TextView MsgBtnText = null;
	private TextView AlbumBtnText = null;
	private TextView MoreBtnText = null;
	private lgDialog lgDialogXxh = null;
	/**
	 * Dialog IDs passed to lgDialogXxh.show and handed back to lgDialogCallback so one callback
	 * can serve every dialog.
	 */
	private final static int P2P_INPUT_PWD = 10;
	private final static int P2P_SET_PWD = 11;
	private final static int P2P_WIFI_CFT = 12;
	private final static int P2P_DEL_DEV = 13;

	/**
	 * Cached storage-write permission; checked silently in onCreate and requested only when the
	 * user taps Play or Vod.
	 */
	private boolean WRiteExternalEnable = false;
	private static final int CODE_FOR_WRITE_PERMISSION_ID = 1;

	/**
	 * Returns true only if the permission is already granted. When it is not, it can start the
	 * system request, but still returns false because the answer arrives later in
	 * onRequestPermissionsResult, so the user must tap the action again.
	 */
	public boolean RequestPower(String PermissionName, int PermissionCode, boolean IsRequest) {

		int i = ContextCompat.checkSelfPermission(this, PermissionName);
		if (i != PackageManager.PERMISSION_GRANTED) {

			if (IsRequest) {

				ActivityCompat.requestPermissions(this, new String[] { PermissionName }, PermissionCode);
			}
			return false;
		}
		return true;
	}

	/**
	 * Marks write access as enabled when the request with CODE_FOR_WRITE_PERMISSION_ID comes back
	 * granted; other request codes are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// One granted entry is enough; each request made here asks for a single permission, so
		// this is that permission's result.
		boolean IsSetOk = false;
		for (int i = 0; i < permissions.length; i++) {

			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				IsSetOk = true;
				break;
			}
		}

		if (IsSetOk) {

			switch (requestCode) {

				case CODE_FOR_WRITE_PERMISSION_ID: {

					WRiteExternalEnable = true;
					break;
				}

			}
		}

	}

	/**
	 * Device ID and file name carried by a notification's launch intent; held in mNotifInFo until
	 * the device list is loaded.
	 */
	private class NotifInFo {

		public NotifInFo(String DevID, String FILE) {

			this.DevID = DevID;
			this.FILE = FILE;
		}

		public String DevID = null;//设备ID
		public String FILE = null;//文件名

		@Override
		public String toString() {

			// Pads the ID to 18 characters and the file name to 15, left-aligned, for log output.
			return String.format(Locale.ENGLISH, "DevID:%-18s, FILE:%-15s", DevID, FILE);
		}
	}

	/**
	 * Pending notification target; MSG_GotoMainAct consumes it once the device list is available.
	 */
	private NotifInFo mNotifInFo = null;

	/**
	 * CLEAR_TASK together with NEW_TASK discards the whole task and starts a fresh HomeActivity as
	 * its only activity.
	 */
	private void ReStartActivity(){

		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Reads the application label through its string resource ID; returns null if the package
	 * lookup fails.
	 */
	static String getAppName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			int labelRes;
			labelRes = packageInfo.applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Handles a notification tap while the activity already exists; the parsed target is routed
	 * the next time MSG_GotoMainAct runs after onResume loads the list.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		Log.i(TAG, "推送处理 0");
		if (intent != null) {

			// lgReadNotifInFo reads getIntent(), so the new intent must be stored first.
			// Otherwise the previous notification would be parsed again.
			setIntent(intent);
			mNotifInFo = lgReadNotifInFo(0);

		}
	}

	/**
	 * Parses the "XXH" string extra as JSON and needs both "ID" and "FILE"; a missing extra, a
	 * missing key or malformed JSON yields null, so no navigation happens.
	 */
	private NotifInFo lgReadNotifInFo(int What) {

		String xxh = getIntent().getStringExtra("XXH");
		String DevID = null;
		String FILE = null;
		if (xxh != null) {

			try {

				// Every backslash is removed before parsing, so an escaped payload such as
				// {\"ID\":\"A1\",\"FILE\":\"f\"} becomes plain JSON; a backslash inside a value is
				// removed too.
				xxh = xxh.replaceAll("\\\\", "");
				JSONObject jsonobj = new JSONObject(xxh);
				DevID = jsonobj.getString("ID");
				FILE = jsonobj.getString("FILE");
				return new NotifInFo(DevID, FILE);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Order matters: dmSize must be set before the lgFind* layout calls and before
	 * setMyDevViewModel, which reads it in the password steps, and every view field must be found
	 * before setHmoeViewModel and setMyDevViewModel dereference them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		lgLc.InitLocaleLanguage(this);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_home);
		lgUtil.SetAttributes(this, true);
		BaseApplication.getInstance().addActivity(this);

		// Only checks here, without prompting; the prompt is deferred until a feature that needs
		// storage is used.
		WRiteExternalEnable = RequestPower(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				CODE_FOR_WRITE_PERMISSION_ID, false);

		// Covers a cold start from a notification; onNewIntent covers taps while the activity is
		// alive.
		mNotifInFo = lgReadNotifInFo(1);
		mWipnDps.LoadDpsToken(this);

		mWipnDps.loadData(this);
		mWipnDps.showApi();

		ZXingLibrary.initDisplayOpinion(this);
		dmSize = getResources().getDisplayMetrics();

		lgFindTopView(dmSize);
		lgFindMyDevView(dmSize);
		lgFindBotmView(dmSize);
		lgFindMyMoreView(dmSize);
		lgFindIputDialog(dmSize);

		setHmoeViewModel(HModel.Dev);
		setMyDevViewModel(VModel.List);

		Log.d(TAG, "onCreate:");
	}

	/**
	 * Independent shown/hidden flags for the new-password and confirm fields, each flipped by its
	 * own eye icon.
	 */
	private boolean mPwdIputShow = false;
	private boolean mPwdConfirmShow = false;

	/**
	 * Switches the tapped field between visible and masked password input and swaps its eye icon
	 * to match; the two fields toggle separately.
	 */
	public void onHomeSetPwdInputEditImgClick(View view) {

		switch (view.getId()) {

			case R.id.HomeSetPwdInputEditImg: {

				mPwdIputShow = !mPwdIputShow;
				if (mPwdIputShow) {

					SetPwdIptEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					SetPwdIptEditImg.setBackgroundResource(R.mipmap.set_eye_open);
				} else {

					SetPwdIptEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					SetPwdIptEditImg.setBackgroundResource(R.mipmap.set_eye_close);
				}
				break;
			}

			case R.id.HomeSetPwdConfirmEditImg: {

				mPwdConfirmShow = !mPwdConfirmShow;
				if (mPwdConfirmShow) {

					SetPwdCftEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					SetPwdCftEditImg.setBackgroundResource(R.mipmap.set_eye_open);
				} else {

					SetPwdCftEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					SetPwdCftEditImg.setBackgroundResource(R.mipmap.set_eye_close);
				}
				break;
			}
		}
	}

	/**
	 * The custom dialog is an in-layout overlay sized to the full screen rather than a window.
	 */
	private void lgFindIputDialog(DisplayMetrics dmSize) {

		float SW = dmSize.widthPixels;
		float SH = dmSize.heightPixels;

		lgDialogXxh = (lgDialog) findViewById(R.id.lgDialogXxh);
		setViewFLayout(0, 0, SW, SH, lgDialogXxh);
	}

	/**
	 * Commit actions by dialog ID. Any other event (cancel) clears both error flags, so a login
	 * reply that arrives afterwards shows no error toast.
	 */
	@Override
	public void lgDialogCallback(lgDialog dialog, lgDialog.Even e, int id) {

		Log.d(TAG, "lgDialogCallback: " + id+"  even:"+e);
		if (e == lgDialog.Even.Commit) {

			switch (id) {

				case P2P_INPUT_PWD: {

					if (P2PMange.P2PDev == null) {

						Log.e(TAG, "设备为空，无法登陆");
						return;
					}
					String Pwd = dialog.getIputText(0);
					// Arms a single error toast for this retry; onPwdError shows it and clears the
					// flag if the password is wrong again.
					IsShowPwdError = true;
					P2PMange.P2PDev.DevLogin(P2PMange.P2PDev.P2PCntx, Pwd);
					break;
				}

				case P2P_SET_PWD: {

					if (P2PMange.P2PDev == null) {

						Log.e(TAG, "设备为空，无法登陆");
						return;
					}
					String Pwd = dialog.getIputText(0);
					// Mismatch is checked before length; either failure uses break, so the dialog
					// stays open for another try. Example: "123" twice passes the match but fails
					// the four-character minimum.
					if (!Pwd.equals(dialog.getIputText(1))) {

						P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_IptMismatch));
						break;
					}
					if (Pwd.length() < 4) {

						P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_Iptlt4Word));
						break;
					}

					// Both fields are equal at this point, so reading the confirm field sends the
					// same text.
					Pwd = dialog.getIputText(1);
					P2PMange.P2PDev.SetDevPwd(P2PMange.P2PDev.P2PCntx, Pwd);
					break;
				}

				case P2P_WIFI_CFT: {

					dialog.dismiss();
					Log.d(TAG, "跳转到wifi设置界面: ");
					// The settings screen is entered the same way on every path here: mode and
					// origin flag on the shared manager first, then a SINGLE_TOP and CLEAR_TOP
					// start.
					P2PMange.mSMode = DevSetUpActivity.SMode.WiFiCig;
					P2PMange.IsHomeToSetView = 1;
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(this, DevSetUpActivity.class);
					this.startActivity(intent);
					break;
				}

				// Deletes the selected device from the saved list, clears the selection and
				// refreshes the adapter over the same list, then swaps to the empty-state view if
				// nothing is left.
				case P2P_DEL_DEV: {

					P2PMange.lgRemoveDevList(this, P2PMange.P2PDev);
					P2PMange.P2PDev = null;
					if (devAdapter != null) {

						devAdapter.notifyDataSetChanged();
					}

					if (P2PMange.P2PDevList.size() > 0) {
						EmptyView.setVisibility(View.GONE);
						RefreshListView.setVisibility(View.VISIBLE);
					} else {
						RefreshListView.setVisibility(View.GONE);
						EmptyView.setVisibility(View.VISIBLE);
					}

					dialog.dismiss();
					break;
				}

			}
		}

		else {

			// Reached for every non-commit event, including dismissal.
			IsShowPwdError = false;
			isShowError = false;
		}

	}

	/**
	 * Configures and shows the overlay dialog for an ID: Iput1 shows one password field, Iput2
	 * two, Prompt only a message. P2P_DEL_DEV reads P2PDev's name and ID, so the caller must
	 * select the device first; P2P_WIFI_CFT formats AddDevDid, so it must be shown before
	 * AddDevDid is cleared.
	 */
	private void lgDialogShow(int ID) {

		switch (ID) {

			case P2P_INPUT_PWD: {

				lgDialogXxh.setCommitText(lgLc.Str(this, R.string.lgDBtn_Determine));
				lgDialogXxh.setInputType(lgInputView.Type.PASW);
				lgDialogXxh.show(lgDialog.Type.Iput1, ID, lgLc.Str(this, R.string.lgDTitle_LoginPwdError), lgLc.Str(this, R.string.lgDIptHint_PlsReIptPwd));
				break;
			}

			case P2P_SET_PWD: {

				lgDialogXxh.setCommitText(lgLc.Str(this, R.string.lgDBtn_Determine));
				lgDialogXxh.setInputType(lgInputView.Type.PASW, lgInputView.Type.PASW);
				lgDialogXxh.show(lgDialog.Type.Iput2, ID, lgLc.Str(this, R.string.lgDTitle_Prompt), lgLc.Str(this, R.string.lgDIptHint_PlsReIptNewPwd), lgLc.Str(this, R.string.lgDIptHint_PlsReIptNewPwd));
				break;
			}

			case P2P_WIFI_CFT: {

				lgDialogXxh.setCommitText(lgLc.Str(this, R.string.lgDBtn_NextStep));
				lgDialogXxh.show(lgDialog.Type.Prompt, ID, lgLc.Str(this, R.string.lgDTitle_Prompt), String.format(Locale.ENGLISH,lgLc.Str(this, R.string.lgDPrompt_IsGotoCnfigWiFi),AddDevDid));
				break;
			}

			case P2P_DEL_DEV: {

				lgDialogXxh.show(lgDialog.Type.Prompt, ID, lgLc.Str(this, R.string.lgDTitle_Prompt), String.format(Locale.ENGLISH,lgLc.Str(this, R.string.lgDPrompt_MakeSureDelDev), P2PMange.P2PDev.Name,P2PMange.P2PDev.Did));
				break;
			}

		}

	}

	@Override
	protected void onStart() {

		super.onStart();
		Log.d(TAG, "onStart:");
	}

	/**
	 * Re-binds the listeners that onPause removed and restarts the worker thread. When returning
	 * from the system Wi-Fi settings during the Wi-Fi direct step of adding, the device object is
	 * rebuilt from the typed ID and reconnected with a 15 s timeout; then the saved tab and step
	 * are reapplied and the list is loaded.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		lgDialogXxh.Interface = this;
		P2PMange.lgSetDevInterface(HomeActivity.this);
		RefreshListView.setInterface(this);

		Log.d(TAG, "onResume: 接代理、开线程    mAModel:" + mAModel + "   DID:" + AddDevDid);
		startMThread();
		if (mAModel == AModel.DevAdd && mVModel == VModel.CntWiFi) {

			if (IdEditText == null || IdEditText.getText().toString().equals("") || IdEditText.getText().toString().length() < 1) {

				return;
			}

			// The old object's listener is removed first so disconnect and release produce no
			// callbacks into this activity.
			if (P2PMange.P2PDev != null) {

				P2PMange.P2PDev.Interface = null; //移除监听器
				P2PMange.P2PDev.DisConnectP2P(P2PMange.P2PDev.P2PCntx);
				P2PMange.P2PDev.ReleaselgP2PLib(P2PMange.P2PDev.P2PCntx);
				P2PMange.P2PDev = null;
				Log.d(TAG, "onResume: 销毁设备");
			}

			P2PMange.P2PDev = new LgP2P(this, IdEditText.getText().toString(), IdEditText.getText().toString(), null, "1");
			P2PMange.P2PDev.Interface = HomeActivity.this;
			P2PMange.P2PDev.ConnectP2P(P2PMange.P2PDev.P2PCntx, P2PMange.P2PDev.Did, 1); //通过did，尝试连接设备

			lgDialogView.closeDialog(DialogView); //关闭等待框
			DialogView = lgDialogView.createLoadingDialog(this, true, lgLc.Str(this, R.string.ShowMsg_Connecting));
			// Cancelled by CallbackDevPwdInFo, CallbackConnectState with -4 or a dismissed loading
			// dialog; otherwise MSG_CntTimeOut reports the failure after 15 seconds.
			mHandler.sendEmptyMessageDelayed(MSG_CntTimeOut, 15 * 1000);
		}

		Log.w(TAG, "onResume: " + mHModel + "  devCount:" + P2PMange.P2PDevList.size());
		setHmoeViewModel(mHModel);

		if (mHModel == HModel.Dev) {

			setMyDevViewModel(mVModel);
		}
		lgLoadDevList();
	}

	/**
	 * An empty list is read from storage on a background thread; either way the refresh and the
	 * notification routing are posted to mHandler in that order, so a notification is matched
	 * against the loaded, sorted list. An empty saved list is re-read on every resume.
	 */
	private void lgLoadDevList() {
		if (P2PMange.P2PDevList.size() < 1) // 新建设备列表
		{
			new Thread(new Runnable() {

				@Override
				public void run() {

					P2PMange.lgReadDevList(HomeActivity.this); // 读取设备列表
					Log.w(TAG, "后台 加载设备列表：" + P2PMange.P2PDevList.size());

					mHandler.sendEmptyMessage(MSG_onRefresh);
					mHandler.sendEmptyMessage(MSG_GotoMainAct);
				}
			}).start();

		}//end if (P2PDevList.size() < 1) // 新建设备列表
		else {

			Log.w(TAG, "刷新设备列表：" + P2PMange.P2PDevList.size());
			mHandler.sendEmptyMessage(MSG_onRefresh);
			mHandler.sendEmptyMessage(MSG_GotoMainAct);
		} // end else
	}

	/**
	 * Each time the screen becomes visible the unread count and the launcher badge are reset, and
	 * the wake lock is taken; onPause releases it.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		mWipnDps.acquireWakeLock(this);
		DPS_Service.count = 0;
		BadgeUtil.resetBadgeCount(getApplicationContext());
	}
	/**
	 * The worker thread is stopped first so it posts no more countdown ticks after the dialog and
	 * list listeners are cleared.
	 */
	@Override
	protected void onPause() {

		stopMThread();
		mWipnDps.releaseWakeLock();
		Log.d(TAG, "onPause: 退出线程");
		lgDialogXxh.Interface = null;
		RefreshListView.setInterface(null);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop: ");
	}

	/**
	 * Releases every device's native resources before the activity is removed from the
	 * application's activity list.
	 */
	@Override
	protected void onDestroy() {

		Log.d(TAG, "onDestroy: 开始销毁");

		LgP2P.FreeAudioCapture();
		if (P2PMange != null && P2PMange.P2PDevList != null) {

			// Walks backwards so remove(i) never shifts an entry that has not been visited yet;
			// with three devices the order is 2, 1, 0.
			for (int i = P2PMange.P2PDevList.size() - 1; i >= 0; i--) {
				LgP2P P2PDev = P2PMange.P2PDevList.get(i);
				// Entries with no native context are skipped and stay in the list.
				if (P2PDev == null || P2PDev.P2PCntx == 0) continue;

				P2PDev.Interface = null;
				if (P2PDev.mlgDb != null) {

					P2PDev.mlgDb.Close();//关闭数据库
				}
				P2PDev.ReleaselgP2PLib(P2PDev.P2PCntx);//释放库
				P2PMange.P2PDevList.remove(i);
			}
		}

		BaseApplication.getInstance().finishActivity(this);
		super.onDestroy();
	}

	//播放/下载/删除/设置
	@Override
	public void DevAdapterItemClickCallback(LgP2P P2PDev, DevAdapter.Even even) {

		// type 0 means the action needs no login; 1 means check the connection, log in with the
		// stored password and wait for CallbackDevPwdInFo, which uses mAModel to open the player,
		// settings or downloads.
		int type = 0;

		if (even == DevAdapter.Even.Play) {

			// The permission prompt ends this tap; even if the user grants it, the action runs
			// only on the next tap.
			if (!WRiteExternalEnable) {

				WRiteExternalEnable = RequestPower(Manifest.permission.WRITE_EXTERNAL_STORAGE,
						CODE_FOR_WRITE_PERMISSION_ID, true);
				if (!WRiteExternalEnable) {
					return;
				}
			}

			P2PMange.P2PDev = P2PDev;
			mAModel = AModel.ToPlay;
			type = 1;
		} else if (even == DevAdapter.Even.Del) {

			Log.d(TAG, "删除设备按钮:");
			P2PMange.P2PDev = P2PDev;
			lgDialogShow(P2P_DEL_DEV);
		}

		else if (even == DevAdapter.Even.Set) {

			P2PMange.P2PDev = P2PDev;
			mAModel = AModel.SetDev;

			// A ConnectState below 2 is handled as not connected: settings open directly without a
			// login. A connected device must log in first.
			if (P2PMange.P2PDev != null && P2PMange.P2PDev.ConnectState(P2PMange.P2PDev.P2PCntx) < 2) {

				P2PMange.mSMode = DevSetUpActivity.SMode.Main;
				P2PMange.IsHomeToSetView = 1;
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, DevSetUpActivity.class);
				this.startActivity(intent);
			} else {
				type = 1;
			}
		} else if (even == DevAdapter.Even.Vod) {

			if (!WRiteExternalEnable) {

				WRiteExternalEnable = RequestPower(Manifest.permission.WRITE_EXTERNAL_STORAGE,
						CODE_FOR_WRITE_PERMISSION_ID, true);
				if (!WRiteExternalEnable) {
					return;
				}
			}

			Log.i(TAG, "Main 下载/点播");
			// Downloads need the device online; an offline device shows a message and selects
			// nothing.
			if (P2PDev.DevIsOnLine(P2PDev.P2PCntx) == false) {

				P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.SetUpSdCar_OffLine));
			} else {

				P2PMange.P2PDev = P2PDev;
				mAModel = AModel.ToVod;
				type = 1;
			}
		}

		// Shared tail for Play, Set on a connected device, and Vod on an online device.
		if (type != 0) {

			if (P2PMange.P2PDev == null || P2PMange.P2PDev.ConnectState(P2PMange.P2PDev.P2PCntx) < 2) {

				P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
			} else {

				P2PMange.P2PDev.Interface = this;
				// A result of 0 or less means the login request was not sent, so no waiting dialog
				// is shown.
				if (P2PMange.P2PDev.DevLogin(P2PMange.P2PDev.P2PCntx, P2PMange.P2PDev.Pwd) <= 0) {
					P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));

				} else {
					lgDialogView.closeDialog(DialogView); //关闭等待框
					DialogView = lgDialogView.createLoadingDialog(this, true, lgLc.Str(this, R.string.ShowMsg_HoldOn));
					mHandler.sendEmptyMessageDelayed(MSG_CntTimeOut, 15 * 1000);
				}
			}

		}
	}

	/**
	 * Removing the pending finish first means repeated pulls push the spinner's end back to one
	 * second after the latest pull.
	 */
	@Override
	public void onlgListViewRefresh() { //刷新事件响应

		mHandler.removeMessages(MSG_FinishRefresh);
		mHandler.sendEmptyMessageDelayed(MSG_FinishRefresh, 1000);
		mHandler.sendEmptyMessage(MSG_onRefresh);
	}

	/**
	 * Created on the main thread as a field initializer, so every message runs on the UI thread;
	 * this is the only path by which the worker thread and the list-loading thread change views.
	 */
	private Handler mHandler = new Handler() {

		// Advances by one per countdown tick; setPointIndx wraps it modulo four.
		int lgPointIndx = 0;

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

				// Posted by MyThread every 250 ms during the countdown; ticks 0, 1, 2, 3, 4
				// highlight dots 0, 1, 2, 3, 0, and each tick also redraws the seconds text.
				case MSG_WaitCntTime: {

					Log.d(TAG, "MSG_WaitCntTime: ");
					if (WaitCntTime >= 0) {

						setPointIndx(lgPointIndx++);

						if (WaitCntTime == 0) {

							lgPointIndx = 0;
							lgShowMsg(lgLc.Str(HomeActivity.this, R.string.ShowMsg_CntTimeOut));
						}
					}

					break;
				}

				// No login or connect reply within 15 seconds. The loading dialog is closed first,
				// then the branch depends on the flow: adding, Wi-Fi direct, play/download, or
				// anything else.
				case MSG_CntTimeOut: {

					lgDialogView.closeDialog(DialogView); //关闭等待框

					// While adding, the half-created device is torn down; if the ID was being
					// entered, the user is sent to the reset guide instead of just being shown a
					// message.
					if (mVModel == VModel.InputDid || mAModel == AModel.DevAdd) {

						isShowError = false;

						boolean released = false;

						if (P2PMange.P2PDev != null) {

							P2PMange.P2PDev.Interface = null; //移除监听器
							P2PMange.P2PDev.DisConnectP2P(P2PMange.P2PDev.P2PCntx);
							P2PMange.P2PDev.ReleaselgP2PLib(P2PMange.P2PDev.P2PCntx);
							P2PMange.P2PDev = null;
							released = true;
						}


						// Timing out from the ID step leads to the reset guide even when no device
						// object existed.
						if (mVModel == VModel.InputDid) {

							setMyDevViewModel(VModel.Reset);
							Log.d(TAG, "外网 连接超时，引导设备复位: " + released);
						} else {

							lgShowMsg(lgLc.Str(HomeActivity.this, R.string.ShowMsg_CntTimeOut));
						}

					} else if (mVModel == VModel.CntWiFi) {

						lgShowMsg(lgLc.Str(HomeActivity.this, R.string.ShowMsg_AddDevErr));
					} else if (mAModel == AModel.ToPlay || mAModel == AModel.ToVod) {
						mAModel = AModel.Null;
						lgShowMsg(lgLc.Str(HomeActivity.this, R.string.ShowMsg_CntTimeOut));
					} else {
						lgShowMsg(lgLc.Str(HomeActivity.this, R.string.ShowMsg_CntTimeOut));
					}

				}
				break;

				case MSG_GotoList: {
					setMyDevViewModel(VModel.List);
					break;
				}

				// Skipped until the adapter exists, because the first refresh can be posted before
				// views are built.
				case MSG_onRefresh: {

					if (P2PMange == null || P2PMange.P2PDevList == null || devAdapter == null) {

						break;
					}

					// Re-applies the current device sub-view while the device tab is showing. The
					// list is sorted before notifying so the adapter sees the same order as
					// P2PDevList.
					if (HModel.Dev == mHModel) {
						setMyDevViewModel(mVModel);
					}
					Collections.sort(P2PMange.P2PDevList);
					devAdapter.notifyDataSetChanged();
					Log.i(TAG, "刷新列表 MSG_onRefresh :" + P2PMange.P2PDevList.size() + "  " + mHModel);
				}
				break;

				case MSG_FinishRefresh: {
					if (RefreshListView != null) {
						RefreshListView.FinishRefresh();
					}
				}
				break;

				// Opens the player for the device named in a notification. If the ID is not in the
				// list the break skips the reset below, so mNotifInFo is kept and tried again on
				// the next list load.
				case MSG_GotoMainAct: {

					if (mNotifInFo != null) {

						// Selection is by device ID, so the notification works only for devices
						// already saved in the list.
						LgP2P p2p = P2PMange.lgGetDev(mNotifInFo.DevID);
						if (p2p == null) {

							Log.e(TAG, "推送处理 List: " + P2PMange.P2PDevList.size() + " 没有找到");
							break;
						}
						P2PMange.P2PDev = p2p;
						Intent it = new Intent();// 获取意图
						it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						it.setClass(HomeActivity.this, MainActivity.class);// 设置意图要跳转到的目的对象
						startActivity(it);// 启动意图
					}
					// Cleared after a match, or when no notification was pending, so a target is
					// routed at most once.
					mNotifInFo = null;
				}
			}//end switch (msg.what)

		}

	};

	/**
	 * Example on 1080x1920: bar height 192, square buttons 144 px placed at y 48 so they touch the
	 * bar's bottom, title width 1080 - 288 = 792 and title text 72 px.
	 */
	private void lgFindTopView(DisplayMetrics dmSize) {

		TopView = (FrameLayout) findViewById(R.id.HoemTopView);
		ReturnBtn = (Button) findViewById(R.id.HomeReturnBtn);
		myDevText = (TextView) findViewById(R.id.HoemDevText);
		AddDevBtn = (Button) findViewById(R.id.HomeAddDevBtn);

		// The bar fills the full width at 10% of screen height; the buttons are three quarters of
		// that height.
		float SW = dmSize.widthPixels;
		float SH = dmSize.heightPixels * TVHSl;
		float BtnBL = 3.0f / 4.0f;
		float BWH = BtnBL * SH;

		setViewFLayout(0, 0, SW, SH, TopView); //设置TopView布局
		float BY = SH - BWH;
		setViewFLayout(0, BY, BWH, BWH, ReturnBtn);//左侧按钮
		float TW = SW - BWH * 2;
		setViewFLayout(BWH, BY, TW, BWH, myDevText);
		setViewFLayout(SW - BWH, BY, BWH, BWH, AddDevBtn);

		myDevText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BWH / 2);
		myDevText.setMaxWidth((int) TW);
	}

	/**
	 * Four equal tabs with an icon above a label. On 1080x1920: bar 192, top inset 28.8, label
	 * height (192 - 57.6) / 3 = 44.8, icon 89.6 square centred in a 270 px tab at x 90.2, label at
	 * y 118.4 with 29.9 px text.
	 */
	private void lgFindBotmView(DisplayMetrics dmSize) {

		BotmView = (FrameLayout) findViewById(R.id.HoemBotmView);
		DevBtn = (FrameLayout) findViewById(R.id.HomeDevBtn);
		MsgBtn = (FrameLayout) findViewById(R.id.HomeMsgBtn);
		AlbumBtn = (FrameLayout) findViewById(R.id.HomeAlbumBtn);
		MoreBtn = (FrameLayout) findViewById(R.id.HomeMoreBtn);
		DevImg = (ImageView) findViewById(R.id.HomeDevImg);
		MsgImg = (ImageView) findViewById(R.id.HomeMsgImg);
		AlbumImg = (ImageView) findViewById(R.id.HomeAlbumImg);
		MoreImg = (ImageView) findViewById(R.id.HomeMoreImg);

		DevBtnText = (TextView) findViewById(R.id.HomeDevBtnText);
		MsgBtnText = (TextView) findViewById(R.id.HomeMsgBtnText);
		AlbumBtnText = (TextView) findViewById(R.id.HomeAlbumBtnText);
		MoreBtnText = (TextView) findViewById(R.id.HomeMoreBtnText);

		float SW = dmSize.widthPixels;
		float SH = dmSize.heightPixels;
		float BtnH = SH * TVHSl;
		float BtnIndH = BtnH * 0.15f;
		float IconH = (BtnH - BtnIndH * 2) / 3.0f;
		float IconBL = IconH * 2.0f;
		float BtnW = SW / 4.0f;

		setViewFLayout(0, SH - BtnH, SW, BtnH, BotmView);
		setViewFLayout(0, 0, BtnW, BtnH, DevBtn);
		setViewFLayout(BtnW * 1.0f + 0 * SW, 0, BtnW, BtnH, MsgBtn);
		setViewFLayout(BtnW * 2.0f + 0 * SW, 0, BtnW, BtnH, AlbumBtn);
		setViewFLayout(BtnW * 3.0f + 0 * SW, 0, BtnW, BtnH, MoreBtn);

		// Horizontal inset that centres the icon within its tab; every tab uses the same value
		// because their widths are equal.
		float Be = (BtnW - IconBL) / 2.0f;
		setViewFLayout(Be, BtnIndH, IconBL, IconBL, DevImg);
		setViewFLayout(Be, BtnIndH, IconBL, IconBL, MsgImg);
		setViewFLayout(Be, BtnIndH, IconBL, IconBL, AlbumImg);
		setViewFLayout(Be, BtnIndH, IconBL, IconBL, MoreImg);

		setViewFLayout(0, BtnIndH + IconBL, BtnW, IconH, DevBtnText);
		setViewFLayout(0, BtnIndH + IconBL, BtnW, IconH, MsgBtnText);
		setViewFLayout(0, BtnIndH + IconBL, BtnW, IconH, AlbumBtnText);
		setViewFLayout(0, BtnIndH + IconBL, BtnW, IconH, MoreBtnText);

		DevBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 1.5f);
		MsgBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 1.5f);
		AlbumBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 1.5f);
		MoreBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 1.5f);
	}

	public void onHomeInputDidClenaImgClick(View view) {

		IdEditText.setText("");
	}

	/**
	 * Finds and sizes every view of the device tab and its wizard steps. All steps overlay the
	 * same area of height 0.9 * SH starting below the top bar, and setMyDevViewModel shows one at
	 * a time.
	 */
	private void lgFindMyDevView(DisplayMetrics dmSize) {

		FrgmLayout = (FrameLayout) findViewById(R.id.HomeFrgmLayout);
		MyDevView = (FrameLayout) findViewById(R.id.HoemMyDevView);// 设备
		InputView = (FrameLayout) findViewById(R.id.HoemInputView);// 设备-> 输入DID
		IdEditText = (EditText) findViewById(R.id.HomeInputDid);// 设备-> 输入DID
		PwdEditText = (EditText) findViewById(R.id.HomeInputPwd);// 设备-> 输入密码
		IdEditImg = (ImageView) findViewById(R.id.HomeInputDidClenaImg);// 设备-> 清空DID
		StartAddBtn = (Button) findViewById(R.id.HomeStartAddBtn);
		EmptyView = (FrameLayout) findViewById(R.id.HoemEmptyView);// 空列表提示
		EmptyImg = (ImageView) findViewById(R.id.HoemEmptyImg);// 空列表提示图片
		EmptyText = (TextView) findViewById(R.id.HoemEmptyText);// 空列表提示文字
		AddDevBtn1 = (TextView) findViewById(R.id.HomeAddDevBtn1);// 空列表提示按钮
		RefreshListView = (lgRefreshListView) findViewById(R.id.HoemRefreshableView);// 设备列表

		DevResetView = (FrameLayout) findViewById(R.id.HoemResetDevView);//设备复位
		ResetViewImg = (ImageView) findViewById(R.id.HoemResetViewImg);//图片
		ResetViewText = (TextView) findViewById(R.id.HoemResetViewText);//文本
		ResetViewNextBtn = (Button) findViewById(R.id.HomeResetViewNextBtn);//下一步
		ResetViewToWiFiBtn = (TextView) findViewById(R.id.HomeToWiFiConnetBtn);//WiFi直连

		WiFiCntView = (FrameLayout) findViewById(R.id.HoemWiFiCntView);//WiFi直连
		WiFiCntViewImg = (ImageView) findViewById(R.id.HoemWiFiViewImg);//图片
		WiFiCntViewText = (TextView) findViewById(R.id.HoemWiFiViewText);//文本
		WiFiCntBtn = (Button) findViewById(R.id.HoemWiFiCntBtn);//连接WiFi
		WiFiCntNextBtn = (Button) findViewById(R.id.HoemWiFiCntToSetPwdBtn);//下一步

		SetPwdView = (FrameLayout) findViewById(R.id.HomeSetPwdView);//密码设置
		SetPwdIptEdit = (EditText) findViewById(R.id.HomeSetPwdInputEdit);//密码输入
		SetPwdCftEdit = (EditText) findViewById(R.id.HomeSetPwdConfirmEdit);//确认密码
		SetPwdIptEditImg = (ImageView) findViewById(R.id.HomeSetPwdInputEditImg);//密码图片
		SetPwdCftEditImg = (ImageView) findViewById(R.id.HomeSetPwdConfirmEditImg);//确认密码图片
		SetPwdBtn = (Button) findViewById(R.id.HomeSetPwdBtn);//开始设置按钮

		CfgWiFiView = (FrameLayout) findViewById(R.id.HomeCfgWiFiView);//设备配置WiFi
		CfgWiFiViewImg = (ImageView) findViewById(R.id.HomeCfgWiFiImg);//设备配置WiFi 图片
		CfgWiFiNameEdit = (EditText) findViewById(R.id.HomeCfgWiFiNameEdit);//WiFi名字
		CfgWiFiPwdEdit = (EditText) findViewById(R.id.HomeCfgWiFiPwdEdit);//WiFi密码
		CfgWiFiNameImg = (ImageView) findViewById(R.id.HomeCfgWiFiNameImg);//WiFi名字图标
		CfgWiFiPwdImg = (ImageView) findViewById(R.id.HomeCfgWiFiPwdImg);//WiFi密码图标
		CfgWiFiPwdSHBtn = (ImageView) findViewById(R.id.HomeCfgWiFiPwdSHBtn);//WiFi密码显示隐藏按钮
		CfgWiFiText = (TextView) findViewById(R.id.HomeCfgWiFiText);//提示
		CfgWiFiNextBtn = (Button) findViewById(R.id.HomeCfgWiFiNextBtn);//下一步按钮

		WaitCntDevView = (FrameLayout) findViewById(R.id.HomeWaitCntView);//等待设备连接
		WaitCntDevImg = (ImageView) findViewById(R.id.HomeWaitCntDevImg);//设备图片
		WaitCntWiFiImg = (ImageView) findViewById(R.id.HomeWaitCntWiFiImg);//路由图片
		PointView0 = (ImageView) findViewById(R.id.HomeWaitCntPoint0);//点阵 0
		PointView1 = (ImageView) findViewById(R.id.HomeWaitCntPoint1);//点阵 1
		PointView2 = (ImageView) findViewById(R.id.HomeWaitCntPoint2);//点阵 2
		PointView3 = (ImageView) findViewById(R.id.HomeWaitCntPoint3);//点阵 3

		WaitCntTimeText = (TextView) findViewById(R.id.HomeWaitCntTimeText);//提示， 剩余时间
		WaitCntMinText = (TextView) findViewById(R.id.HomeWaitCntMidText);//提示
		WaitCntBtmText = (TextView) findViewById(R.id.HomeWaitCntBtmText);//提示
		//---------------------------------------

		float SW = dmSize.widthPixels;
		// Example on 1080x1920: VH 1728, edit row 144, image width 1080 * 0.45 = 486 (under the
		// 500 cap) and height 486 * 461 / 477 = 469.7.
		float SH = dmSize.heightPixels;
		float VH = SH * 0.9f;
		float EdiH = SH * IndSl * 3;
		float IconSW = SW * 0.45f;
		// Caps the empty-state image at 500 px wide; its height keeps the 477:461 ratio.
		if (IconSW > 500) { IconSW = 500; }
		float IconSH = IconSW * 461 / 477;

		setViewFLayout(0, SH - VH, SW, VH, MyDevView);
		setViewFLayout(0, 0, SW, SH, FrgmLayout);
		setViewFLayout(0, 0, SW, VH, InputView);//DID 输入背景

		// The clear icon is a square as tall as the edit row at the row's right end, which is why
		// the right padding of the ID field equals the row height.
		setViewFLayout(0, SH * IndSl, SW, EdiH, IdEditText);
		setViewFLayout(SW - EdiH, SH * IndSl, EdiH, EdiH, IdEditImg);
		setViewFLayout(IndSl * 2 * SH, EdiH * 2 + SH * IndSl, SW - SH * IndSl * 4, EdiH, StartAddBtn);

		IdEditText.setPadding((int) (2 * IndSl * SH), 0, (int) (EdiH), 0);
		PwdEditText.setPadding((int) (2 * IndSl * SH), 0, (int) (2 * IndSl * SH), 0);
		IdEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, EdiH / 2.5f);
		PwdEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, EdiH / 2.5f);
		StartAddBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, EdiH / 2.5f);

		// Input is capped and shown upper case; the stored ID is upper-cased again when adding
		// starts.
		IdEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		IdEditText.setTransformationMethod(new lgAutoCase());

		//空列表提示

		float IconH = IconSH / 5.0f;
		// IconH (a fifth of the image height, 93.9 on 1080x1920) is the row height reused by most
		// wizard steps. IindY centres image, text and button vertically in the list area: (1536 -
		// 469.7 - 70.5 - 187.9) / 2 - 47 = 357.
		float IconIndY = IconSH * IndSl * 2;
		float TVH = SH * TVHSl;
		float VListH = VH - TVH;
		float BottmIndY = IconIndY * 3;
		float IindY = (VListH - IconSH - BottmIndY - IconH * 2) / 2 - IconH / 2;
		setViewFLayout(0, 0, SW, VH, EmptyView);
		setViewFLayout((SW - IconSW) / 2, IindY, IconSW, IconSH, EmptyImg);
		setViewFLayout(0, IindY + IconSH + IconIndY * 2, SW, IconH, EmptyText);
		setViewFLayout((SW - IconSW) / 2, IindY + IconSH + BottmIndY + IconH, IconSW, IconH, AddDevBtn1);
		EmptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 2);
		AddDevBtn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 2);
		// A corner radius of half the height makes the add button a pill with a 2 px accent
		// border.
		setRadius(Color.WHITE, IconH / 2, AddDevBtn1);

		//0 ---- 设备列表 -----

		RefreshListView.setDividerHeight((int) (IndSl * SH));
		// The list width: screen width minus one unit on each side. The adapter receives it as such.
		DevListViewW = SW - SH * IndSl * 2;

		RefreshListView.ItemHasClickable = true;
		// Inset one unit from the left, leaving one unit on each side of DevListViewW.
		setViewFLayout(IndSl * SH, 0, DevListViewW, VListH - IndSl * SH, RefreshListView);

		// The adapter holds the same list object as the manager, so sorting P2PDevList and calling
		// notifyDataSetChanged is enough to update the rows.
		devAdapter = new DevAdapter(this, P2PMange.P2PDevList, DevListViewW);
		devAdapter.Interface = this;
		RefreshListView.setAdapter(devAdapter);
		RefreshListView.setVerticalScrollBarEnabled(true);//竖直滑动条

		//----  [2] 设备复位引导 ----
		float DRSW = 0.5f * SW;//提示图片
		// Reset image capped at 600 px wide with a 648:642 ratio; it sits just above the middle of
		// the list area.
		if (DRSW > 600) { DRSW = 600; }
		float DRSH = DRSW * 642.0f / 648.0f;
		// TVYH is the vertical middle of the list area; the text starts one row below it and the
		// next button sits at the bottom of the area.
		float TVYH = VListH / 2;
		float TVYHH = TVYH - IconH * 2;
		setViewFLayout(0, 0, SW, VH, DevResetView);
		setViewFLayout((SW - DRSW) / 2, TVYH - DRSH, DRSW, DRSH, ResetViewImg);

		setViewFLayout(IndSl * 2 * SH, TVYH + IconH, SW - SH * IndSl * 4, TVYHH, ResetViewText);
		setViewFLayout(IndSl * SH, VListH - IconH, SW - SH * IndSl * 2, IconH, ResetViewNextBtn);
		setViewFLayout(IndSl * SH, (TVH - IconH) / 2 + VListH, SW - SH * IndSl * 2, IconH, ResetViewToWiFiBtn);

		ResetViewText.setLineSpacing(IconH / 2 / 2, 1.0f);
		ResetViewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 2);
		ResetViewNextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 2);
		ResetViewToWiFiBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 2);
		ResetViewToWiFiBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ResetViewToWiFiBtn.getPaint().setAntiAlias(true);//抗锯齿

		//----  [3] WiFi直连

		float WiFiImgH = 645.0f * SW / 1125.0f;
		// The Wi-Fi direct image spans the full width at a 1125:645 ratio, 619 px high on a
		// 1080-wide screen.
		setViewFLayout(0, 0, SW, VH, WiFiCntView);
		setViewFLayout(0, 0, SW, WiFiImgH, WiFiCntViewImg);

		setViewFLayout(IndSl * 2 * SH, WiFiImgH, SW - SH * IndSl * 4, VH - WiFiImgH - IndSl * SH - IconH * 2.5f, WiFiCntViewText);
		setViewFLayout(IndSl * SH, VListH - IconH, SW - SH * IndSl * 2, IconH, WiFiCntBtn);
		// Both buttons occupy the same spot; the step shows the connect button first, and the
		// password callbacks swap it for the next button once the device answers.
		setViewFLayout(IndSl * SH, VListH - IconH, SW - SH * IndSl * 2, IconH, WiFiCntNextBtn);

		//设置提示字体
		WiFiCntViewText.setLineSpacing(IconH / 2 / 2, 1.0f);
		WiFiCntViewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 2);
		WiFiCntBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 2);
		WiFiCntNextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 2);

		//----  [4] 密码设置
		setViewFLayout(0, 0, SW, VH, SetPwdView);//密码设置
		setViewFLayout(0, SH * IndSl, SW, EdiH, SetPwdIptEdit);
		// The confirm field starts 2 px below the first so a thin gap separates them.
		setViewFLayout(0, SH * IndSl + EdiH + 2, SW, EdiH, SetPwdCftEdit);
		setViewFLayout(SW - EdiH, SH * IndSl, EdiH, EdiH, SetPwdIptEditImg);
		setViewFLayout(SW - EdiH, SH * IndSl + EdiH + 2, EdiH, EdiH, SetPwdCftEditImg);
		setViewFLayout(IndSl * 2 * SH, EdiH * 3 + SH * IndSl, SW - SH * IndSl * 4, EdiH, SetPwdBtn);

		SetPwdIptEdit.setPadding((int) (2 * IndSl * SH), 0, (int) (EdiH), 0);
		SetPwdCftEdit.setPadding((int) (2 * IndSl * SH), 0, (int) (EdiH), 0);
		SetPwdIptEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, EdiH / 2.5f);
		SetPwdCftEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, EdiH / 2.5f);
		SetPwdBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, EdiH / 2.5f);

		//----  [5] 设备配置WiFi
		float CFGSH = Math.min(VListH / 2.0f - IndSl * SH - IconH * 2, SW);//提示图片
		// The Wi-Fi setup image is square, as large as fits above the name field but never wider
		// than the screen: min(768 - 48 - 187.9, 1080) = 532.1 on 1080x1920.
		setViewFLayout(0, 0, SW, VH, CfgWiFiView);
		setViewFLayout((SW - CFGSH) / 2, IconH, CFGSH, CFGSH, CfgWiFiViewImg);

		setViewFLayout(0, VListH / 2.0f - IconH, SW, IconH, CfgWiFiNameEdit);
		setViewFLayout(0, VListH / 2.0f, SW, IconH, CfgWiFiPwdEdit);
		// The icons are half a row tall, so an offset of a quarter row centres them vertically in
		// the row.
		float TOpIf = (IconH - IconH / 2) / 2.0f;
		setViewFLayout(IndSl * SH, VListH / 2 - IconH + TOpIf, IconH / 2, IconH / 2, CfgWiFiNameImg);
		setViewFLayout(IndSl * SH, VListH / 2 + TOpIf, IconH / 2, IconH / 2, CfgWiFiPwdImg);
		setViewFLayout(SW - IndSl * SH - IconH / 2, VListH / 2 + TOpIf, IconH / 2, IconH / 2, CfgWiFiPwdSHBtn);

		setViewFLayout(IndSl * SH, VListH / 2 + IconH, SW - SH * IndSl * 2, IconH * 3, CfgWiFiText);
		setViewFLayout(IndSl * SH, VListH, SW - SH * IndSl * 2, IconH, CfgWiFiNextBtn);

		CfgWiFiNameEdit.setPadding((int) (1.5f * IndSl * SH + IconH / 2), 0, (int) (1.5f * IndSl * SH + IconH / 2), 0);
		CfgWiFiPwdEdit.setPadding((int) (1.5f * IndSl * SH + IconH / 2), 0, (int) (1.5f * IndSl * SH + IconH / 2), 0);
		CfgWiFiNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 2.5f);
		CfgWiFiPwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 2.5f);

		//设置提示字体
		CfgWiFiText.setLineSpacing(IconH / 2 / 2, 1.0f);
		CfgWiFiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 2.5f);
		CfgWiFiNextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 2.5f);

		//----  [6] 设备等待连接 SW VH
		float WCPS = Math.min(VH / 6.0f, SW * 3.0f / 13.0f);//WiFiImg 宽度

		// Waiting step on 1080x1920: router icon min(288, 249.2) = 249.2, device image 335 tall,
		// dot size 38.3 with 19.2 px gaps, all centred on a line a quarter of the way down.
		float PS = VH / 4.0f;
		float WCPCntSH = WCPS * 363.0f / 270.0f;//设备图片高度
		float PI = WCPS / 6.5f;
		float PBI = (WCPS - 4 * PI) / 5;
		WaitPointH = PI;
		setViewFLayout(0, 0, SW, VH, WaitCntDevView);
		setViewFLayout((WCPS / 3.0f) + PI, PS - (WCPCntSH / 2), WCPS, WCPCntSH, WaitCntDevImg);
		setViewFLayout(SW - WCPS * 4.0f / 3.0f - PI, PS - (WCPS / 2), WCPS, WCPS, WaitCntWiFiImg);
		float PY = PS - PI / 2;
		// The four dots sit symmetrically about the screen centre, two on each side, separated by
		// PBI.
		setViewFLayout(SW / 2 - PBI / 2 - PI - PBI - PI, PY, PI, PI, PointView0);
		setViewFLayout(SW / 2 - PBI / 2 - PI, PY, PI, PI, PointView1);
		setViewFLayout(SW / 2 + PBI / 2, PY, PI, PI, PointView2);
		setViewFLayout(SW / 2 + PBI / 2 + PI + PBI, PY, PI, PI, PointView3);

		setViewFLayout(0, PY - IconH, SW, IconH, WaitCntTimeText);
		setViewFLayout(0, (VH - IconH) / 2, SW, IconH, WaitCntMinText);
		setViewFLayout(0, VH - IndSl * SH - IconH, SW, IconH, WaitCntBtmText);

		//设置提示字体
		WaitCntTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 2.5f);
		WaitCntMinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 2.5f);
		WaitCntBtmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconH / 2.5f);

		// Paints the dots once so they are grey with the first highlighted before any countdown
		// tick.
		setPointIndx(0);
	}

	/**
	 * The "more" panel fills the space between the top and bottom bars, with the list inset one
	 * unit top and bottom.
	 */
	private void lgFindMyMoreView(DisplayMetrics dmSize) {

		MyMoreView = (FrameLayout) findViewById(R.id.HoemMoverView);// 更多
		MyMoreListView = (ListView) findViewById(R.id.HoemMoverListView);// 更多

		float SW = dmSize.widthPixels;
		float SH = dmSize.heightPixels;
		float TBH = SH * TVHSl;

		setViewFLayout(0, TBH, SW, SH - TBH * 2, MyMoreView); //设置MyMoreView布局
		setViewFLayout(0, IndSl * SH, SW, SH - TBH * 2 - 2 * IndSl * SH, MyMoreListView); //设置MyMoreListView布局
		MyMoreListView.setDividerHeight((int) (IndSl * SH));
		MyMoreListView.setOnItemClickListener(this);

		MyMoreListView.setVerticalScrollBarEnabled(true);//竖直滑动条
		// The item list is filled before the adapter is created over it.
		lgNewMoreListAdapter(mMoreList);
		mMoreListAdapter = new MoreListAdapter(this, mMoreList, dmSize.widthPixels);
		MyMoreListView.setAdapter(mMoreListAdapter);
	}

	/**
	 * Fixed entries; their order matches the positions handled in onItemClick: 0 help, 1 feedback,
	 * 2 about.
	 */
	private void lgNewMoreListAdapter(List<MoreListItem> mList) {

		if (mList == null) return;
		mList.clear();
		mList.add(new MoreListItem(MoreListItem.Type.Help, lgLc.Str(this, R.string.HMore_Help), null, false));
		mList.add(new MoreListItem(MoreListItem.Type.Feedback, lgLc.Str(this, R.string.HMore_Feedback), null, false));
		mList.add(new MoreListItem(MoreListItem.Type.About, lgLc.Str(this, R.string.HMore_About), "v1.0.4(10)", false));
	}

	/**
	 * Hides every tab's content, then shows the chosen one and sets the title. Msg and Album share
	 * FrgmLayout; which fragment it holds is set separately by setCurFragment. Only the device tab
	 * re-registers this activity as the device listener and shows the add button.
	 */
	private void setHmoeViewModel(HModel mModel) {

		mHModel = mModel;

		MyDevView.setVisibility(View.GONE);
		MyMoreView.setVisibility(View.GONE);
		AddDevBtn.setVisibility(View.GONE);
		FrgmLayout.setVisibility(View.GONE);

		if (mModel == HModel.Dev) {

			P2PMange.lgSetDevInterface(HomeActivity.this);
			myDevText.setText(lgLc.Str(this, R.string.HTitle_MyDev));
			AddDevBtn.setVisibility(View.VISIBLE);
			MyDevView.setVisibility(View.VISIBLE);
		} else if (mModel == HModel.Msg) {
			myDevText.setText(lgLc.Str(this, R.string.HTitle_Msg));
			FrgmLayout.setVisibility(View.VISIBLE);
		} else if (mModel == HModel.More) {
			myDevText.setText(lgLc.Str(this, R.string.HTitle_More));
			MyMoreView.setVisibility(View.VISIBLE);
		} else if (mModel == HModel.Album) {
			myDevText.setText(lgLc.Str(this, R.string.HTitle_Album));
			FrgmLayout.setVisibility(View.VISIBLE);

		} else {
			myDevText.setText("");
		}

	}

	/**
	 * Returns the current Wi-Fi SSID only when it marks a device hotspot: the active network must
	 * be Wi-Fi and the SSID must start with one of four fixed prefixes and be longer than it;
	 * otherwise null. Quotes around the SSID are removed first.
	 */
	public String getWiFiName(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager == null) {
			return null;
		}
		NetworkInfo mNetworkInfo = null;
		String currentSSID = null;
		if (mConnectivityManager != null) {
			// 获取活动连接的信息
			mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// Mobile data or no network gives null, so callers fall back to the QR scanner.
			if (mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				Log.i("wifiname", "wifiname  ionInfo()" + mConnectivityManager.getActiveNetworkInfo().toString());
				currentSSID = mConnectivityManager.getActiveNetworkInfo().getExtraInfo();//wifiname
				// 过滤
				if (currentSSID != null)
					currentSSID = currentSSID.replaceAll("\"", "");
			}
		}
		Log.i("wifiname", "wifiname: " + currentSSID);
		if (currentSSID == null) {
			return null;
		}

		String ppsk = "PPCS-";
		String ezcam = "EZCAM-";
		String yieye = "YIEYE-";
		String procam = "PROCAM-";

		String Ssid[] = new String[] { ppsk, ezcam, yieye, procam };

		for (int i = 0; i < Ssid.length; i++) {

			String prefix = null;
			// An SSID exactly equal to a prefix is rejected because it must be strictly longer, so
			// an ID always follows the prefix.
			if (Ssid[i].length() < currentSSID.length()) {

				prefix = currentSSID.substring(0, Math.min(Ssid[i].length(), currentSSID.length()));
				if (Ssid[i].equals(prefix)) {

					return currentSSID; // 设备自带的WiFi热点
				}
			}

		}
		return null;
	}

	/**
	 * Hides every step view, the bottom bar and both top buttons, then shows what the chosen step
	 * needs. Only List shows the bottom bar and the add button, so the tabs cannot be changed
	 * mid-wizard. The keyboard is hidden at the end.
	 */
	private void setMyDevViewModel(VModel mModel) {

		mVModel = mModel;

		AddDevBtn.setVisibility(View.GONE);
		ReturnBtn.setVisibility(View.GONE);
		EmptyView.setVisibility(View.GONE);
		RefreshListView.setVisibility(View.GONE);
		InputView.setVisibility(View.GONE);
		DevResetView.setVisibility(View.GONE);
		WiFiCntView.setVisibility(View.GONE);
		SetPwdView.setVisibility(View.GONE);
		CfgWiFiView.setVisibility(View.GONE);
		WaitCntDevView.setVisibility(View.GONE);
		BotmView.setVisibility(View.GONE);

		if (mModel == VModel.InputDid) {

			myDevText.setText(lgLc.Str(this, R.string.ADTiele_InputDid));
			InputView.setVisibility(View.VISIBLE);
			ReturnBtn.setVisibility(View.VISIBLE);

		} else if (mModel == VModel.List) {
			// Returning to the list ends any pending action, so a late password reply no longer
			// triggers adding or navigation.
			mAModel = AModel.Null;
			myDevText.setText(lgLc.Str(this, R.string.HTitle_MyDev));
			BotmView.setVisibility(View.VISIBLE);
			AddDevBtn.setVisibility(View.VISIBLE);
			if (P2PMange.P2PDevList.size() > 0) {
				RefreshListView.setVisibility(View.VISIBLE);
			} else {
				EmptyView.setVisibility(View.VISIBLE);
			}

			Collections.sort(P2PMange.P2PDevList);
			if (devAdapter != null) {

				devAdapter.notifyDataSetChanged();
			}

		} else if (mModel == VModel.Reset) {

			myDevText.setText(lgLc.Str(this, R.string.ADTiele_ReadyCnt));
			DevResetView.setVisibility(View.VISIBLE);
			ReturnBtn.setVisibility(View.VISIBLE);

		} else if (mModel == VModel.CntWiFi) {

			myDevText.setText(lgLc.Str(this, R.string.ADTiele_CntDev));
			// Picks the Chinese or English artwork from the current language.
			WiFiCntViewImg.setImageResource(lgLc.IsItLanguage(this) ? R.mipmap.equipment_plus_bg_ch : R.mipmap.equipment_plus_bg_en);
			WiFiCntViewText.setText(lgLc.Str(this, R.string.ADPrompt_WiFiCfgCnt));
			WiFiCntBtn.setVisibility(View.VISIBLE);
			WiFiCntNextBtn.setVisibility(View.GONE);
			WiFiCntView.setVisibility(View.VISIBLE);
			ReturnBtn.setVisibility(View.VISIBLE);

		} else if (mModel == VModel.InputPwd) {

			myDevText.setText(lgLc.Str(this, R.string.ADTiele_DevPwd));
			SetPwdView.setVisibility(View.VISIBLE);
			SetPwdIptEdit.setText("");
			SetPwdIptEdit.setHint(lgLc.Str(this, R.string.ADIptHint_IptPwd));
			SetPwdIptEdit.setVisibility(View.VISIBLE);
			SetPwdCftEdit.setVisibility(View.GONE);
			SetPwdCftEditImg.setVisibility(View.GONE);
			ReturnBtn.setVisibility(View.VISIBLE);

			// InputPwd and SetPwd share SetPwdView, so each step repositions the fields: with one
			// field the button moves up to the second row; SetPwd restores the third-row position.
			float SW = dmSize.widthPixels;
			float SH = dmSize.heightPixels;
			float EdiH = SH * IndSl * 3;

			setViewFLayout(0, SH * IndSl, SW, EdiH, SetPwdIptEdit);
			setViewFLayout(SW - EdiH, SH * IndSl, EdiH, EdiH, SetPwdIptEditImg);
			setViewFLayout(IndSl * 2 * SH, EdiH * 2 + SH * IndSl, SW - SH * IndSl * 4, EdiH, SetPwdBtn);

		} else if (mModel == VModel.SetPwd) {

			myDevText.setText(lgLc.Str(this, R.string.ADTiele_SetDevPwd));
			SetPwdView.setVisibility(View.VISIBLE);
			SetPwdIptEdit.setText("");
			SetPwdIptEdit.setHint(lgLc.Str(this, R.string.lgDIptHint_PlsIptNewPwd));
			SetPwdIptEdit.setVisibility(View.VISIBLE);
			SetPwdCftEdit.setText("");
			SetPwdCftEdit.setVisibility(View.VISIBLE);
			SetPwdCftEditImg.setVisibility(View.VISIBLE);
			ReturnBtn.setVisibility(View.VISIBLE);

			float SW = dmSize.widthPixels;
			float SH = dmSize.heightPixels;
			float EdiH = SH * IndSl * 3;

			setViewFLayout(0, SH * IndSl, SW, EdiH, SetPwdIptEdit);
			setViewFLayout(0, SH * IndSl + EdiH + 2, SW, EdiH, SetPwdCftEdit);
			setViewFLayout(SW - EdiH, SH * IndSl, EdiH, EdiH, SetPwdIptEditImg);
			setViewFLayout(SW - EdiH, SH * IndSl + EdiH + 2, EdiH, EdiH, SetPwdCftEditImg);
			setViewFLayout(IndSl * 2 * SH, EdiH * 3 + SH * IndSl, SW - SH * IndSl * 4, EdiH, SetPwdBtn);

		} else if (mModel == VModel.CfgWiFi) {

			myDevText.setText(lgLc.Str(this, R.string.ADTiele_CfgWiFi));
			CfgWiFiView.setVisibility(View.VISIBLE);
			ReturnBtn.setVisibility(View.VISIBLE);

		} else if (mModel == VModel.WaitCnt) {

			myDevText.setText(lgLc.Str(this, R.string.ADTiele_AddDev));
			// Restarts the two-minute countdown; MyThread begins lowering it one second after this
			// step appears.
			WaitCntTime = WAIT_CNT_TIME;
			setPointIndx(0);
			WaitCntDevView.setVisibility(View.VISIBLE);
			ReturnBtn.setVisibility(View.VISIBLE);
		}

		Log.d(TAG, "setVmodle: " + BotmView.getVisibility() + "  " + View.GONE + " ------- " + mVModel);

		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).//
				hideSoftInputFromWindow(WaitCntDevView.getWindowToken(), 0);

	}

	/**
	 * Updates the remaining-seconds text and colours the dot at pIndx modulo 4 with the accent,
	 * the rest grey; pIndx 5 highlights dot 1.
	 */
	private void setPointIndx(int pIndx) {

		WaitCntTimeText.setText(WaitCntTime + "S");
		ImageView[] lgImageView = { PointView0, PointView1, PointView2, PointView3 };

		int Indx = pIndx % lgImageView.length;

		for (int i = 0; i < lgImageView.length; i++) {

			if (lgImageView[i] != null) {

				// The local named Color hides the android.graphics.Color class inside this loop.
				int Color = 0xffbfbfbf;
				if (i == Indx) {

					Color = 0xff48d9b2;
				}
				setPointRadius(Color, WaitPointH / 2, lgImageView[i]);
			}
		}

	}

	//颜色 半径
	private void setPointRadius(int Color, float r, View v) {

		// Fills a view with a solid rounded background; a radius of half the size draws a circle.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(Color);
		gradientDrawable.setCornerRadius(r);
		v.setBackground(gradientDrawable);
	}

	private void setRadius(int Color, float r, View v) {

		// Same rounded fill with a 2 px accent border.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(Color);
		gradientDrawable.setCornerRadius(r);
		gradientDrawable.setStroke(2, 0xff48d9b2);
		v.setBackground(gradientDrawable);
	}

	public static void setViewHSLayout(float LM, float TM, float Width, float Height, View view) {

		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams((int) Width, (int) Height);
		mLayoutParams.setMargins((int) LM, (int) TM, 0, 0);
		view.setLayoutParams(mLayoutParams);
	}

	public static void setViewRLayout(float LM, float TM, float Width, float Height, View view) {

		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams((int) Width, (int) Height);
		mLayoutParams.setMargins((int) LM, (int) TM, 0, 0);
		view.setLayoutParams(mLayoutParams);
	}

	/**
	 * Fractional pixel values are cut toward zero, so 89.6 becomes 89; only left and top margins
	 * are set, which position the view inside a FrameLayout parent.
	 */
	public static void setViewFLayout(float LM, float TM, float Width, float Height, View view) {

		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams((int) Width, (int) Height);
		mLayoutParams.setMargins((int) LM, (int) TM, 0, 0);
		view.setLayoutParams(mLayoutParams);
	}

	/**
	 * Dispatches by list ID. A device row selects that device and logs in with its stored
	 * password; the "more" positions only log for now.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		//设置监控列表列表响应
		switch (parent.getId()) {

			case R.id.HoemRefreshableView: {

				Log.d(TAG, "设备 列表Item: 点击:" + position);

				// A fresh row tap starts without an armed error toast.
				IsShowPwdError = false;
				P2PMange.P2PDev = P2PMange.P2PDevList.get(position);
				if (P2PMange.P2PDev == null || P2PMange.P2PDev.ConnectState(P2PMange.P2PDev.P2PCntx) < 2) {

					P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
				} else {

					if (P2PMange.P2PDev.DevLogin(P2PMange.P2PDev.P2PCntx, P2PMange.P2PDev.Pwd) <= 0) {
						P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
					} else {
						lgDialogView.closeDialog(DialogView); //关闭等待框
						DialogView = lgDialogView.createLoadingDialog(this, true, lgLc.Str(this, R.string.ShowMsg_HoldOn));
						mHandler.sendEmptyMessageDelayed(MSG_CntTimeOut, 15 * 1000);
					}
				}
				break;
			}

			case R.id.HoemMoverListView: {

				Log.d(TAG, "更多 列表Item: 点击:" + position);
				switch (position) {

					case 0: {

						Log.i(TAG, "更多->帮助");
						break;
					}

					case 1: {

						Log.i(TAG, "更多->反馈");
						break;
					}

					case 2: {

						Log.i(TAG, "更多->关于");
						break;
					}

					case 3: {

						Log.i(TAG, "更多->检查更新");
						break;
					}
				}

				break;
			}
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "onItemClick: 选中:" + position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * If the phone is on a device hotspot, the SSID is taken as the device ID and the ID step
	 * opens directly. Otherwise the device listener is detached and the QR scanner opens, and its
	 * result returns in onActivityResult.
	 */
	public void onHomeAddDevBtnClick(View view) {

		Log.d(TAG, "二维码/手动 添加设备");
		String WiFiName = getWiFiName(this);
		if (WiFiName != null) {

			IdEditText.setText(WiFiName);
			GotoCaptureActivity = false;
			setMyDevViewModel(HomeActivity.VModel.InputDid);
			Log.w(TAG, "二维码扫描回来，进DID输入界面");
		} else {

			// Detached while scanning; onResume registers the listener again on return.
			P2PMange.lgSetDevInterface(null);
			Intent intent = new Intent(getApplication(), CaptureActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, REQUEST_CODE);
		}

	}
	/**
	 * Offers a choice between live QR scanning and decoding a picked image, with results routed by
	 * REQUEST_CODE and REQUEST_IMAGE.
	 */
	private void ShowDidAddChoise(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择添加方式");

        final String[] items = {"二维码扫描", "图片二维码"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which){

                    case 0: {
                        Intent intent = new Intent(getApplication(), CaptureActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, REQUEST_CODE);
                        break;
                    }

					case 1: {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setAction(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, REQUEST_IMAGE);
						break;
					}

                }
                Log.d(TAG, "========>>>>>>  选择：[" + which + "] " + items[which]);
            }
        });
        builder.show();

    }
	/**
	 * Request codes that separate scanner results from picked images in onActivityResult.
	 */
	private static final int REQUEST_CODE = 100;
	private static final int REQUEST_IMAGE = 200;

	/**
	 * Scanner results: result_type 1 fills the ID from result_string and marks the ID as scanned;
	 * 2 shows a failure toast; 3 takes the ID from the hotspot SSID, which can be null. A missing
	 * intent returns to the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_CODE) {

			Log.w(TAG, "onActivityResult: 处理扫描结果（在界面上显示）" + (data == null));
			//处理扫描结果（在界面上显示）
			if (data != null) {

				Bundle bundle = data.getExtras();
				if (bundle == null) {
					return;
				}
				// Each branch marks the ID as scanned, so backing out of the ID step reopens the
				// scanner.
				if (bundle.getInt("result_type") == 1) {

					String did = bundle.getString("result_string");
					GotoCaptureActivity = true;
					IdEditText.setText(did);

					setMyDevViewModel(HomeActivity.VModel.InputDid);
				} else if (bundle.getInt("result_type") == 2) {
					Toast.makeText(this, lgLc.Str(this, R.string.ShowMsg_QRCodeFailed), Toast.LENGTH_LONG).show();
				} else if (bundle.getInt("result_type") == 3) {

					String WiFiName = getWiFiName(this);
					IdEditText.setText(WiFiName);
					GotoCaptureActivity = true;
					setMyDevViewModel(HomeActivity.VModel.InputDid);
					Log.w(TAG, "二维码扫描回来，进DID输入界面");
				}

			} else {

				// Null data, as when the scanner is closed without a result, goes back to the
				// list.
				setMyDevViewModel(HomeActivity.VModel.List);
			}

		} else if (requestCode == REQUEST_IMAGE) {

			if (data != null) {

				Uri uri = data.getData();
				try {
					CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(this, uri), new CodeUtils.AnalyzeCallback() {

						@Override
						public void onAnalyzeSuccess(Bitmap mBitmap, String result) {

						}

						@Override
						public void onAnalyzeFailed() {

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		Log.i(TAG, "返回: " + requestCode);
	}

	/**
	 * Short toast used by the handler and the password steps; the manager's own lgShowMsg is used
	 * elsewhere.
	 */
	private void lgShowMsg(String Msg) {

		Toast.makeText(this, Msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called when the loading dialog is dismissed, including by the user. Pending timeout and
	 * countdown messages are dropped and both error flags cleared, so a late reply neither times
	 * out nor toasts.
	 */
	@Override
	public void onDismisslgDialogView() {

		Log.d(TAG, "等待框消失回调: ");
		mHandler.removeMessages(MSG_WaitCntTime);
		mHandler.removeMessages(MSG_CntTimeOut);
		lgDialogView.closeDialog(DialogView);

		isShowError = false;
		IsShowPwdError = false;
		// A device being added is released because it is not in the saved list; saved devices are
		// left connected.
		if (P2PMange.P2PDev != null //
				&& (mVModel == VModel.InputDid || mAModel == AModel.DevAdd)) {

			P2PMange.P2PDev.Interface = null; //移除监听器
			P2PMange.P2PDev.ReleaselgP2PLib(P2PMange.P2PDev.P2PCntx);
			P2PMange.P2PDev = null;
		}

		// Lets the outer hook react to the dismissal as it would to a back press; its return value
		// is ignored here.
		if (BackPressedInterFace != null) { BackPressedInterFace.onBackPressed(); }
	}

	/**
	 * Steps back one wizard page, judged by which step view is visible, in this order: ID input
	 * goes to the scanner or the list; reset guide to ID input; Wi-Fi direct to the reset guide;
	 * password to ID input; Wi-Fi setup to waiting; waiting to Wi-Fi setup; anything else to the
	 * list. It does nothing outside the device tab.
	 */
	public void onHomeReturnBtnClick(View view) {

		if (mHModel == HModel.Dev) {

			Log.d(TAG, "返回列表显示模式 "+GotoCaptureActivity);
			if (InputView.getVisibility() == View.VISIBLE) {

				if (P2PMange.P2PDev != null) {// 判断Dev为空

					// A device that is already saved keeps its connection; only an unsaved one is
					// released.
					LgP2P p2p = P2PMange.lgCheckP2PDevExsit(P2PMange.P2PDev.Did);
					Log.i(TAG, "退出 添加设备 dev: " + P2PMange.P2PDev.Did + " " + (p2p == null));
					if (p2p == null) {

						P2PMange.P2PDev.Interface = null; //移除监听器
						P2PMange.P2PDev.ReleaselgP2PLib(P2PMange.P2PDev.P2PCntx);
						P2PMange.P2PDev = null;
						Log.i(TAG, "退出 添加设备: 不为空, 释放");
					}
				}

				// The flag is cleared before reopening the scanner so a later back from a manually
				// typed ID goes to the list.
				if (GotoCaptureActivity) {

					GotoCaptureActivity = false;

					P2PMange.lgSetDevInterface(null);
					Intent intent = new Intent(getApplication(), CaptureActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, REQUEST_CODE);
				} else {
					setMyDevViewModel(HomeActivity.VModel.List);
				}
			}

			else if (DevResetView.getVisibility() == View.VISIBLE) {

				setMyDevViewModel(VModel.InputDid);
			}

			else if (WiFiCntView.getVisibility() == View.VISIBLE) {

				setMyDevViewModel(HomeActivity.VModel.Reset);
			}

			else if (SetPwdView.getVisibility() == View.VISIBLE) {

				setMyDevViewModel(VModel.InputDid);
			}

			else if (CfgWiFiView.getVisibility() == View.VISIBLE) {

				setMyDevViewModel(VModel.WaitCnt);
			}

			else if (WaitCntDevView.getVisibility() == View.VISIBLE) {

				setMyDevViewModel(VModel.CfgWiFi);
			}
			else
				setMyDevViewModel(VModel.List);

		} //end  if (mHModel == HModel.Dev) {

	}

	/**
	 * Closes the overlay dialog first if shown, then applies the same step-back rules as the
	 * return button; at the top level the hook may veto, and otherwise a double press exits.
	 */
	@Override
	public void onBackPressed() {

		isShowError = false;
		IsShowPwdError = false;
		// The overlay is part of the layout, so it is closed here instead of by the system.
		if (lgDialogXxh.getVisibility() == View.VISIBLE) {

			lgDialogXxh.dismiss();
			return;
		}

		if (InputView.getVisibility() == View.VISIBLE) {

			if (P2PMange.P2PDev != null) {// 判断Dev为空

				LgP2P p2p = P2PMange.lgCheckP2PDevExsit(P2PMange.P2PDev.Did);
				Log.i(TAG, "退出 添加设备 dev: " + P2PMange.P2PDev.Did + " " + (p2p == null));
				if (p2p == null) {

					P2PMange.P2PDev.Interface = null; //移除监听器
					P2PMange.P2PDev.ReleaselgP2PLib(P2PMange.P2PDev.P2PCntx);
					P2PMange.P2PDev = null;
					Log.i(TAG, "退出 添加设备: 不为空, 释放");
				}

			}

			if (GotoCaptureActivity) {

				GotoCaptureActivity = false;

				P2PMange.lgSetDevInterface(null);
				Intent intent = new Intent(getApplication(), CaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, REQUEST_CODE);
			} else {
				setMyDevViewModel(HomeActivity.VModel.List);
			}
		}

		else if (DevResetView.getVisibility() == View.VISIBLE) {

			setMyDevViewModel(VModel.InputDid);
		}

		else if (WiFiCntView.getVisibility() == View.VISIBLE) {

			setMyDevViewModel(HomeActivity.VModel.Reset);
		}

		else if (SetPwdView.getVisibility() == View.VISIBLE) {

			setMyDevViewModel(VModel.InputDid);
		}

		else if (CfgWiFiView.getVisibility() == View.VISIBLE) {

			setMyDevViewModel(VModel.WaitCnt);
		}

		else if (WaitCntDevView.getVisibility() == View.VISIBLE) {

			setMyDevViewModel(VModel.CfgWiFi);
		}

		else {

			// The hook returns false to keep the app open, for example while a fragment handles
			// back itself.
			if (BackPressedInterFace != null) {

				if (!BackPressedInterFace.onBackPressed()) return;
			}

			lgExitApp();
		}

	}

	/**
	 * Time of the last back press that only showed the exit hint.
	 */
	private long ExitTimeOut = 0;

	/**
	 * First press records the time and shows a hint; a second within 2000 ms exits. Presses at 10
	 * 000 and 11 500 ms exit; 10 000 and 12 500 ms only show the hint again.
	 */
	private void lgExitApp() {

		if (System.currentTimeMillis() - ExitTimeOut > 2000) {/*判断2次点击事件时间*/

			ExitTimeOut = System.currentTimeMillis();
			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DClickExit));
		} else {
			//退出
			BaseApplication.getInstance().exit();
		}
	}

	private boolean kkkkk = false;

	/**
	 * Starts adding the typed device. A saved device is only logged in when the phone is on that
	 * device's hotspot; otherwise the user is told it exists and sent back to the list after one
	 * second. A new ID reuses the pending device object if its ID matches, else creates one, then
	 * connects or logs in and waits up to 15 s.
	 */
	public void onHomeStartAddBtnClick(View view) {

		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).//
				hideSoftInputFromWindow(view.getWindowToken(), 0);

		String did = IdEditText.getText().toString();
		if (did == null || did.equals("")) {

			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_IptDevDid));
			return;
		}
		// The ID is stored upper case and written back so the field shows the exact value used.
		did = IdEditText.getText().toString().toUpperCase();
		IdEditText.setText(did);

		AddDevDid = null;

		// lgCheckP2PDevExsit returns the saved device for this ID, or null when it is new.
		LgP2P dev = P2PMange.lgCheckP2PDevExsit(did);
		if (dev != null) {

			P2PMange.P2PDev = dev;

			String WiFiName = getWiFiName(this);
			// On the device's own hotspot the SSID equals the ID, which is the only case where a
			// saved device is logged in again from here.
			if (WiFiName == null || !WiFiName.equals(did)) {

				mAModel = AModel.DevAdd;
				P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DevIsExsit));
				mHandler.sendEmptyMessageDelayed(MSG_GotoList, 1 * 1000);//延时列表返回
			} else {

				// A login already in flight is not started twice.
				if (P2PMange.P2PDev.loginSt == LgP2P.LoginSt.Ing) { return; }
				if (P2PMange.P2PDev.DevLogin(P2PMange.P2PDev.P2PCntx, P2PMange.P2PDev.Pwd) > 0) {

					mAModel = AModel.DevAdd;
					lgDialogView.closeDialog(DialogView); //关闭等待框
					DialogView = lgDialogView.createLoadingDialog(this, true, lgLc.Str(this, R.string.ShowMsg_Logining));
					mHandler.sendEmptyMessageDelayed(MSG_CntTimeOut, 15 * 1000);
				} else {
					P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
				}
			}
		} else {

			// A leftover device with a different ID is released before a new one is made; one with
			// the same ID is kept to reuse its connection.
			if (P2PMange.P2PDev != null) { //判断设备是不是一样的

				Log.d(TAG, "添加设备 dev: " + P2PMange.P2PDev.Did + " " + did);
				if (!P2PMange.P2PDev.Did.equals(did)) //是不是同一个设备
				{
					P2PMange.P2PDev.Interface = null; //移除监听器
					P2PMange.P2PDev.ReleaselgP2PLib(P2PMange.P2PDev.P2PCntx);
					P2PMange.P2PDev = null;
					Log.i(TAG, "添加设备: 不为空, 释放");
				}
			}

			if (P2PMange.P2PDev == null) {

				P2PMange.P2PDev = new LgP2P(this, did, did, "", "1");
				Log.i(TAG, "添加设备: 新建: " + did);
			} else {
				Log.i(TAG, "添加设备: 之前的: " + did);
			}

			// A zero context means the native library failed to initialise, so the object is
			// dropped.
			if (P2PMange.P2PDev.P2PCntx == 0) {

				P2PMange.P2PDev = null;
				P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_LibInitErr));
				return;
			}

			mAModel = AModel.DevAdd;
			P2PMange.P2PDev.Interface = this; //this 监听消息
			// ConnectState below 2 starts a connection; an already connected device logs in
			// directly. Either way the reply arrives through the callbacks or the 15 s timeout.
			if (P2PMange.P2PDev.ConnectState(P2PMange.P2PDev.P2PCntx) < 2) {
				Log.i(TAG, "添加设备 并 连接: " + P2PMange.P2PDev.ConnectP2P(P2PMange.P2PDev.P2PCntx, P2PMange.P2PDev.Did, 1) + " " + did);
			} else {

				Log.i(TAG, String.format(Locale.ENGLISH, "添加设备 并 登陆: 0x%08x, %s", P2PMange.P2PDev.DevLogin(P2PMange.P2PDev.P2PCntx, P2PMange.P2PDev.Pwd), did));
			}

			// The waiting dialog is shown even when the connect or login call fails to start; the
			// timeout then reports it.
			lgDialogView.closeDialog(DialogView); //关闭等待框
			DialogView = lgDialogView.createLoadingDialog(this, true, lgLc.Str(this, R.string.ShowMsg_Connecting));
			mHandler.sendEmptyMessageDelayed(MSG_CntTimeOut, 15 * 1000);
		}

	}

	/**
	 * The reset guide and its Wi-Fi link both lead to the Wi-Fi direct step.
	 */
	public void onHomeResetViewNextBtnClick(View view) {//下一步

		Log.i(TAG, "切换到WiFi直连模式");
		setMyDevViewModel(VModel.CntWiFi);
	}

	public void onHomeToWiFiConnetBtnClick(View view) { //切换WiFi直连按钮

		Log.i(TAG, "切换到WiFi直连模式");
		setMyDevViewModel(VModel.CntWiFi);
	}

	/**
	 * Opens the system Wi-Fi settings; on return, onResume reconnects to the typed ID while the
	 * Wi-Fi direct step is active.
	 */
	public void onHoemWiFiCntBtnClick(View view) {//连接WiFi

		Log.i(TAG, "WiFi直连");
		Intent intent1 = new Intent(
				android.provider.Settings.ACTION_WIFI_SETTINGS);
		intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent1);
	}

	/**
	 * mlgbHasLoginPwd was set by the password callbacks during Wi-Fi direct: true sends the user
	 * to enter the password, false to set one.
	 */
	public void onHoemWiFiCntToSetPwdBtnClick(View view) {//连接WiFi下一步

		Log.i(TAG, "WiFi连接设备成功,转至设置密码");
		setMyDevViewModel(mlgbHasLoginPwd ? VModel.InputPwd : VModel.SetPwd);
	}

	/**
	 * In InputPwd it logs in with the typed password and arms the error toast; onPwdOk then adds
	 * the device only if this text equals the password read back from it. In SetPwd it applies the
	 * same checks as the dialog, a matching confirmation and at least four characters, before
	 * sending the new password.
	 */
	public void onHoemSetPwdBtnClick(View view) {//设置密码下一步

		if (mVModel == VModel.InputPwd) {

			Log.i(TAG, "输入密码, 登陆 并 (播放/添加/设置) 设备");

			if (P2PMange.P2PDev == null) {

				Log.e(TAG, "设备为空，无法登陆");
				return;
			}
			// An empty field is sent as is; the device's reply decides.
			String pwd = SetPwdIptEdit.getText().toString();
			P2PMange.P2PDev.DevLogin(P2PMange.P2PDev.P2PCntx, pwd);
			isShowError = true;
		} else if (mVModel == VModel.SetPwd) {

			// Example: "abcd" and "abce" fail the match; "abc" twice fails the length check.
			String iputText = SetPwdIptEdit.getText().toString();
			if (!iputText.equals(SetPwdCftEdit.getText().toString())) {

				lgShowMsg(lgLc.Str(this, R.string.ShowMsg_IptMismatch));
				return;
			}

			if (iputText.length() < 4) {

				lgShowMsg(lgLc.Str(this, R.string.ShowMsg_Iptlt4Word));
				return;
			}

			iputText = SetPwdIptEdit.getText().toString();
			P2PMange.P2PDev.SetDevPwd(P2PMange.P2PDev.P2PCntx, iputText);

		}

		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).//
				hideSoftInputFromWindow(view.getWindowToken(), 0);

	}

	/**
	 * Switches the Wi-Fi password between plain and masked text and swaps the eye icon.
	 */
	public void onHomeCfgWiFiPwdSHBtnClick(View view) {//显示/隐藏密码

		Log.i(TAG, "设置密码：显示/隐藏");
		//显示隐藏

		bCfgWiFiPwdSH = !bCfgWiFiPwdSH;
		if (bCfgWiFiPwdSH) {

			CfgWiFiPwdSHBtn.setBackgroundResource(R.mipmap.equipment_plus_open);
			CfgWiFiPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			// Setting the transformation method can move the cursor, so it is put back at the end.
			CfgWiFiPwdEdit.setSelection(CfgWiFiPwdEdit.getText().toString().length());
		} else {

			CfgWiFiPwdSHBtn.setBackgroundResource(R.mipmap.equipment_plus_close);
			CfgWiFiPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			CfgWiFiPwdEdit.setSelection(CfgWiFiPwdEdit.getText().toString().length());
		}

	}

	/**
	 * Moves to the waiting step, which restarts the two-minute countdown.
	 */
	public void onHomeCfgWiFiPwdNextBtnClick(View view) {

		Log.i(TAG, "配置WiFi完成, 转至设备连接网络");
		setMyDevViewModel(VModel.WaitCnt);
	}

	/**
	 * Removes the fragment tagged "lgFragment" if one is attached.
	 */
	private void removeFragment() {

		FragmentManager fragmentManager = getFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag("lgFragment");
		if (fragment != null) {
			FragmentTransaction transaction1 = fragmentManager.beginTransaction();
			transaction1.remove(fragment);
			transaction1.commit();
		}
	}

	/**
	 * Index 0 creates an album fragment and any other value a message fragment; a new instance
	 * replaces the previous one under the same tag each call.
	 */
	private void setCurFragment(int index) {
		Fragment lgFragment;
		if (index == 0) {
			lgFragment = new HomeAlbumFrgm();
		} else {
			lgFragment = new HomeMsgFrgm();
		}

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The shared tag lets removeFragment find whichever fragment is showing.
		transaction.replace(R.id.HomeFrgmLayout, lgFragment, "lgFragment");
		transaction.commit();
	}

	/**
	 * The tab arrays are indexed in order Dev, Msg, Album, More. The selected tab takes its icon
	 * from mImageSel and its text colour from the accent; the others take mImageUnSel and grey.
	 */
	public void onHomeModeBtnClick(View v) {

		// Arrays are ordered like Indx, so entry i of each belongs to the same tab.
		TextView[] TextImage = { DevBtnText, MsgBtnText, AlbumBtnText, MoreBtnText };
		ImageView[] Image = { DevImg, MsgImg, AlbumImg, MoreImg };

		final int[] mImageUnSel = { R.mipmap.home_tab_icon_equipment_2, R.mipmap.home_tab_icon_news_2, R.mipmap.home_album_image_2, R.mipmap.home_tab_icon_more };
		final int[] mImageSel = { R.mipmap.home_tab_icon_equipment, R.mipmap.home_tab_icon_news, R.mipmap.home_album_image, R.mipmap.home_tab_icon_more_2 };

		P2PMange.lgSetDevInterface(this); //this 监听消息
		// Stays -1 for an unrecognised view, which returns before the highlight loop so the tab
		// styling is unchanged.
		int Indx = -1;
		switch (v.getId()) {
			case R.id.HomeDevBtn://设备
				Indx = 0;
				Log.d(TAG, "设备: ");
				setMyDevViewModel(HomeActivity.VModel.List);//列表显示模式
				setHmoeViewModel(HModel.Dev);//设备模式
				break;
			case R.id.HomeMsgBtn: //消息
				Indx = 1;
				Log.d(TAG, "消息: ");
				setCurFragment(Indx);
				setHmoeViewModel(HModel.Msg);//消息模式
				break;
			case R.id.HomeAlbumBtn: //相册
				Indx = 2;
				Log.d(TAG, "相册: ");
				setCurFragment(0);
				setHmoeViewModel(HModel.Album);//相册模式
				break;

			case R.id.HomeMoreBtn: //更多
				Indx = 3;
				Log.d(TAG, "更多: ");
				setHmoeViewModel(HModel.More);//更多模式
				break;
		}
		// The device tab first resets the wizard to the list, then shows the tab, so switching
		// tabs always abandons a half-finished add.
		if (Indx < 0) return;

		// 选中项高亮，其余恢复
		for (int i = 0; i < TextImage.length; i++) {
			if (Indx == i) {
				TextImage[i].setTextColor(0xff48d9b2);
				Image[i].setBackgroundResource(mImageSel[i]);
			} else {
				Image[i].setBackgroundResource(mImageUnSel[i]);
				TextImage[i].setTextColor(0xff999999);
			}
		}
	}

	/**
	 * Acts only for the device whose password was just confirmed while adding: it stops the
	 * timeout, closes the waiting dialog and, when Mode is 0, offers to open Wi-Fi setup for it.
	 */
	@Override
	public void CallbackWiFiInFo(LgP2P p2p, LgP2P.lgWiFiInFo WiFi) {

		if (p2p == null) { return; }
		if (WiFi == null) { return; }

		// Other devices' Wi-Fi reports are ignored.
		if ((AddDevDid != null) && p2p.Did.equals(AddDevDid)) { //配置完WiFi密码后，切换自带WiFI, 提示跳转到配置WiFi界面.

			mHandler.removeMessages(MSG_CntTimeOut);
			lgDialogView.closeDialog(DialogView); //关闭等待框

			// The saved instance is selected so the settings screen opened from the dialog works
			// on the list entry.
			if (WiFi.Mode == 0) {

				P2PMange.P2PDev = P2PMange.lgGetDev(AddDevDid);
				lgDialogShow(P2P_WIFI_CFT);
			}

			// Cleared in every case, so the Wi-Fi offer appears at most once per add.
			AddDevDid = null;
		}
	}

	/**
	 * Hardware details can change how the list sorts and shows, so it is re-sorted and redrawn.
	 */
	@Override
	public void CallbackHardwareInFo(LgP2P p2p, LgP2P.lgHardwareInFo Info) {

		if (devAdapter != null) {
			Collections.sort(P2PMange.P2PDevList);
			devAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the device's event text once, in Chinese or English by locale, only when an error
	 * toast was armed by the password step.
	 */
	@Override
	public void CallbackEvenInFo(LgP2P p2p, LgP2P.lgEvenInFo eInFo) {

		if (isShowError) {
			// During Wi-Fi direct the message is held back unless the open dialog is the password
			// prompt, leaving the flag armed.
			if (mVModel == VModel.CntWiFi && lgDialogXxh.getmID() != P2P_INPUT_PWD) return;
			isShowError = false;
			p2p.lgShowMsg(this, lgLc.IsItLanguage(this) ? eInFo.InFoZh : eInFo.InFoEn);
		}

	}

	@Override
	public void CallbackAliCloudInFo(LgP2P p2p, LgP2P.lgAliCloudInFo AliCloudInFo) {

	}

	@Override
	public void CallbackMsgInFo(LgP2P p2p, LgP2P.lgMsgInFo[] MsgInFo, int PkgInFo) {

	}

	@Override
	public void CallbackStream(LgP2P p2p, LgP2P.lgFrameInFo frameInFo) {

	}

	@Override
	public void CallbackStreamInFo(LgP2P p2p, LgP2P.lgStreamInFo streamInFo) {

	}

	@Override
	public void CallbackParameters(LgP2P p2p, LgP2P.lgRecvInFo RecvFrameInFo) {

	}
	/**
	 * Only devices in the saved list trigger a redraw; a device being added is not shown in the
	 * list.
	 */
	@Override
	public void CallbackMdtState(LgP2P p2p, LgP2P.lgMdtInFo MdtInFo,boolean IsOpen) {

		if (p2p == null) return;
		// getItemIndx returns a negative index for a device that is not in the list.
		if ((P2PMange.getItemIndx(p2p)) >= 0) {

			if (devAdapter != null) {
				Collections.sort(P2PMange.P2PDevList);
				devAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void CallbackUpgradeInFo(LgP2P p2p, LgP2P.lgUpgradeInFo UpgradeInFo) {

	}

	@Override
	public void CallbackWiFiScanInFo(LgP2P p2p, LgP2P.lgWiFiNode[] WiFiNode, int Phase) {

	}

	@Override
	public void CallbackSupResList(LgP2P p2p, LgP2P.lgiSize[] iSizeList) {

	}

	@Override
	public void CallbackEmailInFo(LgP2P p2p, LgP2P.lgEmailInFo EmailInFo) {

	}

	/**
	 * state != 0 means a login error. state 0 with HasPwd 0 means the device has no password yet;
	 * anything else is a successful login. The timeout and loading dialog are always cleared
	 * afterwards.
	 */
	@Override
	public void CallbackDevPwdInFo(LgP2P p2p, int state, int HasPwd) { //接收设备回复的设备状态.密码回调函数

		// The reply may come from any device; each helper below acts only when its DID matches
		// P2PMange.P2PDev.
		Log.i(TAG, "密码登陆回调  state:" + state + "  Pwd:" + HasPwd);
		if (p2p == null) {

			Log.e(TAG, "密码登陆回调: p2p = null");
			return;
		}

		// Example: state 0 with HasPwd 1 means logged in, so onPwdOk stores the password and
		// continues.
		if (state != 0) {

			onPwdError(p2p);
		} else if (HasPwd == 0) {

			onPwdSet(p2p);
		} else {

			onPwdOk(p2p);
		}

		mHandler.removeMessages(MSG_CntTimeOut);
		lgDialogView.closeDialog(DialogView);//关闭等待框
	}

	/**
	 * Error toasts are armed per attempt: IsShowPwdError by the dialog's password retry,
	 * isShowError by the wizard's password step. Each toast clears its flag, and cancel, dismiss
	 * and back clear both.
	 */
	boolean IsShowPwdError = false;
	/**
	 * Records whether the device reported a password during Wi-Fi direct; chooses the next step
	 * after that screen.
	 */
	private boolean mlgbHasLoginPwd = false;
	boolean isShowError = false;

	/**
	 * Wrong password for the selected device. While adding, the ID step moves on to the password
	 * step and the password step shows the error; for play, settings or downloads the password
	 * dialog is shown for a retry. With no pending action nothing happens.
	 */
	private void onPwdError(LgP2P p2p) {

		if (p2p == null) { return; }
		if (P2PMange.P2PDev == null) { return; }

		// Replies from devices other than the selected one are ignored.
		if (p2p.Did.equals(P2PMange.P2PDev.Did)) { //判断DID

			if (mAModel == AModel.DevAdd) { //添加设备

				if (mVModel == VModel.InputDid) {

					Log.i(TAG, "密码错误:DevAdd DID输入界面");
					setMyDevViewModel(HomeActivity.VModel.InputPwd); //密码输入界面
				}

				else if (mVModel == VModel.CntWiFi) {

					Log.i(TAG, "密码错误:DevAdd WiFi连接 界面");
				}

				else if (mVModel == VModel.InputPwd) {

					Log.i(TAG, "密码错误:DevAdd 密码输入 界面");
					if (isShowError) {
						isShowError = false;
						P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_IptPwdErr));
					}
				}

				else if (mVModel == VModel.SetPwd) {

					Log.i(TAG, "密码错误:DevAdd 密码设置 界面");
				}

			} else {

				// Each of the three actions retries through the same dialog; the retry's commit
				// calls DevLogin again.
				if (mAModel == AModel.ToPlay) {

					lgDialogShow(P2P_INPUT_PWD);
				}

				else if (mAModel == AModel.SetDev) {

					lgDialogShow(P2P_INPUT_PWD);
				}

				else if (mAModel == AModel.ToVod) {

					lgDialogShow(P2P_INPUT_PWD);
				} else {
					return;
				}

				// The error toast appears only for a retry typed in the dialog, not for the first
				// attempt with the stored password.
				if (IsShowPwdError) {

					IsShowPwdError = false;
					P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_IptPwdErr));
				}
			}
		}

	}

	/**
	 * The device has no password yet. While adding, the Wi-Fi direct step reveals its next button
	 * and stays put; the other wizard steps move to SetPwd. For play, settings or downloads, the
	 * set-password dialog is shown.
	 */
	private void onPwdSet(LgP2P p2p) {

		if (p2p == null) { return; }
		if (P2PMange.P2PDev != null && p2p.Did.equals(P2PMange.P2PDev.Did)) {

			if (mAModel == AModel.DevAdd) { //添加设备

				if (mVModel == VModel.InputDid) {

					Log.i(TAG, "密码空:DevAdd DID输入 界面");
				}

				else if (mVModel == VModel.CntWiFi) {

					Log.i(TAG, "密码空:DevAdd WiFi连接 界面");
					// Remembered so the next button after Wi-Fi direct goes to SetPwd.
					mlgbHasLoginPwd = false;
					WiFiCntViewText.setText(lgLc.Str(HomeActivity.this, R.string.ADPrompt_WiFiCntedNextStep));
					WiFiCntBtn.setVisibility(View.GONE);
					WiFiCntNextBtn.setVisibility(View.VISIBLE);
					return;
				} else if (mVModel == VModel.InputPwd) {

					Log.i(TAG, "密码空:DevAdd 密码输入 界面");
					if (isShowError) {
						isShowError = false;
						P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ADPrompt_WiFiCntedNextStep));
					}
				}

				else if (mVModel == VModel.SetPwd) {

					Log.i(TAG, "密码空:DevAdd 密码设置 界面");
				} else {
					return;
				}

				// Reached from the ID, password and set-password steps; any other step returned
				// above.
				setMyDevViewModel(HomeActivity.VModel.SetPwd); //提示, 密码未设置
			} else if (mAModel == AModel.ToPlay) {

				lgDialogShow(P2P_SET_PWD);
			}

			else if (mAModel == AModel.SetDev) {

				lgDialogShow(P2P_SET_PWD);
			}

			else if (mAModel == AModel.ToVod) {

				lgDialogShow(P2P_SET_PWD);
			} else {
				return;
			}

		}

		Log.i(TAG, "密码空:DevAdd -->" + mAModel);
	}

	/**
	 * Successful login. The password read back from the device is stored and the list saved for
	 * any reporting device; only the selected device then continues its pending action, and the
	 * password dialog is closed.
	 */
	private void onPwdOk(LgP2P p2p) {

		if (p2p == null) { return; }
		// The stored password comes from the device, so it is what later automatic logins use.
		p2p.Pwd = p2p.GetDevPwd(p2p.P2PCntx);
		P2PMange.lgSaveDevList(this);
		if (P2PMange.P2PDev == null) { return; }

		if (p2p.Did.equals(P2PMange.P2PDev.Did)) { //判断DID

			if (mAModel == AModel.DevAdd) { //添加设备

				if (mVModel == VModel.InputDid) {

					Log.i(TAG, "登陆OK:DevAdd DID输入 界面");
					// Even a login that succeeds with the stored password leads to the password
					// step, so the user confirms the password before the device is added.
					setMyDevViewModel(VModel.InputPwd); //入输密码界面
				}

				else if (mVModel == VModel.CntWiFi) {

					Log.i(TAG, "登陆OK:DevAdd WiFi连接 界面");
					mlgbHasLoginPwd = true;
					WiFiCntViewText.setText(lgLc.Str(HomeActivity.this, R.string.ADPrompt_WiFiCntedNextStep));
					WiFiCntBtn.setVisibility(View.GONE);
					WiFiCntNextBtn.setVisibility(View.VISIBLE);
				}

				else if (mVModel == VModel.InputPwd || mVModel == VModel.SetPwd) {

					AddDevDid = null;
					// The device is added only if the typed password equals the device's and the
					// typed ID equals its DID. Example: typed "1234" and device "1234" adds the
					// device; "1235" leaves the step open.
					if (SetPwdIptEdit.getText().toString().equals(p2p.Pwd)) {

						AddDevDid = IdEditText.getText().toString();
						Log.d(TAG, "onPwdOk: " + p2p.Did + "   " + AddDevDid);
						if (AddDevDid.equals(p2p.Did)) {

							// A result of 0 reports success and clears the selection; otherwise
							// the selection is kept. AddDevDid stays set, so a later Wi-Fi report
							// from this device can offer Wi-Fi setup.
							int res = P2PMange.AddP2PDev(this, P2PMange.P2PDev);
							setMyDevViewModel(HomeActivity.VModel.List);
							if (res == 0) {
								P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_AddDevSuccess));
								P2PMange.P2PDev = null;
							}
							mAModel = AModel.Null;
						}
					}
				}

			} //end if (mAModel == AModel.DevAdd) { //添加设备

			else if (mAModel == AModel.ToPlay) {//播放视屏

				// The step is set directly without redrawing; onResume reapplies List when the
				// user comes back.
				mAModel = AModel.Null;
				mVModel = VModel.List;
				Intent intent = new Intent();// 获取意图
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, MainActivity.class);// 设置意图要跳转到的目的对象
				this.startActivity(intent);// 启动意图

			} else if (mAModel == AModel.SetDev) {

				mAModel = AModel.Null;
				mVModel = VModel.List;
				P2PMange.mSMode = DevSetUpActivity.SMode.Main;
				P2PMange.IsHomeToSetView = 1;
				Intent intent = new Intent();// 获取意图
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, DevSetUpActivity.class);// 设置意图要跳转到的目的对象
				this.startActivity(intent);// 启动意图

			} else if (mAModel == AModel.ToVod) {

				// Download browsing starts with no selected date and an empty item list.
				P2PMange.CurlgDate = null;
				P2PMange.DlItemList.clear();

				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClass(this, DownloadActivity.class);
				this.startActivity(i);// 启动意图
			}

			// Both error flags are cleared so a later callback does not show a stale error.
			isShowError = false;
			IsShowPwdError = false;
			lgDialogXxh.dismiss();

		} //end if (p2p.Did.equals(P2PMange.P2PDev.Did)) { //判断DID

	}

	@Override
	public void CallbackSdCarBasicInFo(LgP2P p2p, LgP2P.lgSdCarBasicInFo SdCarBasicInFo) {

	}

	@Override
	public void CallbackSdCarState(LgP2P p2p, LgP2P.lgSdCarStateInFo StateInFo) {

	}

	@Override
	public void CallbackSdCarFileList(LgP2P p2p, LgP2P.lgSdCarFileNode[] SdCarFileNode, int Phase) {

	}

	@Override
	public void CallbackSdCarFolderList(LgP2P p2p, LgP2P.lgSdCarFolderNode[] SdCarFolderNode, int Phase) {

	}

	/**
	 * A state of -4 cancels the timeout and releases the selected device with an invalid-ID
	 * message; every report then re-sorts the list so row status matches the new state.
	 */
	@Override
	public void CallbackConnectState(LgP2P p2p, int ConnectState) {

		if (p2p == null) {

			Log.e(TAG, "p2p=null");
			return;
		}

		if (ConnectState == -4) { //无效的设备ID

			if (P2PMange.P2PDev != null) {

				mHandler.removeMessages(MSG_CntTimeOut);
				lgDialogView.closeDialog(DialogView);
				P2PMange.P2PDev.DisConnectP2P(P2PMange.P2PDev.P2PCntx);
				P2PMange.P2PDev.ReleaselgP2PLib(P2PMange.P2PDev.P2PCntx);
				P2PMange.P2PDev = null;
				P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_InvalDevDid));
			}
		}

		// Redrawn for every state change of any device, including ones not being added.
		if (devAdapter != null && P2PMange.P2PDevList != null) {

			Collections.sort(P2PMange.P2PDevList);
			devAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void CallbackTRecListInFo(LgP2P p2p, LgP2P.lgTRecNode[] TRecNode, boolean IsEnable) {

	}

	@Override
	public void CallbackSdCarDownLoadlState(LgP2P p2p, LgP2P.lgSdCarDlState SdCarDlState) {

	}

	/**
	 * Only one worker runs at a time; a second onResume without onPause starts nothing.
	 */
	private void startMThread() {

		if (mThread == null) {

			mThread = new MyThread();
			mThread.start();
		}
	}

	/**
	 * Sets the exit flag and interrupts the sleep so run returns at once; the field is cleared so
	 * the next onResume starts a new thread. The thread is not joined.
	 */
	private void stopMThread() {

		if (mThread != null) {

			mThread.IsExit = true;
			mThread.interrupt();
			mThread = null;
		}
	}

	/**
	 * Non-null while a worker is running between onResume and onPause.
	 */
	private MyThread mThread = null;

	/**
	 * Background loop started in onResume and stopped in onPause. It wakes every 10 ms to drive the
	 * wait-for-device countdown, and every 2 s it drives mWipnDps. It touches no views directly; anything visible goes through
	 * mHandler.
	 */
	private class MyThread extends Thread {

		/**
		 * Starting at 0 makes the first loop pass run the DPS step immediately.
		 */
		private long mWipnDpsTimeOut = 0;
		/**
		 * Starting at -1 guarantees the first size check differs, so subscriptions are reset on
		 * the first pass.
		 */
		private int P2PDevListSize = -1;

		public boolean IsExit = false;

		/**
		 * Time of the last one-second decrement of WaitCntTime.
		 */
		private long TimeOut = 0;
		private long UpDataPointTime = 0;

		/**
		 * During the waiting step WaitCntTime drops once per full second and a dot tick is posted
		 * every 250 ms. Outside it both timestamps follow the current time, so the first decrement
		 * comes one second after entering the step: entering at t gives 119 at t + 1000.
		 */
		private void lgUpdataPointViewAnim(long CurrentTime) {

			if (mVModel == VModel.WaitCnt && WaitCntTime >= 0) {

				if (CurrentTime - TimeOut >= 1000) {

					TimeOut = CurrentTime;
					WaitCntTime--;
				}

				if (CurrentTime - UpDataPointTime >= 250) { //每帧
					UpDataPointTime = CurrentTime;
					mHandler.sendEmptyMessage(MSG_WaitCntTime);
				}
			} else {
				// Keeping both marks at now prevents an immediate burst of decrements when the
				// step reappears.
				TimeOut = CurrentTime;
				UpDataPointTime = CurrentTime;
			}

		}

		@Override
		public void run() {

			// Loops every 10 ms until stopMThread sets IsExit or interrupts the sleep.
			while (!IsExit) {

				try {

					// An interrupt during sleep ends the thread at once through the catch below.
					sleep(10);
				} catch (InterruptedException e) {

					return;
				}

				long CurrentTime = new Date().getTime();

				lgUpdataPointViewAnim(CurrentTime);

				// The DPS step runs at most once every 2 s regardless of the 10 ms loop.
				if (CurrentTime - mWipnDpsTimeOut > 2000) {

					mWipnDpsTimeOut = CurrentTime;

					// A change in device count, from adding or deleting, resets all subscriptions
					// before Initialize_All runs again.
					int DevListSize = P2PMange.P2PDevList.size();
					if (DevListSize != P2PDevListSize) {

						P2PDevListSize = DevListSize;
						mWipnDps.ResetAllChkSub();
					}

					mWipnDps.Initialize_All(HomeActivity.this);
				}

			}//while (!IsExit)

		}//end public void run() {

	}//end private class MyThread extends Thread {

}
