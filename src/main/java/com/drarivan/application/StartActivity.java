/*
 * Shows a splash screen, runs the P2P manager's Wi-Fi list and device list reads on a worker
 * thread, then opens HomeActivity and finishes itself. onCreate starts MyThread. The thread
 * measures how long onProcess took and sleeps for the rest of a 1.5 s minimum display time. It
 * then polls the volatile IsStart flag, which onPause clears and onPostResume sets, so navigation
 * waits until the activity is in the foreground again. onDestroy interrupts the thread, and an
 * interrupt during either wait sets IsExit, so HomeActivity is not opened.
 */
package com.drarivan.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.drarivan.iovedoez.R;
import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.lgp2plib.lgP2PMange;
import com.drarivan.myView.lgLc;

public class StartActivity extends Activity implements LgP2P.LgP2PInterface {
    private static final String TAG = "StartActivity";
    /**
     * Minimum time the splash stays on screen, in ms; the time spent in onProcess counts toward
     * it.
     */
    private static final long TIME_OUT_MS = 1500L;
    private lgP2PMange P2PMange = lgP2PMange.getInstance();
    private MyThread mThread = null;
    /**
     * Written on the main thread by the lifecycle callbacks and read by MyThread, hence volatile.
     * It starts true, so a thread that ends its delay before any onPause can navigate at once.
     */
    private volatile boolean IsStart = true;


    //==Activity回调===============================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lgLc.InitLocaleLanguage(this);
        //屏幕保持常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_start);
        //添加堆栈
        BaseApplication.getInstance().addActivity(this);
        //启动线程
        startMThread();
    }

    //==线程管理===================================================
    private void startMThread() {
        // The null check keeps a second call from starting another thread while one is held.
        if (mThread == null) {
            mThread = new MyThread();
            mThread.start();
        }
    }

    private void stopMThread() {
        if (mThread != null) {
            // IsExit is set before the interrupt so that the thread, woken from either sleep,
            // skips navigation. The reference is dropped so a later startMThread creates a fresh
            // thread.
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
        }
    }

    //==Activity回调===============================================
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart:");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume:");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        IsStart = true;
        Log.d(TAG, "onPostResume:");
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause:");
        IsStart = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: 销毁");
        // Stopping the thread here keeps it from opening HomeActivity after this activity is gone.
        stopMThread();
        //删除堆栈
        BaseApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    //==业务==================================================
    private long onProcess() {
        // Runs on MyThread rather than the main thread, so the two reads do not block the UI.
        // Returns their combined wall-clock duration in ms, passing this activity to both calls.
        long Time = System.currentTimeMillis();
        P2PMange.lgReadWiFiList(this);
        P2PMange.lgReadDevList(this);
        return System.currentTimeMillis() - Time;
    }

    //==线程==================================================
    public class MyThread extends Thread {
        public volatile boolean IsExit = false;

        @Override
        public void run() {
            long dTime = onProcess();
            //保证最小换屏时间
            long delayTime = 0;
            // Pads the wait up to TIME_OUT_MS: reads taking 400 ms give a 1100 ms sleep, while
            // reads taking 2000 ms give 0, so there is no extra wait.
            if (dTime <= TIME_OUT_MS) {
                delayTime = TIME_OUT_MS - dTime;
            }
            Log.d(TAG, "dTime: " + dTime + "  delayTime:" + delayTime);
            try {
                if (delayTime > 0)
                    Thread.sleep(delayTime);
            } catch (InterruptedException e) {
                Log.e(TAG, "run: 退出线程 0");
                IsExit = true;
            }
            // Waits in 2 ms steps while the activity is paused, so HomeActivity is started only
            // once this activity is resumed again.
            while (!IsStart) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Log.e(TAG, "run: 退出线程 1");
                    IsExit = true;
                    break;
                }
            }
            // Navigation runs on the main thread. CLEAR_TOP with SINGLE_TOP reuses an existing
            // HomeActivity in the task, removing activities above it, instead of stacking a new
            // one. finish then removes the splash from the back stack.
            if (!IsExit) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(StartActivity.this, HomeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * These LgP2PInterface callbacks have empty bodies, so any event delivered to this activity
     * through them is ignored.
     */
    @Override
    public void CallbackSdCarDownLoadlState(LgP2P p2p, LgP2P.lgSdCarDlState state) {

    }

    @Override
    public void CallbackParameters(LgP2P p2p, LgP2P.lgRecvInFo info) {

    }

    @Override
    public void CallbackStreamInFo(LgP2P p2p, LgP2P.lgStreamInFo info) {

    }

    @Override
    public void CallbackSupResList(LgP2P p2p, LgP2P.lgiSize[] p) {

    }

    @Override
    public void CallbackDevPwdInFo(LgP2P p2p, int State, int HasPwd) {
    }

    @Override
    public void CallbackUpgradeInFo(LgP2P p2p, LgP2P.lgUpgradeInFo info) {

    }

    @Override
    public void CallbackStream(LgP2P p2p, LgP2P.lgFrameInFo info) {

    }

    @Override
    public void CallbackSdCarBasicInFo(LgP2P p2p, LgP2P.lgSdCarBasicInFo info) {

    }

    @Override
    public void CallbackSdCarState(LgP2P p2p, LgP2P.lgSdCarStateInFo info) {

    }

    @Override
    public void CallbackSdCarFileList(LgP2P p2p, LgP2P.lgSdCarFileNode[] p, int Phase) {

    }

    @Override
    public void CallbackSdCarFolderList(LgP2P p2p, LgP2P.lgSdCarFolderNode[] p, int Phase) {

    }

    @Override
    public void CallbackWiFiScanInFo(LgP2P p2p, LgP2P.lgWiFiNode[] p, int Phase) {

    }

    @Override
    public void CallbackConnectState(LgP2P p2p, int state) {
    }

    @Override
    public void CallbackEmailInFo(LgP2P p2pDev, LgP2P.lgEmailInFo info) {

    }

    @Override
    public void CallbackWiFiInFo(LgP2P p2p, LgP2P.lgWiFiInFo info) {

    }

    @Override
    public void CallbackMdtState(LgP2P p2p, LgP2P.lgMdtInFo info, boolean IsOpen) {

    }


    @Override
    public void CallbackTRecListInFo(LgP2P p2p, LgP2P.lgTRecNode[] p, boolean IsEnable) {

    }

    @Override
    public void CallbackAliCloudInFo(LgP2P p2p, LgP2P.lgAliCloudInFo info) {

    }

    @Override
    public void CallbackEvenInFo(LgP2P p2p, LgP2P.lgEvenInFo info) {

    }

    @Override
    public void CallbackMsgInFo(LgP2P p2p, LgP2P.lgMsgInFo[] p, int PkgInFo) {

    }

    @Override
    public void CallbackHardwareInFo(LgP2P p2p, LgP2P.lgHardwareInFo info) {

    }

}
