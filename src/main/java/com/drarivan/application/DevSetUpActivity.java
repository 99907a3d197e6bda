/*
 * Runs the settings screen for the one device held by lgP2PMange. It is a single activity whose
 * page views (main list, recording, timed recording, Wi-Fi, QR code, alarm, email, device info)
 * are all hidden by setSetMode except the one for the current SMode, and whose views are sized in
 * code as fractions of the screen height. A row tap or button sends a command through LgP2P. When
 * the send returns a positive result, a loading dialog opens and a MSG_SendCmd timeout is posted;
 * the matching LgP2P callback, filtered by device Did, cancels the timeout, closes the dialog and
 * redraws the rows through setItemInFo. Between onResume and onPause a handler also polls the
 * device every 500 ms.
 */
package com.drarivan.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.drarivan.Adapter.RecChoseAdapter;
import com.drarivan.Adapter.RecChoseItem;
import com.drarivan.Adapter.TimmingAdapter;
import com.drarivan.Adapter.WiFiListAdapter;
import com.drarivan.iovedoez.R;
import com.drarivan.lgUtil.lgUtil;
import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.lgp2plib.lgP2PMange;
import com.drarivan.myView.SetUpItem;
import com.drarivan.myView.lgDialog;
import com.drarivan.myView.lgDialogView;
import com.drarivan.myView.lgInputView;
import com.drarivan.myView.lgLc;
import com.drarivan.myView.lgListView;
import com.drarivan.myView.lgNumberPicker;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity listens to several sources: its setting rows (set in the lgFind* methods),
 * lgNumberPicker and lgDialog (attached in onResume, detached in onPause) and device events
 * (lgSetDevInterface in onResume). All of these callbacks lead into the methods below, which share
 * the page state and dialog flags held in the fields.
 */
