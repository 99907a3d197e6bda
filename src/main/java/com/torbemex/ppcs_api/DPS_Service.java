/*
 * Runs the push receiver. onCreate initializes DPS_API from DPS_SERVER, DPS_PORT and DPS_KEY
 * values read through Tools, takes a wake lock, loads the saved token and starts a thread that
 * loops on DPS_RecvNotify, arming an Alarm_Receiver alarm around each blocking call. Each received
 * JSON message goes to lgSendNotification, which dedupes it through MsgPayloadList and decodes it
 * with lgDecodeNotfRecInFo. The message then yields a notification or only a badge update.
 * RUN_THREAD is the flag shared by the thread and the lifecycle callbacks; onStartCommand starts a
 * new thread only when it is false. Binding to lgService drives the foreground calls, a headset
 * receiver toggles speakerphone, and onDestroy stops the loop and sends a start intent for this
 * service.
 */
package com.torbemex.ppcs_api;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import com.leethink.badger.BadgeUtil;
import com.drarivan.WipnClientDPS.Tools;
import com.drarivan.application.HomeActivity;
import com.drarivan.iovedoez.R;
import com.drarivan.lgp2plib.lgP2PMange;
import com.drarivan.myView.lgLc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DPS_Service extends Service {

    private static final String TAG = "DPS_Service";

    /**
     * Static instance, used here only to read the saved device ID list in lgSendNotification.
     */
    private static lgP2PMange P2PMange = lgP2PMange.getInstance();
    public static volatile Boolean reInitFlag = false;
    /**
     * Incremented per message whose TIME parses; it serves as the badge number and as the
     * PendingIntent request code in lgShowNotification.
     */
    public static int count = 0;

    /**
     * Non-null only between bindService and onServiceConnected, which unbinds and nulls it so a
     * later setForeground creates a new connection.
     */
    private ServiceConnection mConnection = null;
    /**
     * The process id doubles as the foreground notification id passed to startForeground on both
     * services.
     */
    private final int PID = android.os.Process.myPid();

    /**
     * Loaded in onCreate before the thread starts; the thread re-reads preferences only while it
     * is empty.
     */
    String DPS_token;
    /**
     * Volatile so that writes from onDestroy, onStartCommand and the receive thread are seen
     * across threads; the thread clears it on a normal exit.
     */
    volatile Boolean RUN_THREAD = false;
    Thread readthread;
    private Handler mHandler;
    /**
     * One high-importance channel is shared by the foreground notification and the pushed
     * notifications.
     */
    private static final String PUSH_CHANNEL_ID = "DPS_CHID";
    private static final String PUSH_CHANNEL_NAME = "DPS_PROEZCAM";

    public DPS_Service() {
    }

    Intent gIntent;
    /**
     * Non-null only while held; releaseWakeLock nulls it so acquireWakeLock would create a fresh
     * one.
     */
    private PowerManager.WakeLock wakeLock = null;

    // 动态注册的耳机插拔广播接收器
    private HeadsetReceiver mHeadsetReceiver = null;

    /**
     * Each thread start de-initializes and then re-initializes DPS_API before looping, so a
     * restarted thread begins from a new init even though onCreate already called DPS_Init.
     */
    private Runnable DPS_RecvNotify = new Runnable() {
        @Override
        public void run() {
            try {
                // 1408-byte receive buffer; n32Size is reset to its capacity before every call and
                // read back as the message length at the copy below.
                byte[] Buffer = new byte[1408];
                int[] n32Size = new int[1];
                int nStatus;

                DPS_API.DPS_DeInitialize();
                nStatus = DPS_Init();
                Log.i(TAG, "DPS_Init(): " + nStatus);

                while (RUN_THREAD) {
                    Arrays.fill(Buffer, (byte) 0);
                    n32Size[0] = Buffer.length;

                    // Until a token exists, poll the "IoVedoEZ" preferences, where lgWipnDps
                    // stores it, once a second.
                    if (DPS_token.length() == 0) {
                        SharedPreferences sp = getSharedPreferences("IoVedoEZ", MODE_PRIVATE);
                        DPS_token = sp.getString("DPS_TOKEN", "");
                        Log.i(TAG, "Thread - Token: " + DPS_token);
                        if (DPS_token.length() == 0) {
                            Thread.sleep(1000);
                            continue;
                        }
                    }

                    // The alarm first fires 60 s after arming and then every 5 min, and it is
                    // cancelled as soon as DPS_RecvNotify returns, so Alarm_Receiver's last-alive
                    // check runs only while a receive is outstanding.
                    SetAlarmTimer();
                    // Timeout of 24 h in milliseconds: 24 * 3600 * 1000 = 86,400,000, which fits
                    // in an int.
                    nStatus = DPS_API.DPS_RecvNotify(DPS_token, Buffer, n32Size, 24 * 3600 * 1000);
                    CancelAlarmTimer();
                    // Status -12 ends the loop; -1, -8 and -7 cause a deinit/init and a 500 ms
                    // pause before the next receive; any other negative value retries at once with
                    // the same token.
                    if (nStatus < 0) {
                        if (nStatus == -12) {
                            RUN_THREAD = false;
                            continue;
                        }
                        if (nStatus == -1 || nStatus == -8 || nStatus == -7) {
                            DPS_API.DPS_DeInitialize();
                            nStatus = DPS_Init();
                            Log.i(TAG, "Thread - reInit in thread: " + nStatus);
                            Thread.sleep(500);
                            continue;
                        }

                        continue;
                    }

                    // Only the first n32Size[0] bytes become the string, decoded with the platform
                    // default charset.
                    String jsStr = new String(Arrays.copyOf(Buffer, n32Size[0]));

                    String title, content, jsPayload = "";
                    // title, content and custom_content must all be present; a message that is not
                    // JSON or lacks a key is skipped, and the loop waits for the next one.
                    try {
                        JSONObject js = new JSONObject(jsStr);

                        title = js.getString("title");
                        content = js.getString("content");
                        jsPayload = js.getString("custom_content");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }

                    Log.e(TAG, "jsPayload:" + jsPayload + "content: " + content + "  title:" + title);
                    // content (TYPE, ID and TIME) is also the dedupe string, and custom_content the
                    // Base64 payload; title is only logged.
                    lgSendNotification(DPS_Service.this, content, jsPayload, "DPS");
                }

                // Reached after -12 or after onDestroy clears the flag; clearing it lets
                // onStartCommand start a replacement thread.
                RUN_THREAD = false;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // DPS_API is de-initialized on both the normal exit and the exception exit.
            DPS_API.DPS_DeInitialize();
        }
    };


    /**
     * Recent Content strings used for dedupe; the field is static, so it outlives a single service
     * instance within the process, and it is read and written by the synchronized
     * CkExistAddMsgPayload.
     */
    public static ArrayList<String> MsgPayloadList = new ArrayList<>();
    // javaBean 相关信息
    public static class lgRecDataInFo {
        /**
         * 1 selects the PushTitle_LowElectricity/LowEleText strings and 0 the PushTitle_Mdt/Text
         * strings in lgSendNotification.
         */
        public int MdtType = 0;
        public String DidStr = "";
        /**
         * Stays null when no Content JSON was decoded, which keeps the message on the badge-only
         * path.
         */
        public String TimeStr = null;
        public String Payload = "";

        public lgRecDataInFo() {
        }

        public lgRecDataInFo(int MdtType, String DidStr, String Payload) {
            this.DidStr = DidStr;
            this.MdtType = MdtType;
            this.Payload = Payload;
        }

        /**
         * Sums the UTF-16 char values of DidStr to form the notification id, so repeat messages
         * for one device replace its earlier notification. For example, "AB" gives 65 + 66 = 131,
         * and null or empty gives 0. Two IDs with the same sum share an id.
         */
        public int lgStr2Int() {
            if (DidStr == null) return 0;
            int iWn = 0;
            for (int i = 0; i < DidStr.length(); i++) {
                iWn += DidStr.charAt(i);
            }
            return iWn;
        }
    }

    /**
     * Linear scan: a match returns true without adding. Otherwise the string is appended and false
     * is returned. A null list or argument returns false and records nothing.
     */
    public static synchronized boolean CkExistAddMsgPayload(String RecMsgPayload) {
        if (MsgPayloadList == null || RecMsgPayload == null) return false;
        String msg;
        for (int i = 0, n = MsgPayloadList.size(); i < n; i++) {
            msg = MsgPayloadList.get(i);
            if (msg != null && msg.equals(RecMsgPayload)) {
                return true;
            }
        }
        // Trimming happens only when more than 100 entries exist before the add, and it drops the
        // 80 oldest. With 101 entries, 21 remain and the new string makes 22.
        if (MsgPayloadList.size() > 100) {
            for (int i = 0; i < 80; i++) {
                if (MsgPayloadList.size() > 0)
                    MsgPayloadList.remove(0);
            }
        }
        MsgPayloadList.add(RecMsgPayload);
        return false;
    }


    /**
     * The return value is DPS_API's status for the init; onCreate ignores it and the receive
     * thread only logs it.
     */
    public int DPS_Init() {
        String server = Tools.getStringMetaData(this, "DPS_SERVER");
        int port = Tools.getIntMetaData(this, "DPS_PORT");
        String key = Tools.getStringMetaData(this, "DPS_KEY");

        return DPS_API.DPS_Initialize(server, port, key, 0);
    }

    /**
     * Builds a PendingIntent that matches SetAlarmTimer's, with the same component and request
     * code 0; extras are not part of intent matching, so cancel removes the "timer" alarm.
     */
    private void CancelAlarmTimer() {
        Intent alarmIntent = new Intent(this, Alarm_Receiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public void SetAlarmTimer() {
        Intent alarmIntent = new Intent(this, Alarm_Receiver.class);
        alarmIntent.putExtra("msg", "timer");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // ELAPSED_REALTIME_WAKEUP can wake the device; the first delivery comes 60,000 ms from
        // now, then every 300,000 ms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000, 5 * 60 * 1000, pendingIntent);   // 5 minute
    }

    /**
     * Covers wired plug events and Bluetooth headset connection changes; onDestroy unregisters it
     * through unregisterHeadsetPlugReceiver.
     */
    private void registerHeadsetPlugReceiver()
    {
        mHeadsetReceiver = new HeadsetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(mHeadsetReceiver, intentFilter);
    }

    public void unregisterHeadsetPlugReceiver()
    {
        // The null check avoids unregistering a receiver that registerHeadsetPlugReceiver never
        // created.
        if (mHeadsetReceiver != null) {
            unregisterReceiver(mHeadsetReceiver);
        }
    }

    /**
     * The token must be loaded before the thread starts, because the loop reads DPS_token on its
     * first pass; setForeground runs last, after super.onCreate.
     */
    @Override
    public void onCreate() {
        DPS_Init();

        // 获取电源锁,保持该服务在屏幕熄灭时仍然获取CPU时,保持运行
        acquireWakeLock();
        Log.i(TAG, "DPS服务启动");

        SharedPreferences sp = getSharedPreferences("IoVedoEZ", MODE_PRIVATE);
        DPS_token = sp.getString("DPS_TOKEN", "");

        // Set before start() so the loop condition holds on its first check.
        RUN_THREAD = true;
        readthread = new Thread(DPS_RecvNotify);
        readthread.start();

        mHandler = new Handler();

        registerHeadsetPlugReceiver();

        super.onCreate();
        setForeground();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //kill掉service之后自动重启的
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts a START_STICKY service; that path returns
        // without touching the receive thread.
        if (intent == null) {
            return START_STICKY;
        }
        lgLc.InitLocaleLanguage(this);

        gIntent = intent;
        // A new thread is started only after the previous one has cleared RUN_THREAD, so repeated
        // start commands do not run parallel receive loops.
        if (RUN_THREAD == false) {
            RUN_THREAD = true;
            readthread = new Thread(DPS_RecvNotify);
            readthread.start();
        }

        Log.i(TAG, "onStartCommand");
        return START_STICKY;
    }

    /**
     * Builds the foreground notification from the app icon and label, with a content intent that
     * wraps an empty Intent.
     */
    private Notification getNotification() {
        PackageManager packageManager = this.getApplication().getPackageManager();
        ApplicationInfo applicationInfo = this.getApplication().getApplicationInfo();
        this.getApplication().getApplicationInfo().loadIcon(this.getPackageManager());
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on API 26 and later; creating one again with an existing id is
        // allowed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PUSH_CHANNEL_ID);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(applicationInfo.icon); // 设置图标
        builder.setContentTitle(applicationInfo.loadLabel(packageManager).toString()); // 设置标题
        builder.setContentText(lgLc.Str(this,R.string.Service_Text)); // 设置内容

        return builder.build();

    }

    /**
     * Binds lgService with BIND_AUTO_CREATE; the foreground calls happen in CoverServiceConnection
     * once the binding connects.
     */
    public void setForeground() {
        if (mConnection == null) {
            mConnection = new CoverServiceConnection();
        }
        bindService(new Intent(this, lgService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The flag is cleared before interrupt so the loop will not continue once a sleep is cut
     * short. The wake lock and headset receiver are then released, and a start intent for this
     * service is sent.
     */
    @Override
    public void onDestroy() {
        RUN_THREAD = false;

        readthread.interrupt();
        readthread = null;

        // Release wake lock
        releaseWakeLock();
        unregisterHeadsetPlugReceiver();
        Intent intent = new Intent();
        intent.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
        // setPackage restricts resolution of the action intent to this app.
        intent.setPackage(getPackageName());
        startService(intent);
        super.onDestroy();
    }

    // 获取电源锁,保持该服务在屏幕熄灭时仍然获取CPU时,保持运行
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // Created once and acquired without a timeout, so the lock stays held until
        // releaseWakeLock runs in onDestroy.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK | android.os.PowerManager.ON_AFTER_RELEASE, this.getClass().getCanonicalName());
            if (null != wakeLock) {
                Log.i(TAG, "call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    // 释放设备电源锁
    private void releaseWakeLock() {
        // isHeld guards release, since releasing an unheld wake lock throws.
        if (null != wakeLock && wakeLock.isHeld()) {
            Log.i(TAG, "call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * On connect it calls startForeground on this service and then on lgService with the same id
     * PID. This service then calls stopForeground(true), and the binding is dropped.
     */
    private class CoverServiceConnection implements ServiceConnection {

        // Called when the connection with the service disconnects
        // unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "ForegroundService: onServiceDisconnected");
        }

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "ForegroundService: onServiceConnected");
            // The cast holds because lgService.onBind returns its LocalBinder, and both services
            // run in this process.
            lgService coverService = ((lgService.LocalBinder) service).getService();

            // Put service in foreground
            startForeground(PID, getNotification());
            coverService.startForeground(PID, getNotification());
            stopForeground(true);


            // unBind our two services
            unbindService(mConnection);
            mConnection = null;
        }
    }


    /**
     * Collects capture group 1 of every match in order; for example, soap "a1b2" with rgex
     * "([0-9])" gives ["1", "2"]. A pattern without a group makes group(1) throw.
     */
    public static ArrayList<String> getSubUtil(String soap,String rgex){
        ArrayList<String> list = new ArrayList<String>();
        Pattern pattern = Pattern.compile(rgex);// 匹配的模式
        Matcher m = pattern.matcher(soap);
        while (m.find()) {
            list.add(m.group(1));
        }
        return list;
    }
    /**
     * Returns group 1 of the first match only, or an empty string when nothing matches.
     */
    public static String getSubUtilSimple(String soap,String rgex){
        Pattern pattern = Pattern.compile(rgex);// 匹配的模式
        Matcher m = pattern.matcher(soap);
        while (m.find()) {
            return m.group(1);
        }
        return "";
    }

    /**
     * Either string may be null, which leaves that part at its default. The Base64 payload becomes
     * Payload via the default charset. From Content it takes TYPE, ID and TIME, with TYPE "1"
     * giving MdtType 1 and any other value 0. Bad Base64, bad JSON, a missing key or a null
     * context returns null.
     */
    public static lgRecDataInFo lgDecodeNotfRecInFo(Context context, String XxhStr, String b64Payload) {
        if (context == null) return null;
        lgRecDataInFo mItem = null;
        try {
            mItem = new lgRecDataInFo();

            byte[] payloadBytes;
            if (b64Payload != null) {
                payloadBytes = android.util.Base64.decode(b64Payload.getBytes("UTF8"), android.util.Base64.NO_WRAP);
                mItem.Payload = payloadBytes == null ? "" : new String(payloadBytes);
            }

            if (XxhStr != null) {
                // Backslashes are stripped before parsing, so an escaped string like
                // {\"TYPE\":\"1\"} parses as plain JSON.
                JSONObject js = new JSONObject(XxhStr.replaceAll("\\\\",""));
                String jTYPE = js.getString("TYPE");

                mItem.MdtType = jTYPE == null ? 0 : jTYPE.equals("1") ? 1 : 0;
                mItem.DidStr = js.getString("ID");
                mItem.TimeStr = js.getString("TIME");
            }
        } catch (Exception e) {
            mItem = null;
            Log.e(TAG, "JSON 处理异常: " + e.toString());
        }
        return mItem;
    }

    /**
     * TIME is parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone.
     */
    private static final SimpleDateFormat ftymdhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Skips a Content already seen. A message is shown only when its TIME lies within 30 s
     * of now and its ID is in the saved device list. Any other TIME only updates the badge. An
     * unknown ID or a null device list shows nothing.
     */
    public static void lgSendNotification(Context context, String Content, String b64Payload, String Source) {
        Log.i(TAG, "-" + Source + "-> 消息内容: " + Content);

        // Dedupe runs before decoding, so a Content string that fails to decode is still recorded,
        // and a repeat of it is dropped here.
        if (CkExistAddMsgPayload(Content)) {
            Log.w(TAG, Source + ": 检测存在,不通知了");
            return;
        }
        try {
            lgRecDataInFo mItem = lgDecodeNotfRecInFo(context, Content, b64Payload);
            if(mItem==null) return;

            String title = lgLc.Str(context, mItem.MdtType == 1 ? R.string.PushTitle_LowElectricity : R.string.PushTitle_Mdt);
            String text = lgLc.Str(context, mItem.MdtType == 1 ? R.string.PushTitle_LowEleText : R.string.PushTitle_Text);
            // The chosen text resource is a format string that takes the device ID and then the
            // TIME string.
            String notfText = String.format(Locale.ENGLISH, text, mItem.DidStr, mItem.TimeStr);
            // With a null TimeStr, lastTime stays 0 and is never within 30 s of now, so only the
            // badge branch runs.
            long lastTime = 0;
            if (mItem.TimeStr != null) {
                Date data = ftymdhms.parse(mItem.TimeStr);
                if (data != null) lastTime = data.getTime();
            }

            // For example, a TIME 20 s off from now gives |diff| = 20,000 < 30,000 and counts as
            // current; 45 s gives 45,000, and only the badge updates.
            boolean isNotice = (Math.abs(System.currentTimeMillis() - lastTime) < (30000));

            count++;
            if (isNotice) {
                ArrayList<String> deviceList = P2PMange.lgReadDevDidList(context);
                if (deviceList != null) {
                    boolean isRepected = false;
                    String l_DidStr;
                    for (int i = 0; i < deviceList.size(); i++) {
                        l_DidStr = deviceList.get(i);
                        if (l_DidStr != null && mItem.DidStr != null && l_DidStr.equals(mItem.DidStr)) {
                            isRepected = true;
                            break;
                        }
                    }
                    if (!isRepected) return;
                    // lgStr2Int supplies the notification id, so each device replaces its own
                    // notification, while count becomes both the badge number and the request
                    // code.
                    lgShowNotification(context, title, notfText, mItem.Payload, mItem.lgStr2Int(), count);
                }
            } else {
                // Hands BadgeUtil a null notification with id 0 plus the running count.
                BadgeUtil.sendBadgeNotification(null, 0, context, count, count);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Tapping opens HomeActivity with the payload in extra "XXH"; CLEAR_TOP with SINGLE_TOP reuses
     * an existing HomeActivity rather than stacking a new one.
     */
    public static void lgShowNotification(final Context context, final String title, final String text, final String Payload, int ID, int count) {
        NotificationManager notificationManager = null;
        final Intent intent = new Intent();

        intent.putExtra("XXH", Payload);
        intent.setClass(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Each distinct count gives a separate PendingIntent, so older notifications keep their
        // own payload; FLAG_CANCEL_CURRENT replaces one with the same code.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, count,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, PUSH_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(contentIntent);

        // 先关闭同 ID 的旧通知,再显示
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ID);

        // The built notification goes to BadgeUtil with the ID and count; this method never calls
        // notify itself.
        Notification notification = builder.build();
        BadgeUtil.sendBadgeNotification(notification, ID, context, count, count);
    }

    /**
     * A wired plug "state" of 0 means unplugged and above 0 means plugged. For the Bluetooth
     * headset broadcast, STATE_DISCONNECTED maps to 1 and STATE_CONNECTED maps to 0. Speakerphone
     * is turned on above 0 and off at 0; -1 leaves it unchanged.
     */
    class HeadsetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int state = -1;
            AudioManager audioManager = null;
            // The receiver is registered only for these two actions, so the action is non-null
            // here.
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                state = intent.getIntExtra("state", 0);
            }else if(action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)){
                //蓝牙耳机的
                int state2 = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                switch (state2){
                    case BluetoothProfile.STATE_DISCONNECTED:
                        state =  1;
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        state =  0;
                        break;

                    // Other Bluetooth states leave state at -1, so the check below skips the
                    // speakerphone change.
                    default:
                        break;
                }
            }


            if (state >= 0) {
                // The label is used only for the log line.
                String microphone = state <= 0 ? "耳机已拔出" : "耳机已插入";
                Log.d(TAG, String.format(Locale.ENGLISH, "onReceive: %s", microphone));
                audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(state <= 0 ? false : true);
            }
        }
    }

}
