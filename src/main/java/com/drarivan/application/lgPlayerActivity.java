/*
 * Full-screen landscape player for a recording. It reads a path and title from the starting
 * Intent, opens the path with lgAVPlayer, and draws each decoded YUV frame in an lgEyeView. Player
 * callbacks, view touches and the slider feed shared UI state. MyThread ticks every 50 ms and
 * posts messages to mHandler to refresh the time text and to hide the top and control bars after 4
 * s without interaction. Callbacks and the thread are attached in onResume and removed in onPause.
 * Playback is stopped by the back button or in onDestroy, and the activity finishes when the
 * player reports state 3.
 */
package com.drarivan.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivan.iovedoez.R;
import com.drarivan.lgUtil.lgUtil;
import com.drarivan.lgp2plib.lgAVPlayer;
import com.drarivan.lgp2plib.lgEyeView;
import com.drarivan.myView.lgLc;
import com.drarivan.myView.lgMeterView;
import com.drarivan.myView.lgTouchView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class lgPlayerActivity extends Activity implements
        lgAVPlayer.AVPlayerInterface, lgEyeView.lgEyeViewInterface, View.OnClickListener,
        lgTouchView.lgTouchViewInterface {
    private static final String TAG = "lgPlayerActivity";
    //参数键
    public static final String PLAY_PATH_KEY = "PlayPathKey";
    public static final String PLAY_TITLE_KEY = "PlayTitleKey";
    //消息
    private static final int MSG_GONE_TIMEOUT = 1;
    private static final int MSG_UpDraw = 2;
    private static final int MSG_Exit = 3;
    private static final int MSG_UpPlyTIme = 4;
    //创建文件夹命名格式
    public static SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat nameFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
    //参数
    private static final float IndSl = 0.025f;//间距占屏高比
    private static final float TVHSl = 0.10f;//按钮条高占屏比
    /**
     * Static, so the play or pause choice outlives this activity instance. onCreate resets it to
     * true, and onResume resumes playback only when it is true.
     */
    private static boolean PlyPlayBtnFlag = true;//true继续播放  false暂停播放

    //====屏幕自适应===============================
    private DisplayMetrics dmSize = null;
    //==播放画面===================================
    private int PWidth = 0;//保存软解码的分辨率
    private int PHeight = 0;
    private lgAVPlayer mAVPlayer = new lgAVPlayer();
    private MyThread mThread = null;
    private lgEyeView mEyeView = null;
    //==加载进度条==============================
    private ProgressBar LoadProgressBar = null;
    //==表盘==================
    private lgMeterView MeterView = null;
    //==播放TopBar==========================
    private FrameLayout PlyTbrView = null;
    private Button PlyBreakBtn = null;
    private TextView PlyTitle = null;
    private Button PlyPhotoBtn = null;
    //==播放CtrlBar=========================
    private FrameLayout PlyStateView = null;
    private Button PlyPlayBtn = null;
    private lgTouchView PlyTouchView = null;
    private TextView PlyTimeText = null;
    private ProgressBar PlyProgressBar = null;

    //==系统调用==================================
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Refreshes the cached display metrics and reapplies full screen when the configuration
        // changes, such as a flip between the two landscape sides that SENSOR_LANDSCAPE allows.
        lgLc.InitLocaleLanguage(this);
        Log.w(TAG, "onConfigurationChanged: ");
        //==更新界面/横竖屏=========================
        dmSize = getResources().getDisplayMetrics();
        lgUtil.SetAttributes(this, false);//全屏
        super.onConfigurationChanged(newConfig);
    }

    //已经在后台的Activity被再次打开（最近使用，桌面触发启动）
    @Override
    protected void onNewIntent(Intent intent) {
        // Stores a relaunch Intent so that getIntent returns it. The path and title were already
        // read in onCreate, so this does not reload playback.
        super.onNewIntent(intent);
        if (intent != null)
            setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lgLc.InitLocaleLanguage(this);

        //屏幕保持常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Order matters below: the views are looked up before the layout is sized and before the
        // title, time and slider fields are written.
        setContentView(R.layout.activity_lg_player);
        lgUtil.SetAttributes(this, false);//全屏
        //添加堆栈
        BaseApplication.getInstance().addActivity(this);
        //强制横屏（重载-OnConfigurationChange回调),传感器自动识别正反横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        //==查询Layout=============================
        lgFindPlyView();

        //==获取屏幕布局===========================
        dmSize = getResources().getDisplayMetrics();

        //==设置布局界面===========================
        lgSetLayoutLand(dmSize);

        Intent intent = getIntent();
        String PlayPath = intent.getStringExtra(PLAY_PATH_KEY);
        String PlyTitleT = intent.getStringExtra(PLAY_TITLE_KEY);
        PlyTitle.setText(PlyTitleT);
        //清除缓存
        PlyTimeText.setText("00:00/00:00");
        PlyProgressBar.setProgress(0);
        PlyTouchView.Value = 0;
        mEyeView.DrawColor(0);
        //初始按钮/时间状态(播放/T/0)
        SetPlayBtnState(true);

        //==打开回放===========================
        int ret = mAVPlayer.StartPlay(1, PlayPath);
        // A negative result from StartPlay is only logged; the activity stays open.
        if (ret < 0) {
            Log.d(TAG, "");
        }
        Log.d(TAG, "onCreate:" + ((ret >= 0) ? "打开成功" : "打开失败"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart:");
    }

    @Override
    protected void onResume() {
        // Listeners are attached here and detached in onPause, so the player and views call back
        // only while the activity is resumed. Playback resumes only if the user had not paused it.
        super.onResume();
        Log.d(TAG, "onResume:");
        //连接回调
        PlyTouchView.Interface = this;
        mEyeView.Interface = this;
        //启动播放
        if (mAVPlayer != null) mAVPlayer.Interface = this;
        if (mAVPlayer != null && PlyPlayBtnFlag == true) {
            mAVPlayer.ContinuePlay();
        }
        startMThread();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause:");
        // The thread and the listeners are torn down together. As a result, mThread is non-null
        // whenever the touch callback is registered, and that callback reads mThread directly.
        stopMThread();
        //取消回调
        PlyTouchView.Interface = null;
        mEyeView.Interface = null;
        //暂停播放
        if (mAVPlayer != null) {
            mAVPlayer.PausePlay();
            mAVPlayer.Interface = null;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: 开始销毁");
        // Same guard as onStopPlay: StopPlay is called unless the player already reports state 3.
        if (mAVPlayer.PlayState() != 3)
            mAVPlayer.StopPlay();//停止播放
        //删除堆栈
        BaseApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly; playback is then stopped by onDestroy.
        finish();
    }

    //==查询所有VIEW==========================================
    private void lgFindPlyView() {
        //==画面===================================
        mEyeView = findViewById(R.id.lgPlayerEyeView);
        LoadProgressBar = findViewById(R.id.lgPlayerLoadProgress);
        MeterView = findViewById(R.id.lgPlayerMeterView);
        //==播放TopBar=========================
        PlyTbrView = findViewById(R.id.lgPlayerTobBar);
        PlyBreakBtn = findViewById(R.id.lgPlayerBreakBtn);
        PlyTitle = findViewById(R.id.lgPlayerTitle);
        PlyPhotoBtn = findViewById(R.id.lgPlayerPhotoBtn);
        //==播放CtrlBar=========================
        PlyStateView = findViewById(R.id.lgPlayerStateView);
        PlyPlayBtn = findViewById(R.id.lgPlayerPlayBtn);
        PlyTouchView = findViewById(R.id.lgPlayerTouchView);
        PlyTimeText = findViewById(R.id.lgPlayerTimeText);
        PlyProgressBar = findViewById(R.id.lgPlayerTimeProgress);
        //监听
        PlyBreakBtn.setOnClickListener(this);
        // The photo button is hidden and gets no listener, so only the back and play buttons reach
        // onClick.
        PlyPhotoBtn.setVisibility(View.GONE);
        PlyPlayBtn.setOnClickListener(this);
    }

    //==布局====================================================
    private void lgSetLayoutLand(DisplayMetrics dm) {    //横屏布局
        // Sizes every view in pixels from the screen. On a 1920x1080 display, cFilterHeight is 27
        // and the bar height is min(135, 150) = 135; the time bar uses that same height.
        final float cWidth = dm.widthPixels;
        final float cHeight = dm.heightPixels;
        //header计算最大高度
        final float cFilterHeight = cHeight * IndSl;
        final float cTopBarHeight = Math.min(cHeight / 8, 150.0f);
        final float cTimeHeight = cTopBarHeight;
        //===播放画面=======================================
        lgUtil.setViewFLayout(0, 0, cWidth, cHeight, mEyeView);
        //设置加载条
        lgUtil.setViewFLayout((cWidth - cTopBarHeight) / 2, (cHeight - cTopBarHeight) / 2,
                cTopBarHeight, cTopBarHeight, LoadProgressBar);
        //表盘
        final float MeterHeight = cTopBarHeight / 2;//bar高(底边高)
        // The meter keeps a 200:55 aspect: a 67.5 px height gives about 245 px of width. It is
        // centred horizontally and sits 10 px above the bottom edge.
        final float MeterWidth = (200 * MeterHeight / 55);
        lgUtil.setViewFLayout((cWidth - MeterWidth) / 2, (cHeight - MeterHeight) - 10,
                MeterWidth, MeterHeight, MeterView);
        //===播放条===========================================
        lgUtil.setViewFLayout(0, 0, cWidth, cTopBarHeight, PlyTbrView);
        //拆分父类
        lgUtil.setViewFLayout(0, 0, cTopBarHeight, cTopBarHeight, PlyBreakBtn);
        // The title fills the space between the back and photo squares, for example 1920 - 2*135 =
        // 1650 px.
        lgUtil.setViewFLayout(cTopBarHeight, 0, cWidth - (2 * cTopBarHeight),
                cTopBarHeight, PlyTitle);
        lgUtil.setViewFLayout(cWidth - cTopBarHeight, 0, cTopBarHeight, cTopBarHeight, PlyPhotoBtn);

        //===Ctrl条===========================================
        lgUtil.setViewFLayout(0, (cHeight - cTimeHeight), cWidth, cTimeHeight, PlyStateView);
        //拆分父类
        lgUtil.setViewFLayout(cFilterHeight / 2, 0, cTimeHeight, cTimeHeight, PlyPlayBtn);
        //注意Layout参数是相对父类的位置参数
        lgUtil.setViewFLayout(cTimeHeight + cFilterHeight,
                (cTimeHeight - (cTimeHeight / 8)) / 2, cWidth - cFilterHeight
                        - cFilterHeight - cTimeHeight,
                cTimeHeight / 8, PlyProgressBar);
        // The touch view shares the progress bar's x and width, which in the example are x = 135 +
        // 27 = 162 and width 1920 - 27 - 27 - 135 = 1731. It takes the full bar height, while the
        // bar itself is 1/8 of that height and vertically centred.
        lgUtil.setViewFLayout(cTimeHeight + cFilterHeight, 0, cWidth - cFilterHeight
                        - cFilterHeight - cTimeHeight,
                cTimeHeight, PlyTouchView);
        // The time text covers the lower half of the control bar across its full width.
        lgUtil.setViewFLayout(0, cTimeHeight / 2, cWidth, cTimeHeight / 2, PlyTimeText);
        //==设置字体大小===========================
        PlyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, cTopBarHeight * 0.4f);
        PlyTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cTimeHeight / 2 * 0.6f);
        //==滑动条======================================
        PlyTouchView.MaxValue = 1000;
        PlyTouchView.MinValue = 0;
        PlyTouchView.Value = 0;
        PlyProgressBar.setMax(1000);
        PlyProgressBar.setProgress(0);
        mEyeView.setEyeModle(0);
    }

    @Override
    public void onClick(View v) {
        // The back button stops playback before finishing; the play button toggles the shared
        // pause flag.
        switch (v.getId()) {
            case R.id.lgPlayerBreakBtn:
                onStopPlay();
                finish();
                break;
            case R.id.lgPlayerPlayBtn:
                SetPlayBtnState(!PlyPlayBtnFlag);
                break;
        }
    }

    //停止播放
    private void onStopPlay() {
        if (mAVPlayer != null && mAVPlayer.PlayState() != 3) {
            mAVPlayer.StopPlay();
            Log.d(TAG, "onStopVodPlay: 停止播放");
        }
    }

    //播放/暂停按钮
    private void SetPlayBtnState(boolean start) {
        // Writes the static flag and drives the player to match, so the button icon, the flag and
        // the player's pause state change together.
        PlyPlayBtnFlag = start;
        if (PlyPlayBtnFlag) {
            mAVPlayer.ContinuePlay();
            PlyPlayBtn.setBackgroundResource(R.mipmap.horizontal_play);
        } else {
            mAVPlayer.PausePlay();
            PlyPlayBtn.setBackgroundResource(R.mipmap.horizontal_stop);
        }
        int ret = -1;
        Log.d(TAG, "点播：" + (PlyPlayBtnFlag ? "播放中" : "暂停中") + "   ret:" + ret);
    }

    @Override
    public void lgTouchViewCallback(float value, int eve) {
        // Event 1 pauses playback and cancels the auto-hide. Event 2 mirrors the slider value into
        // the progress bar and time text without seeking. Event 3 seeks to the slider value,
        // resumes playback and restarts the 4 s hide countdown.
        switch (eve) {
            case 1:
                //清除标题条超时，暂停播放
                mThread.mTimeOut = -1;
                SetPlayBtnState(false);
                break;
            case 2:
                PlyProgressBar.setProgress((int) (value));
                SetTimeText((int) (PlyTouchView.Value), (int) (PlyTouchView.MaxValue));
                break;
            case 3:
                //已经播放到文件尾，可能会出现打开失败，向回移动1秒
                if (PlyTouchView.Value >= PlyTouchView.MaxValue) {
                    // Example: with MaxValue 60000, a value of 60000 becomes 59000. With MaxValue
                    // 800 it stays 800, because the step back needs a maximum above 1000.
                    PlyTouchView.Value = (PlyTouchView.MaxValue > 1000) ?
                            PlyTouchView.MaxValue - 1000 : PlyTouchView.MaxValue;
                }
                //发移动播放命令,发播放命令
                mAVPlayer.SeekTimeMs((long) PlyTouchView.Value);
                SetPlayBtnState(true);
                //标题，顶栏恢复有效超时
                mThread.mTimeOut = System.currentTimeMillis();
                break;
        }
    }

    //更新时间文本和进度条
    private void SetTimeText(int curMs, int durMs) {
        int totalSec, sec, min;
        // Example: curMs 75500 and durMs 3723000 give 01:15/62:03. Minutes are not folded into
        // hours.
        totalSec = curMs / 1000;
        sec = totalSec % 60;
        min = totalSec / 60;
        totalSec = durMs / 1000;
        int sec2 = totalSec % 60;
        int min2 = totalSec / 60;
        String text = String.format(Locale.ENGLISH, "%02d:%02d/%02d:%02d", min,
                sec, min2, sec2);
        PlyTimeText.setText(text);
        // Also enables the slider and sets both it and the progress bar to a 0..durMs range in ms,
        // the same unit that SeekTimeMs later receives.
        PlyTouchView.Enable = true;
        PlyTouchView.MaxValue = durMs;
        PlyTouchView.MinValue = 0;
        PlyTouchView.Value = curMs;
        PlyProgressBar.setMax(durMs);
        PlyProgressBar.setProgress(curMs);
    }

    //==soft回调====================================================
    @Override
    public void lgEyeViewCallbackTouchEven(lgEyeView view, int Status) {
        // Only status 1 from this activity's own eye view toggles the bars; any other status or
        // view is ignored.
        if (Status != 1 || view != mEyeView)
            return;
        //单击
        setPlayGoneView((PlyTbrView.getVisibility() == View.GONE) ?
                View.VISIBLE : View.GONE);
    }

    //绘制UI界面时调用（画面格式更新）
    @Override
    public void lgEyeViewCallbackUpDraw() {
        // Sent through mHandler so that the meter update runs on the thread that created the
        // handler.
        mHandler.sendEmptyMessage(MSG_UpDraw);
    }

    //==消息管理====================================================
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UpPlyTIme:
                    // Time and slider update only while the player reports state 1; in other
                    // states the display keeps its last values.
                    if (mAVPlayer.PlayState() == 1)//播放中更新
                        SetTimeText((int) mAVPlayer.GetCurTimeMs(), (int) mAVPlayer.GetDurTimeMs());
                    break;
                case MSG_GONE_TIMEOUT://空闲超时
                    setPlayGoneView(View.GONE);
                    break;
                case MSG_UpDraw://软解码更新UI
                    if (mEyeView != null) {
                        //设置表盘
                        boolean isl = (mEyeView.EnableGesture != 0);
                        boolean itb = (PlyTbrView.getVisibility() == View.GONE);
                        MeterView.setVisibility((mEyeView.getMscl() && itb && isl ? View.VISIBLE : View.GONE));
                        MeterView.setRotate(mEyeView.getMoveDxp());
                    }
                    break;
                case MSG_Exit:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void lgAVPlayerSateCallbac(int sta) {
        // Player state 3 stops the player and closes the activity.
        if (sta == 3)
            mAVPlayer.StopPlay();
        if (sta == 3)
            finish();
    }

    @Override
    public void lgAVPlayerStreamCallback(byte[] pData, int Width, int Height) {
        // Frames with no data or a zero size are dropped. The first drawn frame hides the loading
        // spinner.
        if (mEyeView == null || pData == null || Width < 1 || Height < 1)
            return;
        if (LoadProgressBar.getVisibility() == View.VISIBLE) {
            LoadProgressBar.setVisibility(View.GONE);
        }
        // View settings reset only when the frame size changes, so the user's zoom and pan persist
        // across frames of the same size. A 1280x960 stream gets EnableGesture 0 and no aspect
        // fit. Any other size gets EnableGesture 7 with aspect fit. Both start at the minimum zoom
        // with no offset.
        if (PWidth != Width || PHeight != Height) {
            PWidth = Width;
            PHeight = Height;
            if (PWidth == 1280 && PHeight == 960) {
                mEyeView.EnableGesture = 0;
                mEyeView.setZ(mEyeView.getMinZ());
                mEyeView.setMoveAxes(0, 0, 0);
                mEyeView.setEyeAspectFit(false);
            } else {
                mEyeView.EnableGesture = 7;
                mEyeView.setZ(mEyeView.getMinZ());
                mEyeView.setMoveAxes(0, 0, 0);
                mEyeView.setEyeAspectFit(true);
            }
        }
        mEyeView.DrawYUV(pData, Width, Height);
    }

    //==显示/隐藏=================================================================
    //设置全屏显示状态（显示或隐藏UI）
    //0:可见 不等于0：隐藏
    private void setPlayGoneView(int ViewVisible) {
        //显示工具条
        PlyTbrView.setVisibility(ViewVisible);
        PlyStateView.setVisibility(ViewVisible);
        //显示表盘
        boolean iTb = (PlyTbrView.getVisibility() == View.GONE);
        // The meter is shown only when getMscl is true and the bars are hidden. Showing the bars
        // restarts the 4 s hide countdown from now; hiding them sets -1, which MyThread treats as
        // no countdown.
        MeterView.setVisibility(((mEyeView.getMscl() && iTb) ? View.VISIBLE : View.GONE));
        //设置全屏时间
        if (mThread != null)
            mThread.mTimeOut = (ViewVisible == View.VISIBLE) ?
                    System.currentTimeMillis() : -1;
    }

    //==界面线程=================================================================
    private class MyThread extends Thread {
        /**
         * Starts at construction time, so the bars hide about 4 s after each onResume unless
         * touched. A value of zero or below disables the countdown.
         */
        public long mTimeOut = System.currentTimeMillis();//初始超时
        /**
         * Set by stopMThread, which also interrupts the sleep, so the loop ends without waiting
         * for the next check.
         */
        public boolean IsExit = false;
        public long upTimems = 0;

        @Override
        public void run() {
            // Each 50 ms tick posts a time update once more than 200 ms have passed since the last
            // one, which is roughly every fifth tick.
            while (!IsExit) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                long scTime = System.currentTimeMillis();
                //更新时间
                if (scTime - upTimems > 200) {
                    upTimems = scTime;
                    mHandler.sendEmptyMessage(MSG_UpPlyTIme);
                }
                //判断超时
                if (mTimeOut > 0) {
                    // If the clock moved backwards, the countdown restarts from now instead of
                    // running long.
                    if (scTime < mTimeOut) {
                        mTimeOut = scTime;
                    }
                    // The countdown disables itself before posting, so MSG_GONE_TIMEOUT is sent
                    // once per countdown.
                    if ((scTime - mTimeOut) > 4000) {
                        mTimeOut = -1;//立即清0
                        mHandler.sendEmptyMessage(MSG_GONE_TIMEOUT);
                    }
                }
            }
        }
    }

    private void startMThread() {
        // Keeps one thread at a time. A new one is made on each onResume after stopMThread cleared
        // the field, and its creation restarts the hide countdown.
        if (mThread == null) {
            mThread = new MyThread();
            mThread.start();
        }
    }

    private void stopMThread() {
        if (mThread != null) {
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
        }
    }
}