public class DevSetUpActivity extends Activity implements lgDialog.lgDialogInterface,
								lgNumberPicker.lgNumberPickerInterface,
								lgDialogView.lgDialogViewInterface,
								LgP2P.LgP2PInterface,
								SetUpItem.SetUpItemInterface,
								AdapterView.OnItemClickListener,
							    TimmingAdapter.TimmingAdapterInterface{
    private final static String TAG="DevSetUpActivity";
	private static SimpleDateFormat nameFormat=new SimpleDateFormat("HHmm");

	/**
	 * Screen size in pixels, stored once in onCreate. The chooser, Wi-Fi and timed-list layout
	 * code reads it here later instead of fetching the metrics again.
	 */
	DisplayMetrics dmSize=null;
	/**
	 * P2PDev is the device being edited, taken from the manager's singleton. onResume reads it
	 * again, the delete confirmation sets it to null, and almost every handler returns early when
	 * it is null.
	 */
	private lgP2PMange P2PMange=lgP2PMange.getInstance();
	private LgP2P P2PDev=P2PMange.P2PDev;
	/**
	 * Handler codes. MSG_SendCmd is the reply timeout posted after each sent command and removed
	 * by the callbacks. MSG_SetUpData is the 500 ms poll. MSG_UpgradeFinsh is posted 1500 ms after
	 * an upgrade reports success.
	 */
	private static final int MSG_SendCmd=1;
    private static final int MSG_ResetBoard=2;
    private static final int MSG_SetUpData=3;
    private static final int MSG_UpgradeFinsh=4;
	/**
	 * All page layouts scale from these two ratios. On a 1080x1920 screen the top bar is
	 * 1920*0.1=192 px, a gap is 1920*0.025=48 px, and most rows are 3/5 of the bar, 115.2 px.
	 */
	private static final float TVHSl=0.1f;//顶部占比
	private static final float IndSl=0.025f;//间隔线占比
	/**
	 * The previous loading dialog is closed before each new one is created, so this field holds at
	 * most the latest one; callbacks and the timeout close it.
	 */
	private Dialog DialogView=null;//加载提示框
	/**
	 * Request ids for lgNumberPicker. lgNumberPickerCallback switches on them to tell a clock sync
	 * from a timed-recording start or end.
	 */
	private static final int SYNC_TIME_ID=100;
	/**
	 * Ids handed to lgDialogXxh.show and returned to lgDialogCallback. CallbackConnectState and
	 * CallbackDevPwdInFo also read the id the dialog carries to tell which request is pending.
	 * Prompt ids open a confirm prompt; Ipt1, Ipt2 and Ipt3 ids open one, two or three input
	 * fields.
	 */
	private static final int lgIDPrompt_WiFiModle=0;
	private static final int lgIDPrompt_DevDelete=1;
	private static final int lgIDPrompt_DevRestart=2;
	private static final int lgIDPrompt_DevRestore=3;
	private static final int lgIDPrompt_RecTimeDel=4;
	private static final int lgIDPrompt_SDCarFormat=5;
	private static final int lgIDPrompt_HasUpgrade=6;
	private static final int lgIDIpt1_DevName=7;
	private static final int lgIDIpt1_WiFiPwd=8;
	private static final int lgIDIpt1_SendEmail=9;
	private static final int lgIDIpt1_EmailPwd=10;
	private static final int lgIDIpt1_SmtpAddr=11;
	private static final int lgIDIpt1_SmtpPort=12;
	private static final int lgIDIpt1_RecvEmail=13;
	private static final int lgIDIpt2_WiFiStCfig=14;
	private static final int lgIDIpt3_SetDevPwd=15;
	/**
	 * The index of each entry is the device value: Mirror is indexed by MirrorImg&0x3, RecMod by
	 * RecFunction 0..3, and MdtLeve by Sensitivity 1..3. loadStr swaps in localised text in the
	 * same order.
	 */
	private String[] Mirror={"正常","左右镜像","上下镜像","上下左右镜像"};//镜像模式
	private String[] RecMod={"关闭","自动录像","定时录像","报警录像"};//录像模式
	private String[] MdtLeve={"关闭","低","中","高"};//报警灵敏度
	private static final int REC_STIME_ID=101;//录像列表--开始时间ID
	private static final int REC_ETIME_ID=102;//录像列表--结束时间ID
	/**
	 * Pages of the screen; mSMode is the one shown. Back and the return button go from RecTimming
	 * to SetRec and from any other page to Main. Only Main closes the activity.
	 */
	public enum SMode{Main,SetRec,WiFiCig,EmailSet,RecTimming,Bar2D,SetAler,DevInFo}
	private SMode mSMode=SMode.Main;//当前框架

	//顶部区域布局view
	private FrameLayout TopView=null;
	private Button ReturnBtn=null;
	private TextView TieleText=null;//标题文字
	private TextView RtexBtn=null;
	private Button RImgBtn=null;
	private ScrollView mScrollView=null;

	//主设置区域布局view
	private SetUpItem DevName=null;
	private SetUpItem DevDid=null;
	private SetUpItem DevPwd=null;
	private SetUpItem DevZxing=null;
	private SetUpItem DevMirror=null;
	private SetUpItem WiFiCnfg=null;
	private SetUpItem RecSet=null;
	private SetUpItem AlertSet=null;
	private SetUpItem Email=null;
	private SetUpItem Upgrade=null;
	private SetUpItem DevInFo=null;
	private SetUpItem SyncTime=null;
	private SetUpItem PowLight=null;
	private SetUpItem TimeOsd=null;
	private SetUpItem Infrared=null;
	private SetUpItem Cloud=null;
	private SetUpItem Delete=null;
	private View ItemBotview=null;

	//录像设置区域布局view
	private FrameLayout SetRecView=null;
	private SetUpItem RecMolde=null;
	private SetUpItem RecState=null;
	private SetUpItem RecAudio=null;
	private SetUpItem RecCover=null;
	private SetUpItem RecSubTime=null;
	private SetUpItem RecTimming=null;
	private SetUpItem SdCapacity=null;
	private SetUpItem SdReUsed=null;
	private SetUpItem SdReNotUsed=null;
	private TextView SdFormatBtn=null;
	private FrameLayout RecModleView=null;
	private ListView RecChoseListView=null;
	private TextView RecModleExit=null;
	private RecChoseAdapter mRecChoseAdapter=null;
	/**
	 * Backs the shared chooser list. Each opener (recording mode, split time, alarm level, alarm
	 * clip time, OSD style, SMTP server, photo count) clears and refills it and marks the current
	 * value with IsSel. The item Type tells onRecViewItemClick which setting a tap belongs to.
	 */
	private List<RecChoseItem> RecChoseList=new ArrayList<RecChoseItem>();

	//录像定时设置区域布局view
	private FrameLayout SetRecTimmingView=null;
	private ListView RecTimmingListView=null;
	private TextView RecTimmingAddBtn=null;
	private TimmingAdapter mRecTimeAdapter=null;
	/**
	 * Local, editable copy of the device's timed-recording list. Edits, adds and deletes stay here
	 * until the top-right button sends the whole list with TimmingList. The add button allows at
	 * most 3 entries.
	 */
	private ArrayList<LgP2P.lgTRecNode> RecTimeList=new ArrayList<LgP2P.lgTRecNode>();
	private boolean isSaveRecTimeList=false;//若点击保存后，显示加载进度框.设备设置反馈接口又更新列表消息过来,就隐藏加载进度框并跳转到录像设置界面
	private int RecTimePosition=-1;//当前选中要删除的录像时间位置

	//Wi-Fi设置区域布局view
	private ScrollView WiFiCfigView=null;
	private SetUpItem WiFiCfigModel=null;//WiFi模式
	private SetUpItem WiFiCfigStName=null;//当前连接WiFi
	private TextView WiFiScanText=null;//Wi-Fi列表标题
	private ImageView WiFiScanBtn=null;//Wi-Fi刷新按钮
	private lgListView WiFiListView=null;//WiFi列表
	private SetUpItem WiFiStOther=null;//添加其他网络
	private FrameLayout WiFiBomtView=null;//空白区域
	private WiFiListAdapter mWiFiAdapter=null;
	/**
	 * Scan results across all phases of one scan. CallbackWiFiScanInFo clears it when a new scan
	 * starts and keeps it sorted; setWiFiScanView sizes the list view from its count.
	 */
	private List<LgP2P.lgWiFiNode> WiFiList=new ArrayList<LgP2P.lgWiFiNode>();

	//二维码扫描区域布局view
	private FrameLayout Show2DBarView=null;
	private TextView Show2DBarDid=null;
	private ImageView Show2DBarImg=null;
	private TextView Show2DBarText=null;

	//报警设置区域布局view
	private FrameLayout SetAlertView=null;
	private SetUpItem AlertMdtOnOff=null;
	private SetUpItem AlertMdtLevel=null;
	private SetUpItem AlertMdtBubTime=null;
	private SetUpItem AlertPIROnOff=null;
	private SetUpItem MsgPushOnOff=null;

	//邮件设置区域布局view
	private FrameLayout SetEmailView=null;
	private SetUpItem SetEmailEnable=null;
	private SetUpItem SetSendEmail=null; //发件人邮箱
	private SetUpItem SetSendEmailPwd=null;//发件人密码（授权码）
	private SetUpItem SetEmailServer=null;//服务器地址
	private SetUpItem SetEmailServerPort=null;//服务器端口
	private SetUpItem SetEmailPhotoCount=null;//报警照片数量
	private SetUpItem SetReceiveEmail=null;//收件人邮箱
	private TextView SetEmailTestBtn=null;
	private TextView SetEmailOkBtn=null;

	//设备信息区域布局view
	private FrameLayout DevInFoView=null;
	private SetUpItem DevIDInFo=null;//设备UID
	private SetUpItem DevCntInFo=null;//设备登录成功后的连接方式
	private SetUpItem DevIPAddr=null;//设备当前网络IP
	private SetUpItem DevMACAddr=null;//设备MAC地址
	private SetUpItem DevRtspUrl1=null;//设备主码流rtsp地址
	private SetUpItem DevRtspUrl2=null;//设备次码流rtsp地址
	private TextView DevRestartBtn=null;
	private TextView DevRestoreBtn=null;

	//开始时间/结束时间滚轮选择布局view
	private lgNumberPicker lgNPkTime=null;

	//升级提示框
	private FrameLayout UpgradeMainView=null;
	private FrameLayout UpgradeView=null;
	private ProgressBar UpgradeProBar=null;
	private TextView UpgradeText=null;

	/**
	 * One in-layout dialog serves every prompt and input. lgShowDialog sets its id, and
	 * lgDialogCallback receives that id back with the typed text.
	 */
	private lgDialog lgDialogXxh=null;

	//设备设置类，私有成员
	LgP2P.lgHardwareInFo HardwareInFo=null;// 硬件信息
	LgP2P.lgWiFiInFo WiFiInFo=null;//Wi-Fi信息
	LgP2P.lgStreamInFo StreamInFo=null;//视频流信息
	LgP2P.lgSdCarBasicInFo  SdCarBasicInFo=null;	//SD卡基本信息
	LgP2P.lgMdtInFo MdtInFo=null;//抓拍信息
	LgP2P.lgEmailInFo EmailInFo=null;//邮件信息

	//Wi-Fi扫描整个区域，根据Wi-Fi状态显示或隐藏
	private boolean WiFiScanViewHiden=true;

	/**
	 * Created with the activity on the UI thread, so every case may touch views directly.
	 */
	private Handler mHandler = new Handler(){
		private int lgPointIndx=0;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case MSG_SendCmd:
					// No reply arrived before the delay posted with the command, so the loading
					// dialog is dropped and a timeout message is shown. All pending copies of the
					// timeout are removed first, so it reports only once.
					mHandler.removeMessages(MSG_SendCmd);
					lgDialogView.closeDialog(DialogView);
					P2PMange.lgShowMsg(DevSetUpActivity.this,lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_CntTimeOut));
					break;
				case MSG_ResetBoard:
					// Shows the restore-success message and leaves the screen. When
					// IsHomeToSetView is 0, HomeActivity is started first with
					// CLEAR_TOP|SINGLE_TOP, which reuses the existing home instance and closes the
					// activities above it. Several callbacks below leave the screen the same way.
					mHandler.removeMessages(MSG_SendCmd);
					lgDialogView.closeDialog(DialogView);
					P2PMange.lgShowMsg(DevSetUpActivity.this,lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_RestoreSetSuccess));
					if(P2PMange.IsHomeToSetView==0){
						Intent myintent=new Intent();
						myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						myintent.setClass(DevSetUpActivity.this,HomeActivity.class);
						startActivity(myintent);
					}
					finish();

					break;
				case MSG_SetUpData:
					// Reposted before the work so the poll keeps running every 500 ms until
					// onPause removes it; onResume starts it.
					mHandler.sendEmptyMessageDelayed(MSG_SetUpData,500);
					if(P2PDev!=null) {
						// The device values are multiplied by 1024*1024 in long arithmetic, then
						// formatted as bytes by getSizeStr. For 1536 the result is 1610612736
						// bytes, shown as 1.5 GB.
						long allCapacity= P2PDev.AllCapacity(P2PDev.P2PCntx) * 1024L * 1024L;
						long usedCapacity= P2PDev.UsedCapacity(P2PDev.P2PCntx) * 1024L * 1024L;
						boolean isOnLine= P2PDev.DevIsOnLine(P2PDev.P2PCntx);
						boolean isRecing= P2PDev.DevIsRecing(P2PDev.P2PCntx);

						// While the device reports offline, all three SD rows show the offline
						// text instead of sizes.
						String allCapacityStr= !isOnLine?lgLc.Str(DevSetUpActivity.this, R.string.SetUpSdCar_OffLine):getSizeStr(allCapacity);
						String usedCapacityStr= !isOnLine?lgLc.Str(DevSetUpActivity.this, R.string.SetUpSdCar_OffLine):getSizeStr(usedCapacity);
						String freeCapacityStr= !isOnLine?lgLc.Str(DevSetUpActivity.this, R.string.SetUpSdCar_OffLine):getSizeStr(allCapacity-usedCapacity);

						RecState.setRtext(lgLc.Str(DevSetUpActivity.this,isRecing?R.string.SetUpRecState_Ing:R.string.SetUpRecState_No));
						SdCapacity.setRtext(allCapacityStr);
						SdReUsed.setRtext(usedCapacityStr);
						SdReNotUsed.setRtext(freeCapacityStr);

						boolean MdtEnable= P2PDev.MdtEnable(P2PDev.P2PCntx);//报警信息
						boolean MsgPushEnable= P2PDev.MsgPushEnable(P2PDev.P2PCntx);//消息推送开关信息
						boolean isUpdate= P2PDev.IsUpdate(P2PDev.P2PCntx);

						// Keeps the cached MdtInFo in step with the polled switch, so a later
						// SetMdtInFo for level or clip time sends the current Enable.
						if(P2PDev.MdtInFo!=null){
							P2PDev.MdtInFo.Enable =MdtEnable;
						}

						AlertSet.setRtext(lgLc.Str(DevSetUpActivity.this,MdtEnable? R.string.SetUpAlarm_ON: R.string.SetUpAlarm_OFF));
						AlertMdtOnOff.setOnOff(MdtEnable);
						MsgPushOnOff.setOnOff(MsgPushEnable);
						Upgrade.setIsNew(isUpdate);
					}
					break;
				case MSG_UpgradeFinsh:
					// Upgrade finished: hide the overlay, reset the bar for a later run, tell the
					// user the device restarts, and bring HomeActivity to the top.
					UpgradeMainView.setVisibility(View.GONE);
					UpgradeProBar.setProgress(0);
					P2PMange.lgShowMsg(DevSetUpActivity.this,lgLc.Str(DevSetUpActivity.this, R.string.SetUpBtn_UpgradedRestart));
					Intent myintent = new Intent();
					myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					myintent.setClass(DevSetUpActivity.this,com.drarivan.application.HomeActivity.class);
					startActivity(myintent);
					break;
			}
		}
	};

	/**
	 * The lgFind* calls look up and size the views before setSetMode and setItemInFo use them.
	 * loadStr runs after the lgFind* calls, so the defaults lgFindBotyView takes from Mirror and
	 * RecMod come from the initial arrays. setItemInFo then writes device values wherever the
	 * device has sent them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lgLc.InitLocaleLanguage(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_devsetup);
		lgUtil.SetAttributes(this,true);
		BaseApplication.getInstance().addActivity(this);

		dmSize=getResources().getDisplayMetrics();
		lgFindTopView(dmSize);
		lgFindBotyView(dmSize);
		lgFindRecView(dmSize);
		lgFindWiFiView(dmSize);
		lgFind2DBarView(dmSize);
		lgFindAlertView(dmSize);
		lgFindEmailView(dmSize);
		lgFindDevInFoView(dmSize);
		lgFindDevNPKTimeView(dmSize);
		lgFindIputDialog(dmSize);
		lgFindUpgrade(dmSize);

		setSetMode(P2PMange.mSMode);//根据进入模式模式加载不同布局
		loadStr();//根据手机语言设置不同的文字
		setItemInFo();
		Log.d(TAG, "onCreate: ");
	}

	/**
	 * Rebuilds the three index-ordered arrays from string resources. The order must stay off,
	 * automatic, timed, alarm for RecMod and off, low, medium, high for MdtLeve, because device
	 * values index them.
	 */
	private void loadStr(){
		Mirror=new String[]{lgLc.Str(this,R.string.SetUpMirror_Normal),lgLc.Str(this,R.string.SetUpMirror_LR),
				lgLc.Str(this,R.string.SetUpMirror_UD),lgLc.Str(this,R.string.SetUpMirror_LRUD)};
		RecMod=new String[]{lgLc.Str(this,R.string.SetUpList_Close),lgLc.Str(this,R.string.SetUpRecMolde_Automatic),
				lgLc.Str(this,R.string.SetUpRecMolde_Timming),lgLc.Str(this,R.string.SetUpRecMolde_Alarm)};
		MdtLeve=new String[]{lgLc.Str(this,R.string.SetUpList_Close),lgLc.Str(this,R.string.SetUpMdtLevel_Low),
				lgLc.Str(this,R.string.SetUpMdtLevel_Medium),lgLc.Str(this,R.string.SetUpMdtLevel_High)};
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart: ");
	}

	/**
	 * Picker and dialog listeners are re-attached because onPause detaches them. The device is
	 * re-read from the manager and registered for callbacks with its P2PCntx. It is then asked for
	 * its full settings, whose replies arrive through the Callback* methods, and the 500 ms poll
	 * starts.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume: ");
		lgNPkTime.Interface=this;
		lgDialogXxh.Interface=this;
		P2PDev=P2PMange.P2PDev;
		if(P2PDev!=null) {
			P2PMange.lgSetDevInterface(this, P2PDev.P2PCntx);
			P2PDev.getDevSettingInFo();
		}
		else{
			P2PMange.lgSetDevInterface(null);
		}
		mHandler.sendEmptyMessageDelayed(MSG_SetUpData, 500);
	}

	/**
	 * Detaching the listeners keeps picker and dialog results from reaching a paused screen; the
	 * poll stops until onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		lgNPkTime.Interface=null;
		lgDialogXxh.Interface=null;
		mHandler.removeMessages(MSG_SetUpData);
		Log.d(TAG, "onPause: ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop: ");
	}

	/**
	 * Removes this activity from the application's activity list before the base teardown.
	 */
	@Override
	protected void onDestroy() {
		BaseApplication.getInstance().finishActivity(this);
		super.onDestroy();
		Log.d(TAG, "onDestroy: ");
	}

	/**
	 * Back closes the innermost layer first. It closes the input dialog, then the chooser or time
	 * picker (also clearing ShowDialogFlag so another can open), then steps one page up. It closes
	 * the activity only from Main.
	 */
	@Override
	public void onBackPressed() {
		if(lgDialogXxh.getVisibility()==View.VISIBLE) {
			lgDialogXxh.dismiss();
			return;
		}
		if(RecModleView.getVisibility()==View.VISIBLE || lgNPkTime.getVisibility()==View.VISIBLE){
			RecModleView.setVisibility(View.GONE);
			lgNPkTime.setVisibility(View.GONE);
			ShowDialogFlag=false;
			return;
		}

		if(mSMode!=SMode.Main){
			if(mSMode==SMode.RecTimming){
				setSetMode(SMode.SetRec);
			}
			else{
				setSetMode(SMode.Main);
			}
		}
		else{
			this.finish();
		}
	}

	/*
	 *	返回按钮点击事件
	 */
	public void onDevSetUpReturnBtnClick(View v){
		// Same page step as Back, without closing an open dialog or chooser first.
		if(mSMode!=SMode.Main){
			if(mSMode==SMode.RecTimming){
				setSetMode(SMode.SetRec);
			}
			else{
				setSetMode(SMode.Main);
			}
		}
		else{
			this.finish();
		}
	}

	/*
	 *	右边图片按钮点击事件
	 */
	public void onDevSetUpRBtnClick(View v){
		// The top-right button acts by page: on RecTimming it sends the edited schedule, and on
		// Bar2D it shares the QR image. On other pages it does nothing.
		if(mSMode==SMode.RecTimming){ //保存定时录像列表
			Log.d(TAG, "录像定时列表 存储");
			if(P2PDev==null) return;
			// A connect state below 2 is treated as disconnected here and in every other handler
			// that checks it.
			if(P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
				P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
				return;
			}
			// Sends the whole local list. On a positive result isSaveRecTimeList is set, so
			// CallbackTRecListInFo returns to the recording page when the device echoes the list.
			int sdResult= P2PDev.TimmingList(P2PDev.P2PCntx, RecTimeList);
			isSaveRecTimeList=sdResult>0;
			if(sdResult>0){//提示框-显示图片
				lgDialogView.closeDialog(DialogView);
				DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(this, R.string.ShowMsg_Setting));
				mHandler.sendEmptyMessageDelayed(MSG_SendCmd,5000);
			}
		}
		else if(mSMode==SMode.Bar2D){ //分享二维码
			Log.d(TAG, "分享二维码");
			// Resolves the saved QR file to a Uri and offers it, through the system chooser, to
			// any app that accepts image/jpeg.
			Uri imageUri=lgUtil.getPathOfSystem(this,P2PDev.getQRCodePath());//根据文件的绝对路径拿到uri
			Intent shareIntent = new android.content.Intent();
			shareIntent.setAction(Intent.ACTION_SEND);//设置分享行为
			shareIntent.setType("image/jpeg");  //设置分享内容的类型
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);//添加分享内容
			//创建分享的Dialog
			shareIntent = Intent.createChooser(shareIntent, lgLc.Str(DevSetUpActivity.this, R.string.AlbumChooserTitle_Share));
			startActivity(shareIntent);
		}
	}

	/*
	 *	顶部区域
	 */
	private void lgFindTopView(DisplayMetrics mDM)
	{
		// Lays out the top bar. Example on 1080x1920: the bar is 1080x192 and Ibl=144, so the back
		// and image buttons are 144 px squares at y=48, the text button is 216 px wide at x=864,
		// and the title text is 57.6 px.
		TopView=(FrameLayout)findViewById(R.id.DevSetUpTopView);
		ReturnBtn=(Button)findViewById(R.id.DevSetUpReturnBtn);
		TieleText=(TextView)findViewById(R.id.DevSetUpTieleText);
		RtexBtn=(TextView)findViewById(R.id.DevSetUpRtexBtn);
		RImgBtn=(Button)findViewById(R.id.DevSetUpRImgBtn);

		float Scw=mDM.widthPixels;
		float Sch=mDM.heightPixels;
		float Lw=Scw;
		float Lh=Sch*TVHSl;
		float Ibl=3*Lh/4;

		setViewFLayout(0,0,Lw,Lh,TopView);
		setViewFLayout(0,Lh-Ibl,Ibl,Ibl,ReturnBtn);
		setViewFLayout(0,Lh-Ibl,Lw,Ibl,TieleText);
		setViewFLayout(Lw-Ibl*1.5f,Lh-Ibl,Ibl*1.5f,Ibl,RtexBtn);
		setViewFLayout(Lw-Ibl,Lh-Ibl,Ibl,Ibl,RImgBtn);

		//根据 Ibl 的大小设置文字大小
		float BTextSz=Ibl/2.5f;
		TieleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,BTextSz);
		RtexBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,BTextSz);
		RtexBtn.setPadding(0,0,(int)(Ibl/6),0);//中文字体后面留一个空隙
	}

	//根据模式显示对应的视图并设置标题
	private void setSetMode(SMode mSMode){
		// Every page view and both right-hand buttons are hidden first; then only the page for the
		// new mode is shown, with its title. The chooser overlay is hidden too, so switching pages
		// drops an open chooser.
		this.mSMode=mSMode;
		mScrollView.setVisibility(View.GONE);
		RtexBtn.setVisibility(View.GONE);
		RImgBtn.setVisibility(View.GONE);
		SetRecView.setVisibility(View.GONE);
		RecModleView.setVisibility(View.GONE);
		WiFiCfigView.setVisibility(View.GONE);
		SetRecTimmingView.setVisibility(View.GONE);
		Show2DBarView.setVisibility(View.GONE);
		SetAlertView.setVisibility(View.GONE);
		SetEmailView.setVisibility(View.GONE);
		DevInFoView.setVisibility(View.GONE);
		String BTText="";
		if(mSMode==SMode.Main){//主菜单
			BTText=lgLc.Str(this,R.string.SetUpTitle_Set);
			mScrollView.setVisibility(View.VISIBLE);
		}
		else if(mSMode==SMode.SetRec){//录像设置
			// Entering the recording page asks the device for fresh SD card data. The reply lands
			// in CallbackSdCarBasicInFo, which redraws.
			if(P2PDev!=null)  P2PDev.GetParameter(P2PDev.P2PCntx, P2PDev.getSdCarBasicInFoKid());//获取SD卡录像时间、是否编码音频等信息
			BTText=lgLc.Str(this,R.string.SetUpTitle_RecSet);
			SetRecView.setVisibility(View.VISIBLE);
		}
		else if(mSMode==SMode.WiFiCig){//WiFi设置界面
            BTText=lgLc.Str(this,R.string.SetUpTitle_WiFiSet);
			WiFiCfigView.setVisibility(View.VISIBLE);
			//Wi-Fi扫描 10s超时
			if(P2PDev!=null && P2PDev.GetParameter(P2PDev.P2PCntx, P2PDev.getWiFiScanInFoKid())>0){//提示框-显示图片
				lgDialogView.closeDialog(DialogView);
				DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(this, R.string.ShowMsg_WiFiScanIng));
				mHandler.sendEmptyMessageDelayed(MSG_SendCmd,10000);
			}
		}
        else if(mSMode==SMode.RecTimming){//定时录像列表
			BTText=lgLc.Str(this,R.string.SetUpTitle_RecTimmingSet);
			// Refreshes the adapter and resizes the list to RecTimeList, which onRecTimming or a
			// callback has just filled.
			mRecTimeAdapter.notifyDataSetChanged();
			upDataRecTimmingList();
			SetRecTimmingView.setVisibility(View.VISIBLE);
			RtexBtn.setVisibility(View.VISIBLE);
		}
		else if(mSMode==SMode.Bar2D){//分享二维码
			BTText=lgLc.Str(this,R.string.SetUpTitle_ShareDevQRCode);
			Show2DBarView.setVisibility(View.VISIBLE);
            RImgBtn.setVisibility(View.VISIBLE);
		}
		else if(mSMode==SMode.SetAler){//报警设置
            BTText=lgLc.Str(this,R.string.SetUpTitle_AlarmSet);
			SetAlertView.setVisibility(View.VISIBLE);
		}
		else if(mSMode==SMode.EmailSet){//邮件设置
			BTText=lgLc.Str(this,R.string.SetUpTitle_EmailSet);
			SetEmailView.setVisibility(View.VISIBLE);
		}
		else if(mSMode==SMode.DevInFo){//设备信息
			BTText=lgLc.Str(this,R.string.SetUpTitle_DevInFoSet);
			DevInFoView.setVisibility(View.VISIBLE);
		}
		TieleText.setText(BTText);
	}

	/*
	 *	主设置区域
	 */
	private void lgFindBotyView(DisplayMetrics mDM){
		// Looks up the main rows, makes this activity their click listener, and stacks them from
		// top to bottom in the scroll view.
		mScrollView=(ScrollView)findViewById(R.id.SetUpItemScrollView);
		DevName=(SetUpItem)findViewById(R.id.SetUpItemDevName);
		DevName.Interface=this;
		DevDid=(SetUpItem)findViewById(R.id.SetUpItemDevDid);
		DevDid.Interface=this;
		DevPwd=(SetUpItem)findViewById(R.id.SetUpItemDevPwd);
		DevPwd.Interface=this;
		DevZxing=(SetUpItem)findViewById(R.id.SetUpItemDevZxing);
		DevZxing.Interface=this;
		DevMirror=(SetUpItem)findViewById(R.id.SetUpItemMirror);
		DevMirror.Interface=this;
		WiFiCnfg=(SetUpItem)findViewById(R.id.SetUpItemWiFiCnfg);
		WiFiCnfg.Interface=this;
		RecSet=(SetUpItem)findViewById(R.id.SetUpItemRecSet);
		RecSet.Interface=this;
		AlertSet=(SetUpItem)findViewById(R.id.SetUpItemAlertSet);
		AlertSet.Interface=this;
		Email=(SetUpItem)findViewById(R.id.SetUpItemEmail);
		Email.Interface=this;
		Upgrade=(SetUpItem)findViewById(R.id.SetUpItemUpgrade);
		Upgrade.Interface=this;
		DevInFo=(SetUpItem)findViewById(R.id.SetUpItemDevInFo);
		DevInFo.Interface=this;
		SyncTime=(SetUpItem)findViewById(R.id.SetUpItemSyncTime);
		SyncTime.Interface=this;
		PowLight=(SetUpItem)findViewById(R.id.SetUpItemPowLight);
		PowLight.Interface=this;
		TimeOsd=(SetUpItem)findViewById(R.id.SetUpItemTimeOsd);
		TimeOsd.Interface=this;
		Infrared=(SetUpItem)findViewById(R.id.SetUpItemInfrared);
		Infrared.Interface=this;
		Cloud=(SetUpItem)findViewById(R.id.SetUpItemCloud);
		Cloud.Interface=this;
		Delete=(SetUpItem)findViewById(R.id.SetUpItemDelete);
		Delete.Interface=this;
		ItemBotview=findViewById(R.id.SetUpItemBotview);

		float Scw=mDM.widthPixels;
		float Sch=mDM.heightPixels;
		float Lw=Scw;
		float Lh=Sch*TVHSl;
		float ISl=Sch*IndSl;
		float Ibl=3*Lh/5;

		// The scroll view sits one gap below the bar and leaves one gap at the bottom. On 1920 px
		// it starts at 240 and is 1920-192-96=1632 px tall.
		setViewFLayout(0,Lh+ISl,Lw,Sch-Lh-2*ISl,mScrollView);
		mScrollView.setVerticalScrollBarEnabled(true);
		// From here Lh is the row height (3/5 of the bar), not the bar height.
		Lh=Ibl;

		// Rows beyond name, id and QR code exist only while connected (state 2 or more). The
		// mirror, LED, night vision and cloud rows also need the matching hardware flag.
		boolean ConnectState=(P2PDev!=null && P2PDev.ConnectState(P2PDev.P2PCntx)>=2);
		boolean hasMirror=(P2PDev!=null&&P2PDev.HardwareInFo!=null&&P2PDev.HardwareInFo.bMirrorFlip);
		boolean hasLed=(P2PDev!=null&&P2PDev.HardwareInFo!=null&&P2PDev.HardwareInFo.bLed);
		boolean hasNightVision=(P2PDev!=null&&P2PDev.HardwareInFo!=null&&P2PDev.HardwareInFo.bNightVision);
		boolean hasCloud=(P2PDev!=null&&P2PDev.HardwareInFo!=null&&P2PDev.HardwareInFo.bCloud);
		DevMirror.setVisibility(hasMirror?View.VISIBLE:View.GONE);
		PowLight.setVisibility(hasLed?View.VISIBLE:View.GONE);
		Infrared.setVisibility(hasNightVision?View.VISIBLE:View.GONE);
		Cloud.setVisibility(hasCloud?View.VISIBLE:View.GONE);

		// Because TL is an int, each += truncates. With 115.2 px rows it goes 0, 115, 230, 345, so
		// positions step by the same whole pixels as each row's truncated height.
		int TL=0;//按整数像素逐项累加
		setViewSLayout(0,TL,Lw,Lh,DevDid);TL+=Lh;
		setViewSLayout(0,TL,Lw,Lh,DevName);TL+=Lh;
		if(ConnectState){
			setViewSLayout(0,TL,Lw,Lh,DevPwd);TL+=Lh;
		}
		// Groups are split by a gap of ISl, and the last row of each group hides its divider line.
		setViewSLayout(0,TL,Lw,Lh,DevZxing);TL+=Lh+ISl;
		DevZxing.HidLine(true);
		if(ConnectState){
			// Optional rows are always placed, but TL advances only when the hardware has them, so
			// the next row takes a missing row's slot. setMainItemVisibility hides the row itself.
			setViewSLayout(0,TL,Lw,Lh,DevMirror);TL+=hasMirror?Lh:0;
			setViewSLayout(0,TL,Lw,Lh,WiFiCnfg);TL+=Lh;
			setViewSLayout(0,TL,Lw,Lh,RecSet);TL+=Lh;
			setViewSLayout(0,TL,Lw,Lh,AlertSet);TL+=Lh;
			setViewSLayout(0,TL,Lw,Lh,Email);TL+=Lh+ISl;
			Email.HidLine(true);
			setViewSLayout(0,TL,Lw,Lh,Upgrade);TL+=Lh;
			setViewSLayout(0,TL,Lw,Lh,DevInFo);TL+=Lh+ISl;
			DevInFo.HidLine(true);
			setViewSLayout(0,TL,Lw,Lh,PowLight);TL+=hasLed?Lh:0;
			setViewSLayout(0,TL,Lw,Lh,Infrared);TL+=hasNightVision?Lh:0;
			setViewSLayout(0,TL,Lw,Lh,TimeOsd);TL+=Lh;
			setViewSLayout(0,TL,Lw,Lh,SyncTime);TL+=Lh;
			if(!hasCloud)SyncTime.HidLine(true);
			setViewSLayout(0,TL,Lw,Lh,Cloud);TL+=(hasCloud?Lh:0)+ISl;
			Cloud.HidLine(true);
		}

		// Applies the visibility rules; the layout above only computed positions.
		setMainItemVisibility(ConnectState);//连接就显示其它项
		setViewSLayout(0,TL,Lw,Lh,Delete);TL+=Lh;
		Delete.HidLine(true);

		setViewSLayout(0,TL,Lw,Lh*1.5f,ItemBotview);

		// Initial row types and values. setItemInFo overwrites the values once the device's
		// settings are known.
		DevDid.setType(SetUpItem.lgType.DevDid,new SetUpItem.InFo(P2PDev==null?"":P2PDev.Did));								//设备UID
        DevName.setType(SetUpItem.lgType.DevName,new SetUpItem.InFo(P2PDev==null?"":P2PDev.Name));								//设备名
        DevPwd.setType(SetUpItem.lgType.DevPwd,new SetUpItem.InFo());								//设备密码
        DevZxing.setType(SetUpItem.lgType.DevZxing,new SetUpItem.InFo());							//分享二维码
        DevMirror.setType(SetUpItem.lgType.Mirror,new SetUpItem.InFo(Mirror[0]));						//镜像列表
        WiFiCnfg.setType(SetUpItem.lgType.WiFiCnfg,new SetUpItem.InFo(lgLc.Str(this, R.string.SetUpWiFi_DisConnect)));							//WiFi设置
        RecSet.setType(SetUpItem.lgType.RecSet,new SetUpItem.InFo(RecMod[1]));								//录像设置
        AlertSet.setType(SetUpItem.lgType.AlertSet,new SetUpItem.InFo(lgLc.Str(this, R.string.SetUpAlarm_OFF)));								//报警设置
        Email.setType(SetUpItem.lgType.Email,new SetUpItem.InFo());									//邮箱设置
        TimeOsd.setType(SetUpItem.lgType.TimeOsd,new SetUpItem.InFo(lgLc.Str(this, R.string.SetUpOsdStyle_0OFF)));								//时间水印
        Upgrade.setType(SetUpItem.lgType.Upgrade,new SetUpItem.InFo("v0.0.0",false));								//升级
        DevInFo.setType(SetUpItem.lgType.DevInFo,new SetUpItem.InFo());								//设备信息
        SyncTime.setType(SetUpItem.lgType.SyncTime,new SetUpItem.InFo());				//同步时间
        PowLight.setType(SetUpItem.lgType.PowLight,new SetUpItem.InFo(0));								//电源指示灯
        Infrared.setType(SetUpItem.lgType.Infrared,new SetUpItem.InFo(0));								//红外灯模式
        Cloud.setType(SetUpItem.lgType.Cloud,new SetUpItem.InFo());										//云存储服务
        Delete.setType(SetUpItem.lgType.DelDev,new SetUpItem.InFo());								//删除设备
	}

	/**
	 * Visibility rules for the main rows. The connection state shows or hides the settings rows,
	 * and hardware flags further gate the mirror, LED, infrared and cloud rows. The name, id, QR
	 * and delete rows are not touched here.
	 */
	private void setMainItemVisibility(boolean ConnectState)
	{
		boolean hasMirror = (P2PDev != null && P2PDev.HardwareInFo != null && P2PDev.HardwareInFo.bMirrorFlip);
		boolean hasLed = (P2PDev != null && P2PDev.HardwareInFo != null && P2PDev.HardwareInFo.bLed);
		boolean hasNightVision = (P2PDev != null && P2PDev.HardwareInFo != null && P2PDev.HardwareInFo.bNightVision);
		boolean hasCloud = (P2PDev != null && P2PDev.HardwareInFo != null && P2PDev.HardwareInFo.bCloud);

		DevPwd.setVisibility(ConnectState ? View.VISIBLE : View.GONE);
		DevMirror.setVisibility((ConnectState && hasMirror) ? View.VISIBLE : View.GONE);
		WiFiCnfg.setVisibility(ConnectState ? View.VISIBLE : View.GONE);
		RecSet.setVisibility(ConnectState ? View.VISIBLE : View.GONE);
		AlertSet.setVisibility(ConnectState ? View.VISIBLE : View.GONE);
		Email.setVisibility(ConnectState ? View.VISIBLE : View.GONE);
		TimeOsd.setVisibility(ConnectState ? View.VISIBLE : View.GONE);
		Upgrade.setVisibility(ConnectState ? View.VISIBLE : View.GONE);
		DevInFo.setVisibility(ConnectState ? View.VISIBLE : View.GONE);
		SyncTime.setVisibility(ConnectState ? View.VISIBLE : View.GONE);
		PowLight.setVisibility((ConnectState && hasLed) ? View.VISIBLE : View.GONE);
		Infrared.setVisibility((ConnectState && hasNightVision) ? View.VISIBLE : View.GONE);
		Cloud.setVisibility((ConnectState && hasCloud) ? View.VISIBLE : View.GONE);
	}


	/*
	 *	录像设置区域
	 */
	private void lgFindRecView(DisplayMetrics mDM)
	{
		// Builds the recording page, the shared chooser overlay and the timed-recording page.
		// setRecModelChange later redoes the recording page layout with the timed rows shown or
		// collapsed.
		SetRecView=(FrameLayout)findViewById(R.id.SetRecView);
		RecMolde=(SetUpItem)findViewById(R.id.SetRecModle);
		RecMolde.Interface=this;
		RecState=(SetUpItem)findViewById(R.id.SetRecState);
		RecAudio=(SetUpItem)findViewById(R.id.SetRecAudioEnable);
		RecAudio.Interface=this;
		RecCover=(SetUpItem)findViewById(R.id.SetRecCover);
		RecCover.Interface=this;
		RecSubTime=(SetUpItem)findViewById(R.id.SetRecSubTime);
		RecSubTime.Interface=this;
		RecTimming=(SetUpItem)findViewById(R.id.SetRecTimming);
		RecTimming.Interface=this;
		SdCapacity=(SetUpItem)findViewById(R.id.SdCarCapacity);
		SdCapacity.Interface=this;
		SdReUsed=(SetUpItem)findViewById(R.id.SdReUsed);
		SdReUsed.Interface=this;
		SdReNotUsed=(SetUpItem)findViewById(R.id.SdReNotUsed);
		SdReNotUsed.Interface=this;
		SdFormatBtn=(TextView)findViewById(R.id.SdCarFormatBtn);
		RecModleView=(FrameLayout)findViewById(R.id.RecChoseModleView);
		RecChoseListView=(ListView)findViewById(R.id.RecChoseListView);
		RecModleExit=(TextView)findViewById(R.id.RecChoseModleExit);

		float Scw=mDM.widthPixels;
		float Sch=mDM.heightPixels;
		float Lw=Scw;
		float Lh=Sch*TVHSl;
		float ISl=Sch*IndSl;
		float Ibl=3*Lh/5;

		setViewFLayout(0,Lh+ISl,Lw,Sch-Lh-2*ISl,SetRecView);
		float dw=0.9f*Lw;

		float TL=0;
		setViewSLayout(0,TL,Lw,Ibl,RecMolde);TL+=Ibl;
		setViewSLayout(0,TL,Lw,Ibl,RecState);TL+=Ibl;
		setViewSLayout(0,TL,Lw,Ibl,RecAudio);TL+=Ibl;
		setViewSLayout(0,TL,Lw,Ibl,RecCover);TL+=Ibl;
		setViewSLayout(0,TL,Lw,Ibl,RecSubTime);TL+=Ibl+ISl;
		RecSubTime.HidLine(true);
		// The timed-list entry row starts with height 0 and does not advance TL. It takes space
		// only once setRecModelChange sees timed mode.
		setViewSLayout(0,TL,Lw,0,RecTimming);TL+=0;
		setViewSLayout(0,TL,Lw,Ibl,SdCapacity);TL+=Ibl;
		setViewSLayout(0,TL,Lw,Ibl,SdReUsed);TL+=Ibl;
		setViewSLayout(0,TL,Lw,Ibl,SdReNotUsed);TL+=Ibl+ISl;
		SdReNotUsed.HidLine(true);
		setViewSLayout((Lw-dw)/2,TL,dw,Ibl,SdFormatBtn);

		// The chooser overlay covers the whole screen. Its list is first placed four rows above
		// the exit button, but each opener recomputes height and position for its own item count.
		Lh=Sch;
		ISl=Sch*IndSl;
		setViewFLayout(0,0,Scw,Lh,RecModleView);
		// Example on 1920 px: the exit button is at 1920-115.2=1804.8 and the list top at
		// 1920-115.2-24-460.8=1320.
		setViewSLayout(0,Lh-Ibl-ISl/2-Ibl*4,Lw,Ibl,RecChoseListView);
		setViewSLayout(0,Lh-Ibl,Lw, Ibl, RecModleExit);
		RecChoseListView.setDividerHeight(1);
		mRecChoseAdapter=new RecChoseAdapter(DevSetUpActivity.this,RecChoseList,Lw,Ibl);
		RecChoseListView.setOnItemClickListener(this);
		RecChoseListView.setAdapter(mRecChoseAdapter);
		RecChoseListView.setVerticalScrollBarEnabled(true);


		float Rads=Ibl/5;
		setRadius(0xFFFF5D5D,Rads,SdFormatBtn);
		SdFormatBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,Ibl/3);
		RecModleExit.setTextSize(TypedValue.COMPLEX_UNIT_PX,Ibl/2.5f);

		SetRecTimmingView=(FrameLayout)findViewById(R.id.SetRecTimmingView);
		RecTimmingListView=(ListView)findViewById(R.id.SetRecTimmingListView);
		RecTimmingAddBtn=(TextView)findViewById(R.id.SetRecTimmingAddBtn);
		Lh=Sch*TVHSl;
		ISl=Sch*IndSl;
		Ibl=3*Lh/5;
		setViewFLayout(0,Lh+ISl,Lw,Sch-Lh-2*ISl,SetRecTimmingView);
		// The list height starts at 0; upDataRecTimmingList sizes it to the entries.
		setViewFLayout(0,0,Lw,0,RecTimmingListView);
		setViewFLayout(0,Ibl,Lw,Ibl,RecTimmingAddBtn);
		RecTimmingAddBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,Ibl/3);
		RecTimmingListView.setDividerHeight((int)(ISl/2));
		// Each timed entry row is three rows tall, 345.6 px on a 1920 px screen.
		mRecTimeAdapter=new TimmingAdapter(DevSetUpActivity.this,RecTimeList,Lw,Ibl*3);
		mRecTimeAdapter.Interface=this;
		RecTimmingListView.setAdapter(mRecTimeAdapter);
		RecTimmingListView.setVerticalScrollBarEnabled(true);

		//默认
		RecMolde.setType(SetUpItem.lgType.RecMolde,new SetUpItem.InFo(lgLc.Str(this, R.string.SetUpRecMolde_Automatic)));
		RecState.setType(SetUpItem.lgType.RecState,new SetUpItem.InFo(lgLc.Str(this, R.string.SetUpRecState_No)));
        RecAudio.setType(SetUpItem.lgType.RecAudio,new SetUpItem.InFo(0));
        RecCover.setType(SetUpItem.lgType.RecCover,new SetUpItem.InFo(0));
        RecSubTime.setType(SetUpItem.lgType.RecSubTime,new SetUpItem.InFo("5 "+lgLc.Str(this, R.string.SetUpSubTime_Minute)));
        RecTimming.setType(SetUpItem.lgType.RecTimming,new SetUpItem.InFo(""));
        SdCapacity.setType(SetUpItem.lgType.SdCapacity,new SetUpItem.InFo(lgLc.Str(this, R.string.SetUpSdCar_OffLine)));
        SdReUsed.setType(SetUpItem.lgType.SdReUsed,new SetUpItem.InFo(lgLc.Str(this, R.string.SetUpSdCar_OffLine)));
        SdReNotUsed.setType(SetUpItem.lgType.SdReNotUsed,new SetUpItem.InFo(lgLc.Str(this, R.string.SetUpSdCar_OffLine)));
	}

	/*
	 *	录像模式选择时调用（定时录像是则显示其他一些录像参数）
	 */
	private void setRecModelChange(boolean isTimming){
		// Redoes the recording page layout. In timed mode the timed-list row gets a full row and
		// the gap moves below it; otherwise the gap follows the split-time row and the timed row
		// collapses to 0 height. isTimming is true when RecFunction is 2, the third RecMod entry.
		float Scw=dmSize.widthPixels;
		float Sch=dmSize.heightPixels;
		float Lw=Scw;
		float Lh=Sch*TVHSl;
		float ISl=Sch*IndSl;
		float Ibl=3*Lh/5;

		setViewFLayout(0,Lh+ISl,Lw,Sch-Lh-2*ISl,SetRecView);
		float dw=0.9f*Lw;

		float TL=0;
		setViewSLayout(0,TL,Lw,Ibl,RecMolde);TL+=Ibl;
		setViewSLayout(0,TL,Lw,Ibl,RecState);TL+=Ibl;
		setViewSLayout(0,TL,Lw,Ibl,RecAudio);TL+=Ibl;
		setViewSLayout(0,TL,Lw,Ibl,RecCover);TL+=Ibl;

		if(isTimming){//显示
			setViewSLayout(0,TL,Lw,Ibl,RecSubTime);TL+=Ibl;
			RecSubTime.HidLine(false);
			setViewSLayout(0,TL,Lw,Ibl,RecTimming);TL+=Ibl+ISl;
			RecTimming.HidLine(true);
		}
		else{//隐藏
			setViewSLayout(0,TL,Lw,Ibl,RecSubTime);TL+=Ibl+ISl;
			RecSubTime.HidLine(true);
			setViewSLayout(0,TL,Lw,0,RecTimming);TL+=0;
		}
		setViewSLayout(0,TL,Lw,Ibl,SdCapacity);TL+=Ibl;
		setViewSLayout(0,TL,Lw,Ibl,SdReUsed);TL+=Ibl;
		setViewSLayout(0,TL,Lw,Ibl,SdReNotUsed);TL+=Ibl+ISl;
		SdReNotUsed.HidLine(true);
		setViewSLayout((Lw-dw)/2,TL,dw,Ibl,SdFormatBtn);
	}

	/*
	 *	Wi-Fi设置区域
	 */
	private void lgFindWiFiView(DisplayMetrics mDM){
		// Builds the Wi-Fi page. setWiFiScanView later moves the list, and the rows below it, as
		// results arrive.
		WiFiCfigView=(ScrollView)findViewById(R.id.WiFiCnfigView);
		WiFiCfigModel=(SetUpItem)findViewById(R.id.WiFiCnfigModle);
		WiFiCfigModel.Interface=this;
		WiFiCfigStName=(SetUpItem)findViewById(R.id.WiFiCnfStName);
		WiFiCfigStName.Interface=this;
		WiFiScanText=(TextView)findViewById(R.id.WiFiScanText);
		WiFiScanBtn=(ImageView)findViewById(R.id.WiFiScanBtn);
		WiFiListView=(lgListView)findViewById(R.id.WiFiListView);
		WiFiStOther=(SetUpItem) findViewById(R.id.WiFiCnfStOther);
		WiFiStOther.Interface=this;
		WiFiBomtView=(FrameLayout) findViewById(R.id.WiFiCnfBotmView);

		float Scw=mDM.widthPixels;
		float Sch=mDM.heightPixels;
		float Lw=Scw;
		float Lh=Sch*TVHSl;
		float ISl=Sch*IndSl;
		float ISl2=ISl/2;
		float Ibl=3*Lh/5;
		setViewFLayout(0,Lh+ISl,Lw,Sch-Lh-2*ISl,WiFiCfigView);

		int TL=0;//按整数像素逐项累加
		setViewFLayout(0,TL,Lw,Ibl,WiFiCfigModel);TL+=Ibl;//根据Wi-Fi模式在Main中显示或隐藏
		setViewFLayout(0,TL,Lw,Ibl,WiFiCfigStName);TL+=Ibl;
		WiFiCfigStName.HidLine(true);
		// The scan header is inset by half a gap and shares its row with the square refresh button
		// at the right edge.
		setViewFLayout(ISl2,TL+ISl2,Lw-ISl,Ibl-ISl2,WiFiScanText);
		setViewFLayout(Lw-Ibl,TL,Ibl,Ibl,WiFiScanBtn);TL+=Ibl;
		// The list height stays 0 here; setWiFiScanView sets it from the number of scan results.
		setViewFLayout(0,TL,Lw,0,WiFiListView);TL+=0;
		setViewFLayout(0,TL,Lw,Ibl,WiFiStOther);TL+=Ibl;
		WiFiStOther.HidLine(true);
		setViewFLayout(0,TL,Lw,Ibl*2,WiFiBomtView);

		//默认
		WiFiCfigModel.setType(SetUpItem.lgType.WiFiModle,new SetUpItem.InFo(0));
		WiFiCfigStName.setType(SetUpItem.lgType.WiFiStName,new SetUpItem.InFo(lgLc.Str(this, R.string.SetUpWiFi_DisConnect)));
        WiFiStOther.setType(SetUpItem.lgType.WiFiOther,new SetUpItem.InFo());

		WiFiScanText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Ibl/3);
		WiFiList.clear();
		WiFiListView.setDividerHeight(0);
		mWiFiAdapter=new WiFiListAdapter(DevSetUpActivity.this,WiFiList,Lw,Ibl);
		WiFiListView.setOnItemClickListener(this);
		WiFiListView.setAdapter(mWiFiAdapter);
		WiFiListView.setVerticalScrollBarEnabled(true);
	}

	/*
	 *	分享设备二维码布局
	 */
	private void lgFind2DBarView(DisplayMetrics mDM){
		// Centers the id text, QR image and hint in the area below the bar. On 1080x1920:
		// h=(1920-192-48)/3=560, image side min(756,560)=560, Klge=280 and ISl2=186.7. The image
		// top is TT=(1920-192-96-560-186.7)/2=442.7, and the 115.2 px id text sits at
		// (442.7-115.2)/2=163.7.
		Show2DBarView=(FrameLayout)findViewById(R.id.Show2DBarView);
		Show2DBarDid=(TextView)findViewById(R.id.Show2DBarDevDid);
		Show2DBarImg=(ImageView)findViewById(R.id.Show2DBarImg);
		Show2DBarText=(TextView)findViewById(R.id.Show2DBarText);
		float Scw=mDM.widthPixels;
		float Sch=mDM.heightPixels;
		float Lw=Scw;
		float Lh=Sch*TVHSl;
		float ISl=Sch*IndSl;

		float h=(Sch-Lh-ISl)/3;
		float Ibl=Math.min(Lw*0.7f,h);
		float Klge=Ibl/2;
		float ISl2=Klge*2f/3f;
		float tw=0.8f*Lw;

		float TT=(Sch-Lh-2*ISl-Ibl-ISl2)/2;
		float dh=0.6f*Lh;

		setViewFLayout(0,Lh,Lw,Sch-Lh,Show2DBarView);
		setViewFLayout((Lw-tw)/2,(TT-dh)/2,tw,dh,Show2DBarDid);
		setViewFLayout((Lw-Ibl)/2,TT,Ibl,Ibl,Show2DBarImg);
		setViewFLayout((Lw-tw)/2,Sch-Lh-2*ISl-Klge,tw,Klge,Show2DBarText);

		Show2DBarDid.setTextSize(TypedValue.COMPLEX_UNIT_PX,dh/2);
		Show2DBarText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Klge/6);
	}

	/*
	 *	报警设置区域布局
	 */
	private void lgFindAlertView(DisplayMetrics mDM){
		// Lays out the alarm page. The PIR row exists only with the bPir hardware flag, and the
		// clip-time row moves up one row when it is absent.
		SetAlertView=(FrameLayout)findViewById(R.id.SetAlertView);
		AlertMdtOnOff=(SetUpItem)findViewById(R.id.SetAlertMdtOnOff);
		AlertMdtOnOff.Interface=this;
		AlertMdtLevel=(SetUpItem)findViewById(R.id.SetAlertMdtLevel);
		AlertMdtLevel.Interface=this;
		AlertMdtBubTime=(SetUpItem)findViewById(R.id.SetAlertMdtBubTime);
		AlertMdtBubTime.Interface=this;
		AlertPIROnOff=(SetUpItem)findViewById(R.id.SetAlertPirOnOff);
		AlertPIROnOff.Interface=this;
		MsgPushOnOff=(SetUpItem)findViewById(R.id.SetAlertMsgPushOnOff);
		MsgPushOnOff.Interface=this;

		float Scw=mDM.widthPixels;
		float Sch=mDM.heightPixels;
		float Lw=Scw;
		float Lh=Sch*TVHSl;
		float ISl=Sch*IndSl;
		float Ibl=3*Lh/5;
		boolean bPir=(P2PDev!=null&&P2PDev.HardwareInFo!=null&&P2PDev.HardwareInFo.bPir);
		boolean PIRROnOff=(P2PDev!=null&&P2PDev.PirInFo!=null && P2PDev.PirInFo.OnOff);
		AlertPIROnOff.setVisibility(bPir?View.VISIBLE:View.GONE);
		setViewFLayout(0, Lh, Lw, Sch-Lh, SetAlertView);
		setViewFLayout(0, ISl, Lw, Ibl, AlertMdtOnOff);
		setViewFLayout(0, ISl+Ibl, Lw, Ibl, MsgPushOnOff);
		setViewFLayout(0,ISl+Ibl*2,Lw,Ibl,AlertMdtLevel);
		setViewFLayout(0, ISl+Ibl * 3, Lw, Ibl, AlertPIROnOff);
		setViewFLayout(0, ISl+Ibl * 3+(bPir?Ibl:0), Lw, Ibl, AlertMdtBubTime);

        AlertMdtOnOff.setType(SetUpItem.lgType.MdtOnOff,new SetUpItem.InFo(0));
        MsgPushOnOff.setType(SetUpItem.lgType.MsgPushOnOff,new SetUpItem.InFo(0));
        AlertMdtLevel.setType(SetUpItem.lgType.MdtLevel,new SetUpItem.InFo(lgLc.Str(this, R.string.SetUpMdtLevel_Low)));
        AlertPIROnOff.setType(SetUpItem.lgType.PirOnOff,new SetUpItem.InFo(PIRROnOff?1:0));
        AlertMdtBubTime.setType(SetUpItem.lgType.MdtSubTime,new SetUpItem.InFo("1 "+lgLc.Str(this, R.string.SetUpSubTime_Minute)));
		AlertMdtBubTime.HidLine(true);
	}

	/*
	 *	邮件设置区域布局
	 */
	private void lgFindEmailView(DisplayMetrics mDM){
		// Stacks seven email rows after one gap. The test button goes half a row below the last
		// field, and the OK button half a row below the test button.
		SetEmailView=(FrameLayout)findViewById(R.id.SetEmailView);
		SetEmailEnable=(SetUpItem)findViewById(R.id.SetEmailEnable);
		SetEmailEnable.Interface=this;
		SetSendEmail=(SetUpItem)findViewById(R.id.SetSendEmail);
		SetSendEmail.Interface=this;
		SetSendEmailPwd=(SetUpItem)findViewById(R.id.SetSendEmailPwd);
		SetSendEmailPwd.Interface=this;
		SetEmailServer=(SetUpItem)findViewById(R.id.SetEmailServer);
		SetEmailServer.Interface=this;
		SetEmailServerPort=(SetUpItem)findViewById(R.id.SetEmailServerPort);
		SetEmailServerPort.Interface=this;
		SetEmailPhotoCount=(SetUpItem)findViewById(R.id.SetEmailPhotoCount);
		SetEmailPhotoCount.Interface=this;
		SetReceiveEmail=(SetUpItem)findViewById(R.id.SetReceiveEmail);
		SetReceiveEmail.Interface=this;
		SetEmailTestBtn=(TextView)findViewById(R.id.SetEmailTestBtn);
		SetEmailOkBtn=(TextView)findViewById(R.id.SetEmailOkBtn);


		float Scw=mDM.widthPixels;
		float Sch=mDM.heightPixels;
		float Lw=Scw;
		float Lh=Sch*TVHSl;
		float ISl=Sch*IndSl;
		float Ibl=3*Lh/5;
		float BtW=Lw*0.8f;//确定取消按钮宽度

		setViewFLayout(0, Lh, Lw, Sch-Lh, SetEmailView);
		setViewFLayout(0, ISl, Lw, Ibl, SetEmailEnable);
		setViewFLayout(0, ISl+Ibl, Lw, Ibl, SetSendEmail);
		setViewFLayout(0, ISl+Ibl*2, Lw, Ibl, SetSendEmailPwd);
		setViewFLayout(0, ISl+Ibl*3, Lw, Ibl, SetEmailServer);
		setViewFLayout(0, ISl+Ibl*4, Lw, Ibl, SetEmailServerPort);
		setViewFLayout(0, ISl+Ibl*5, Lw, Ibl, SetEmailPhotoCount);
		setViewFLayout(0, ISl+Ibl*6, Lw, Ibl, SetReceiveEmail);
		setViewFLayout((Lw-BtW)/2, ISl+Ibl*7+Ibl/2, BtW, Ibl, SetEmailTestBtn);
		setViewFLayout((Lw-BtW)/2, ISl+Ibl*9, BtW, Ibl, SetEmailOkBtn);

        SetEmailEnable.setType(SetUpItem.lgType.EmailEnable,new SetUpItem.InFo(0));
        SetSendEmail.setType(SetUpItem.lgType.SendEmail,new SetUpItem.InFo(""));
        SetSendEmailPwd.setType(SetUpItem.lgType.EmailPwd,new SetUpItem.InFo(""));
        SetEmailServer.setType(SetUpItem.lgType.EmailServ,new SetUpItem.InFo(""));
        SetEmailServerPort.setType(SetUpItem.lgType.EmailPort,new SetUpItem.InFo(""));
        SetEmailPhotoCount.setType(SetUpItem.lgType.EmailPhoto,new SetUpItem.InFo(""));
        SetReceiveEmail.setType(SetUpItem.lgType.EmailRecv,new SetUpItem.InFo(""));
		SetReceiveEmail.HidLine(true);

		float radiu=Ibl/5;
		setRadius(0xFF48D9B2,radiu,SetEmailTestBtn);
		setRadius(0xFF48D9B2,radiu,SetEmailOkBtn);
		SetEmailTestBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,Ibl/3);
		SetEmailOkBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,Ibl/3);
	}

	/*
	 *	邮件开关显示设置
	 */
	private void setEmailEnable(boolean Enable){
		// Every email field and both buttons follow the switch. SetEmailEnable itself stays
		// visible so email can be switched back on.
		SetSendEmail.setVisibility(Enable?View.VISIBLE:View.GONE);
		SetSendEmailPwd.setVisibility(Enable?View.VISIBLE:View.GONE);
		SetEmailServer.setVisibility(Enable?View.VISIBLE:View.GONE);
		SetEmailServerPort.setVisibility(Enable?View.VISIBLE:View.GONE);
		SetEmailPhotoCount.setVisibility(Enable?View.VISIBLE:View.GONE);
		SetReceiveEmail.setVisibility(Enable?View.VISIBLE:View.GONE);
		SetEmailTestBtn.setVisibility(Enable?View.VISIBLE:View.GONE);
		SetEmailOkBtn.setVisibility(Enable?View.VISIBLE:View.GONE);
	}

	/*
	 *	设备信息区域布局
	 */
	private void lgFindDevInFoView(DisplayMetrics mDM){
		// Six info rows and two red buttons (restart, restore), laid out like the email page; the
		// rows start with empty text.
		DevInFoView=(FrameLayout)findViewById(R.id.DevInFoView);
		DevIDInFo=(SetUpItem)findViewById(R.id.DevIDInFo);
		DevCntInFo=(SetUpItem)findViewById(R.id.DevConnectInFo);
		DevIPAddr=(SetUpItem)findViewById(R.id.DevIPAddrInFo);
		DevMACAddr=(SetUpItem)findViewById(R.id.DevMACAddrInFo);
		DevRtspUrl1=(SetUpItem)findViewById(R.id.DevRtspUrl1InFo);
		DevRtspUrl2=(SetUpItem)findViewById(R.id.DevRtspUrl2InFo);
		DevRestartBtn=(TextView)findViewById(R.id.DevRestartBtn);
		DevRestoreBtn=(TextView)findViewById(R.id.DevRestoreSettingBtn);

		float Scw=mDM.widthPixels;
		float Sch=mDM.heightPixels;
		float Lw=Scw;
		float Lh=Sch*TVHSl;
		float ISl=Sch*IndSl;
		float Ibl=3*Lh/5;
		float BtW=Lw*0.8f;//确定取消按钮宽度

		setViewFLayout(0, Lh, Lw, Sch - Lh, DevInFoView);
		setViewFLayout(0, ISl, Lw, Ibl, DevIDInFo);
		setViewFLayout(0, ISl+Ibl, Lw, Ibl, DevCntInFo);
		setViewFLayout(0, ISl+Ibl * 2, Lw, Ibl, DevIPAddr);
		setViewFLayout(0, ISl+Ibl * 3, Lw, Ibl, DevMACAddr);
		setViewFLayout(0, ISl+Ibl * 4, Lw, Ibl, DevRtspUrl1);
		setViewFLayout(0, ISl+Ibl * 5, Lw, Ibl, DevRtspUrl2);
		setViewFLayout((Lw-BtW)/2, ISl+Ibl*6+Ibl/2, BtW, Ibl, DevRestartBtn);
		setViewFLayout((Lw-BtW)/2, ISl+Ibl*8, BtW, Ibl, DevRestoreBtn);

        DevIDInFo.setType(SetUpItem.lgType.DevIDInFo,new SetUpItem.InFo(""));
        DevCntInFo.setType(SetUpItem.lgType.DevCntInFo,new SetUpItem.InFo(""));
        DevIPAddr.setType(SetUpItem.lgType.DevIPAddr,new SetUpItem.InFo(""));
        DevMACAddr.setType(SetUpItem.lgType.DevMACAddr,new SetUpItem.InFo(""));
        // Default RTSP rows; setItemInFo rewrites both with the device IP once hardware info is
        // present.
        DevRtspUrl1.setType(SetUpItem.lgType.DevRtspUrl1,new SetUpItem.InFo("rtsp://192.168.100.2/stream"+0));
        DevRtspUrl2.setType(SetUpItem.lgType.DevRtspUrl2,new SetUpItem.InFo("rtsp://192.168.100.2/stream"+1));
		DevRtspUrl2.HidLine(true);

		float radiu=Ibl/5;
		setRadius(0xFFFF5D5D,radiu,DevRestartBtn);
		setRadius(0xFFFF5D5D,radiu,DevRestoreBtn);
		DevRestartBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,Ibl/3);
		DevRestoreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,Ibl/3);
	}

	/*
	 *	开始时间/结束时间滚轮选择布局
	 */
	private void lgFindDevNPKTimeView(DisplayMetrics mDM){
		// The time picker is a full-screen overlay; its Interface is attached in onResume.
		lgNPkTime=(lgNumberPicker)findViewById(R.id.lgNumberPicker);
		setViewFLayout(0,0,mDM.widthPixels,mDM.heightPixels,lgNPkTime);
	}

	/*
	 *	输入布局
	 */
	private void lgFindIputDialog(DisplayMetrics mDM){
		// The prompt and input dialog also covers the whole screen.
		lgDialogXxh=(lgDialog)findViewById(R.id.lgDialogXxh);
		setViewFLayout(0,0,mDM.widthPixels,mDM.heightPixels,lgDialogXxh);
	}

	/*
	 *	升级框
	 */
	private void lgFindUpgrade(DisplayMetrics mDM){
		// Centers a dark rounded box holding a progress bar and text. On a 1080 px wide screen the
		// box is min(756,700)=700 wide and 350 tall, the bar is 560 wide and 58.3 tall, and the
		// text is 58.3 px. The overlay starts hidden; CallbackUpgradeInFo or the upgrade
		// confirmation shows it.
		UpgradeMainView=(FrameLayout)findViewById(R.id.DevUpgradeMainView);
		UpgradeView=(FrameLayout)findViewById(R.id.DevUpgradeView);
		UpgradeProBar=(ProgressBar)findViewById(R.id.DevUpgradeProBar);
		UpgradeText=(TextView)findViewById(R.id.DevUpgradeText);
		float Wih=Math.min(mDM.widthPixels*0.7f,700);
		float Lh=Wih/2;
		float Pbh=Wih*0.8f;
		float Pbv=Lh/2;
		float Pbvh=Pbv/3;
		setViewFLayout(0,0,mDM.widthPixels,mDM.heightPixels,UpgradeMainView);
		setViewFLayout((mDM.widthPixels-Wih)/2,(mDM.heightPixels-Lh)/2,Wih,Lh,UpgradeView);
		setViewFLayout((Wih-Pbh)/2,Pbv-Pbvh-0.1f*Pbv,Pbh,Pbvh,UpgradeProBar);
		setViewFLayout(0,Pbv,Wih,Pbv,UpgradeText);
		setRadius(0xFF000000,Pbv/6,UpgradeView);
		UpgradeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Pbvh);
		UpgradeText.setPadding(5,(int)(Pbv*0.1f),5,0);//文字与背景边有位置出界，于是最左边和最右边各留5个像素的间隔
		UpgradeMainView.setVisibility(View.GONE);
	}

	/*
	 *	容量格式化
	 */
	private String getSizeStr(long size){
		// Formats a byte count in units of 1024, using the unit index
		// floor(log10(size)/log10(1024)). For 1610612736 that index is 3, so the value is
		// 1610612736/1024^3=1.5, shown as 1.5 GB. Zero or negative gives 0KB, and an index above 4
		// (1024 TB and up) gives the offline text.
		if(size<=0) return "0KB";

		String[] units={"B","KB","MB","GB","TB"};
		int digitGroups= (int) (Math.log10(size) / Math.log10(1024));
		if(digitGroups<0 ||digitGroups>4) return lgLc.Str(this, R.string.SetUpSdCar_OffLine);
		DecimalFormat df=new DecimalFormat("#,##0.#");
		return df.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/*
	 *	设置各个Item的内容
	 */
	private void setItemInFo()
	{
		//向设备请求的一些数据
		long AllCapacity=0;
		long UsedCapacity=0;
		boolean isOnLine=false;
		boolean isRecing=false;
		boolean MdtEnable=false;//报警状态
		boolean MsgPushEnable=false;//消息推送开关状态
		boolean IsUpdate=false;

		// Fills every row on every page from the device's cached info. Each block runs only when
		// its info object exists, so rows keep their defaults until the device has sent that part.
		// Called from onCreate and from several callbacks after a reply.
		if(P2PDev!=null){
			DevName.setRtext(P2PDev.Name);
			DevDid.setRtext(P2PDev.Did);

			HardwareInFo=P2PDev.HardwareInFo;// 硬件信息
			WiFiInFo=P2PDev.WiFiInFo;//Wi-Fi信息
			StreamInFo=P2PDev.StreamInFo;//视频流信息
			SdCarBasicInFo= P2PDev.SdCarBasicInFo;	//SD卡基本信息
			MdtInFo=P2PDev.MdtInFo;//抓拍信息
			EmailInFo= P2PDev.EmailInFo;//邮件信息

			// Same byte scaling as the 500 ms poll.
			AllCapacity=P2PDev.AllCapacity(P2PDev.P2PCntx)*1024L*1024L;
			UsedCapacity=P2PDev.UsedCapacity(P2PDev.P2PCntx)*1024L*1024L;
			isOnLine= P2PDev.DevIsOnLine(P2PDev.P2PCntx);
			isRecing= P2PDev.DevIsRecing(P2PDev.P2PCntx);

			MdtEnable=P2PDev.MdtEnable(P2PDev.P2PCntx);
			MsgPushEnable=P2PDev.MsgPushEnable(P2PDev.P2PCntx);
			IsUpdate=P2PDev.IsUpdate(P2PDev.P2PCntx);
		}

		if(StreamInFo!=null){
			String[] TimeOSDStyle={lgLc.Str(this, R.string.SetUpOsdStyle_0OFF),
					lgLc.Str(this, R.string.SetUpOsdStyle_1YMD),
					lgLc.Str(this, R.string.SetUpOsdStyle_2MDY),
					lgLc.Str(this, R.string.SetUpOsdStyle_3DMY)};
			// The OSD style is clamped to 0..3 and written back, so later reads stay within the
			// four-entry style arrays.
			StreamInFo.TimeOSDStyle=(StreamInFo.TimeOSDStyle<0)?0:StreamInFo.TimeOSDStyle;
			StreamInFo.TimeOSDStyle=(StreamInFo.TimeOSDStyle>3)?3:StreamInFo.TimeOSDStyle;
			// Masking with 0x3 keeps any mirror value inside the four Mirror entries; a value of 5
			// shows entry 1.
			DevMirror.setRtext(Mirror[StreamInFo.MirrorImg&0x3]);
			TimeOsd.setRtext(TimeOSDStyle[StreamInFo.TimeOSDStyle]);
		}

		if(WiFiInFo!=null){
			// A station name is shown only in mode 1 with a non-empty name; mode 0, or no name,
			// shows the disconnected text.
			String StName=((WiFiInFo.Mode==1)&&(WiFiInFo.StName!=null)&&(!WiFiInFo.StName.equals("")))?WiFiInFo.StName:lgLc.Str(this, R.string.SetUpWiFi_DisConnect);
			WiFiCnfg.setRtext(StName);
			WiFiCfigModel.setOnOff(WiFiInFo.Mode==1);
			WiFiCfigStName.setRtext(StName);
		}
		// The scan part of the Wi-Fi page stays hidden unless the device is known to be in mode 1.
		setWiFiScanView(WiFiInFo==null || WiFiInFo.Mode!=1);//根据Wi-Fi状态显示或隐藏扫描视图


		if(SdCarBasicInFo!=null){
			// A RecFunction outside 0..3 is shown as entry 0.
			int RecFunction=(SdCarBasicInFo.RecFunction<0||SdCarBasicInFo.RecFunction>3)?0:SdCarBasicInFo.RecFunction;
			RecSet.setRtext(RecMod[RecFunction]);

			setRecModelChange(RecFunction==2);//根据录像模式是否显示定时录像参数

			String allCapacityStr= !isOnLine?lgLc.Str(this, R.string.SetUpSdCar_OffLine):getSizeStr(AllCapacity);
			String usedCapacityStr= !isOnLine?lgLc.Str(this, R.string.SetUpSdCar_OffLine):getSizeStr(UsedCapacity);
			String freeCapacityStr= !isOnLine?lgLc.Str(this, R.string.SetUpSdCar_OffLine):getSizeStr(AllCapacity-UsedCapacity);

			// Summary of the device's timed list: at most two ranges, followed by ... when there
			// are more. With ranges 30600..43200 and 46800..64800 plus a third, it reads
			// 08:30~12:00 13:00~18:00... The list is locked while read, as in onRecTimming.
			String sub="";
			if(P2PDev!=null && P2PDev.mTRecList!=null){
				synchronized (P2PDev.mTRecList){
					int count=0;
					for (LgP2P.lgTRecNode node:P2PDev.mTRecList){
						long startH=(node.StartTimeS/3600)%24;
						long startM=(node.StartTimeS/60)%60;
						long endH=(node.EndTimeS/3600)%24;
						long endM=(node.EndTimeS/60)%60;
						sub+=String.format(Locale.ENGLISH,"%s%02d:%02d~%02d:%02d",count==0?"":" ",startH,startM,endH,endM);
						++count;
						if(count<2) continue;
						sub+=P2PDev.mTRecList.size()<=2?"":"...";
						break;
					}
				}
			}
			RecMolde.setRtext(RecMod[RecFunction]);
			RecState.setRtext(lgLc.Str(this,isRecing?R.string.SetUpRecState_Ing:R.string.SetUpRecState_No));
			RecAudio.setOnOff(SdCarBasicInFo.RecAudioEnable);
			RecCover.setOnOff(SdCarBasicInFo.IsCover);
			RecSubTime.setRtext(SdCarBasicInFo.Subsection+" "+lgLc.Str(this, R.string.SetUpSubTime_Minute));
			RecTimming.setRtext(sub);
			SdCapacity.setRtext(allCapacityStr);
			SdReUsed.setRtext(usedCapacityStr);
			SdReNotUsed.setRtext(freeCapacityStr);
		}

		if(HardwareInFo!=null){
			// The version packs three parts: the top 8 bits, the next 12 and the low 12. For
			// example, 0x01002003 gives v1.2.3.
			String UVersion=String.format(Locale.ENGLISH,"v%d.%d.%d",HardwareInFo.Version>>24,(HardwareInFo.Version>>12)&0xFFF,HardwareInFo.Version&0xFFF);
			Upgrade.setRtextIsNew(UVersion,IsUpdate);
			// Bit 0 of LEDCtrl is the power light and bit 1 the infrared light; LEDCtrl 2 shows
			// power off and infrared on.
			PowLight.setOnOff((HardwareInFo.LEDCtrl&0x1)!=0);
			Infrared.setOnOff((HardwareInFo.LEDCtrl&0x2)!=0);

			// Entries 0 and 1 both map to the P2P text. The index comes from HardwareInFo.ContIndx
			// and is used only in mode 1 when it is 0..3; otherwise the AP or disconnected text
			// stays.
			String[] ConInfo={lgLc.Str(this, R.string.SetUpCntMoel_P2P),lgLc.Str(this, R.string.SetUpCntMoel_P2P),lgLc.Str(this, R.string.SetUpCntMoel_RLAY),lgLc.Str(this, R.string.SetUpCntMoel_SRLAY)};
			String CntInfo=lgLc.Str(this, R.string.SetUpWiFi_DisConnect);
			if(WiFiInFo!=null){
				if(WiFiInFo.Mode==0){//AP模式
					CntInfo=lgLc.Str(this, R.string.SetUpCntMoel_AP);
				}
				else if(WiFiInFo.Mode==1&& HardwareInFo.ContIndx>=0&& HardwareInFo.ContIndx<=3){//STA
					CntInfo=ConInfo[HardwareInFo.ContIndx];
				}
			}
			DevIDInFo.setRtext(P2PDev.Did);
			DevCntInFo.setRtext(CntInfo);
			// The RTSP addresses are built from the device IP with stream suffixes 0 and 1.
			DevIPAddr.setRtext(HardwareInFo.getIPStr());
			DevMACAddr.setRtext(HardwareInFo.getMACStr());
			String RtspUrl=String.format(Locale.ENGLISH,"rtsp://%s/stream",HardwareInFo.getIPStr());
			DevRtspUrl1.setRtext(RtspUrl+"0");
			DevRtspUrl2.setRtext(RtspUrl+"1");
			DevRtspUrl2.HidLine(true);
		}

		if(MdtInFo!=null){
			AlertSet.setRtext(lgLc.Str(this,MdtEnable? R.string.SetUpAlarm_ON: R.string.SetUpAlarm_OFF));
			AlertMdtOnOff.setOnOff(MdtEnable);
			MsgPushOnOff.setOnOff(MsgPushEnable);
			// Sensitivity is clamped to 1..3 and written back, so MdtLeve index 0 is never shown
			// here.
			MdtInFo.Sensitivity=(MdtInFo.Sensitivity<1)?1:MdtInFo.Sensitivity;
			MdtInFo.Sensitivity=(MdtInFo.Sensitivity>3)?3:MdtInFo.Sensitivity;
			AlertMdtLevel.setRtext(MdtLeve[MdtInFo.Sensitivity]);
			String SubTm="";
			// The clip time is snapped to 1, 3 or 5 minutes and written back: below 3 becomes 1,
			// 3..4 becomes 3, and 5..254 becomes 5. At 255 or more it is left as is and the row
			// text is empty.
			if(MdtInFo.SubTimeM<3){
				MdtInFo.SubTimeM=1;
				SubTm="1 "+lgLc.Str(this, R.string.SetUpSubTime_Minute);
			}
			else if(MdtInFo.SubTimeM<5){
				MdtInFo.SubTimeM=3;
				SubTm="3 "+lgLc.Str(this, R.string.SetUpSubTime_Minute);
			}
			else if(MdtInFo.SubTimeM<255){
				MdtInFo.SubTimeM=5;
				SubTm="5 "+lgLc.Str(this, R.string.SetUpSubTime_Minute);
			}
			AlertMdtBubTime.setRtext(SubTm);
			AlertPIROnOff.setOnOff(P2PDev!=null && P2PDev.PirInFo!=null && P2PDev.PirInFo.OnOff);
		}

		if(EmailInFo!=null){
			SetEmailEnable.setOnOff(EmailInFo.Enable);
			SetSendEmail.setRtext(EmailInFo.SendEmail);
			SetSendEmailPwd.setRtext(EmailInFo.SendPwd);
			SetEmailServer.setRtext(EmailInFo.SmtpServer);
			SetEmailServerPort.setRtext(""+ EmailInFo.SmtpProt);
			SetEmailPhotoCount.setRtext(""+ EmailInFo.MdtPhtotSum);
			SetReceiveEmail.setRtext(EmailInFo.RecvEmail);
			setEmailEnable(EmailInFo.Enable);
		}

		// Any open chooser is hidden after each redraw.
		RecModleView.setVisibility(View.GONE);
	}
	/*
	 *	GradientDrawable 设置背景颜色和圆角
	 */
	private void setRadius(int Color,float Radius,View v){
		// Gives a view a solid rounded background with the given ARGB colour and corner radius.
		GradientDrawable Round=new GradientDrawable();//创建drawable
		Round.setColor(Color);
		Round.setCornerRadius(Radius);
		v.setBackground(Round);
	}
	/*
	 *	设置 LinearLayout.LayoutParams,x,y参数取设备当前屏幕坐标。
	 */
	public static void setViewLLayout(float x,float y,float w,float h,View v){
		// Positions a view inside a LinearLayout by top and left margins; all four floats are
		// truncated to int.
		LinearLayout.LayoutParams Para=new LinearLayout.LayoutParams((int)w, (int)h);
		Para.setMargins((int)x, (int)y, 0, 0);
		v.setLayoutParams(Para);
	}
	/*
	 *	设置 FrameLayout.LayoutParams,x,y参数取设备当前屏幕坐标。
	 */
	public static void setViewFLayout(float x,float y,float w,float h,View v){
		// Places a view in a FrameLayout at (x,y) by top-left margins, with size w by h, each
		// truncated to int. The full-screen layouts above pass screen offsets.
		FrameLayout.LayoutParams Para=new FrameLayout.LayoutParams((int)w, (int)h);
		Para.setMargins((int)x, (int)y, 0, 0);
		v.setLayoutParams(Para);
	}
	/*
	 *	设置 FrameLayout.LayoutParams,x,y为相对父布局的外边距。
	 */
	public static void setViewSLayout(float x,float y,float w,float h,View v){
		// Builds the same FrameLayout params and margins as setViewFLayout; callers use it for
		// rows placed relative to their parent page.
		FrameLayout.LayoutParams Para=new FrameLayout.LayoutParams((int)w, (int)h);
		Para.setMargins((int)x, (int)y, 0, 0);
		v.setLayoutParams(Para);
	}

	/*
	 *	LgP2P.LgP2PInterface
	 */
	@Override
	public void CallbackAliCloudInFo(LgP2P P2PCntx, LgP2P.lgAliCloudInFo AliCloudInFo) {

	}

	@Override
	public void CallbackHardwareInFo(LgP2P P2PCntx, LgP2P.lgHardwareInFo HardwareInFo) {

	}

	@Override
	public void CallbackSdCarBasicInFo(LgP2P P2PCntx, LgP2P.lgSdCarBasicInFo mSdCarBasicInFo) {
		// Each device callback first drops replies from any other device by comparing Did. This
		// one then cancels the timeout, closes the loading dialog and redraws.
		if(mSdCarBasicInFo==null) return;
		if(P2PDev==null || !P2PCntx.Did.equals(P2PDev.Did)) return;
		mHandler.removeMessages(MSG_SendCmd);
		lgDialogView.closeDialog(DialogView);
		setItemInFo();
	}

	@Override
	public void CallbackMdtState(LgP2P P2PCntx, LgP2P.lgMdtInFo mMdtInFo, boolean IsOpen) {
		if(mMdtInFo==null) return;
		if(P2PDev==null || !P2PCntx.Did.equals(P2PDev.Did)) return;
		mHandler.removeMessages(MSG_SendCmd);
		lgDialogView.closeDialog(DialogView);
		setItemInFo();
	}

	/**
	 * Reply to a single-parameter set or get. Every reply first cancels the timeout, hides the
	 * chooser and redraws all rows. The KeyId then picks any extra handling for that parameter,
	 * which reads its value from Data.
	 */
	@Override
	public void CallbackParameters(LgP2P P2PCntx, LgP2P.lgRecvInFo mRecvInFo) {
		if(mRecvInFo==null) return;
		if(P2PDev==null || !P2PCntx.Did.equals(P2PDev.Did)) return;
		mHandler.removeMessages(MSG_SendCmd);
		lgDialogView.closeDialog(DialogView);
		RecModleView.setVisibility(View.GONE);
		setItemInFo();
		// Factory reset confirmed: show success, close the prompt, and leave the screen the same
		// way as MSG_ResetBoard.
		if(mRecvInFo.KeyId==P2PCntx.getBoardResetKId()){
			P2PMange.lgShowMsg(this,lgLc.Str(this, R.string.ShowMsg_RestoreSetSuccess));
			lgDialogXxh.dismiss();
			if(P2PMange.IsHomeToSetView==0){
				Intent myintent=new Intent();
				myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				myintent.setClass(DevSetUpActivity.this,HomeActivity.class);
				startActivity(myintent);
			}
			finish();
		}
		else if(mRecvInFo.KeyId==P2PCntx.getStreamMirrorImgKid()){//镜像成功
			// Data[0]&0x3 indexes Mirror, and the row is rebuilt with the new text.
			SetUpItem.InFo mInFo=new SetUpItem.InFo(Mirror[mRecvInFo.Data[0]&0x3]);
			DevMirror.setType(SetUpItem.lgType.Mirror,mInFo);
		}
		else if(mRecvInFo.KeyId==P2PCntx.getStreamTimeOSDKid()){//水印风格设置

		}
		else if(mRecvInFo.KeyId==P2PCntx.getDevLEDKid()){//LED灯状态设置成功
			// Bit 0 of Data[0] is the power light and bit 1 the infrared light; Data[0]=3 turns
			// both rows on.
			PowLight.setOnOff((mRecvInFo.Data[0]&0x1)==1);
			Infrared.setOnOff((mRecvInFo.Data[0]&0x2)==2);
		}
		else if(mRecvInFo.KeyId==P2PCntx.getSdCarRecFunctionKid()){//录像模式设置成功
			RecMolde.setRtext(RecMod[mRecvInFo.Data[0]&0x3]);
		}
		else if(mRecvInFo.KeyId==P2PCntx.getSdCarRecAudioEnableKid()){//编码音频设置成功
			RecAudio.setOnOff(mRecvInFo.Data[0]==1);
		}
		else if(mRecvInFo.KeyId==P2PCntx.getSdCarFileCoverKid()){//循环存储设置成功
			RecCover.setOnOff(mRecvInFo.Data[0]==1);
		}
		else if(mRecvInFo.KeyId==P2PCntx.getSdCarSubsectionKid()){//录像分段设置成功
			// The split time is a 4-byte little-endian value with Data[3] as the top byte. For
			// example, {10,0,0,0} gives 10 minutes. Masking the lower bytes with 0xff keeps bytes
			// above 127 from turning negative.
			int SubsectionTm=mRecvInFo.Data[3];
			SubsectionTm=(SubsectionTm<<8)|(mRecvInFo.Data[2]&0xff);
			SubsectionTm=(SubsectionTm<<8)|(mRecvInFo.Data[1]&0xff);
			SubsectionTm=(SubsectionTm<<8)|(mRecvInFo.Data[0]&0xff);
			RecSubTime.setRtext(SubsectionTm+" "+lgLc.Str(this, R.string.SetUpSubTime_Minute));
		}
		else if(mRecvInFo.KeyId==P2PCntx.getWiFiModeKid()){//WiFi模式设置 在这里统一显示或隐藏Wi-Fi视图
			// Mode 0 hides the station part of the page; any other mode shows it.
			WiFiScanViewHiden=(mRecvInFo.Data[0]==0);
			setWiFiScanView(WiFiScanViewHiden);
		}
		else if(mRecvInFo.KeyId==P2PCntx.getSyncTimeKid()){
			P2PMange.lgShowMsg(this,lgLc.Str(this, R.string.ShowMsg_SyncTimeSuccess));
		}
		else if(mRecvInFo.KeyId==P2PCntx.getSdCarFormatKid()){
			P2PMange.lgShowMsg(this,lgLc.Str(this, R.string.ShowMsg_SdCarFormatSuccess));
			// After a format, the used size is set to 0 in the cached info and the three SD rows
			// are recomputed at once rather than at the next poll.
			P2PCntx.SdCarBasicInFo.UsedCapacity=0;
			long AllCapacity=P2PCntx.AllCapacity(P2PCntx.P2PCntx)*1024L*1024L;
			long UsedCapacity=P2PCntx.UsedCapacity(P2PCntx.P2PCntx)*1024L*1024L;
			boolean isOnLine= P2PCntx.DevIsOnLine(P2PCntx.P2PCntx);

			String allCapacityStr= !isOnLine?lgLc.Str(this, R.string.SetUpSdCar_OffLine):getSizeStr(AllCapacity);
			String usedCapacityStr= !isOnLine?lgLc.Str(this, R.string.SetUpSdCar_OffLine):getSizeStr(UsedCapacity);
			String freeCapacityStr= !isOnLine?lgLc.Str(this, R.string.SetUpSdCar_OffLine):getSizeStr(AllCapacity-UsedCapacity);

			SdCapacity.setRtext(allCapacityStr);
			SdReUsed.setRtext(usedCapacityStr);
			SdReNotUsed.setRtext(freeCapacityStr);
		}
		else if(mRecvInFo.KeyId==P2PCntx.getEmailEnableKid()){
			// When email was switched off, the screen returns to Main; either way, the field
			// visibility follows the cached EmailInFo.
			if(!P2PCntx.EmailInFo.Enable) setSetMode(SMode.Main);
			setEmailEnable(EmailInFo.Enable);
		}
	}

    @Override
    public void CallbackStreamInFo(LgP2P p2pCntx, LgP2P.lgStreamInFo mStreamInFo) {

    }

	@Override
	public void CallbackSdCarState(LgP2P p2pCntx, LgP2P.lgSdCarStateInFo mSdCarStateInFo) {

	}

	/**
	 * Appends one batch of scan results. Phase 0 or 3 starts a fresh list, and other phases add to
	 * it. The list is sorted by the nodes' own ordering, the adapter is refreshed, the header
	 * shows the count, and setWiFiScanView resizes the list.
	 */
	@Override
	public void CallbackWiFiScanInFo(LgP2P p2pCntx, LgP2P.lgWiFiNode[] WiFiNodes, int Phase) {
        Log.d(TAG, "CallbackWiFiScanInFo: 扫描返回:"+(WiFiNodes==null?0:WiFiNodes.length));
		if(WiFiNodes==null) return;
		if(P2PDev==null || !p2pCntx.Did.equals(P2PDev.Did)) return;
		mHandler.removeMessages(MSG_SendCmd);
		lgDialogView.closeDialog(DialogView);
		if(Phase==0 || Phase==3) WiFiList.clear();
		for (LgP2P.lgWiFiNode mNode:WiFiNodes){
			WiFiList.add(mNode);
		}
		Collections.sort(WiFiList);
		mWiFiAdapter.notifyDataSetChanged();
		WiFiScanText.setText(String.format(Locale.ENGLISH,lgLc.Str(this, R.string.SetUpWiFi_ScanN),WiFiList.size()));
		setWiFiScanView(WiFiScanViewHiden);
	}

    /**
     * Stores the Wi-Fi info, redraws, and closes the input dialog. If a Wi-Fi change was sent from
     * this screen (IsSetWiFiCfgOk), the flag is cleared, the configured-and-restarting message is
     * shown, and the screen is left.
     */
    @Override
    public void CallbackWiFiInFo(LgP2P p2pCntx, LgP2P.lgWiFiInFo WiFiInFo) {
		if(WiFiInFo==null) return;
		if(P2PDev==null || !p2pCntx.Did.equals(P2PDev.Did)) return;
		mHandler.removeMessages(MSG_SendCmd);
		lgDialogView.closeDialog(DialogView);
		this.WiFiInFo=WiFiInFo;
		setItemInFo();
		lgDialogXxh.dismiss();
		if(IsSetWiFiCfgOk){
			IsSetWiFiCfgOk=false;
			P2PMange.lgShowMsg(this,lgLc.Str(this, R.string.ShowMsg_CfgSuccessRestartIng));
			if(P2PMange.IsHomeToSetView==0){
				Intent myintent=new Intent();
				myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				myintent.setClass(DevSetUpActivity.this,HomeActivity.class);
				startActivity(myintent);
			}
			finish();
		}
    }

	/**
	 * Replaces the cached email info and redraws. When the email page is visible, the reply is
	 * taken as a finished save: success is shown and the screen returns to Main.
	 */
	@Override
	public void CallbackEmailInFo(LgP2P p2pCntx, LgP2P.lgEmailInFo mEmailInFo) {
		if(mEmailInFo==null) return;
		if(P2PDev==null || !p2pCntx.Did.equals(P2PDev.Did)) return;
		mHandler.removeMessages(MSG_SendCmd);
		lgDialogView.closeDialog(DialogView);
		EmailInFo=mEmailInFo;
		setItemInFo();
		if(SetEmailView.getVisibility()==View.VISIBLE){
			P2PMange.lgShowMsg(this,lgLc.Str(this, R.string.ShowMsg_SaveSuccess));
			setEmailEnable(EmailInFo.Enable);
			setSetMode(SMode.Main);
		}
	}

    @Override
    public void CallbackSdCarDownLoadlState(LgP2P p2pCntx, LgP2P.lgSdCarDlState mSdCarDlState) {

    }

    @Override
    public void CallbackSdCarFileList(LgP2P p2pCntx, LgP2P.lgSdCarFileNode[] FileLst, int Phase) {

    }

    @Override
    public void CallbackSdCarFolderList(LgP2P p2pCntx, LgP2P.lgSdCarFolderNode[] FolderLst, int Phase) {

    }

	@Override
	public void CallbackDevPwdInFo(LgP2P P2PCntx, int State, int HasPwd) {
		if(P2PDev==null || !P2PCntx.Did.equals(P2PDev.Did)) return;
		// Acts only for the password dialog with State 0 and a non-zero HasPwd. Anything else
		// leaves the dialog open.
		if(lgDialogXxh.getmID()!=lgIDIpt3_SetDevPwd || State!=0 || HasPwd==0) return;//不是 修改密码提示框或密码修改失败
		mHandler.removeMessages(MSG_SendCmd);
		lgDialogView.closeDialog(DialogView);//关闭提示框

		String mPwd=P2PCntx.GetDevPwd(P2PCntx.P2PCntx);//修改成功后，重新获取一次密码。
		// The new password goes into the matching entry of the saved device list. The success
		// message shows only if an entry matched, and the list is saved either way.
		for (LgP2P mP2P:P2PMange.P2PDevList) {
			if(mP2P.Did.equals(P2PCntx.Did))
			{
				mP2P.Pwd=mPwd;
				P2PMange.lgShowMsg(this,lgLc.Str(this, R.string.ShowMsg_SetPwdSuccess));
				break;
			}
		}
		P2PMange.lgSaveDevList(this);
		lgDialogXxh.dismiss();//关闭输入框
	}

	/**
	 * Only Type 0 is handled. State 0 shows the overlay with progress clamped to 0..100, so 130
	 * shows 100. State 1 fills the bar and posts MSG_UpgradeFinsh after 1.5 s. State 2 hides the
	 * overlay and reports failure.
	 */
	@Override
	public void CallbackUpgradeInFo(LgP2P P2PCntx, LgP2P.lgUpgradeInFo UpgradeInFo) {
		if(UpgradeInFo==null || P2PDev==null || !P2PCntx.Did.equals(P2PDev.Did)) return;
		if(UpgradeInFo.Type==0){//升级
			if(UpgradeInFo.State==0){//正在升级(二进制文件下载的进度)
				if(UpgradeMainView.getVisibility()!=View.VISIBLE) UpgradeMainView.setVisibility(View.VISIBLE);
				int Progress=UpgradeInFo.Progress<0?0:(UpgradeInFo.Progress>100?100:UpgradeInFo.Progress);
				UpgradeProBar.setProgress(Progress);
			}
			else if(UpgradeInFo.State==1){//升级成功
				UpgradeProBar.setProgress(100);
				mHandler.sendEmptyMessageDelayed(MSG_UpgradeFinsh,1500);
			}
			else if(UpgradeInFo.State==2){//升级失败
				UpgradeMainView.setVisibility(View.GONE);
				P2PMange.lgShowMsg(this,lgLc.Str(this, R.string.ShowMsg_UpdatFail));
			}
		}
	}

	@Override
	public void CallbackStream(LgP2P P2PCntx, LgP2P.lgFrameInFo FrameInFo) {

	}

	@Override
	public void CallbackSupResList(LgP2P P2PCntx, LgP2P.lgiSize[] SupResLst) {

	}

	/**
	 * Acts only on State 0, and only while the dialog id is the restart prompt or the Wi-Fi
	 * password input. Then the timeout and dialogs are closed and the screen is left; any other id
	 * returns without changes.
	 */
	@Override
	public void CallbackConnectState(LgP2P P2PCntx, int State) {
		if(P2PDev==null || !P2PCntx.Did.equals(P2PDev.Did)) return;
		int ID=lgDialogXxh.getmID();
		if(State==0){
			if(ID==lgIDPrompt_DevRestart){//重启成功
				P2PMange.lgShowMsg(this,lgLc.Str(this, R.string.ShowMsg_DevRestartIng));
			}
			else if(ID==lgIDIpt1_WiFiPwd){//Wi-Fi配置成功,退出登录
				P2PMange.lgShowMsg(this,lgLc.Str(this, R.string.ShowMsg_CfgSuccessRestartIng));
			}
			else return;
			mHandler.removeMessages(MSG_SendCmd);
			lgDialogView.closeDialog(DialogView);
			lgDialogXxh.dismiss();
			if(P2PMange.IsHomeToSetView==0){
				Intent myintent=new Intent();
				myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				myintent.setClass(DevSetUpActivity.this,HomeActivity.class);
				startActivity(myintent);
			}
			finish();
		}
	}

    @Override
    public void CallbackMsgInFo(LgP2P p2pCntx, LgP2P.lgMsgInFo[] mMsgInFo, int PkgInFo) {

    }

    /**
     * Replaces the local timed list with the non-null nodes the device sent, resizes the list, and
     * redraws. After a save (isSaveRecTimeList), the page returns to the recording settings.
     */
    @Override
	public void CallbackTRecListInFo(LgP2P P2PCntx, LgP2P.lgTRecNode[] TimeList, boolean IsEnable) {
		if(TimeList==null) return;
		if(P2PDev==null || !P2PCntx.Did.equals(P2PDev.Did)) return;
		mHandler.removeMessages(MSG_SendCmd);
		lgDialogView.closeDialog(DialogView);

		RecTimeList.clear();
		for (LgP2P.lgTRecNode mTRecNode:TimeList) {
			if(mTRecNode!=null) RecTimeList.add(mTRecNode);
		}
		upDataRecTimmingList();
		//更新SD卡录像状态---显示录像时间
		setItemInFo();
		if(isSaveRecTimeList){
			isSaveRecTimeList=false;
			setSetMode(SMode.SetRec);
		}
	}
	/**
	 * Device events cancel the timeout and close the loading dialog. The password-error event is
	 * shown once, and only after a Wi-Fi or password set armed isShowSetPwdError; other events
	 * show when their Show flag is set. The text is InFoZh when lgLc.IsItLanguage is true,
	 * otherwise InFoEn.
	 */
	@Override
	public void CallbackEvenInFo(LgP2P P2PCntx,LgP2P.lgEvenInFo EvenInFo) {
		if(EvenInFo==null) return;
		if(P2PDev==null || !P2PCntx.Did.equals(P2PDev.Did)) return;
		mHandler.removeMessages(MSG_SendCmd);
		lgDialogView.closeDialog(DialogView);
		if(EvenInFo.Id==LgP2P.GetDevPasswordErrEid()){
			if(isShowSetPwdError){
				isShowSetPwdError=false;
				P2PCntx.lgShowMsg(this,lgLc.IsItLanguage(this)?EvenInFo.InFoZh:EvenInFo.InFoEn);
			}
		}
		else{
			if(EvenInFo.Show) P2PCntx.lgShowMsg(this,lgLc.IsItLanguage(this)?EvenInFo.InFoZh:EvenInFo.InFoEn);
		}
	}

	/*
	 *	Item点击事件横幅
	 */
	@Override
	public void onSetUpItemClick(SetUpItem mSetUpItem) {
		// Routes a row tap to its handler by the row's type.
		if(P2PDev==null) return;
		// The name, delete and QR rows work while disconnected; every other row needs connect
		// state 2 or more.
		if(mSetUpItem.getType()!= SetUpItem.lgType.DevName &&//设备名
				mSetUpItem.getType()!= SetUpItem.lgType.DelDev &&//删除设备
				mSetUpItem.getType()!= SetUpItem.lgType.DevZxing &&//分享二维码
				P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
			return;
		}
		if(mSetUpItem.getType()== SetUpItem.lgType.DevName//设备名
			) lgShowDialog(lgIDIpt1_DevName);
		else if(mSetUpItem.getType()== SetUpItem.lgType.DevPwd){//设备密码
			lgShowDialog(lgIDIpt3_SetDevPwd);
		}
		else if(mSetUpItem.getType()== SetUpItem.lgType.DevZxing) onDevZxing();//分享二维码
        else if(mSetUpItem.getType()== SetUpItem.lgType.Mirror) onMirror();//镜像
        else if(mSetUpItem.getType()== SetUpItem.lgType.WiFiCnfg) onWiFiCnfg();//Wi-Fi配置
        else if(mSetUpItem.getType()== SetUpItem.lgType.RecSet) onRecSet();//录像设置
        else if(mSetUpItem.getType()== SetUpItem.lgType.AlertSet) onAlertSet();//报警设置
		else if(mSetUpItem.getType()== SetUpItem.lgType.Email) onEmail();//邮箱设置
        else if(mSetUpItem.getType()== SetUpItem.lgType.Upgrade) onUpgrade();//升级
        else if(mSetUpItem.getType()== SetUpItem.lgType.DevInFo) onDevInFo();//设备信息
        else if(mSetUpItem.getType()== SetUpItem.lgType.SyncTime) onSyncTime();//同步时间
        else if(mSetUpItem.getType()== SetUpItem.lgType.PowLight) onPowLight();//电源指示灯
        else if(mSetUpItem.getType()== SetUpItem.lgType.TimeOsd) onTimeOsd();//时间水印
        else if(mSetUpItem.getType()== SetUpItem.lgType.Infrared) onInfrared();//红外灯模式
        else if(mSetUpItem.getType()== SetUpItem.lgType.Cloud) onCloud();//云存储服务
        else if(mSetUpItem.getType()== SetUpItem.lgType.DelDev) onDelDev();//删除设备
        else if(mSetUpItem.getType()== SetUpItem.lgType.RecMolde) onRecMolde();//录像模式
        else if(mSetUpItem.getType()== SetUpItem.lgType.RecCover) onRecCover();//循环存储
        else if(mSetUpItem.getType()== SetUpItem.lgType.RecAudio) onRecAudio();//编码音频
        else if(mSetUpItem.getType()== SetUpItem.lgType.RecSubTime) onRecSubTime();//录像分段
        else if(mSetUpItem.getType()== SetUpItem.lgType.RecTimming) onRecTimming();//录像定时列表
        else if(mSetUpItem.getType()== SetUpItem.lgType.WiFiModle) onWiFiModle();//WiFi模式
        else if(mSetUpItem.getType()== SetUpItem.lgType.WiFiOther) lgShowDialog(lgIDIpt2_WiFiStCfig);//WiFi设置
        else if(mSetUpItem.getType()== SetUpItem.lgType.MdtOnOff) onMdtOnOff();//报警开关
        else if(mSetUpItem.getType()== SetUpItem.lgType.MdtLevel) onMdtLevel();//报警等级
        else if(mSetUpItem.getType()== SetUpItem.lgType.MsgPushOnOff) onMsgPushOnOff();//消息推送开关
        else if(mSetUpItem.getType()== SetUpItem.lgType.MdtSubTime) onMdtSubTime();//报警分段视频录制时间
		else if(mSetUpItem.getType()== SetUpItem.lgType.PirOnOff) onPirOnOff();//PIR开关
        else if(mSetUpItem.getType()== SetUpItem.lgType.EmailEnable) onEmailEnable();//邮件开关
        else if(mSetUpItem.getType()== SetUpItem.lgType.SendEmail) onSendEmail();//发件人邮箱
        else if(mSetUpItem.getType()== SetUpItem.lgType.EmailPwd) onEmailPwd();//发件人密码（授权码）
        else if(mSetUpItem.getType()== SetUpItem.lgType.EmailServ) onEmailServ();//服务器地址
        else if(mSetUpItem.getType()== SetUpItem.lgType.EmailPort) onEmailPort();//服务器端口
        else if(mSetUpItem.getType()== SetUpItem.lgType.EmailPhoto) onEmailPhoto();//报警照片数量
        else if(mSetUpItem.getType()== SetUpItem.lgType.EmailRecv) onEmailRecv();//接受方邮箱
	}

	/*
	 * @method 判断是否为合法邮箱
	 */
	public static boolean isEmail(String strEmail) {
		// Checks an address against a regex. The local part is runs of letters or digits, each
		// optionally followed by one character from the class [-|_|.], and then one more letter or
		// digit. After '@' come one or more dot-ended labels, each allowing one inner hyphen run,
		// and a top level of at least two letters. A one-character local part fails, because the
		// final letter or digit needs a run before it.
		if(strEmail==null) return false;
		String strPattern = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		if (m.matches())
			return true;
		else
			return false;
	}
	/*
	 * @method 判断是否为合法域名
	 */
	public static boolean isServerAddr(String ServerAddr) {
		// Accepts a host name made of runs of letters or digits, each optionally followed by one
		// character from [-|_|.], and ending in letters. A name ending in a digit fails.
		if(ServerAddr==null) return false;
		String strPattern = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-zA-Z]{1,}$";//域名
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(ServerAddr);
		if (m.matches())
			return true;
		else
			return false;
	}

	/*
	 *    报警开关
	 */
	private int ClickPosition=-1;
	/**
	 * Toggles the alarm switch from the polled device value, not from the row's display, and sends
	 * the whole MdtInFo. It then waits up to 5 s for a reply.
	 */
	private void onMdtOnOff() {
		if(P2PDev==null|| P2PDev.MdtInFo==null) return;
		if(P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
			return;
		}
		P2PDev.MdtInFo.Enable =!P2PDev.MdtEnable(P2PDev.P2PCntx);
		int SdResult= P2PDev.SetMdtInFo(P2PDev.P2PCntx, P2PDev.MdtInFo);
		if(SdResult>0){
			lgDialogView.closeDialog(DialogView);
			DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(this, R.string.ShowMsg_Setting));
			mHandler.sendEmptyMessageDelayed(MSG_SendCmd,5000);
		}
	}

	/*
	 *    报警等级
	 */
	private void onMdtLevel()
	{
		// Opens the chooser with Low, Medium and High, preselecting Sensitivity-1 after clamping
		// it to 1..3. The list is 3 rows tall and sits half a gap above the exit button. On 1920
		// px, Ibl=115.2, the height is 345.6 and the top is 1920-115.2-24-345.6=1435.2. The other
		// choosers use the same placement.
		if(P2PDev==null|| P2PDev.MdtInFo==null) return;
		if(P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
			return;
		}
		RecChoseList.clear();

		RecChoseList.add(new RecChoseItem(lgLc.Str(this, R.string.SetUpMdtLevel_Low), RecChoseItem.lgType.MdtLevel));
		RecChoseList.add(new RecChoseItem(lgLc.Str(this, R.string.SetUpMdtLevel_Medium),RecChoseItem.lgType.MdtLevel));
		RecChoseList.add(new RecChoseItem( lgLc.Str(this, R.string.SetUpMdtLevel_High),RecChoseItem.lgType.MdtLevel));
		P2PDev.MdtInFo.Sensitivity =(P2PDev.MdtInFo.Sensitivity <1)?1: P2PDev.MdtInFo.Sensitivity;
		P2PDev.MdtInFo.Sensitivity =(P2PDev.MdtInFo.Sensitivity >3)?3: P2PDev.MdtInFo.Sensitivity;
		RecChoseList.get(P2PDev.MdtInFo.Sensitivity -1).IsSel=true;

		float Scw=dmSize.widthPixels;
		float Sch=dmSize.heightPixels;
		float Ibl=TVHSl*Sch*3/5;
		float Lhh=Ibl*RecChoseList.size();
		float Tl=Sch-Ibl-IndSl*Sch/2-Lhh;
		setViewFLayout(0,Tl,Scw,Lhh,RecChoseListView);
		mRecChoseAdapter.notifyDataSetChanged();
		RecModleView.setVisibility(View.VISIBLE);
	}

	/*
	 *    消息推送开关
	 */
	private void onMsgPushOnOff() {
		// Same pattern as the alarm switch, applied to the push flag.
		if(P2PDev==null|| P2PDev.MdtInFo==null) return;
		if(P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
			return;
		}
		P2PDev.MdtInFo.MsgPush =!P2PDev.MsgPushEnable(P2PDev.P2PCntx);
		int SdResult= P2PDev.SetMdtInFo(P2PDev.P2PCntx, P2PDev.MdtInFo);
		if(SdResult>0){
			lgDialogView.closeDialog(DialogView);
			DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(this, R.string.ShowMsg_Setting));
			mHandler.sendEmptyMessageDelayed(MSG_SendCmd,5000);
		}
	}

	/*
	 *    报警分段视频录制时间
	 */
	private void onMdtSubTime()
	{
		// Offers 1, 3 and 5 minutes and snaps the current value to one of them: below 3 selects 1,
		// 3..4 selects 3, and 5..255 selects 5. At 256 or more the first entry is marked and the
		// value is left unchanged.
		if(P2PDev==null|| P2PDev.MdtInFo==null) return;
		if(P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
			return;
		}

		RecChoseList.clear();
		RecChoseList.add(new RecChoseItem("1 "+lgLc.Str(this, R.string.SetUpSubTime_Minute),RecChoseItem.lgType.MdtBubTime));
		RecChoseList.add(new RecChoseItem("3 "+lgLc.Str(this, R.string.SetUpSubTime_Minute),RecChoseItem.lgType.MdtBubTime));
		RecChoseList.add(new RecChoseItem("5 "+lgLc.Str(this, R.string.SetUpSubTime_Minute),RecChoseItem.lgType.MdtBubTime));
		int Indx=0;
		if(P2PDev.MdtInFo.SubTimeM <3){
			Indx=0;
			P2PDev.MdtInFo.SubTimeM =1;
		}
		else if(P2PDev.MdtInFo.SubTimeM <5){
			Indx=1;
			P2PDev.MdtInFo.SubTimeM =3;
		}
		else if(P2PDev.MdtInFo.SubTimeM <256){
			Indx=2;
			P2PDev.MdtInFo.SubTimeM =5;
		}
		RecChoseList.get(Indx).IsSel=true;

		float Scw=dmSize.widthPixels;
		float Sch=dmSize.heightPixels;
		float Ibl=TVHSl*Sch*3/5;
		float Lhh=Ibl*RecChoseList.size();
		float Tl=Sch-Ibl-IndSl*Sch/2-Lhh;

		setViewFLayout(0,Tl,Scw,Lhh,RecChoseListView);
		mRecChoseAdapter.notifyDataSetChanged();
		RecModleView.setVisibility(View.VISIBLE);
	}

	/*
	 *    Pir开关
	 */
	private void onPirOnOff() {
		// Sends the inverted PIR switch together with the existing sensitivity.
		if(P2PDev==null|| P2PDev.PirInFo==null) return;
		if(P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
			return;
		}
		int SdResult= P2PDev.SetPirInFo(P2PDev.P2PCntx,!P2PDev.PirInFo.OnOff, P2PDev.PirInFo.Sensitivity);
		if(SdResult>0){
			lgDialogView.closeDialog(DialogView);
			DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(this, R.string.ShowMsg_Setting));
			mHandler.sendEmptyMessageDelayed(MSG_SendCmd,5000);
		}
	}

	/*
	 * 邮箱开关
	 */
	private void onEmailEnable() {
		// Sends the inverted email switch and waits up to 8 s; the email branch of
		// CallbackParameters updates the page.
		if(P2PDev==null|| P2PDev.EmailInFo==null) return;
		if(P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
			return;
		}
		int SdResult= P2PDev.SetEmailEnable(P2PDev.P2PCntx,!P2PDev.EmailInFo.Enable);
		if(SdResult>0){
			lgDialogView.closeDialog(DialogView);
			DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(this, R.string.ShowMsg_Switching));
			mHandler.sendEmptyMessageDelayed(MSG_SendCmd,8000);
		}
	}

	/*
	 * 邮件设置--发送方邮箱
	 */
	private void onSendEmail() {
		// Opens the sender address input, prefilled from the row's text.
		lgShowDialog(lgIDIpt1_SendEmail);
	}

	/*
	 * 邮件设置--发送方邮箱密码
	 */
	private void onEmailPwd() {
		lgShowDialog(lgIDIpt1_EmailPwd);
	}

	/*
	 * 邮件设置--发送方服务器地址
	 */
	private void onEmailServ() {
		// Offers four fixed SMTP hosts plus an Other entry, marking the one equal to the row's
		// current text; a custom host marks none. The height is capped to the area below the top
		// bar: five rows on 1920 px take 576 px, under the 1588.8 px cap.
		RecChoseList.clear();
		RecChoseList.add(new RecChoseItem("smtp.outlook.com",RecChoseItem.lgType.SmtpServ));
		RecChoseList.add(new RecChoseItem("smtp.gmail.com",RecChoseItem.lgType.SmtpServ));
		RecChoseList.add(new RecChoseItem("smtp.hotmail.com",RecChoseItem.lgType.SmtpServ));
		RecChoseList.add(new RecChoseItem("smtp.google.com",RecChoseItem.lgType.SmtpServ));
		RecChoseList.add(new RecChoseItem(lgLc.Str(this, R.string.SetUpBtn_Other),RecChoseItem.lgType.SmtpServ));

		String mSmtpServ=SetEmailServer.getRText();
		for (RecChoseItem mRecChoseItem:RecChoseList){
			if(mRecChoseItem.str.equals(mSmtpServ)){
				mRecChoseItem.IsSel=true;
				break;
			}
		}

		float Scw=dmSize.widthPixels;
		float Sch=dmSize.heightPixels;
		float Ibl=TVHSl*Sch*3/5;
		float Lhh=Ibl*RecChoseList.size();
		float ISl2=IndSl*Sch/2;
		//列表高度不超过顶部以下的可用区域
		float DevH=Math.min(Lhh,Sch-TVHSl*Sch-Ibl-ISl2);
		setViewFLayout(0,Sch-Ibl-ISl2-DevH, Scw, DevH, RecChoseListView);
		RecModleView.setVisibility(View.VISIBLE);
		mRecChoseAdapter.notifyDataSetChanged();
	}

	/*
	 * 邮件设置--发送方服务器端口
	 */
	private void onEmailPort() {
		lgShowDialog(lgIDIpt1_SmtpPort);
	}

	/*
	 * 邮件设置--报警照片数量
	 */
	private void onEmailPhoto() {
		// Offers 0..5 photos. The count in EmailInFo is clamped to 0..5 and written back, while
		// the mark follows the row's current text. A pick only changes the row; nothing is sent
		// until one of the email page's buttons is pressed.
		if(P2PDev==null|| P2PDev.EmailInFo ==null) return;
		RecChoseList.clear();

		RecChoseList.add(new RecChoseItem("0", RecChoseItem.lgType.EmailPhoto));
		RecChoseList.add(new RecChoseItem("1", RecChoseItem.lgType.EmailPhoto));
		RecChoseList.add(new RecChoseItem("2", RecChoseItem.lgType.EmailPhoto));
		RecChoseList.add(new RecChoseItem("3", RecChoseItem.lgType.EmailPhoto));
		RecChoseList.add(new RecChoseItem("4", RecChoseItem.lgType.EmailPhoto));
		RecChoseList.add(new RecChoseItem("5", RecChoseItem.lgType.EmailPhoto));

		P2PDev.EmailInFo.MdtPhtotSum =(P2PDev.EmailInFo.MdtPhtotSum <0)?0: P2PDev.EmailInFo.MdtPhtotSum;
		P2PDev.EmailInFo.MdtPhtotSum =(P2PDev.EmailInFo.MdtPhtotSum >5)?5: P2PDev.EmailInFo.MdtPhtotSum;
		String mPhotoCount=SetEmailPhotoCount.getRText();
		for (RecChoseItem mRecChoseItem:RecChoseList){
			if(mRecChoseItem.str.equals(mPhotoCount)){
				mRecChoseItem.IsSel=true;
				break;
			}
		}

		float Scw=dmSize.widthPixels;
		float Sch=dmSize.heightPixels;
		float Ibl=TVHSl*Sch*3/5;
		float Lh=Ibl*RecChoseList.size();
		float Tl=Sch-Ibl-IndSl*Sch/2-Lh;

		setViewFLayout(0,Tl,Scw,Lh,RecChoseListView);
		mRecChoseAdapter.notifyDataSetChanged();
		RecModleView.setVisibility(View.VISIBLE);
	}

	/*
	 * 邮件设置--接收方邮箱
	 */
	private void onEmailRecv() {
		lgShowDialog(lgIDIpt1_RecvEmail);
	}

	/*
	 * 分享二维码
	 */
	private void onDevZxing() {//分享二维码
		// Shows the device id and its QR code, then switches to the QR page. If the saved image
		// cannot be decoded, the device object is asked to create the file, and an 800x800 code is
		// drawn in memory with a logo made from the id.
		if(P2PDev==null) return;
		Show2DBarDid.setText(P2PDev.Did);
		Bitmap Qrcod=BitmapFactory.decodeFile(P2PDev.getQRCodePath());
		if(Qrcod==null){
			P2PDev.CreateQRCode(P2PDev.Did,P2PDev.DevQRCordePath);
			Bitmap logo = LgP2P.StringToBitmap(P2PDev.Did);
			Qrcod= CodeUtils.createImage(P2PDev.Did,800,800,logo);
		}
		Show2DBarImg.setImageBitmap(Qrcod);
		setSetMode(SMode.Bar2D);
	}

	/*
	 * 镜像
	 */
	private void onMirror() {
		// Cycles the mirror mode to the next value with wrap-around, 0→1→2→3→0, through the 0x3
		// mask.
		if(P2PDev==null|| P2PDev.StreamInFo ==null) return;
		int SdResult= P2PDev.SetStreamMirrorImg(P2PDev.P2PCntx,0x3&(P2PDev.StreamInFo.MirrorImg +1));
		if(SdResult>0){
			lgDialogView.closeDialog(DialogView);
			DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(this, R.string.ShowMsg_Setting));
			mHandler.sendEmptyMessageDelayed(MSG_SendCmd,5000);
		}
	}

	/**
	 * Set when a Wi-Fi change was sent from this screen; CallbackWiFiInFo uses it to show the
	 * restart message and leave.
	 */
	private boolean IsSetWiFiCfgOk=false;
	/*
	 * WiFi配置
	 */
	private void onWiFiCnfg() {
        // Switches to the Wi-Fi page; setSetMode starts a scan there.
        Log.d(TAG, "onWiFiCnfg: 转Wi-Fi界面");
		if(P2PDev==null) return;
		setSetMode(SMode.WiFiCig);//设置显示Wi-Fi配置视图
	}

	/*
	 * 设置Wi-Fi扫描视图显示或隐藏(在此界面会多次调用)
	 */
	private void setWiFiScanView(boolean Hiden){
		// Shows or hides the station part of the Wi-Fi page and lays it out again. The list starts
		// three rows down. Its height is the truncated row height times the result count, and a
		// gap follows only when there are results. For example, 4 results on 1920 px make the list
		// 115*4=460 px tall at y=345.6.
		this.WiFiScanViewHiden=Hiden;
		if(P2PDev==null) return;

		float Scw=dmSize.widthPixels;
		float Sch=dmSize.heightPixels;
		float Lh=Sch*IndSl;
		float Ibl=Sch*TVHSl*3/5;
		// && binds tighter than ||, so the switch shows on when the device is in mode 1 or when
		// the scan part is being shown.
		WiFiCfigModel.setOnOff(P2PDev.WiFiInFo!=null&&P2PDev.WiFiInFo.Mode==1||!Hiden);
		WiFiCfigStName.setVisibility(Hiden?View.GONE:View.VISIBLE);
		WiFiScanText.setVisibility(Hiden?View.GONE:View.VISIBLE);
		WiFiScanBtn.setVisibility(Hiden?View.GONE:View.VISIBLE);
		WiFiListView.setVisibility(Hiden?View.GONE:View.VISIBLE);
		WiFiStOther.setVisibility(Hiden?View.GONE:View.VISIBLE);

		float TL=Ibl*3;
		float SH=(int)Ibl*WiFiList.size();
		Lh=WiFiList.size()<=0?0:Lh;
		setViewFLayout(0,TL,Scw,SH,WiFiListView);TL+=SH+Lh;
		setViewFLayout(0,TL,Scw,Ibl,WiFiStOther);TL+=Ibl;
		setViewFLayout(0,TL,Scw,Ibl*2,WiFiBomtView);
		WiFiCfigModel.setFocusable(true);//就是为了获取焦点，否则第一次进来是无效的。
		WiFiCfigModel.setFocusableInTouchMode(true);
		WiFiCfigModel.requestFocus();
	}

	/*
	 * 录像设置
	 */
	private void onRecSet() {
		setSetMode(SMode.SetRec);//设置显示录像设置视图
	}
	/*
	 * 报警设置
	 */
	private void onAlertSet(){
		setSetMode(SMode.SetAler);//设置显示报警设置视图
	}

	/*
	 * 邮箱设置
	 */
	private void onEmail(){
		setSetMode(SMode.EmailSet);
	}

	/*
	 * 升级
	 */
	private void onUpgrade() {
		// Shows the upgrade prompt only when the device reports an update; otherwise shows a
		// no-update message.
		if(P2PDev==null) return;
		if(P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
		}
		else if(P2PDev.IsUpdate(P2PDev.P2PCntx)) lgShowDialog(lgIDPrompt_HasUpgrade);
		else P2PMange.lgShowMsg(this,lgLc.Str(this, R.string.ShowMsg_NoUpdate));
	}

	/*
	 * 设备信息
	 */
	private void onDevInFo() {
		setSetMode(SMode.DevInFo);
	}

	/*
	 * 同步时间
	 */
	private void onSyncTime() {
		// Opens a year-to-minute picker; lgNumberPickerCallback sends the chosen time to the
		// device in seconds.
		if(P2PDev==null) return;
		lgNPkTime.show(lgLc.Str(this, R.string.lgNPTTitle_SyncTime), lgNumberPicker.Type.YMDHM,SYNC_TIME_ID);
	}

	/*
	 * 电源指示灯
	 */
	private void onPowLight() {
		// XOR with 0x1 flips only the power-light bit; with LEDCtrl 2 the request is 3.
		if(P2PDev==null|| P2PDev.HardwareInFo ==null) return;
		int SdResult= P2PDev.SetLEDState(P2PDev.P2PCntx,0x1^P2PDev.HardwareInFo.LEDCtrl);
		if(SdResult>0){
			lgDialogView.closeDialog(DialogView);
			DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(this, R.string.ShowMsg_Setting));
			mHandler.sendEmptyMessageDelayed(MSG_SendCmd,5000);
		}
	}

	/*
	 * 时间水印
	 */
	private void onTimeOsd() {
		// Opens the OSD style chooser with the current style marked, after clamping it to 0..3 and
		// writing it back.
		if(P2PDev==null|| P2PDev.StreamInFo ==null) return;
		if(P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
			return;
		}
		// Stops a second chooser from opening while one is up. Choosing an item, pressing exit or
		// Back clears the flag.
		if(ShowDialogFlag) return;
		ShowDialogFlag=true;

		String[] TimeOSDStyle={lgLc.Str(this, R.string.SetUpOsdStyle_0OFF),
				lgLc.Str(this, R.string.SetUpOsdStyle_1YMD),
				lgLc.Str(this, R.string.SetUpOsdStyle_2MDY),
				lgLc.Str(this, R.string.SetUpOsdStyle_3DMY)};
		RecChoseList.clear();
        RecChoseList.add(new RecChoseItem(TimeOSDStyle[0], RecChoseItem.lgType.OsdStyle));
        RecChoseList.add(new RecChoseItem(TimeOSDStyle[1], RecChoseItem.lgType.OsdStyle));
        RecChoseList.add(new RecChoseItem(TimeOSDStyle[2], RecChoseItem.lgType.OsdStyle));
        RecChoseList.add(new RecChoseItem(TimeOSDStyle[3], RecChoseItem.lgType.OsdStyle));
		if(P2PDev.StreamInFo.TimeOSDStyle <0) P2PDev.StreamInFo.TimeOSDStyle=0;
		else if(P2PDev.StreamInFo.TimeOSDStyle >3) P2PDev.StreamInFo.TimeOSDStyle=3;
        RecChoseList.get(P2PDev.StreamInFo.TimeOSDStyle).IsSel=true;

		float Scw=dmSize.widthPixels;
		float Sch=dmSize.heightPixels;
		float Ibl=TVHSl*Sch*3/5;
		float Lhh=Ibl*RecChoseList.size();
		float Tl=Sch-Ibl-IndSl*Sch/2-Lhh;
		setViewFLayout(0,Tl,Scw,Lhh,RecChoseListView);
		mRecChoseAdapter.notifyDataSetChanged();
		RecModleView.setVisibility(View.VISIBLE);
	}

	/*
	 * 红外灯模式
	 */
	private void onInfrared() {
		// XOR with 0x2 flips only the infrared bit; LEDCtrl 1 becomes 3.
		if(P2PDev==null|| P2PDev.HardwareInFo==null) return;
		int SdResult= P2PDev.SetLEDState(P2PDev.P2PCntx,0x2^P2PDev.HardwareInFo.LEDCtrl);
		if(SdResult>0){
			lgDialogView.closeDialog(DialogView);
			DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(this, R.string.ShowMsg_Setting));
			mHandler.sendEmptyMessageDelayed(MSG_SendCmd,5000);
		}
	}

	/*
	 * 云存储服务
	 */
	private void onCloud() {
		// Only shows a message; no command is sent.
		P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_Developmenting));
	}

	/*
	 * 删除设备
	 */
	private void onDelDev() {
		// Asks for confirmation; lgDialogCallback performs the deletion.
		if(P2PDev==null) return;
		lgShowDialog(lgIDPrompt_DevDelete);
	}

	/*
	 * 录像模式
	 */
	private void onRecMolde() {
		// Opens the four-entry mode chooser with the current RecFunction&0x3 marked; the picked
		// index is sent as the new mode.
		if(P2PDev==null|| P2PDev.SdCarBasicInFo ==null){return;}
		if(P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
			P2PMange.lgShowMsg(DevSetUpActivity.this, lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_DisConnect));
			return;
		}

		RecChoseList.clear();
        RecChoseList.add(new RecChoseItem(RecMod[0], RecChoseItem.lgType.RecModel));
        RecChoseList.add(new RecChoseItem(RecMod[1], RecChoseItem.lgType.RecModel));
        RecChoseList.add(new RecChoseItem(RecMod[2], RecChoseItem.lgType.RecModel));
        RecChoseList.add(new RecChoseItem(RecMod[3], RecChoseItem.lgType.RecModel));
        RecChoseList.get(P2PDev.SdCarBasicInFo.RecFunction &0x3).IsSel=true;

		float Scw=dmSize.widthPixels;
		float Sch=dmSize.heightPixels;
		float Ibl=TVHSl*Sch*3/5;
		float Lhh=Ibl*RecChoseList.size();
		float Tl=Sch-Ibl-IndSl*Sch/2-Lhh;
		setViewFLayout(0,Tl,Scw,Lhh,RecChoseListView);
		mRecChoseAdapter.notifyDataSetChanged();
		RecModleView.setVisibility(View.VISIBLE);
	}

	/*
	 * 循环存储
	 */
	private void onRecCover() {
		// Sends the inverted loop-recording flag; the row updates when CallbackParameters echoes
		// it.
		if(P2PDev==null|| P2PDev.SdCarBasicInFo ==null) return;
		int SdResult= P2PDev.SetSdCarFileCover(P2PDev.P2PCntx,!(P2PDev.SdCarBasicInFo.IsCover));
		if(SdResult>0){
			lgDialogView.closeDialog(DialogView);
			DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(this, R.string.ShowMsg_Setting));
			mHandler.sendEmptyMessageDelayed(MSG_SendCmd,5000);
		}

	}

	/*
	 * 编码音频
	 */
	private void onRecAudio() {
		// Sends the inverted audio flag; the row updates when CallbackParameters echoes it.
		if(P2PDev==null|| P2PDev.SdCarBasicInFo ==null) return;
		int SdResult= P2PDev.SetSdCarRecAudioEnable(P2PDev.P2PCntx,!(P2PDev.SdCarBasicInFo.RecAudioEnable));
		if(SdResult>0){
			lgDialogView.closeDialog(DialogView);
			DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(this, R.string.ShowMsg_Setting));
			mHandler.sendEmptyMessageDelayed(MSG_SendCmd,5000);
		}

	}

	/*
	 * 录像分段录像
	 */
	private void onRecSubTime() {
		// Offers 5, 10 and 15 minutes. The mark is Subsection/5-1 clamped to 0..2, so 10 and 12
		// both mark 10, 3 marks 5, and 40 marks 15. A pick sends (index+1)*5.
		if(P2PDev==null|| P2PDev.SdCarBasicInFo ==null) return;
		if(P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
			return;
		}
		RecChoseList.clear();
		RecChoseList.add(new RecChoseItem("5 "+lgLc.Str(this, R.string.SetUpSubTime_Minute),RecChoseItem.lgType.RecBubTime));
		RecChoseList.add(new RecChoseItem("10 "+lgLc.Str(this, R.string.SetUpSubTime_Minute),RecChoseItem.lgType.RecBubTime));
		RecChoseList.add(new RecChoseItem("15 "+lgLc.Str(this, R.string.SetUpSubTime_Minute),RecChoseItem.lgType.RecBubTime));
		int Indx=(P2PDev.SdCarBasicInFo.Subsection /5)-1;
		Indx=Indx<0?0:Indx;
		Indx=Indx>2?2:Indx;
		RecChoseList.get(Indx).IsSel=true;

		float Scw=dmSize.widthPixels;
		float Sch=dmSize.heightPixels;
		float Ibl=TVHSl*Sch*3/5;
		float Lhh=Ibl*RecChoseList.size();
		float Tl=Sch-Ibl-IndSl*Sch/2-Lhh;

		setViewFLayout(0,Tl,Scw,Lhh,RecChoseListView);
		mRecChoseAdapter.notifyDataSetChanged();
		RecModleView.setVisibility(View.VISIBLE);
	}

	/*
	 * 录像定时列表
	 */
	private void onRecTimming() {
		// Copies the device's timed list under its lock, skipping null nodes, then opens the timed
		// page; edits go to this copy.
		if(P2PDev!=null && P2PDev.mTRecList!=null){//设备返回的列表信息
			synchronized (P2PDev.mTRecList){
				RecTimeList.clear();
				for (LgP2P.lgTRecNode mRecNode:P2PDev.mTRecList){
					if(mRecNode!=null)RecTimeList.add(mRecNode);
				}
			}
		}
		setSetMode(SMode.RecTimming);//设置显示录像列表设置视图
	}

	/*
	 * WiFi模式
	 */
	private void onWiFiModle() {
		// In mode 0 the station part is only shown or hidden on screen; in other modes a prompt
		// asks to switch to mode 0.
		if(P2PDev==null|| P2PDev.WiFiInFo ==null) return;
		if(P2PDev.WiFiInFo.Mode==0){
			WiFiScanViewHiden=!WiFiScanViewHiden;
			setWiFiScanView(WiFiScanViewHiden);
		}
		else
			lgShowDialog(lgIDPrompt_WiFiModle);
	}

	/*
	 *    更新录像定时列表显示
	 */
	private void upDataRecTimmingList(){
		// Sizes the timed list to its entries. Each entry is 3 rows tall, with half a gap between
		// entries, and the total is capped at the screen height minus the bar minus two rows. Two
		// entries on 1920 px give 691.2+24=715.2 px. The add button sits one row below the list
		// and hides at 3 entries.
		mRecTimeAdapter.notifyDataSetChanged();
		float Scw=dmSize.widthPixels;
		float Sch=dmSize.heightPixels;
		float Lh=Sch*TVHSl;
		float ISl=Sch*IndSl;
		float Ibl=3*Lh/5;
		float SH=Ibl*3*RecTimeList.size();
		float LH=Math.min(SH+ISl/2*(RecTimeList.size()>0?RecTimeList.size()-1:0),Sch-Lh-2*Ibl);

		setViewFLayout(0, Lh, Scw, Sch - Lh, SetRecTimmingView);
		setViewFLayout(0, 0, Scw, LH, RecTimmingListView);
		setViewFLayout(0, Ibl+LH, Scw, Ibl, RecTimmingAddBtn);
		RecTimmingAddBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,Ibl/3);
		RecTimmingAddBtn.setVisibility(RecTimeList.size()>=3?View.GONE:View.VISIBLE);
	}

	/*
	 *    SetRecTimmingView 添加定时录像Item
	 */
	public void onSetRecTimmingAddBtnClick(View v){
		// Adds an entry spanning 00:00 to 23:59 (0 to 86340 s) with the next number, up to 3
		// entries; nothing is sent until save.
		if(P2PDev!=null&&RecTimeList.size()<3){
			P2PDev.GetTimeZoneM();
			RecTimeList.add(P2PDev.new lgTRecNode((byte)(RecTimeList.size()+1),(0*60*60),(23*60*60)+(59*60)));
        }
		upDataRecTimmingList();
	}

	/*
	 * TimmingAdapter.TimmingAdapterInterface--录像定时列表Item点击回调
	 */
	@Override
	public void onTimmingAdapterItemClick(TimmingAdapter Adap, int position, TimmingAdapter.EType mEType) {
		// Delete asks for confirmation, showing the 1-based entry number. Start and End open an
		// hour-minute picker preset from the entry's seconds, so 30600 opens at 08:30. The entry
		// index is kept in ClickPosition (-1 when none) for lgNumberPickerCallback.
		if(position<0 || position>=RecTimeList.size()) return;
        LgP2P.lgTRecNode mTRecNode=RecTimeList.get(position);
		if(mTRecNode==null) return;
		if(mEType== TimmingAdapter.EType.Delete){
			RecTimePosition=position;
			lgShowDialog(lgIDPrompt_RecTimeDel);
		}
		else if(mEType== TimmingAdapter.EType.Start){
			lgNumberPicker.lgDateTime mDateTime=lgNPkTime.new lgDateTime();
			mDateTime.hour=(int)((mTRecNode.StartTimeS /3600L)%24);
			mDateTime.minute=(int)((mTRecNode.StartTimeS /60L)%60);
			ClickPosition=position;
			lgNPkTime.show(lgLc.Str(this, R.string.lgNPTTitle_SetTime), lgNumberPicker.Type.HM,REC_STIME_ID,mDateTime);
		}
		else if(mEType== TimmingAdapter.EType.End){
			lgNumberPicker.lgDateTime mDateTime=lgNPkTime.new lgDateTime();
			mDateTime.hour=(int)((mTRecNode.EndTimeS /3600)%24);
			mDateTime.minute=(int)((mTRecNode.EndTimeS /60)%60);
			ClickPosition=position;
			lgNPkTime.show(lgLc.Str(this, R.string.lgNPTTitle_SetTime), lgNumberPicker.Type.HM,REC_ETIME_ID,mDateTime);
		}
		upDataRecTimmingList();
	}

	/*
	 * 格式化SD卡按钮
	 */
	public void onSdCarFormatBtnClick(View v){
		// Formatting is offered only when the device is connected and reports online;
		// lgDialogCallback sends the format itself.
		if(P2PDev==null) return;
		if(P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
			return;
		}
		if(P2PDev.DevIsOnLine(P2PDev.P2PCntx)){
			lgShowDialog(lgIDPrompt_SDCarFormat);
		}
		else {
			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.SetUpSdCar_OffLine));
		}
	}

	/*
	 * 选择提示框--取消按钮
	 */
	public void onRecChoseModleExitClick(View v){
		// Closes the chooser and frees ShowDialogFlag for the next dialog.
		RecModleView.setVisibility(View.GONE);
		ShowDialogFlag=false;
	}

	/*
	 * Wi-Fi搜索按钮 刷新按钮
	 */
	public void onWiFiScanBtnClick(View v){
		// Starts a new scan and waits up to 10 s; results arrive in CallbackWiFiScanInFo.
		if(P2PDev==null){return;}
		if(P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
			P2PMange.lgShowMsg(DevSetUpActivity.this, lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_DisConnect));
			return;
		}
		if(P2PDev.GetParameter(P2PDev.P2PCntx, P2PDev.getWiFiScanInFoKid())>0){
			lgDialogView.closeDialog(DialogView);
			DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(this, R.string.ShowMsg_WiFiScanIng));
			mHandler.sendEmptyMessageDelayed(MSG_SendCmd,10000);
		}
	}

    /*
     *
     *RecChoseListView Item事件
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both list views share this listener; the view id picks the handler.
        if(P2PDev==null) return;
        switch (parent.getId()){
            case R.id.RecChoseListView://录像
                onRecViewItemClick(position);
                break;
            case R.id.WiFiListView://WiFi
                onWiFiViewItemClick(position);
                break;
        }
    }

    /*
     * 录像选择
     */
    private void onRecViewItemClick(int Indx){
        // Applies a chooser pick by the item's Type. Device settings are sent at once: the mode as
        // the index, the split time as (index+1)*5, the level as index+1, the clip time as 1, 3 or
        // 5, and the OSD style as the index. Email picks only change the row, and the Other SMTP
        // entry opens a host input instead. A sent command waits up to 10 s.
        RecChoseItem mRecChoseItem=RecChoseList.get(Indx);
        int SdResult=-1;
        if(mRecChoseItem.Type== RecChoseItem.lgType.RecModel){//录像模式：关闭，自动录像，定时录像，报警录像
            SdResult= P2PDev.SetRecordFunction(P2PDev.P2PCntx, Indx);
        }
        else if(mRecChoseItem.Type== RecChoseItem.lgType.RecBubTime){	//	5/10/15
            SdResult= P2PDev.SetSdCarRecSubsection(P2PDev.P2PCntx,(Indx+1)*5);
        }
		else if(mRecChoseItem.Type== RecChoseItem.lgType.MdtLevel){
			P2PDev.MdtInFo.Sensitivity =(byte)(0xff&(Indx+1));
			SdResult = P2PDev.SetMdtInFo(P2PDev.P2PCntx, P2PDev.MdtInFo);
		}
		else if(mRecChoseItem.Type== RecChoseItem.lgType.SmtpServ){
			if(Indx==RecChoseList.size()-1){//其它(R.string.SetUpBtn_Other)
				lgShowDialog(lgIDIpt1_SmtpAddr);
			}
			else{
				SetEmailServer.setRtext(mRecChoseItem.str);
				RecModleView.setVisibility(View.GONE);
			}
		}
		else if(mRecChoseItem.Type== RecChoseItem.lgType.EmailPhoto){
			SetEmailPhotoCount.setRtext(""+Indx);
			RecModleView.setVisibility(View.GONE);
		}
        else if(mRecChoseItem.Type== RecChoseItem.lgType.MdtBubTime){	//1//3//5;
			if(P2PDev!=null&&P2PDev.MdtInFo!=null){
				int[] SubMinutes={1,3,5};
				Indx=Indx<0?0:Indx;Indx=Indx>2?2:Indx;
				P2PDev.MdtInFo.SubTimeM=SubMinutes[Indx];
				SdResult= P2PDev.SetMdtInFo(P2PDev.P2PCntx, P2PDev.MdtInFo);
			}
        }
		else if(mRecChoseItem.Type== RecChoseItem.lgType.OsdStyle && P2PDev!=null && P2PDev.StreamInFo!=null){
			Indx=Indx<0?0:Indx;Indx=Indx>3?3:Indx;
			P2PDev.StreamInFo.TimeOSDStyle=Indx;
			SdResult= P2PDev.SetStreamTimeOSD(P2PDev.P2PCntx, P2PDev.StreamInFo.TimeOSDStyle);
        }
		ShowDialogFlag=false;
        if(SdResult>0){
            lgDialogView.closeDialog(DialogView);
            DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(this, R.string.ShowMsg_Setting));
            mHandler.sendEmptyMessageDelayed(MSG_SendCmd,10000);
        }
    }

    //设备点击WiFi项事件
    private LgP2P.lgWiFiNode mlgWiFiNode=null;
    /**
     * Remembers the tapped network in mlgWiFiNode. A protected network opens the password input.
     * An open network is sent at once as mode 1 with its SSID and no password, and a failed send
     * shows the disconnected message.
     */
    private void onWiFiViewItemClick(int Indx){
        if(WiFiList==null|| Indx<0|| Indx>=WiFiList.size()) return;
        mlgWiFiNode =WiFiList.get(Indx);
        if(mlgWiFiNode==null) return;
		else if(mlgWiFiNode.IsPwd){
			lgShowDialog(lgIDIpt1_WiFiPwd);
		}
		else if(P2PDev==null || P2PDev.WiFiInFo==null) return;
        else{
			P2PDev.WiFiInFo.Mode=1;
			P2PDev.WiFiInFo.StName=mlgWiFiNode.SSID;
			P2PDev.WiFiInFo.StPwd=null;
			int SdReult= P2PDev.SetWiFiInFo(P2PDev.P2PCntx,P2PDev.WiFiInFo);
			IsSetWiFiCfgOk=(SdReult>0);
            if(SdReult>0){
                lgDialogView.closeDialog(DialogView);
                DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(this, R.string.ShowMsg_Setting));
                mHandler.sendEmptyMessageDelayed(MSG_SendCmd,5000);
           }
            else P2PMange.lgShowMsg(this, lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_DisConnect));
        }
    }

	/*
	 * 设置邮箱信息请求
	 */
	public void onSetEmailBtnClick(View v){
		// Validates the email page in order (sender address, password, server, port 1..65535,
		// photo count 0..5, recipient) and stops at the first failure with its message. An empty
		// port reads as 0 and an empty count as -1, so both fail. On success EmailInFo is filled
		// with email enabled and sent with 0 for test or 1 for OK, with a 25 s wait. A test is
		// refused in Wi-Fi mode 0.
		if(P2PDev==null|| P2PDev.EmailInFo ==null) return;
		if(P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
			return;
		}
		String mSendEmail=SetSendEmail.getRText();
		String mSendEmailPwd=SetSendEmailPwd.getRText();
		String mSmtpServer=SetEmailServer.getRText();
		String mSmtpProt = SetEmailServerPort.getRText();
		String mAlarmPhotoCount = SetEmailPhotoCount.getRText();
		String mRecipientEmail=SetReceiveEmail.getRText();
		int mSSmtpProt=(mSmtpProt==null||mSmtpProt.equals(""))?0:Integer.parseInt(mSmtpProt);
		int mSAlarmPhotoCount=(mAlarmPhotoCount==null||mAlarmPhotoCount.equals(""))?-1:Integer.parseInt(mAlarmPhotoCount);
		if(!isEmail(mSendEmail)){
			P2PMange.lgShowMsg(DevSetUpActivity.this,lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_IptSendEmailAdrErr));
			return;
		}
		else if(mSendEmailPwd==null||mSendEmailPwd.equals("")){
			P2PMange.lgShowMsg(DevSetUpActivity.this,lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_IptSendEmailPwdEmpty));
			return;
		}
		else if(mSmtpServer==null||mSmtpServer.equals("")){
			P2PMange.lgShowMsg(DevSetUpActivity.this,lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_IptSmtpServerAdrEmpty));
			return;
		}
		else if(mSSmtpProt<=0||mSSmtpProt>0xFFFF){
			P2PMange.lgShowMsg(DevSetUpActivity.this,lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_IptSmtpProErr));
			return;
		}
		else if(mSAlarmPhotoCount<0||mSAlarmPhotoCount>5){
			P2PMange.lgShowMsg(DevSetUpActivity.this, lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_IptAlarmPicCountErr));
			return;
		}
		else if(!isEmail(mRecipientEmail)){
			P2PMange.lgShowMsg(DevSetUpActivity.this,lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_IptReceiveEmailAdrErr));
			return;
		}
		P2PDev.EmailInFo.Enable =true;
		P2PDev.EmailInFo.SendEmail =mSendEmail;
		P2PDev.EmailInFo.SendPwd =mSendEmailPwd;
		P2PDev.EmailInFo.SmtpServer =mSmtpServer;
		P2PDev.EmailInFo.SmtpProt =mSSmtpProt;
		P2PDev.EmailInFo.MdtPhtotSum =mSAlarmPhotoCount;
		P2PDev.EmailInFo.RecvEmail =mRecipientEmail;
		int SdResult=-1;
		switch (v.getId()){
			case R.id.SetEmailTestBtn://测试
                Log.d(TAG, "设置邮件: 测试");
                if(P2PDev.WiFiInFo!=null && P2PDev.WiFiInFo.Mode==0){
                    P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_NetWorkErrUnTestEmail));
                    return;
                }
                SdResult=P2PDev.SetEmailInFo(P2PDev.P2PCntx,P2PDev.EmailInFo,0);
				break;
			case R.id.SetEmailOkBtn://确定
                Log.d(TAG, "设置邮件: 确定");
				SdResult=P2PDev.SetEmailInFo(P2PDev.P2PCntx,P2PDev.EmailInFo,1);
				break;
		}
		if(SdResult>0){
			lgDialogView.closeDialog(DialogView);
			DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_Setting));
			mHandler.sendEmptyMessageDelayed(MSG_SendCmd,25000);
		}
	}

	/*
	 *	设备信息区域
	 */
	public void onDevInFoBtnClick(View v){
		// Restart and restore only ask for confirmation here; lgDialogCallback sends the commands.
		if(P2PDev==null) return;
		if(P2PDev.ConnectState(P2PDev.P2PCntx)<2) {
			P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
			return;
		}
		switch (v.getId()){
			case R.id.DevRestartBtn://设备重启
				lgShowDialog(lgIDPrompt_DevRestart);
				break;
			case R.id.DevRestoreSettingBtn:
				lgShowDialog(lgIDPrompt_DevRestore);
				//恢复设置
				break;
		}
	}

	//模式变量 是否是正常返回，当其他地方对话框弹出时禁止其它地方弹出
	private boolean ShowDialogFlag=false;
	/**
	 * Armed only when a Wi-Fi or device password change was sent; CallbackEvenInFo shows one
	 * password-error event and clears it.
	 */
	private boolean isShowSetPwdError=false;//设置密码后，设备返回密码错误事件时是否提示
	//弹提示框
	private void lgShowDialog(int ID){
		// Opens the dialog for ID unless one is already up (ShowDialogFlag). Inputs are prefilled
		// and their types set before show. lgDialogCallback clears the flag again, or it is
		// cleared here when nothing is shown (an unknown id, or no new version).
		if(ShowDialogFlag) return;
		ShowDialogFlag=true;
		String str="";lgP2PMange.lcWiFiInFo wifi;
		switch (ID){
			case lgIDPrompt_WiFiModle:
				lgDialogXxh.show(lgDialog.Type.Prompt,ID, lgLc.Str(this, R.string.lgDTitle_Prompt), lgLc.Str(this, R.string.lgDPrompt_OffToApWiFi));
				break;
			case lgIDPrompt_DevDelete:
				str= String.format(Locale.ENGLISH, lgLc.Str(this, R.string.lgDPrompt_MakeSureDelDev),P2PDev.Name,P2PDev.Did);
				lgDialogXxh.show(lgDialog.Type.Prompt,ID,lgLc.Str(this, R.string.lgDTitle_Prompt),str);
				break;
			case lgIDPrompt_DevRestart:
				lgDialogXxh.show(lgDialog.Type.Prompt,ID,lgLc.Str(this, R.string.lgDTitle_Prompt), lgLc.Str(this, R.string.lgDPrompt_MakeSureRestartDev));
				break;
			case lgIDPrompt_DevRestore:
				lgDialogXxh.show(lgDialog.Type.Prompt,ID,lgLc.Str(this, R.string.lgDTitle_Prompt), lgLc.Str(this, R.string.lgDPrompt_MakeSureRestoreSet));
				break;
			case lgIDPrompt_RecTimeDel:
				str=String.format(Locale.ENGLISH, lgLc.Str(this, R.string.lgDPrompt_MakeSureDelTimming),RecTimePosition+1);
				lgDialogXxh.show(lgDialog.Type.Prompt,ID,lgLc.Str(this, R.string.lgDTitle_Prompt),str);
				break;
			case lgIDPrompt_SDCarFormat:
				lgDialogXxh.show(lgDialog.Type.Prompt,ID,lgLc.Str(this, R.string.lgDTitle_Prompt), lgLc.Str(this, R.string.lgDPrompt_MakeSureFormatSdCar));
				break;
			case lgIDPrompt_HasUpgrade:
				if(P2PDev==null || P2PDev.NewUpgradeVs==0) { ShowDialogFlag=false; return; }
				// The new version uses the same packing as the hardware version; 0x01002003 gives
				// V1.2.3.
				str=String.format(Locale.ENGLISH, "V%d.%d.%d",P2PDev.NewUpgradeVs>>24,(P2PDev.NewUpgradeVs>>12)&0xFFF,P2PDev.NewUpgradeVs&0xFFF);
				str=lgLc.Str(this, R.string.lgDPrompt_HasUpgrade)+" "+str;
				lgDialogXxh.show(lgDialog.Type.Prompt,lgIDPrompt_HasUpgrade,lgLc.Str(this, R.string.lgDTitle_Prompt),str);
				break;
			case lgIDIpt1_DevName:
				if(P2PDev==null) return;
				lgDialogXxh.setInputType(lgInputView.Type.TEXT);//这个要放在 show()前面
				lgDialogXxh.show(lgDialog.Type.Iput1,lgIDIpt1_DevName,lgLc.Str(this, R.string.lgDTitle_PlsIptDevName),P2PDev.Name);
				break;
			case lgIDIpt1_WiFiPwd:
				// The dialog title is the tapped SSID, and a password saved earlier for that SSID
				// is prefilled.
				str=(mlgWiFiNode!=null)?mlgWiFiNode.SSID:"";
                wifi= P2PMange.lgCheckWiFiItem(str);
                if(wifi!=null) lgDialogXxh.setInputText(wifi.Pwd);//这个要放在 show()前面
				lgDialogXxh.setInputType(lgInputView.Type.PASW);
				lgDialogXxh.show(lgDialog.Type.Iput1,ID,str, lgLc.Str(this, R.string.lgDIptHint_PlsIptWiFiPwd));
				break;
			case lgIDIpt1_SendEmail:
				lgDialogXxh.setInputText(SetSendEmail.getRText());
				lgDialogXxh.setInputType(lgInputView.Type.TEXT);//这个要放在 show()前面
				lgDialogXxh.show(lgDialog.Type.Iput1,ID, lgLc.Str(this, R.string.lgDTitle_Prompt), lgLc.Str(this, R.string.lgDIptHint_PlsIptSendEmailAdr));
				break;
			case lgIDIpt1_EmailPwd:
				lgDialogXxh.setInputType(lgInputView.Type.PASW);
				lgDialogXxh.show(lgDialog.Type.Iput1,ID,lgLc.Str(this, R.string.lgDTitle_Prompt), lgLc.Str(this, R.string.lgDIptHint_PlsIptSendEmailPwd));
				break;
			case lgIDIpt1_SmtpAddr:
				lgDialogXxh.setInputType(lgInputView.Type.TEXT);
				lgDialogXxh.show(lgDialog.Type.Iput1,ID,lgLc.Str(this, R.string.lgDTitle_Prompt), lgLc.Str(this, R.string.lgDIptHint_PlsIptSmtpServerAdr));
				break;
			case lgIDIpt1_SmtpPort:
				lgDialogXxh.setInputText(SetEmailServerPort.getRText());
				lgDialogXxh.setInputType(lgInputView.Type.TEXT);
				lgDialogXxh.show(lgDialog.Type.Iput1,ID,lgLc.Str(this, R.string.lgDTitle_Prompt), lgLc.Str(this, R.string.lgDIptHint_PlsIptSmtpServerPor));
				break;
			case lgIDIpt1_RecvEmail:
				lgDialogXxh.setInputText(SetReceiveEmail.getRText());
				lgDialogXxh.setInputType(lgInputView.Type.TEXT);
				lgDialogXxh.show(lgDialog.Type.Iput1,ID,lgLc.Str(this, R.string.lgDTitle_Prompt), lgLc.Str(this, R.string.lgDIptHint_PlsIptReceiveEmailAdr));
				break;
			case lgIDIpt2_WiFiStCfig:
				lgDialogXxh.setInputType(lgInputView.Type.TEXT, lgInputView.Type.PASW);
				lgDialogXxh.show(lgDialog.Type.Iput2,ID,lgLc.Str(this, R.string.lgDTitle_AddOtherNet), lgLc.Str(this, R.string.lgDIptHint_PlsIptWiFiName)
						,lgLc.Str(this, R.string.lgDIptHint_PlsIptWiFiPwd));
				break;
			case lgIDIpt3_SetDevPwd://设置设备密码
				lgDialogXxh.setInputType(lgInputView.Type.PASW, lgInputView.Type.PASW, lgInputView.Type.PASW);
				lgDialogXxh.show(lgDialog.Type.Iput3, ID,lgLc.Str(this, R.string.lgDTitle_PlsIptDevPwd), lgLc.Str(this, R.string.lgDIptHint_IptOldPwd)
						, lgLc.Str(this, R.string.lgDIptHint_IptNewPwd), lgLc.Str(this, R.string.lgDIptHint_ReIptNewPwd));
				break;
			default:
				ShowDialogFlag=false;
				break;
		}
	}

	//对话框结果
	@Override
	public void lgDialogCallback(lgDialog mDialog, lgDialog.Even mEven, int ID) {
		// Handles a commit from lgDialogXxh by id. Each case either finishes locally (name, email
		// fields, timed delete) or sends a command and sets LgStr to the loading text. Inputs that
		// fail a check show a message and leave the dialog open.
		ShowDialogFlag=false;//对话框已响应，清除标志
		if(mEven!= lgDialog.Even.Commit) return;
        String Iput1Str=mDialog.getIputText(0);
        String Iput2Str=mDialog.getIputText(1);
        String Iput3Str=mDialog.getIputText(2);
        int SdResult=-1;String LgStr=null;
		switch (ID){
            case lgIDPrompt_WiFiModle://提示框，设置WiFi模式 0->AP
				if(P2PDev!=null&&P2PDev.WiFiInFo!=null){
					// Confirming the prompt switches the device to mode 0; IsSetWiFiCfgOk makes
					// the Wi-Fi reply leave the screen.
					P2PDev.WiFiInFo.Mode=0;
					IsSetWiFiCfgOk=true;
					SdResult= P2PDev.SetWiFiInFo(P2PDev.P2PCntx,P2PDev.WiFiInFo);
					LgStr= lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_Switching);
				}
				mDialog.dismiss();
				break;
			case lgIDPrompt_DevDelete://删除设备提示框
				// Removes the device from the saved list, clears P2PDev and leaves the screen.
				P2PMange.lgRemoveDevList(this,P2PDev);
				P2PDev=null;
				if(P2PMange.IsHomeToSetView==0){
					Intent myintent=new Intent();
					myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					myintent.setClass(DevSetUpActivity.this,HomeActivity.class);
					startActivity(myintent);
				}
				mDialog.dismiss();
				finish();
				break;
			case lgIDPrompt_DevRestart://提示框，重启设备
				if(P2PDev==null) break;
				// Board state 2 is sent for restart and 0 for restore. The dialog is hidden rather
				// than dismissed, and CallbackConnectState reads its id to recognise the restart.
				SdResult= P2PDev.SetBoardState(P2PDev.P2PCntx, 2);
				LgStr= lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_DevRestartIng);
				mDialog.setVisibility(View.GONE);
				break;
			case lgIDPrompt_DevRestore://恢复设置提示
				if(P2PDev==null) break;
				SdResult= P2PDev.SetBoardState(P2PDev.P2PCntx, 0);
				LgStr= lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_RestoreSetting);
				mDialog.setVisibility(View.GONE);
				break;
			case lgIDPrompt_RecTimeDel://要删除录像列表提示框确认删除
				// Deletes the confirmed entry from the local copy only; the device sees the change
				// on save.
				if(RecTimePosition>=0 && RecTimePosition<RecTimeList.size()) {
					RecTimeList.remove(RecTimePosition);
					upDataRecTimmingList();
				}
				mDialog.dismiss();
				RecTimePosition=-1;
				break;
            case lgIDPrompt_SDCarFormat://格式化SD卡提示
                if(P2PDev==null) break;
				mDialog.dismiss();
                SdResult= P2PDev.SdCarFormat(P2PDev.P2PCntx);
                LgStr= lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_SdCarFormating);
                break;
			case lgIDPrompt_HasUpgrade://有新版本，点击确定升级
				if(P2PDev==null) break;
				if(P2PDev.Upgrade(P2PDev.P2PCntx,0,0)>0){
					UpgradeProBar.setProgress(0);
					UpgradeMainView.setVisibility(View.VISIBLE);
				}
				mDialog.dismiss();
				break;
			case lgIDIpt1_DevName://修改设备名
				if(P2PDev==null) break;
				for (LgP2P mLgP2P:P2PMange.P2PDevList){
					if (mLgP2P.Did.equals(P2PDev.Did)){
						mLgP2P.Name =Iput1Str;
						break;
					}
				}
				P2PMange.lgSaveDevList(this);
				DevName.setRtext(Iput1Str);
				mDialog.dismiss();
				break;
			case lgIDIpt1_WiFiPwd://WiFi输入密码框确定
				LgStr= lgLc.Str(DevSetUpActivity.this,R.string.ShowMsg_Setting);
				if(P2PDev==null || P2PDev.WiFiInFo==null) break;
				// An empty password returns before sending and keeps the dialog open.
				if(Iput1Str.equals("")){
					P2PMange.lgShowMsg(DevSetUpActivity.this, lgLc.Str(DevSetUpActivity.this,R.string.ShowMsg_IptWiFiPwdEmpty));
					return;
				}
				if(mlgWiFiNode==null|| mlgWiFiNode.SSID==null) break;
				P2PDev.WiFiInFo.Mode=1;
				P2PDev.WiFiInFo.StName=mlgWiFiNode.SSID;
				P2PDev.WiFiInFo.StPwd=Iput1Str;
				SdResult= P2PDev.SetWiFiInFo(P2PDev.P2PCntx, P2PDev.WiFiInFo);
				IsSetWiFiCfgOk=(SdResult>0);
				mlgWiFiNode=null;
                // A sent password is remembered per SSID, and the list is saved when lgAddWiFiItem
                // reports a change, so the next password dialog for that network is prefilled.
                if(P2PMange.lgAddWiFiItem(P2PDev.WiFiInFo.StName, P2PDev.WiFiInFo.StPwd))
					P2PMange.lgSaveWiFiList(DevSetUpActivity.this);//保存数据，更新原始集合
				break;
			case lgIDIpt1_SendEmail: //邮件设置-------------------------------------------确定发件人邮箱
				if(!isEmail(Iput1Str)){
					P2PMange.lgShowMsg(DevSetUpActivity.this,lgLc.Str(DevSetUpActivity.this,R.string.ShowMsg_IptEmailAdrErr));
				}
				else{
					SetSendEmail.setRtext(Iput1Str);
					mDialog.dismiss();
				}
				break;
			case lgIDIpt1_EmailPwd: //邮件设置-------------------------------------------确定发件人密码
                SetSendEmailPwd.setRtext(Iput1Str);
                mDialog.dismiss();
				break;
			case lgIDIpt1_SmtpAddr: //邮件设置-------------------------------------------SMTP服务器
				if(!isServerAddr(Iput1Str)){
					P2PMange.lgShowMsg(DevSetUpActivity.this,lgLc.Str(DevSetUpActivity.this,R.string.ShowMsg_IptSmtpAdrErr));
				}
				else{
					SetEmailServer.setRtext(Iput1Str);
					RecModleView.setVisibility(View.GONE);
					mDialog.dismiss();
				}
				break;
			case lgIDIpt1_SmtpPort: //邮件设置-------------------------------------------SMTP端口
				// Non-numbers and values above 65535 are rejected. Zero or negative numbers pass
				// here and are caught by the port check on the email page.
				boolean PortErr;
				try{
					PortErr=Integer.parseInt(Iput1Str)>0xFFFF;
				}catch(NumberFormatException e){//非数字输入
					PortErr=true;
				}
				if(PortErr){
					P2PMange.lgShowMsg(DevSetUpActivity.this,lgLc.Str(DevSetUpActivity.this,R.string.ShowMsg_IptSmtpProErr));
				}
				else{
					SetEmailServerPort.setRtext(Iput1Str);
					mDialog.dismiss();
				}
				break;
			case lgIDIpt1_RecvEmail: //邮件设置-------------------------------------------接收者邮箱
                if(isEmail(Iput1Str)){
                    SetReceiveEmail.setRtext(Iput1Str);
                    mDialog.dismiss();
                }
                else P2PMange.lgShowMsg(DevSetUpActivity.this,lgLc.Str(DevSetUpActivity.this,R.string.ShowMsg_IptEmailAdrErr));
				break;
			case lgIDIpt2_WiFiStCfig://WiFi模式设置//来自其他网络按钮
				if(Iput1Str.equals("")){
					P2PMange.lgShowMsg(DevSetUpActivity.this, lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_IptWiFiNameEmpty));
					return;
				}
				if(P2PDev==null || P2PDev.WiFiInFo==null) break;
				P2PDev.WiFiInFo.Mode=1;
				P2PDev.WiFiInFo.StName=Iput1Str;
				P2PDev.WiFiInFo.StPwd=Iput2Str;
				SdResult= P2PDev.SetWiFiInFo(P2PDev.P2PCntx, P2PDev.WiFiInFo);
				LgStr= lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_Setting);
				IsSetWiFiCfgOk=(SdResult>0);
				isShowSetPwdError=SdResult>0;
				break;
			case lgIDIpt3_SetDevPwd://设置设备密码
				LgStr= lgLc.Str(DevSetUpActivity.this,R.string.ShowMsg_Setting);
				if(P2PDev==null) break;
				// The old password must equal the stored one, and the two new entries must match
				// and be at least 4 characters long. Each failure returns with the dialog still
				// open.
				if(!Iput1Str.equals(P2PDev.Pwd)){//旧密码错误
					P2PMange.lgShowMsg(DevSetUpActivity.this, lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_IptOldPwdErr));return;
				}
				if(!Iput2Str.equals(Iput3Str)) {//两次或密码不一致
					P2PMange.lgShowMsg(DevSetUpActivity.this, lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_IptMismatch));return;
				}
				if(Iput2Str.length()<4) {//长度小于4
					P2PMange.lgShowMsg(DevSetUpActivity.this, lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_Iptlt4Word));return;
				}
				SdResult= P2PDev.SetDevPwd(P2PDev.P2PCntx,Iput2Str);
				isShowSetPwdError=SdResult>0;
				break;
		}

		// Cases that left LgStr null need no loading dialog. Otherwise a positive send opens the
		// loading dialog with a 25 s wait, and a failed or skipped send (SdResult still -1) shows
		// the disconnected message.
		if(LgStr==null) return;
		if(SdResult>0){
			lgDialogView.closeDialog(DialogView);
			DialogView=lgDialogView.createLoadingDialog(DevSetUpActivity.this,true,LgStr);
			mHandler.sendEmptyMessageDelayed(MSG_SendCmd,25000);
		}
		else P2PMange.lgShowMsg(DevSetUpActivity.this, lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_DisConnect));
	}

	/**
	 * Cancelling the loading dialog also cancels the pending timeout and reset messages.
	 */
	@Override
	public void onDismisslgDialogView() {
		if(mHandler!=null){
			mHandler.removeMessages(MSG_SendCmd);
			mHandler.removeMessages(MSG_ResetBoard);
		}
		lgDialogView.closeDialog(DialogView);
	}

	/**
	 * Handles the picker result by request id. Sync time sends the chosen milliseconds as seconds.
	 * Start and end times are seconds of the day, hour*3600+minute*60, so 08:30 is 30600. A start
	 * must stay before the entry's end and an end after its start; otherwise the picker stays open
	 * with a message. A valid time updates only that row of the local list.
	 */
	@Override
	public void lgNumberPickerCallback(lgNumberPicker mDialog, int ID, long SelTimeMs){
        LgP2P.lgTRecNode mRecNode;
		lgNumberPicker.lgDateTime mlgDateTime= mDialog.getDataTime();
        switch (ID){
            case SYNC_TIME_ID://同步时间
				mDialog.dismiss();
				if (P2PDev==null|| P2PDev.ConnectState(P2PDev.P2PCntx)<2) return;
                int SdResult= P2PDev.SyncTime(P2PDev.P2PCntx,SelTimeMs/1000);
                if(SdResult>0){
                    lgDialogView.closeDialog(DialogView);
                    DialogView=lgDialogView.createLoadingDialog(this,true,lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_SyncTimeIng));
                    mHandler.sendEmptyMessageDelayed(MSG_SendCmd,5000);
                }
                break;
            case REC_STIME_ID://录像列表--开始时间
				if(ClickPosition<0 || ClickPosition>=RecTimeList.size()){
					break;
				}
				mRecNode=RecTimeList.get(ClickPosition);
				long st=(mlgDateTime.hour*3600)+(mlgDateTime.minute*60);
				if(st>=mRecNode.EndTimeS){
					P2PMange.lgShowMsg(DevSetUpActivity.this,lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_StTimeMastLtEnTime));
					return;
				}
				mDialog.dismiss();
				mRecNode.StartTimeS =st;
				mRecTimeAdapter.updataView(ClickPosition,RecTimmingListView);
				ClickPosition=-1;
                break;
            case REC_ETIME_ID://录像列表--结束时间
				if(ClickPosition<0 || ClickPosition>=RecTimeList.size()){
					break;
				}
				mRecNode=RecTimeList.get(ClickPosition);
				long et=(mlgDateTime.hour*3600)+(mlgDateTime.minute*60);
				if(et<=mRecNode.StartTimeS){
					P2PMange.lgShowMsg(DevSetUpActivity.this,lgLc.Str(DevSetUpActivity.this, R.string.ShowMsg_EtTimeMastLaSnTime));
					return;
				}
				mDialog.dismiss();
				mRecNode.EndTimeS =et;
				mRecTimeAdapter.updataView(ClickPosition,RecTimmingListView);
				ClickPosition=-1;
                break;
        }
	}
}
