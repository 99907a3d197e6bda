/*
 * Lists the recordings on the device SD card, grouped by date folder, and lets the user download,
 * delete or stream them remotely. In portrait the screen shows a top bar, a week strip with a date
 * pager, and a list of files for the selected date. In landscape it shows a full-screen playback
 * view with top and bottom control bars. Folder and file lists arrive through LgP2P callbacks and
 * are kept in the shared lgP2PMange singleton (DlItemList and CurlgDate), so they survive rotation
 * and re-entry, and are pushed into DLAdapter. Downloads are queued: a start the device reports as
 * busy marks the item DlWait, and end-of-download callbacks start the next waiting item. A 100 ms
 * Timer and mHandler hide the playback bars, and the handler closes loading dialogs on their 10 s
 * timeouts.
 */
package com.drarivan.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivan.Adapter.DLAdapter;
import com.drarivan.Adapter.DLListItem;
import com.drarivan.Adapter.DlFolderListItem;
import com.drarivan.Adapter.FolderPagerAdapter;
import com.drarivan.PhotoView.lgViewPager;
import com.drarivan.iovedoez.R;
import com.drarivan.lgUtil.lgUtil;
import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.lgp2plib.lgEyeView;
import com.drarivan.lgp2plib.lgP2PMange;
import com.drarivan.myView.lgDialog;
import com.drarivan.myView.lgDialogView;
import com.drarivan.myView.lgLc;
import com.drarivan.myView.lgMeterView;
import com.drarivan.myView.lgTouchView;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadActivity extends Activity implements lgDialog.lgDialogInterface, lgEyeView.lgEyeViewInterface, lgDialogView.lgDialogViewInterface, AdapterView.OnItemClickListener, DLAdapter.DLAdapterInterface, LgP2P.LgP2PInterface, lgTouchView.lgTouchViewInterface, FolderPagerAdapter.FolderPagerAdapterInterface {

    private String TAG = "DownloadActivity";
    /**
     * Shared singleton holding the device and the folder and file lists. This activity reads and
     * writes its DlItemList and CurlgDate, so the selected date and cached lists outlive any
     * single activity instance.
     */
    private lgP2PMange P2PMange = lgP2PMange.getInstance();
    /**
     * The device handle is read once when the activity is constructed and is never reassigned
     * here. Every call guarded by P2PDev != null is skipped for the whole life of the instance if
     * the manager had no device at that moment.
     */
    private LgP2P P2PDev = P2PMange.P2PDev;
    /**
     * The loading dialog currently shown. Each new loading dialog replaces it, and it is closed by
     * the timeout messages, the list and event callbacks, and onDismisslgDialogView.
     */
    private Dialog DialogView = null;           // 提示框
    /**
     * Handler message codes. The two timeouts are posted 10 s after a request and removed when the
     * matching reply, or a dismissal, arrives first.
     */
    private static final int MSG_GetFolderListTimeOut = 10000;// 获取文件列表超时
    private static final int MSG_GetStopDownloadTimeOut = 10001;// 停止下载超时
    private static final int MSG_SenGetFolderCmd = 10002;// 发送获取文件夹命令
    private static final int MSG_HiddenPlayView = 10003;          // 隐藏播放界面
    private static final int MSG_UpDraw = 10004;          // 更新描绘信息

    // 对话框类型
    private static final int P2P_DELETE_SDCAR_FILE = 0;
    /**
     * Passed to lgDialogXxh.show as the position argument and read back in lgDialogCallback. The
     * value decides whether Commit deletes the selected files or stops the download and finishes.
     */
    private static final int P2P_STOP_DOWNLOAD = 1;

    // 顶部视图
    private FrameLayout TopView = null;
    private Button ReturnBtn = null;
    private TextView TitleText = null;
    private TextView FolderText = null;
    private Button ListEidtBtn = null;
    private TextView EidtExitBtn = null;

    // 中间
    private FrameLayout MidView = null;
    private Button LetfBtn = null;
    private Button RrigthBtn = null;

    // 周
    private FrameLayout FolderWeekTextView = null;
    private TextView DlFolderWeekText0 = null;
    private TextView DlFolderWeekText1 = null;
    private TextView DlFolderWeekText2 = null;
    private TextView DlFolderWeekText3 = null;
    private TextView DlFolderWeekText4 = null;
    private TextView DlFolderWeekText5 = null;
    private TextView DlFolderWeekText6 = null;
    /**
     * Fractions of the screen height. A bar row is 10% of the height and the list inset is 2.5%,
     * so a 1920 px tall portrait screen gives sTVH = 192 px and sIS = 48 px.
     */
    private static final float TVHSl = 0.10f;                    // 比例
    private static final float IndSl = 0.025f;              // 索引指示符比例

    /**
     * Pager of date pages. FolderPagerAdapter.getDate turns a page index and a weekday index into
     * the date held in CurlgDate.
     */
    private lgViewPager FolderViewPager = null;
    private FolderPagerAdapter mFPagerAdatper = null;

    // 列表
    private FrameLayout DlEmptyView = null;
    private ImageView DlEmptyImg = null;
    private TextView DlEmptyText = null;
    private ListView ItemListView = null;
    private DLAdapter mDlAdapter = null;
    private FrameLayout DelBtn = null;
    private ImageView DelBtnImg = null;
    private TextView DelBtnText = null;

    // 播放
    private FrameLayout VodView = null;
    private lgEyeView mEyeView = null;
    private ProgressBar LoadProgressBar = null;                  // 播放进度条
    private lgMeterView MeterView = null;                        // 倾角

    // 播放 上部分
    private FrameLayout VodTbrView = null;
    private Button VodBreakBtn = null;
    private TextView VodTitle = null;
    private Button VodPhotoBtn = null;

    // 播放 下部分
    private FrameLayout VodStateView = null;
    private Button VodPlayBtn = null;
    private lgTouchView VodTouchView = null;                     // 进度条
    private TextView VodTimeText = null;                        // 时间
    private ProgressBar VodProgressBar = null;                  // 播放进度条/缓冲进度条

    /**
     * In-layout prompt used for both the delete and the stop-download confirmations. Its Interface
     * is attached only between onResume and onPause, so results are delivered only to a resumed
     * activity.
     */
    private lgDialog lgDialogXxh = null;

    /**
     * 设置播放页面的隐藏等
     */
    private void setPlayGoneView(int state) {
        // Only acts in landscape, where the playback bars exist. In portrait the bars and the
        // countdown are left untouched.
        int ori = getResources().getConfiguration().orientation;			// 获取屏幕方向
        if (ori == Configuration.ORIENTATION_PORTRAIT) return;
        this.VodTbrView.setVisibility(state);
        this.VodStateView.setVisibility(state);
        // sv is read after the visibility change, so the meter appears only when the bars have
        // just been hidden and the eye view reports getMscl().
        boolean sv = VodTbrView.getVisibility() == View.GONE;
        this.MeterView.setVisibility(mEyeView.getMscl() && sv ? View.VISIBLE : View.GONE);
        // Showing the bars restarts the auto-hide countdown at 40 timer ticks (40 × 100 ms = 4 s).
        // Hiding them cancels the countdown by setting it to -1.
        this.ViewGoneTicks = state == View.VISIBLE ? 4 * 10 : -1;
    }

    /**
     * Ticks left before the landscape bars hide, where -1 means no countdown is pending. UI-thread
     * code writes it and the Timer thread decrements it.
     */
    private long ViewGoneTicks = -1;                      // 播放页面隐藏时间
    private Timer mTime = null;
    private TimerTask timerTask = null;
    /**
     * Timer period in milliseconds; it is both the first delay and the interval of the auto-hide
     * tick.
     */
    private static final int TEXT_UP_TIME = 100;

    /**
     * Shared formats for snapshot paths, giving a per-day folder name and a time-of-day file name
     * down to milliseconds. They are static, so all instances share the same objects.
     */
    public static SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMMdd");
    public static SimpleDateFormat nameFormat = new SimpleDateFormat("HHmmssSSS");


    /**
     * 播放
     */
    private static boolean VodPlayBtnFlag = true;               // true:播放  flase：暂停
    /**
     * Incremented for each remote playback request and passed to SdCarVODStart. CallbackStream
     * draws only frames whose UserId equals it, so frames still arriving for an earlier file are
     * dropped. As a byte it wraps from 127 to -128. It is static, like VodPlayBtnFlag above, so
     * both keep their values across instances and rotations.
     */
    private static byte VodUserId = 0;
    /**
     * Title of the file being streamed. It is set when a remote play is requested and applied to
     * VodTitle by lgSetLayoutLand after the rotation that the request triggers.
     */
    private static String VodName = "";

    /**
     * Re-lays out every view for the new orientation without recreating the activity. It then
     * reloads the list for the current date from the shared manager and leaves edit mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 语言切换
        lgLc.InitLocaleLanguage(this);
        Log.w(TAG, "onConfigurationChanged: ");
        // Metrics are re-read because width and height swap on rotation. The layout methods and
        // inToListEditModel size everything from dmSize.
        this.dmSize = getResources().getDisplayMetrics();
        // The prompt dialog always covers the whole screen in either orientation.
        setViewFLayout(0, 0, dmSize.widthPixels, dmSize.heightPixels, lgDialogXxh);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lgSetLayoutPort(dmSize);                        // 竖屏
        } else {
            lgSetLayoutLand(dmSize);                        // 横屏
            // Entering landscape starts the 4 s auto-hide of the playback bars.
            this.ViewGoneTicks = 4 * 10;
        }
        // CurlgDate is non-null at this point because both layout methods just above create it
        // when it is missing.
        DlFolderListItem item = this.getDlListWithFloderList(P2PMange.DlItemList, P2PMange.CurlgDate.mDate);
        if (item != null && item.DlList != null)
            this.mDlAdapter.setList(item.DlList);
        else
            this.mDlAdapter.setList(null);
        this.mDlAdapter.notifyDataSetChanged();
        // Leaving edit mode also clears every selection and restores the full list height.
        this.inToListEditModel(false);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lgLc.InitLocaleLanguage(this);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		// 保持屏幕常亮，禁止锁屏
        setContentView(R.layout.activity_download);
        // Registers with the application's activity list. onDestroy removes it again with
        // finishActivity.
        BaseApplication.getInstance().addActivity(this);

        // These lookups only find views and do not read their DisplayMetrics argument, which is
        // still null here. The metrics are read right after, before any sizing.
        lgFindTopView(this.dmSize);
        lgFindListView(this.dmSize);
        lgFindVDOView();
        lgFindIputDialog();
        // Must come before the layout methods, which compute every size from these metrics.
        this.dmSize = getResources().getDisplayMetrics();
        setViewFLayout(0, 0, dmSize.widthPixels, dmSize.heightPixels, lgDialogXxh);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lgSetLayoutPort(dmSize);                // 竖屏
        } else {
            lgSetLayoutLand(dmSize);                // 横屏
            this.ViewGoneTicks = 4 * 10;
        }

        // The countdown runs on the Timer thread and only posts MSG_HiddenPlayView, so the views
        // themselves are changed on the UI thread by mHandler.
        mTime = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                // Counts down only in landscape. In portrait any pending countdown is dropped to
                // -1, so returning to landscape does not hide the bars from a stale count.
                if (DownloadActivity.this.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    // The timer ticks every TEXT_UP_TIME (100 ms), and ViewGoneTicks counts those
                    // ticks. A value of 4 * 10 = 40 hides the playback bars after 40 ×
                    // 100 ms = 4 s. -1 means no countdown, and 0 is consumed at once.
                    if (DownloadActivity.this.ViewGoneTicks > 0) DownloadActivity.this.ViewGoneTicks--;
                    if (DownloadActivity.this.ViewGoneTicks == 0) {
                        // Reset to -1 before posting so that exactly one hide message is sent per
                        // countdown.
                        DownloadActivity.this.ViewGoneTicks = -1;
                        mHandler.sendEmptyMessage(MSG_HiddenPlayView);
                    }
                } else DownloadActivity.this.ViewGoneTicks = -1;

            }
        };
        // The first tick fires after 100 ms and then every 100 ms until onDestroy cancels the
        // timer.
        mTime.schedule(timerTask, TEXT_UP_TIME, TEXT_UP_TIME);
        Log.d(this.TAG, "onCreate: ");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Without a device nothing is requested and the error is only logged.
        if (P2PDev != null) {
            // Registers this activity as the callback interface for the current device context.
            P2PMange.lgSetDevInterface(this, P2PDev.P2PCntx);

            // The folder list is requested only when the shared list is missing or empty.
            // Otherwise the cached date and list are shown again, for example after returning from
            // the local player.
            if (P2PMange.DlItemList == null || P2PMange.DlItemList.size() < 1) {
                int ret = P2PDev.GetSdCarPathInfo(P2PDev.P2PCntx,
                        P2PDev.new lgSdCarFolderNode(5, null));
                // A non-negative return means the request went out. MSG_SenGetFolderCmd then opens
                // the loading dialog and arms the 10 s timeout through the handler.
                if (ret >= 0) {
                    // 获取普通录像目录
                    this.mHandler.sendEmptyMessage(MSG_SenGetFolderCmd);
                } else P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));

                Log.i(TAG, "onStart 获取普通录像目录 返回：" + ret);
            } else {
                // Restores the pager page and the file list of the shared date, and leaves edit
                // mode so no stale selection remains.
                if (mFPagerAdatper != null && P2PMange.CurlgDate != null && P2PMange.DlItemList != null &&
                        mDlAdapter != null) {
                    mFPagerAdatper.CurlgDate = P2PMange.CurlgDate;
                    FolderViewPager.setCurrentItem(P2PMange.CurlgDate.position);
                    DlFolderListItem item = this.getDlListWithFloderList(P2PMange.DlItemList,
                            mFPagerAdatper.CurlgDate.mDate);
                    this.mDlAdapter.setList(item != null ? item.DlList : null);
                    mDlAdapter.notifyDataSetChanged();
                    inToListEditModel(false);
                    Log.d(TAG, "onStart: 偏移：" + P2PMange.CurlgDate.position);
                }
            }
        } else Log.e(TAG, "onStart: P2PDev = null;");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The eye view and dialog callbacks are connected only while resumed, so touches and
        // dialog results are not handled by a paused activity.
        mEyeView.Interface = this;
        lgDialogXxh.Interface = this;
        // Playback resumes only if the user had not paused it. onPause always pauses the device
        // stream but leaves VodPlayBtnFlag unchanged.
        if (P2PDev != null && VodPlayBtnFlag) P2PDev.SdCarVODContinue(P2PDev.P2PCntx);
        Log.d(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEyeView.Interface = null;
        lgDialogXxh.Interface = null;
        // Pauses remote playback whenever the activity leaves the foreground.
        if (P2PDev != null) P2PDev.SdCarVODPause(P2PDev.P2PCntx);
        Log.d(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: " + mTime);
        // The stream is stopped only when a timer exists, which is the case once onCreate has run;
        // the timer is cancelled and cleared first.
        if (mTime != null) {
            mTime.cancel();
            mTime = null;
            if (P2PDev != null) {
                P2PDev.SdCarVODStop(P2PDev.P2PCntx);
                Log.d(TAG, "onDestroy: 停止点播");
            }
        }

        if (mEyeView != null) {
            // The field is nulled after Free(), so CallbackStream and the redraw handler, which
            // both check it for null, stop using the view.
            mEyeView.Free();
            mEyeView = null;
        }
        BaseApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    /**
     * 设置布局 竖屏
     */
    private void lgSetLayoutPort(DisplayMetrics dm) {
        lgUtil.SetAttributes(this, true);			// 清除应用程序全屏

        // Portrait shows the top bar, week strip and list and hides the playback view. The
        // edit-mode controls start hidden until inToListEditModel(true).
        this.TopView.setVisibility(View.VISIBLE);
        this.MidView.setVisibility(View.VISIBLE);
        this.DlEmptyView.setVisibility(View.VISIBLE);
        this.ItemListView.setVisibility(View.VISIBLE);
        this.ListEidtBtn.setVisibility(View.VISIBLE);
        this.EidtExitBtn.setVisibility(View.GONE);
        this.DelBtn.setVisibility(View.GONE);
        this.VodView.setVisibility(View.GONE);

        float w = dm.widthPixels;
        float h = dm.heightPixels;
        // Worked sizes for a 1080×1920 screen: sTVH = 192, sIS = 48, topTVH = 64 and topFTH = 128
        // split the top bar into a title over a folder line, and sbh = 153.6 is the square button
        // size.
        float sTVH = h * TVHSl;
        float sIS = h * IndSl;
        float topTVH = sTVH / 3f;
        float topFTH = topTVH * 2f;
        float sbh = sTVH * (4 / 5.f);
        float sbt = sTVH - sbh;

        // 顶部
        setViewFLayout(0, 0, w, sTVH, this.TopView);
        // Buttons are aligned to the bottom of the bar, so top = sTVH - sbh = 38.4 px in the
        // example.
        setViewFLayout(0, sTVH - sbh, sbh, sbh, this.ReturnBtn);
        setViewFLayout(0, 0, w, topFTH, this.TitleText);
        setViewFLayout(0, sTVH - topTVH, w, topTVH, this.FolderText);
        setViewFLayout(w - sbh, sTVH - sbh, sbh, sbh, this.ListEidtBtn);
        // The exit text is 1.3 times the edit button's width and shares its right edge.
        // inToListEditModel shows only one of the two at a time.
        setViewFLayout(w - sbh * 1.3f, sTVH - sbh, sbh * 1.3f, sbh, this.EidtExitBtn);

        // Text sizes are in pixels and half of each line's height: 64 px for the title and 32 px
        // for the folder line in the example.
        TitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, topFTH / 2.f);
        FolderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTVH / 2.f);
        EidtExitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, sbh / 3.2f);
        EidtExitBtn.setPadding(0, 0, (int) (sbh / 6.f), 0);

        // 中部
        float sbw = sTVH * 100 / 150.0f;
        // Each arrow button is two thirds of a bar row wide (128 px in the example), and the strip
        // between them gets the rest: 1080 - 256 = 824 px.
        float lvw = w - sbw * 2.0f;                     // 滑动列表宽度
        setViewFLayout(0, sTVH, w, sTVH, this.MidView);
        // (sTVH - sTVH) / 2 is 0, so the arrows fill the middle bar from top to bottom.
        setViewFLayout(0, (sTVH - sTVH) / 2.f, sbw, sTVH, this.LetfBtn);
        setViewFLayout(w - sbw, (sTVH - sTVH) / 2.f, sbw, sTVH, this.RrigthBtn);

        // 周
        float weekH = sTVH / 2.f;
        // The upper half of the middle bar holds the seven weekday labels and the lower half holds
        // the date pager. Both span the strip between the arrows.
        setViewFLayout(sbw, 0, lvw, weekH, FolderWeekTextView);
        setViewFLayout(sbw, weekH, lvw, weekH, this.FolderViewPager);
        // Each label is one seventh of the strip (about 117.7 px in the example). Its height is
        // capped at half a bar row (96 px) and it is centred vertically, with text a third of that
        // height.
        float tw = lvw / 7.f;
        float th = Math.min(tw, weekH);
        TextView items[] = {DlFolderWeekText0, DlFolderWeekText1, DlFolderWeekText2, DlFolderWeekText3, DlFolderWeekText4,
                DlFolderWeekText5, DlFolderWeekText6};
        for (int i = 0; i < items.length; i++) {
            TextView view = items[i];
            setViewFLayout(tw * i, (weekH - th) / 2.0f, tw, th, view);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, th / 3.0f);

        }

        // 底部列表视图
        setViewFLayout(sIS / 2, sTVH * 2 + sIS / 2, w - sIS, h - sTVH * 2 - sIS, ItemListView);
        // The list starts below both bar rows with half an inset on every side. In the example
        // that is x = 24, y = 408, 1032 px wide and 1488 px tall. The divider is also half an
        // inset high.
        this.ItemListView.setDividerHeight((int) (sIS / 2));
        this.ItemListView.setOnItemClickListener(this);
        this.ItemListView.setVerticalScrollBarEnabled(true);
        // 空试图
        float emsize = Math.min(500.0f, 0.45f * w);
        // The empty-state image is at most 500 px or 45% of the width, with its height scaled by
        // 461/477. A 1080 px width gives 486 × about 469.7 px, centred on the screen.
        float emh = 461.0f * emsize / 477.0f;
        setViewFLayout(0, 0, w, h, DlEmptyView);
        setViewFLayout((w - emsize) / 2.0f, (h - emh) / 2.0f, emsize, emh, DlEmptyImg);
        // The empty text sits one inset below the image and reuses the weekday label height th for
        // its line, with text half that size.
        setViewFLayout(0, (h - emh) / 2.0f + emh + sIS, w, th, DlEmptyText);
        DlEmptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, th / 2.0f);

        // 删除按钮
        float sebh = 3.0f * sTVH / 4.0f;
        // The delete bar is three quarters of a bar row (144 px in the example) at the bottom. Its
        // icon keeps 100:140 (about 102.9 px wide) and ends at the centre line, where the text
        // begins.
        float sebw = sebh * 100 / 140.0f;
        setViewFLayout(0, h - sebh, w, sebh, DelBtn);
        setViewFLayout(w / 2.f - sebw, 0, sebw, sebh, DelBtnImg);                   // 100:140
        setViewFLayout(w / 2.f, 0, w / 2.f, sebh, DelBtnText);
        DelBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sebh / 3.0f);

        // 适配器
        this.mFPagerAdatper = new FolderPagerAdapter(this, P2PMange.DlItemList, lvw, weekH);
        this.mFPagerAdatper.Interface = this;
        // When no date has been chosen yet, today's date is placed on page
        // FolderPagerAdapter.MIDVALUE at today's weekday index and stored in the shared manager.
        if (P2PMange.CurlgDate == null) {
            String cureDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
            P2PMange.CurlgDate = mFPagerAdatper.getDate(FolderPagerAdapter.MIDVALUE, FolderPagerAdapter.lgGetWeekWithInt(cureDate));
        }
        mFPagerAdatper.CurlgDate = P2PMange.CurlgDate;
        this.FolderViewPager.setAdapter(mFPagerAdatper);
        this.FolderViewPager.setOnPageChangeListener(mPageChangeListener);
        this.FolderViewPager.setCurrentItem(P2PMange.CurlgDate.position);

        // Rows are sized to the list width, the screen width minus one inset. The list adapter is
        // created only in this portrait method.
        this.mDlAdapter = new DLAdapter(this, w - sIS);
        this.mDlAdapter.Interface = this;
        ItemListView.setAdapter(this.mDlAdapter);
    }

    /**
     * Returns true as soon as any non-null item is selected. A null list, or one with nothing
     * selected, gives false.
     */
    private boolean checkListHasSel(List<DLListItem> list) {
        if (list == null) return false;
        for (DLListItem item : list) {
            if (item == null) continue;
            if (item.IsSel) return true;
        }
        return false;
    }

    /**
     * 设置列表见表状态
     */
    private void setListEditState(DLAdapter adapter, List<DLListItem> list) {
        // An empty or null list disables the edit button, shows it half transparent, and swaps the
        // list for the empty-state view.
        boolean haveList = list != null && list.size() > 0;
        ListEidtBtn.setClickable(haveList);
        ListEidtBtn.setAlpha(haveList ? 1.0f : 0.5f);
        DlEmptyView.setVisibility(haveList ? View.GONE : View.VISIBLE);
        ItemListView.setVisibility(haveList ? View.VISIBLE : View.GONE);
        // The delete button is clickable and highlighted only in selection mode and only while at
        // least one item is selected. In click mode its state is left as it was.
        if (adapter.mModel == DLAdapter.Model.Selected) {
            DelBtn.setClickable(haveList && checkListHasSel(list));
            DelBtnText.setTextColor(haveList && checkListHasSel(list) ? 0xff48d9b2 : 0xff999999);
            DelBtnImg.setBackgroundResource(haveList && checkListHasSel(list) ? R.mipmap.album_icon_delete_1 : R.mipmap.album_icon_delete);
        }
    }

    /**
     * 设置布局 横屏
     */
    private void lgSetLayoutLand(DisplayMetrics dm) {
        // Enters full screen for playback. VodView is the only visible part, while the list views
        // are hidden but keep their data.
        lgUtil.SetAttributes(this, false);
        this.VodView.setVisibility(View.VISIBLE);

        this.TopView.setVisibility(View.GONE);
        this.MidView.setVisibility(View.GONE);
        this.ItemListView.setVisibility(View.GONE);
        this.DlEmptyView.setVisibility(View.GONE);

        float w = dm.widthPixels;
        float h = dm.heightPixels;
        float sIS = h * IndSl;
        // The control bar height is an eighth of the screen height, capped at 150 px. A 1080 px
        // tall landscape screen gives 135 px.
        float stbh = Math.min(h / 8f, 150f);

        setViewFLayout(0, 0, w, h, this.VodView);
        setViewFLayout(0, 0, w, h, this.mEyeView);
        mEyeView.setEyeModle(0);                                    // 设置普通显示模式
        setViewFLayout((w - stbh) / 2f, (h - stbh) / 2f, stbh, stbh, this.LoadProgressBar);
        // The meter keeps a 200:55 shape at half a bar tall and is centred horizontally 10 px
        // above the bottom edge. With stbh = 135 it is about 245.5 × 67.5 px.
        setViewFLayout((w - stbh / 2f * 200f / 55f) / 2f, h - stbh / 2f - 10, stbh / 2f * 200f / 55f, stbh / 2f, this.MeterView);

        // 操作条
        // 上
        setViewFLayout(0, 0, w, stbh, this.VodTbrView);
        setViewFLayout(0, 0, stbh, stbh, this.VodBreakBtn);
        setViewFLayout(stbh, 0, w - stbh * 2f, stbh, this.VodTitle);
        setViewFLayout(w - stbh, 0, stbh, stbh, this.VodPhotoBtn);
        // 下
        setViewFLayout(0, h - stbh, w, stbh, this.VodStateView);
        setViewFLayout(sIS / 2, 0, stbh, stbh, this.VodPlayBtn);
        // The progress bar is an eighth of a bar tall and centred in the bottom bar, running from
        // after the play button to one inset from the right edge. The touch view overlays the same
        // span at full bar height.
        setViewFLayout(sIS + stbh, (stbh - stbh / 8) / 2, w - sIS - stbh - sIS, stbh / 8, VodProgressBar);
        setViewFLayout(sIS + stbh, 0, w - sIS - stbh - sIS, stbh, VodTouchView);
        // The time text fills the lower half of the bottom bar, under the progress bar.
        setViewFLayout(0, stbh / 2, w, stbh / 2, VodTimeText);
        VodTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, stbh * 0.4f);
        VodTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stbh / 2 * 0.6f);
        VodTitle.setText(VodName);

        // The scrub range starts as 0..1000 with no position. SetTimeText replaces the maximum
        // with the real duration in milliseconds once frames arrive.
        VodTouchView.Interface = this;
        VodTouchView.MaxValue = 1000;
        VodTouchView.MinValue = 0;
        VodTouchView.Value = 0;

        VodProgressBar.setMax(1000);
        VodProgressBar.setProgress(0);

        // Landscape also rebuilds the pager adapter and restores the shared date's page, so the
        // selected date is kept across the rotation.
        this.mFPagerAdatper = new FolderPagerAdapter(this, P2PMange.DlItemList, w - stbh * 2f, stbh / 2f);
        this.mFPagerAdatper.Interface = this;
        if (P2PMange.CurlgDate == null) {
            String cureDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
            P2PMange.CurlgDate = mFPagerAdatper.getDate(FolderPagerAdapter.MIDVALUE, FolderPagerAdapter.lgGetWeekWithInt(cureDate));
        }
        mFPagerAdatper.CurlgDate = P2PMange.CurlgDate;
        this.FolderViewPager.setAdapter(mFPagerAdatper);
        this.FolderViewPager.setOnPageChangeListener(mPageChangeListener);
        this.FolderViewPager.setCurrentItem(P2PMange.CurlgDate.position);

    }

    /**
     * 找到标题栏
     */
    private void lgFindTopView(DisplayMetrics dm) {
        this.TopView = (FrameLayout) findViewById(R.id.DownloadTopView);

        this.ReturnBtn = (Button) findViewById(R.id.DownloadReturnBtn);
        this.TitleText = (TextView) findViewById(R.id.DownloadTieleText);
        this.FolderText = (TextView) findViewById(R.id.DownloadFolderText);
        this.ListEidtBtn = (Button) findViewById(R.id.DownloadEditListBtn);
        this.EidtExitBtn = (TextView) findViewById(R.id.DownloadEditExitBtn);
    }

    /**
     * 找到列表视图
     */
    private void lgFindListView(DisplayMetrics dm) {
        this.MidView = (FrameLayout) findViewById(R.id.DownloadMidView);

        this.LetfBtn = (Button) findViewById(R.id.DownloadLeftBtn);
        this.RrigthBtn = (Button) findViewById(R.id.DownloadRrightBtn);

        this.FolderWeekTextView = (FrameLayout) findViewById(R.id.DlFolderWeekTextView);
        this.DlFolderWeekText0 = (TextView) findViewById(R.id.DlFolderWeekText0);
        this.DlFolderWeekText1 = (TextView) findViewById(R.id.DlFolderWeekText1);
        this.DlFolderWeekText2 = (TextView) findViewById(R.id.DlFolderWeekText2);
        this.DlFolderWeekText3 = (TextView) findViewById(R.id.DlFolderWeekText3);
        this.DlFolderWeekText4 = (TextView) findViewById(R.id.DlFolderWeekText4);
        this.DlFolderWeekText5 = (TextView) findViewById(R.id.DlFolderWeekText5);
        this.DlFolderWeekText6 = (TextView) findViewById(R.id.DlFolderWeekText6);
        this.FolderViewPager = (lgViewPager) findViewById(R.id.DownloadFolderViewPager);

        this.DlEmptyView = (FrameLayout) findViewById(R.id.DownloadEmptyView);
        this.DlEmptyImg = (ImageView) findViewById(R.id.DownloadEmptyImg);
        this.DlEmptyText = (TextView) findViewById(R.id.DownloadEmptyText);
        this.ItemListView = (ListView) findViewById(R.id.DownloadItemListView);
        this.DelBtn = (FrameLayout) findViewById(R.id.DownloadDelBtn);
        this.DelBtnImg = (ImageView) findViewById(R.id.DownloadDelBtnImg);
        this.DelBtnText = (TextView) findViewById(R.id.DownloadDelBtnText);
    }

    /**
     * 找到播放视图
     */
    private void lgFindVDOView() {
        // Playback view and its overlays. They are only sized and shown by lgSetLayoutLand.
        this.VodView = (FrameLayout) findViewById(R.id.downloadVodView);
        this.mEyeView = (lgEyeView) findViewById(R.id.VodlgEyeView);
        this.LoadProgressBar = (ProgressBar) findViewById(R.id.VodLoadProgressBar);
        this.MeterView = (lgMeterView) findViewById(R.id.VodMeterView);

        this.VodTbrView = (FrameLayout) findViewById(R.id.VodTbrView);
        this.VodBreakBtn = (Button) findViewById(R.id.VodBreakBtn);
        this.VodTitle = (TextView) findViewById(R.id.VodTitle);
        this.VodPhotoBtn = (Button) findViewById(R.id.VodPhotoBtn);

        this.VodStateView = (FrameLayout) findViewById(R.id.VodStateView);
        this.VodPlayBtn = (Button) findViewById(R.id.VodPlayBtn);
        this.VodTouchView = (lgTouchView) findViewById(R.id.VodTouchView);
        this.VodTimeText = (TextView) findViewById(R.id.VodTimeText);
        this.VodProgressBar = (ProgressBar) findViewById(R.id.VodProgressBar);
    }

    /**
     * 找到输入对话框
     */
    private void lgFindIputDialog() {
        // Prompt dialog embedded in the layout. onCreate and onConfigurationChanged size it to the
        // full screen.
        this.lgDialogXxh = (lgDialog) findViewById(R.id.lgDialogXxh);
    }

    /***************************************************************************************************
     * 窗口消息
     ****************************************************************************************************/
    public void onDownloadReturnBtnClick(View v) {
        // Asks for confirmation first while any file is still downloading. Otherwise it finishes
        // at once.
        Log.i(TAG, "返回实时图传界面: ");
        if (this.checkDlingSate()) this.ShowStopDlChoise(P2P_STOP_DOWNLOAD);
        else this.finish();
    }

    /**
     * Click handler shared by both arrow buttons, which are told apart by view id. Each moves the
     * pager one page back or forward and fires mPageChangeListener.
     */
    public void onDownloadLRBtnClick(View v) {
        switch (v.getId()) {
            case R.id.DownloadLeftBtn:
                FolderViewPager.setCurrentItem(FolderViewPager.getCurrentItem() - 1);
                break;
            case R.id.DownloadRrightBtn:
                FolderViewPager.setCurrentItem(FolderViewPager.getCurrentItem() + 1);
                break;
        }
    }

    public void onDownloadEditExitBtnClick(View v) {
        this.inToListEditModel(false);
    }

    public void onDownloadEditListBtnClick(View v) {
        this.inToListEditModel(true);
    }

    /**
     * 进入/退出，列表编辑模式
     */
    synchronized private void inToListEditModel(boolean in) {
        Log.i(TAG, (in ? "编辑" : "退出") + "下载列表: ");
        // In edit mode date changes are blocked in three places: pager items, pager swiping
        // (bScroll) and the arrow buttons. This keeps the selection from moving to another date's
        // list.
        this.mFPagerAdatper.setEnable(!in);
        this.FolderViewPager.bScroll = !in;
        this.LetfBtn.setBackgroundResource(in ? R.mipmap.playback_arrow_sel : R.mipmap.playback_arrow);
        this.RrigthBtn.setBackgroundResource(in ? R.mipmap.playback_arrow_sel2 : R.mipmap.playback_arrow_2);
        this.LetfBtn.setClickable(!in);
        this.RrigthBtn.setClickable(!in);
        // The mode decides what a row tap does in onItemClick: Click plays the file, Selected
        // toggles its selection.
        this.mDlAdapter.mModel = in ? DLAdapter.Model.Selected : DLAdapter.Model.Click;

        ReturnBtn.setVisibility(in ? View.GONE : View.VISIBLE);
        ListEidtBtn.setVisibility(in ? View.GONE : View.VISIBLE);
        EidtExitBtn.setVisibility(in ? View.VISIBLE : View.GONE);
        DelBtn.setVisibility(in ? View.VISIBLE : View.GONE);

        float w = dmSize.widthPixels;
        float h = dmSize.heightPixels;
        float sTVH = h * TVHSl;
        float sIS = h * IndSl;
        // In edit mode the list is shortened by the delete bar height, 3/4 of sTVH, so the bar
        // does not cover its last rows. In the portrait example that is 1488 - 144 = 1344 px.
        // dmSize must already be set.
        setViewFLayout(sIS / 2, sTVH * 2 + sIS / 2, w - sIS,
                in ? h - sTVH * 2 - sIS - 3.0f * sTVH / 4.0f : h - sTVH * 2 - sIS, ItemListView);

        // Both entering and leaving clear every selection of the current date's list and redraw
        // each row. They then refresh the edit and delete buttons from that list, or from the
        // adapter's list when the date has none.
        DlFolderListItem item = this.getDlListWithFloderList(P2PMange.DlItemList, P2PMange.CurlgDate.mDate);
        if (item != null && item.DlList != null) {
            for (int i = 0; i < item.DlList.size(); i++) {
                item.DlList.get(i).IsSel = false;
                mDlAdapter.updataView(i, ItemListView);
            }
            this.setListEditState(mDlAdapter, item.DlList);				// 设置列表按键
        } else this.setListEditState(mDlAdapter, this.mDlAdapter.getList());
    }

    /**
     * Finds a file by name across all folders. A folder is searched only when the name starts with
     * its Folder string; for example folder "ab" is searched for "ab7" but skipped for "ac7". The
     * first exact name match returns its folder, item and index, and null input or no match gives
     * null.
     */
    private lgDlInFo getDlItemForFloderList(ArrayList<DlFolderListItem> itemList, String name) {
        if (itemList == null || itemList.size() < 1 || name == null) return null;
        for (DlFolderListItem folderItem : itemList) {
            if (folderItem == null || folderItem.Folder == null) continue;
            int len = Math.min(folderItem.Folder.length(), name.length());
            String folder = name.substring(0, len);
            if (!folderItem.Folder.equals(folder) || folderItem.DlList == null) continue;

            // i counts every entry, nulls included, so Indx is the item's position in DlList and
            // the adapter row to redraw.
            int i = 0;
            for (DLListItem item : folderItem.DlList) {
                if (item != null && item.Name != null && item.Name.equals(name)) return new lgDlInFo(folderItem, item, i);
                i++;
            }
        }
        return null;
    }

    /**
     * Result of a filename lookup: the folder entry, the item and its index in that folder's list
     * (-1 when not set).
     */
    private class lgDlInFo {
        public DlFolderListItem ItemList = null;
        public DLListItem Item = null;
        public int Indx = -1;

        public lgDlInFo(DlFolderListItem itemList, DLListItem item, int indx) {
            ItemList = itemList;
            Item = item;
            Indx = indx;
        }

        public void set(DlFolderListItem itemList, DLListItem item, int indx) {
            ItemList = itemList;
            Item = item;
            Indx = indx;
        }
    }

    /**
     * Returns the first folder entry whose Folder equals name exactly. Null or empty input, or no
     * match, gives null.
     */
    private DlFolderListItem getDlListWithFloderList(ArrayList<DlFolderListItem> itemList, String name) {
        if (itemList == null || itemList.size() < 1 || name == null) return null;
        for (DlFolderListItem folderItem : itemList) {
            if (folderItem == null || folderItem.Folder == null) continue;
            if (folderItem.Folder.equals(name)) return folderItem;
        }
        return null;
    }

    public void onDownloadDelBtnClick(View v) {
        Log.i(TAG, "删除 列表节点: ");
        this.ShowDeleteChoise();
    }

    /**
     * 加载本地图片
     */
    public static Bitmap getLoacalBitmap(String url) {
        // Decodes the file at the path into a Bitmap. Any exception, such as a missing file, is
        // printed and gives null.
        try {
            FileInputStream fis = new FileInputStream(url);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设置 布局
     */

    public static void setViewFLayout(float l, float t, float w, float h, View v) {
        // Positions v absolutely inside its parent through left and top margins, so the parent
        // must accept FrameLayout.LayoutParams. Floats are truncated, so 24.9 becomes 24. Any
        // previous layout params are replaced.
        FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams((int) w, (int) h);
        pp.setMargins((int) l, (int) t, 0, 0);
        v.setLayoutParams(pp);
    }

    /***************************************************************************************************
     * Item
     ****************************************************************************************************/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DLAdapter adapter = (DLAdapter) parent.getAdapter();
        switch (parent.getId()) {
            case R.id.DownloadItemListView:// 文件节点列表
                // Row taps are routed by the list mode that inToListEditModel sets.
                if (this.mDlAdapter.mModel == DLAdapter.Model.Click)
                    this.onDlListItemClick(adapter.getList(), position);
                else this.onDlListItemSelected(adapter.getList(), position);
                break;
        }
    }

    /**
     * 下载文件列表节点点击 播放
     */
    private void onDlListItemClick(ArrayList<DLListItem> list, int position) {
        if (list == null || position < 0 || position >= list.size()) return;
        Log.d(TAG, "下载文件列表 Item 点击: position:" + position);
        DLListItem item = list.get(position);
        String url = item.getSaveFilePath();
        // A file already saved on the phone opens in the local player. Otherwise the device is
        // asked to stream it from the SD card.
        if (DLAdapter.fileIsExists(url)) {
            // 本地播放界面
            Log.d(TAG, "播放视频:" + url);
            Intent intent = new Intent(this, lgPlayerActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an lgPlayerActivity already at the top of the task
            // instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("PlayPathKey", url);
            intent.putExtra("PlayTitleKey", item.Name);
            startActivity(intent);
        } else {
            // 远程播放
            VodTimeText.setText("00:00/00:00");
            // The playback bar is reset before the request so time and progress from a previous
            // file are not shown.
            VodTitle.setText(item.Name);
            VodProgressBar.setProgress(0);
            VodTouchView.Value = 0;
            // Marks this request. Frames still arriving for an older one no longer match and are
            // ignored by CallbackStream.
            VodUserId++;

            // The placeholder image is drawn until the first frame of the new stream arrives.
            Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.mipmap.def_img);
            mEyeView.DrawBitmap(bitmapOrg);

            int ret = P2PDev.SdCarVODStart(P2PDev.P2PCntx, P2PDev.new lgSdCarFileNode(
                    item.FType, item.Folder, item.Name), VodUserId);

            if (ret > 0) SetVodPlayBtnState(true);              // 新的点播从播放开始，不沿用上次的暂停
            // VodName is set whatever the start returned. lgSetLayoutLand shows it as the title
            // after the rotation.
            VodName = item.getFileName();
            Log.d(TAG, "请求开始点播 ret:" + ret + "   fileName:" + item.Name);
            // Rotating to landscape after a successful start triggers onConfigurationChanged,
            // which shows the playback view. A failed start keeps the list on screen.
            if (ret > 0) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * 下载文件列表节点点击 选中
     */
    private void onDlListItemSelected(ArrayList<DLListItem> list, int position) {
        // Toggles one row's selection, redraws only that row and re-evaluates the delete button.
        if (list == null || position < 0 || position >= list.size()) return;
        Log.d(TAG, "下载文件列表 Item 选中: position:" + position);
        DLListItem item = list.get(position);
        item.IsSel = !item.IsSel;
        mDlAdapter.updataView(position, ItemListView);
        this.setListEditState(mDlAdapter, list);				// 设置列表按键
    }

    /**
     * The row button acts on the item's state. A waiting item leaves the queue, a downloading one
     * gets a stop request with a 10 s wait dialog, and a downloaded one only shows a message. Any
     * other state starts a download.
     */
    @Override
    public void DLAdapterItemBtnClickCallback(ArrayList<DLListItem> list, int position) {
        if (list == null || position < 0 || position >= list.size()) return;
        String msg = null;
        if (P2PDev != null) {
            DLListItem item = list.get(position);
            if (item.DlState == DLListItem.State.DlWait) {
                item.DlState = DLListItem.State.Null;
                mDlAdapter.updataView(position, ItemListView);
            } else if (item.DlState == DLListItem.State.Dling) {
                int ret = P2PDev.SdCarDownloadStop(P2PDev.P2PCntx);

                // A positive return means the stop was sent. The wait dialog closes when
                // CallbackSdCarDownLoadlState receives Even 4, or after the 10 s timeout.
                if (ret > 0) {
                    DialogView = lgDialogView.createLoadingDialog(this, true,
                            lgLc.Str(this, R.string.ShowMsg_CancelDownload));
                    mHandler.sendEmptyMessageDelayed(MSG_GetStopDownloadTimeOut, 10 * 1000);
                } else msg = lgLc.Str(this, R.string.ShowMsg_CancelDownloadFail);
            } else if (item.DlState == DLListItem.State.Dled) {
                msg = lgLc.Str(this, R.string.ShowMsg_Downloaded);
            } else {
                int ret = P2PDev.SdCarDldStartFile(P2PDev.P2PCntx,
                        P2PDev.new lgSdCarFileNode(item.FType, item.Folder, item.Name), item.getSaveFilePath());
                Log.d(TAG, "下载视频：" + item.Name + "   ret:" + ret);

                // When the device answers that it is busy, the item becomes DlWait and
                // lgDlNextFile starts it later. Other return values are only logged.
                if (ret == LgP2P.GetDownloadBusyEid()) {
                    item.DlState = DLListItem.State.DlWait;
                    mDlAdapter.updataView(position, ItemListView);
                }
            }
        } else msg = lgLc.Str(this, R.string.ShowMsg_DisConnect);

        if (msg != null && P2PDev != null) P2PDev.lgShowMsg(this, msg);
    }

    /***************************************************************************************************
     * 手机按键消息
     * 返回键
     ****************************************************************************************************/
    @Override
    public void onBackPressed() {
        // Back unwinds one layer at a time: first edit mode, then an open loading dialog, then
        // playback (rotating back to portrait), then a running download that needs confirmation.
        // Only after all of these does it leave the screen.
        if (this.mDlAdapter != null && this.mDlAdapter.mModel == DLAdapter.Model.Selected)
            this.inToListEditModel(false);
        else if (this.DialogView != null && this.DialogView.isShowing()) {
            mHandler.removeMessages(MSG_GetFolderListTimeOut);
            lgDialogView.closeDialog(this.DialogView);
        } else if (this.VodView != null && VodView.getVisibility() == View.VISIBLE) {
            int ret = P2PDev.SdCarVODStop(P2PDev.P2PCntx);
            Log.d(TAG, "onBackPressed: 退出并停止点播  ret = " + ret);
            // Playback ends by stopping the stream and forcing portrait. The rotation brings the
            // list back through onConfigurationChanged.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (this.checkDlingSate()) this.ShowStopDlChoise(P2P_STOP_DOWNLOAD);
        else {
            super.onBackPressed();
            this.finish();
        }
    }


    /***************************************************************************************************
     * 播放控制
     ****************************************************************************************************/
    private void SetVodPlayBtnState(boolean flag) {
        // The flag is stored before the device call, so onResume continues only if the last
        // requested state was playing. The play and pause return values are only logged.
        VodPlayBtnFlag = flag;
        int ret = 0;
        if (VodPlayBtnFlag) {
            ret = P2PDev.SdCarVODContinue(P2PDev.P2PCntx);
            this.VodPlayBtn.setBackgroundResource(R.mipmap.horizontal_play);
        } else {
            ret = P2PDev.SdCarVODPause(P2PDev.P2PCntx);
            this.VodPlayBtn.setBackgroundResource(R.mipmap.horizontal_stop);

        }
        String msg = VodPlayBtnFlag ? "播放中" : "暂停中";
        Log.d(TAG, "点播：" + msg + "   ret:" + ret);
    }

    /**
     * Same exit as the back key during playback: stop the stream and force portrait.
     */
    public void onVodBreakBtnClick(View v) {
        int ret = P2PDev.SdCarVODStop(P2PDev.P2PCntx);
        Log.d(TAG, "退出并停止点播  ret = " + ret);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Saves the current frame to LocalPhotoPath/<day folder>/<HHmmssSSS>.jpg. One Date feeds both
     * parts, so the folder and the name always agree. A return of 0 is treated as success and
     * confirmed to the user.
     */
    public void onVodPhotoBtnClick(View v) {
        Log.d(TAG, "点播 截图");
        Date date = new Date();
        String folder = folderFormat.format(date);
        String photoName = nameFormat.format(date);

        if (P2PDev == null) {
            P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
            return;
        }
        int state = P2PDev.ConnectState(P2PDev.P2PCntx);
        int sn = P2PDev.CapturePhoto(P2PDev.P2PCntx, lgP2PMange.LocalPhotoPath + folder + "/" + photoName + ".jpg", 0, 0);
        Log.d(TAG, "Main 拍照 ret = " + Integer.toHexString(sn) + "   state:" + state);
        if (sn == 0) P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_CapturePhotoSuccess));
    }

    /**
     * Flips between play and pause through SetVodPlayBtnState.
     */
    public void onVodPlayBtnClick(View v) {
        this.SetVodPlayBtnState(!VodPlayBtnFlag);
    }

    /**
     * 删除本地(手机) 照片
     */
    public boolean lgDeleteFile(String filePath) {
        // Returns false for a missing path or a directory. Otherwise it returns the result of
        // File.delete().
        File file = new File(filePath);

        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /***************************************************************************************************
     * 输入对话框
     ****************************************************************************************************/
    private void ShowDeleteChoise() {
        lgDialogXxh.setCancelText(lgLc.Str(this, R.string.lgDBtn_NO));
        lgDialogXxh.setCommitText(lgLc.Str(this, R.string.lgDBtn_YES));
        // The position argument carries P2P_DELETE_SDCAR_FILE back to lgDialogCallback, which
        // deletes only on Commit.
        lgDialogXxh.show(lgDialog.Type.Prompt, P2P_DELETE_SDCAR_FILE, lgLc.Str(this, R.string.lgDTitle_Prompt),
                lgLc.Str(this, R.string.lgDPrompt_MakeSureDelSdcarFile));
    }

    /**
     * 检查 下载状态是否有下载的文件
     */
    synchronized private boolean checkDlingSate() {
        // Returns true as soon as any item in any folder is Dling. DlWait and the other states do
        // not count, and a null or empty list gives false.
        if (P2PMange.DlItemList == null || P2PMange.DlItemList.size() < 1) return false;
        for (DlFolderListItem dlItemList : P2PMange.DlItemList) {
            if (dlItemList != null && dlItemList.DlList != null)
                for (DLListItem item : dlItemList.DlList) {
                    if (item != null) {
                        if (item.DlState == DLListItem.State.Dling) return true;
                    }
                }
        }
        return false;
    }


    private void finishDownloadActivity(int startForResultCode) {
        // Code -2 runs the default back handling before finishing. Every other code only calls
        // finish().
        switch (startForResultCode) {
            case -2:
                super.onBackPressed();
                break;
        }
        this.finish();
    }


    /***************************************************************************************************
     * 输入对话框
     ****************************************************************************************************/
    private void ShowStopDlChoise(int position) {
        // The position is passed through to lgDialogCallback. With P2P_STOP_DOWNLOAD, Commit stops
        // the device download and finishes.
        lgDialogXxh.setCancelText(lgLc.Str(this, R.string.lgDBtn_NO));
        lgDialogXxh.setCommitText(lgLc.Str(this, R.string.lgDBtn_YES));
        lgDialogXxh.show(lgDialog.Type.Prompt, position, lgLc.Str(this, R.string.lgDTitle_Prompt),
                lgLc.Str(this, R.string.lgDPrompt_MakeSureCancelDownload));
    }

    /***************************************************************************************************
     * 删除SD卡文件
     ****************************************************************************************************/
    synchronized private void lgDoDeleteFile(boolean delete) {
        if (P2PMange.DlItemList == null) return;
        for (DlFolderListItem folder : P2PMange.DlItemList) {
            if (folder == null || folder.DlList == null) continue;
            // Walks each list backwards so that remove(i) does not shift the indexes still to be
            // visited.
            for (int i = folder.DlList.size() - 1; i >= 0; i--) {
                DLListItem item = folder.DlList.get(i);
                // Without a device nothing is removed, so the selections stay in the list.
                if (item.IsSel == false || P2PDev == null) continue;
                // A selected file that is downloading has its transfer stopped before the SD-card
                // delete is requested.
                if (item.DlState == DLListItem.State.Dling) {
                    P2PDev.SdCarDownloadStop(P2PDev.P2PCntx);
                }
                // The row is removed locally before the device replies. The delete return value is
                // only logged.
                folder.DlList.remove(i);

                int ret = P2PDev.DeleteSdCarFile(P2PDev.P2PCntx,
                        P2PDev.new lgSdCarFileNode(item.FType, item.Folder, item.Name));
                Log.d(TAG, "SD卡删除:" + ret + "   " + item.toString());
            }
        }
        // Leaving edit mode afterwards clears any remaining selection and refreshes the edit and
        // delete buttons.
        mDlAdapter.notifyDataSetChanged();
        inToListEditModel(false);
    }

    /**
     * Returns true only if the path exists. A null path throws NullPointerException inside the try
     * and gives false.
     */
    public boolean FileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Starts the first DlWait item, in folder and then list order, whose target file is not
     * already on the phone. It does nothing while any item is downloading. A refused start shows
     * the disconnect message and moves on to the next waiting item.
     */
    synchronized private void lgDlNextFile() {
        if (P2PMange.DlItemList == null || P2PMange.DlItemList.size() < 1
                || this.checkDlingSate()) return;
        for (DlFolderListItem folder : P2PMange.DlItemList) {
            if (folder == null || folder.DlList == null) continue;
            for (DLListItem item : folder.DlList) {
                if (item == null) continue;
                String saveName = item.getSaveFilePath();
                // Waiting items whose file already exists are skipped, and their state is not
                // changed here.
                if (item.DlState == DLListItem.State.DlWait && !FileIsExists(saveName)) {
                    int ret = P2PDev.SdCarDldStartFile(P2PDev.P2PCntx,
                            P2PDev.new lgSdCarFileNode(item.FType, item.Folder, item.Name), item.getSaveFilePath());
                    // Returns after the first accepted start. The next start is triggered by that
                    // download's end callback.
                    if (ret > 0) {
                        Log.d(TAG, "下载下一个节点: " + ret + "  文件类型:" + item.FType + "   存储路径:" + saveName);
                        return;
                    }
                    P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
                }
            }
        }
    }

    /**
     * 回调SD卡下载状态
     */
    @Override
    public void CallbackSdCarDownLoadlState(LgP2P dev, LgP2P.lgSdCarDlState dlState) {
        if (dev == null || dlState == null) return;
        // The last lookup is cached in mDlInFo and redone only when the reported file name
        // differs. This avoids scanning all folders for every progress report of the same file.
        if (this.mDlInFo == null || this.mDlInFo.Item == null || this.mDlInFo.Item.Name == null ||
                !mDlInFo.Item.Name.equals(dlState.FileName)) {
            this.mDlInFo = this.getDlItemForFloderList(P2PMange.DlItemList, dlState.FileName);
        }
        synchronized (this) {
            // Rechecked under the lock. If no list entry carries the reported name, the report is
            // ignored by the empty branch.
            if (this.mDlInFo == null || this.mDlInFo.Item == null || this.mDlInFo.Item.Name == null
                    || !this.mDlInFo.Item.Name.equals(dlState.FileName)) ;           // 防止新添加节点 产出错乱
            else {
                // The received size is copied before the event switch, so progress is kept for
                // every event.
                mDlInFo.Item.RecvSize = dlState.RecvSize;
                // Events map onto row states: -7, -6 and 4 clear the state, 0 and 1 mark Dling,
                // and 2 and 3 mark Dled. Codes not listed keep the current state. Event 4 also
                // removes the stop-download timeout and closes its wait dialog.
                switch (dlState.Even) {
                    case -7:
                        mDlInFo.Item.DlState = DLListItem.State.Null;
                        break;
                    case -6:
                        mDlInFo.Item.DlState = DLListItem.State.Null;
                        break;
                    case 0:
                        mDlInFo.Item.DlState = DLListItem.State.Dling;
                        break;
                    case 1:
                        mDlInFo.Item.DlState = DLListItem.State.Dling;
                        break;
                    case 2:
                        mDlInFo.Item.DlState = DLListItem.State.Dled;
                        break;
                    case 3:
                        mDlInFo.Item.DlState = DLListItem.State.Dled;
                        break;
                    case 4:
                        mDlInFo.Item.DlState = DLListItem.State.Null;

                        mHandler.removeMessages(MSG_GetStopDownloadTimeOut);
                        lgDialogView.closeDialog(this.DialogView);
                        break;
                }
                if (dlState.Even == 2 || dlState.Even == 3) {            // 下载完成
                    DLListItem.CreateThumb(mDlInFo.Item.getSaveFilePath());
                }

                // Only a visible row is redrawn: in portrait, with a known index, and when the
                // file's folder is the date currently shown.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                        mDlInFo.Indx >= 0 && mDlInFo.ItemList.Folder.equals(P2PMange.CurlgDate.mDate)) {
                    if (mDlAdapter != null && ItemListView != null)
                        mDlAdapter.updataView(mDlInFo.Indx, ItemListView);
                }
            }
        }

        // 下载下一个节点
        if (dlState.Even == 2
                || dlState.Even == 3
                || dlState.Even == 4
                || dlState.Even == -6
                || dlState.Even == -7)
            this.lgDlNextFile();
    }

    /**
     * 文件夹存在
     */
    private boolean checkFolderExists(List<DlFolderListItem> list, String folder) {
        // A null list or folder counts as existing, so the caller adds nothing in that case.
        // Otherwise it looks for an exact Folder match.
        if (list == null || folder == null) return true;
        for (DlFolderListItem f : list) {
            if (f.Folder.equals(folder)) return true;
        }
        return false;
    }

    /**
     * 检查文件夹节点
     */
    private DlFolderListItem checkFolderItem(List<DlFolderListItem> list, String folder) {
        // Same match as checkFolderExists but returns the folder entry, or null when it is absent
        // or the input is null.
        if (list == null || folder == null) return null;
        for (DlFolderListItem f : list) {
            if (f.Folder.equals(folder)) return f;
        }
        return null;
    }

    private void SetDlFolderItemListIdxItem(List<DlFolderListItem> list){
        if(list == null || list.size() < 1) return;
        DlFolderListItem yuIndx = list.get(0);
        DlFolderListItem jinIndx = list.get(list.size() - 1);
        for(int i = list.size() - 1; i >= 0; i--){
            if(list.size() - 1 == i){
            }
        }
    }

    /**
     * 回调SD卡录像文件夹列表
     */
    @Override
    public void CallbackSdCarFolderList(LgP2P dev, final LgP2P.lgSdCarFolderNode[] folderList, final int Even) {
        // Ignored in landscape, so folder lists that arrive during playback are dropped.
        if (folderList == null
                || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) return;
        Log.d(TAG, "CallbackSdCarFolderList: " + folderList.length + "  Even:" + Even);
        // The shared list is created on first use and locked while it is rebuilt.
        if (P2PMange.DlItemList == null) P2PMange.DlItemList = new ArrayList<>();
        synchronized (P2PMange.DlItemList) {
            // Even 0 and 3 start a fresh list and Even 2 and 3 finish it. A reply can come in
            // several parts such as 0, 1, 2, or in a single part marked 3.
            if (Even == 0 || Even == 3) P2PMange.DlItemList.clear();
            for (LgP2P.lgSdCarFolderNode folder : folderList) {
                if (folder == null) continue;
                // Duplicate folder names are dropped, so the first entry's type is kept.
                if (!checkFolderExists(P2PMange.DlItemList, folder.Folder))
                    P2PMange.DlItemList.add(new DlFolderListItem(folder.Folder, folder.FType, true));
            }
            if (Even == 2 || Even == 3) {
                // Sorted by DlFolderListItem's own ordering once the last part has arrived.
                Collections.sort(P2PMange.DlItemList);                                                  // 排序

                mHandler.removeMessages(MSG_GetFolderListTimeOut);
                lgDialogView.closeDialog(this.DialogView);
                String cureDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
                this.FolderText.setText(cureDate);

                // 开始获取文件
                Log.w(TAG, "请求文件夹: " + cureDate);

                // Selects today's date on the middle page. Today's files are requested only if the
                // card has a folder for today.
                mFPagerAdatper.CurlgDate = this.mFPagerAdatper.getDate(FolderPagerAdapter.MIDVALUE, FolderPagerAdapter.lgGetWeekWithInt(cureDate));
                if (this.getDlListWithFloderList(P2PMange.DlItemList, mFPagerAdatper.CurlgDate.mDate) != null) {
                    P2PDev.GetSdCarPathInfo(P2PDev.P2PCntx, P2PDev.new lgSdCarFolderNode(5, cureDate));
                }
            }
            // The pager is refreshed after every part, so newly reported folders show up.
            this.mFPagerAdatper.notifyDataSetChanged();
        }
    }

    /**
     * 回调SD卡录像文件信息列表
     */
    @Override
    public void CallbackSdCarFileList(LgP2P dev, final LgP2P.lgSdCarFileNode[] fileList, final int Even) {
        if (fileList == null
                || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) return;
        if (P2PMange.DlItemList == null || mDlAdapter == null) {
            Log.e(TAG, "文件列表回调  ItemList = null");
            return;
        }
        // Any file-list reply ends the loading dialog and its timeout, even an empty one.
        mHandler.removeMessages(MSG_GetFolderListTimeOut);
        lgDialogView.closeDialog(this.DialogView);

        // item is bound to the folder of the first file whose folder is known. Files before it are
        // skipped, and all later files of the reply go into that same folder.
        DlFolderListItem item = null;
        synchronized (this) {
            for (int i = 0; i < fileList.length; i++) {
                LgP2P.lgSdCarFileNode file = fileList[i];
                if (item == null) {
                    item = this.getDlListWithFloderList(P2PMange.DlItemList, file.Folder);
                    if (item == null) continue;
                    else if (item.DlList == null) item.DlList = new ArrayList<>();
                    if (i == 0) {      // 一个文件夹内容只会进来第一次做删除
                        if (Even == 0 || Even == 3) item.DlList.clear();
                    }
                }
                // Each row is built from the file node, the device id and the SD-record download
                // path, and inserted at its index in the reply.
                if (item.DlList != null) {
                    DLListItem dlItem = new DLListItem(file, dev.Did, lgP2PMange.SdRecordDlPath);
                    item.DlList.add(i, dlItem);
                }
            }
        }

        if (item != null && item.DlList != null) {
            // An empty folder after this reply is reported with a short toast.
            if (item.DlList.size() == 0)
                Toast.makeText(this, lgLc.Str(this, R.string.ShowMsg_WithoutFile), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "目录个数: " + item.DlList.size() + "  Even：" + Even);
            // Sorted with DLListItem's own ordering, then handed to the adapter. The edit and
            // delete buttons are refreshed from the same list.
            Collections.sort(item.DlList);                          // 排序
            mDlAdapter.setList(item.DlList);
            mDlAdapter.notifyDataSetChanged();
            this.setListEditState(mDlAdapter, item.DlList);				// 设置列表按键
        }
    }

    /**
     * 设备连接状态
     */
    @Override
    public void CallbackConnectState(LgP2P dev, final int state) {
        // Only this activity's device counts. While playback is visible, the loading spinner shows
        // for any state below 3 and hides from 3 upward.
        if (dev == null || P2PDev == null || !dev.Did.equals(P2PDev.Did)) return;
        if (this.VodView.getVisibility() == View.VISIBLE && LoadProgressBar != null)
            LoadProgressBar.setVisibility(state >= 3 ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置点播时间显示
     */
    private void SetTimeText(int curTime, int durTime) {
        // Milliseconds become mm:ss, and minutes are not wrapped at the hour, so 3725000 ms gives
        // 62:05. The scrub view and progress bar take the same millisecond values, so seeks are in
        // milliseconds.
        int curSec0 = curTime / 1000;
        int curSec = curSec0 % 60;
        int curMin = curSec0 / 60;

        int allSec0 = durTime / 1000;
        int allSec = allSec0 % 60;
        int allMin = allSec0 / 60;

        // Locale.ENGLISH keeps Western digits whatever the device language is.
        String timeText = String.format(Locale.ENGLISH, "%02d:%02d/%02d:%02d", curMin, curSec, allMin, allSec);
        VodTimeText.setText(timeText);

        // Scrubbing is enabled once a real duration has arrived with a frame.
        VodTouchView.Enable = true;
        VodTouchView.MaxValue = durTime;
        VodTouchView.MinValue = 0;
        VodTouchView.Value = curTime;

        VodProgressBar.setMax(durTime);
        VodProgressBar.setProgress(curTime);
    }

    /**
     * Size of the last drawn frame. View settings are reapplied only when it changes.
     */
    private int PWidth = 0, PHeight = 0;

    /**
     * 回调视频数据流
     */
    @Override
    public void CallbackStream(LgP2P dev, LgP2P.lgFrameInFo frameInFo) {
        if (mEyeView == null || frameInFo == null || frameInFo.FrameBuf == null ||
                frameInFo.FrameBuf.length <= 0) {
            return;
        }
        // Only frames with StreamType 1 that carry the current VodUserId are handled.
        if (frameInFo.StreamType == 1 && frameInFo.UserId == VodUserId) {
            // While VodTouchView.TouchEvent is 1 or 2 frames are dropped entirely, leaving the
            // time text and bar as lgTouchViewCallback set them.
            if (VodTouchView.TouchEvent > 0 && VodTouchView.TouchEvent < 3) return;
            if (LoadProgressBar != null && LoadProgressBar.getVisibility() != View.GONE)
                LoadProgressBar.setVisibility(View.GONE);
            this.SetTimeText(frameInFo.VodCurTimeMs, frameInFo.VodDurTimeMs);

            // StreamFormat 0 with BufType 1 is drawn as YUV, and BufType 2 is only logged.
            // StreamFormat 1 is decoded as an image with BitmapFactory.
            if (frameInFo.StreamFormat == 0) {
                if (frameInFo.BufType == 1) {
                    if (PWidth != frameInFo.Width || PHeight != frameInFo.Height) {
                        PWidth = frameInFo.Width;
                        PHeight = frameInFo.Height;

                        // A 1280×960 frame turns all gestures off and draws without aspect
                        // fitting. Any other size sets EnableGesture to 7 with aspect fitting.
                        // Both reset the zoom to its minimum and the offset to zero.
                        if (PWidth == 1280 && PHeight == 960) {
                            mEyeView.EnableGesture = 0;                                    // 取消全部 手势
                            mEyeView.setZ(mEyeView.getMinZ());                             // Z坐标
                            mEyeView.setMoveAxes(0, 0, 0);                                 // 设置位移坐标
                            mEyeView.setEyeAspectFit(false);
                        } else {
                            mEyeView.EnableGesture = 7;
                            mEyeView.setZ(mEyeView.getMinZ());                             // Z坐标
                            mEyeView.setMoveAxes(0, 0, 0);                                 // 设置位移坐标
                            mEyeView.setEyeAspectFit(true);
                        }
                    }

                    mEyeView.DrawYUV(frameInFo.FrameBuf, frameInFo.Width, frameInFo.Height);
                } else if (frameInFo.BufType == 2) {
                    Log.d(TAG, "CallbackStream: 硬解码 W:" + frameInFo.Width + "  H:" + frameInFo.Height);
                }
            } else if (frameInFo.StreamFormat == 1) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(frameInFo.FrameBuf, 0, frameInFo.FrameBuf.length);
                mEyeView.DrawBitmap(bitmap);
            }
        }
    }

    /**
     * 回调 事件处理
     */
    @Override
    public void CallbackEvenInFo(LgP2P dev, LgP2P.lgEvenInFo InFo) {
        // Any event closes the loading dialog and its folder-list timeout before the null check,
        // so even a null event does so.
        mHandler.removeMessages(MSG_GetFolderListTimeOut);
        lgDialogView.closeDialog(this.DialogView);
        if (InFo == null) return;
        if (InFo.Show) {
            // Picks InFoZh when lgLc.IsItLanguage is true, otherwise InFoEn, and shows it only
            // when the event asks to be shown.
            String msg = lgLc.IsItLanguage(this) ? InFo.InFoZh : InFo.InFoEn;
            P2PMange.lgShowMsg(this, msg);
        }
    }

    /**
     * 回调设备 状态NO信息
     */
    @Override
    public void CallbackSdCarState(LgP2P dev, LgP2P.lgSdCarStateInFo InFo) {

    }

    /**
     * 回调设备 基本信息
     */
    @Override
    public void CallbackSdCarBasicInFo(LgP2P dev, LgP2P.lgSdCarBasicInFo InFo) {

    }

    /**
     * 回调设备 参数
     */
    @Override
    public void CallbackParameters(LgP2P dev, LgP2P.lgRecvInFo back) {

    }

    /**
     * 回调无线路由列表信息
     */
    @Override
    public void CallbackWiFiScanInFo(LgP2P dev, final LgP2P.lgWiFiNode[] WiFiList, final int Even) {

    }

    /**
     * 回调 无线路由信息
     */
    @Override
    public void CallbackWiFiInFo(LgP2P dev, LgP2P.lgWiFiInFo WiFiInFo) {
    }

    /**
     * 回调 邮箱信息
     */
    @Override
    public void CallbackEmailInFo(LgP2P dev, LgP2P.lgEmailInFo EmailInFo) {

    }

    /**
     * 回调 阿里云信息
     */
    @Override
    public void CallbackAliCloudInFo(LgP2P dev, LgP2P.lgAliCloudInFo Info) {

    }

    /**
     * 回调 设备密码配置信息
     */
    @Override
    public void CallbackDevPwdInFo(LgP2P dev, int State, int HasPwd) {

    }

    /**
     * 回调 消息列表
     */
    @Override
    public void CallbackMsgInFo(LgP2P dev, LgP2P.lgMsgInFo[] MsgList, int Even) {

    }

    /**
     * 回调 运动检测 状态信息
     */
    @Override
    public void CallbackMdtState(LgP2P dev, LgP2P.lgMdtInFo MdtInFo, boolean IsOpen) {

    }

    /**
     * 回调支持的分辨力
     */
    @Override
    public void CallbackSupResList(LgP2P dev, final LgP2P.lgiSize[] ResList) {

    }

    /**
     * 回调升级信息
     */
    @Override
    public void CallbackUpgradeInFo(LgP2P dev, LgP2P.lgUpgradeInFo UpgradeInFo) {

    }

    /**
     * 回调 硬件信息
     */
    @Override
    public void CallbackHardwareInFo(LgP2P dev, LgP2P.lgHardwareInFo HardwareInFo) {

    }

    /**
     * 流信息
     */
    @Override
    public void CallbackStreamInFo(LgP2P dev, LgP2P.lgStreamInFo streamInFo) {

    }

    /**
     * 定时录像列表
     */
    @Override
    public void CallbackTRecListInFo(LgP2P dev, final LgP2P.lgTRecNode[] RecList, boolean IsEnable) {

    }

    /**
     * 拖动条 触摸事件
     */
    @Override
    public void lgTouchViewCallback(float value, int touch) {
        // Scrubbing works in three steps. Touch down pauses playback and cancels the auto-hide. A
        // drag moves the bar and the time text. Release seeks, resumes and restarts the 4 s hide
        // countdown.
        switch (touch) {
            case 1:                                                 // 开始触摸
                ViewGoneTicks = -1;
                SetVodPlayBtnState(false);
                break;
            case 2: {
                // The bar follows the callback value, while the time text uses the touch view's
                // own Value and MaxValue.
                VodProgressBar.setProgress((int) value);
                this.SetTimeText((int) VodTouchView.Value, (int) VodTouchView.MaxValue);
            }
            break;
            case 3: {                                                   // 停止触摸
                // Seeks to VodTouchView.Value, which is in milliseconds once SetTimeText has set
                // the range, or 0..1000 before the first frame.
                P2PDev.SdCarVODSeek(P2PDev.P2PCntx, (long) VodTouchView.Value);
                SetVodPlayBtnState(true);
                ViewGoneTicks = 4 * 10;
            }
            break;
        }
    }

    /**
     * 移除等待框
     */
    @Override
    public void onDismisslgDialogView() {
        // Dismissing the wait dialog cancels both timeouts, so no timeout message follows it.
        mHandler.removeMessages(MSG_GetFolderListTimeOut);
        this.mHandler.removeMessages(MSG_GetStopDownloadTimeOut);
        lgDialogView.closeDialog(this.DialogView);
    }

    /**
     * 点击日期节点
     */
    @Override
    public void onFolderPagerItemClick(FolderPagerAdapter adapter, int position, int week) {
        // Tapping a date makes it current and shows its cached files. When that cache is empty but
        // the adapter knows the folder, the file list is requested with a loading dialog and a 10
        // s timeout.
        P2PMange.CurlgDate = adapter.getDate(position, week);
        FolderText.setText(P2PMange.CurlgDate.mDate);
        DlFolderListItem item = this.getDlListWithFloderList(P2PMange.DlItemList, adapter.getDate(position, week).mDate);
        if (item != null && item.DlList != null) {
            mDlAdapter.setList(item.DlList);
            Log.d(TAG, "日期文件: " + position + "  i:" + week + "  " + item.toString());
            // A date's files are requested only while its cached list is empty, so revisiting a
            // loaded date shows the cache without a new request.
            if (item.DlList.size() < 1 && P2PDev != null && adapter.CheckItemExsit(null, P2PMange.CurlgDate.mDate)) {
                int ret = P2PDev.GetSdCarPathInfo(P2PDev.P2PCntx,
                        P2PDev.new lgSdCarFolderNode(5, P2PMange.CurlgDate.mDate));
                if (ret >= 0) {
                    DialogView = lgDialogView.createLoadingDialog(this, true,
                            lgLc.Str(this, R.string.ShowMsg_GetFineListIng));
                    mHandler.sendEmptyMessageDelayed(MSG_GetFolderListTimeOut, 10 * 1000);
                } else P2PMange.lgShowMsg(this, lgLc.Str(this, R.string.ShowMsg_DisConnect));
                Log.d(TAG, "onFolderPagerItemClick: 请求: " + ret);
            }
        } else {
            // A date without a folder gets a null list, which the adapter shows as empty.
            mDlAdapter.setList(null);
            Log.d(TAG, "日期文件: 没有");
        }
        mDlAdapter.notifyDataSetChanged();
        // Every date change leaves edit mode, which clears selections and updates the edit button
        // for the new list.
        inToListEditModel(false);
    }

    /**
     * 点击Folder Item
     */
    private void onFolderItemClick(int indx){

    }

    /***************************************************************************************************
     * 事件消息处理
     ****************************************************************************************************/
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Created on the main thread with the activity, so its messages run on the UI thread. The
        // timer and the eye-view redraw notifications post here instead of touching views
        // themselves.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_GetFolderListTimeOut:           // 获取文件列表超时
                    // Both timeouts close the loading dialog and show the connection-timeout
                    // message.
                    lgDialogView.closeDialog(DialogView);
                    P2PMange.lgShowMsg(DownloadActivity.this, lgLc.Str(DownloadActivity.this, R.string.ShowMsg_CntTimeOut));
                    break;
                case MSG_GetStopDownloadTimeOut:
                    lgDialogView.closeDialog(DialogView);
                    P2PMange.lgShowMsg(DownloadActivity.this, lgLc.Str(DownloadActivity.this, R.string.ShowMsg_CntTimeOut));
                    break;
                case MSG_SenGetFolderCmd:
                    // Opens the loading dialog for the first folder request from onStart and arms
                    // its 10 s timeout.
                    DialogView = lgDialogView.createLoadingDialog(DownloadActivity.this, true,
                            lgLc.Str(DownloadActivity.this, R.string.ShowMsg_GetFineListIng));
                    mHandler.sendEmptyMessageDelayed(MSG_GetFolderListTimeOut, 10 * 1000);
                    break;
                case MSG_HiddenPlayView:          // 隐藏播放界面
                {
                    setPlayGoneView(View.GONE);
                }
                break;
                case MSG_UpDraw: {
                    if (mEyeView != null) {
                        // The meter shows only while the eye view reports getMscl(), gestures are
                        // enabled and the bars are hidden. It is rotated by getMoveDxp().
                        boolean mecl = mEyeView.getMscl() && mEyeView.EnableGesture != 0;
                        boolean bClWin = VodTbrView.getVisibility() == View.GONE;
                        MeterView.setVisibility(mecl && bClWin ? View.VISIBLE : View.GONE);            // 设置瞄准框
                        MeterView.setRotate(mEyeView.getMoveDxp());                                    // 设置旋转角度
                    }
                }
                break;
            }
        }
    };

    /**
     * Current display metrics. They stay null until onCreate reads them and are refreshed on every
     * configuration change.
     */
    private DisplayMetrics dmSize = null;
    /**
     * viewpager 事件监听
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Updates the shared date on every scroll step and keeps the previously chosen weekday
            // on whichever page is under the finger.
            if (mFPagerAdatper.CurlgDate != null) {
                P2PMange.CurlgDate = mFPagerAdatper.CurlgDate =
                        mFPagerAdatper.getDate(position, mFPagerAdatper.CurlgDate.Week);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mFPagerAdatper.CurlgDate != null) {
                // A selected page keeps the same weekday, and its date is shown in the folder
                // text.
                P2PMange.CurlgDate = mFPagerAdatper.getDate(position, mFPagerAdatper.CurlgDate.Week);

                mFPagerAdatper.CurlgDate = P2PMange.CurlgDate;
                FolderText.setText(mFPagerAdatper.CurlgDate.mDate);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only once swiping settles is the list reloaded. The folder's files are requested if
            // its cache is empty, and edit mode is left each time.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (P2PMange.CurlgDate != null) {
                    DlFolderListItem item = getDlListWithFloderList(P2PMange.DlItemList, P2PMange.CurlgDate.mDate);
                    if (item != null && item.DlList != null) {
                        if (item.DlList.size() < 1 && P2PDev != null && mFPagerAdatper.CheckItemExsit(null, P2PMange.CurlgDate.mDate)) {
                            int ret = P2PDev.GetSdCarPathInfo(P2PDev.P2PCntx,
                                    P2PDev.new lgSdCarFolderNode(5, P2PMange.CurlgDate.mDate));
                            if (ret >= 0) {
                                DialogView = lgDialogView.createLoadingDialog(DownloadActivity.this, true,
                                        lgLc.Str(DownloadActivity.this, R.string.ShowMsg_GetFineListIng));
                                mHandler.sendEmptyMessageDelayed(MSG_GetFolderListTimeOut, 10 * 1000);
                            } else P2PMange.lgShowMsg(DownloadActivity.this, lgLc.Str(DownloadActivity.this, R.string.ShowMsg_DisConnect));
                        }
                        mDlAdapter.setList(item.DlList);
                    } else mDlAdapter.setList(null);
                    mDlAdapter.notifyDataSetChanged();
                    inToListEditModel(false);
                }
            }
        }
    };

    private int co = 0;
    /**
     * Last download-state lookup. CallbackSdCarDownLoadlState reuses it while reports keep naming
     * the same file.
     */
    private lgDlInFo mDlInFo = null;

    @Override
    public void lgEyeViewCallbackTouchEven(lgEyeView view, int touch) {
        // A touch with code 1 on the playback view toggles the bars, which also restarts or
        // cancels the auto-hide countdown.
        if (touch == 1 && view == this.mEyeView) {
            setPlayGoneView(VodTbrView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void lgEyeViewCallbackUpDraw() {
        // Redraw notifications are forwarded to the handler, which updates the meter on the UI
        // thread.
        this.mHandler.sendEmptyMessage(MSG_UpDraw);
    }

    @Override
    public void lgDialogCallback(lgDialog dialog, lgDialog.Even Even, int position) {
        // Returns on anything but Commit, without calling dismiss here.
        if (Even != lgDialog.Even.Commit) return;
        switch (position) {
            case P2P_DELETE_SDCAR_FILE:
                lgDoDeleteFile(true);
                break;
            case P2P_STOP_DOWNLOAD:
                // Confirming the stop halts the device download and then calls
                // finishDownloadActivity with ClickPosition.
                P2PDev.SdCarDownloadStop(P2PDev.P2PCntx);
                this.finishDownloadActivity(ClickPosition);
                break;
        }
        dialog.dismiss();
    }

    private static int ClickPosition = -1;
}
