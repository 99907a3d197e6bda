/*
 * Keeps the app's push subscriptions on the subscription servers in step with its local device
 * list, and wraps each request that can be sent to those servers. Initialize_All is called
 * repeatedly: each stage sets a flag when it succeeds, and later calls skip the finished stages
 * and retry the rest. A query to one QueryDID server returns the subscription server DIDs and a
 * server clock. These are kept in the static SubDID, SubNum and UTCTServerTime, and every request
 * other than the queries picks its servers from SubDID and stamps itself with a UTCT time
 * estimated from that clock. Tokens and the device DID are saved in the app's shared preferences
 * so that LoadDpsToken can restore them.
 */
package com.drarivan.WipnClientDPS;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.torbemex.ppcs_api.DPS_API;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ndt.ppcs_api.NDT_API;
import com.ndt.ppcs_api.st_NDT_NetInfo;
import com.drarivan.lgp2plib.lgP2PMange;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Client for the WiPN push subscription requests made over the NDT and DPS libraries. Every
 * request is a text command made of "KEY=value&" fields. It is encrypted with gEncDecKey, sent
 * with NDT_PPCS_SendTo to one of the server DIDs, and answered by an encrypted reply in the same
 * field format. Methods that return 0 straight away do their network work later on an RxJava IO
 * thread, after the synchronized method has returned. The object's monitor does not cover that
 * work. Subscribe and UnSubscribe keep their own handle, retry count and reply there; the other
 * threads also write SubHandle, count and the response strings, and all write the static clock
 * fields.
 */
public class lgWipnDps {

    /**
     * Shared-preference keys. LoadDpsToken, the two token helpers and the DID fallback in
     * Initialize_All write the same strings as literals, so a change to a key here must be
     * repeated in those places.
     */
    public static final String DevDidKey = "DPS_DID";
    public static final String DpsTokenKey = "DPS_TOKEN";
    public static final String FcmTokenKey = "FCM_TOKEN";
    private static final String TAG = "lgWipnDps";
    /**
     * Source of the local device DID list that the subscription sync compares with the server's
     * list. Initialize_All also takes its fallback DID from it.
     */
    lgP2PMange P2PMange = lgP2PMange.getInstance();

    /**
     * Filled by loadData and passed to DPS_Initialize. They stay null and 0 until loadData has
     * run, so loadData has to come before the first Initialize_All call.
     */
    private String dps_server;
    private int dps_port;
    private String dps_key;

    /* 初始查询用的QueryDID，查询服务器返回订阅服务器SubDID，所有订阅都需要这个SubDID */
    public final static String[] QueryDID = {"EZCAM-000003-RKNFW"
            , "EZCAM-000004-DVFEY"
            , "EZCAM-000005-MKPVR"
            , "EZCAM-000006-MWKDF"
            , "EZCAM-000007-DFUUF"
            , "EZCAM-000008-LBDCM"
            , "EZCAM-000009-RWFNY"
            , "EZCAM-000010-SEEBR"
            , "EZCAM-000011-MMEGN"
            , "EZCAM-000012-ZTRKX"
            };

    /**
     * Set only by Split_String from a query reply. Subscribe, ChkSubscribe and NotificationEnable
     * check that SubNum is positive. The other request methods take a start index modulo SubNum
     * without a check, so they need a successful query first, or the modulo by zero throws. Every
     * request loop runs to SubNum and indexes SubDID with it, so the count has to match the number
     * of DIDs listed in the reply.
     */
    public static String[] SubDID = null;
    public static int SubNum = 0;

    /**
     * Sent as the AG field. In Initialize_All the DPS name is always paired with DPS_token and the
     * FCM name with FCM_token, and each pair has its own remote map and done flag.
     */
    private final String DPS_AG_Name = "DPS";
    private final String FCM_AG_Name = "FCM";

    //FCM相关变量
    public static String DPS_token = "";
    /**
     * Static, so every instance shares them. LoadDpsToken fills them from preferences,
     * Initialize_All acquires any token that is still empty, and gDID is the DID used for the
     * query and for both list checks.
     */
    public static String FCM_token = "";
    public static String gDID      = "";
    /**
     * When true, writeToFile also appends each line to the app's private log file. Otherwise it
     * only writes to the system log.
     */
    public static boolean WRITE_LOG_TO_FILE = false;
    public final static String aes128key       = "YOUR_AES_KEY_16B";
    /**
     * A fair lock shared by all instances, so writeToFile calls from several threads append whole
     * lines one after another in the order they asked for the lock.
     */
    private final static Lock _mutex = new ReentrantLock(true);
    public final static String initString      = "YOUR_PPCS_INIT_STRING";
    public final static String gAPP_Name       = "IoVedoEZ";
    /**
     * Static defaults with the same names as the first two parameters of every ByServer method.
     * Inside those methods the parameters shadow these fields, so only callers that pass the
     * fields explicitly use these values.
     */
    public final static String initStringByServer = "YOUR_PPCS_INIT_STRING";

    public final static String aes128keyByServer =  "YOUR_AES_KEY_16B";
    //加密解密用的key
    public final static String gEncDecKey    = "YOUR_AES_KEY_16B";
    /**
     * One encoder object used by every request of this instance, including requests that run on IO
     * threads at the same time as a synchronous one.
     */
    private WiPN_StringEncDec	iPNStringEncDec	= new WiPN_StringEncDec();

    /**
     * Local wall-clock time in milliseconds at which the last reply arrived. Together with
     * UTCTServerTime it lets a request estimate the current server time without asking the server
     * again.
     */
    private static long gRecvTime = 0;
    /**
     * Channel sent as CH by the general subscribe and unsubscribe requests. IsSubscribed also
     * expects this value next to a DID in the server's list.
     */
    private long gEventCH  = 0;
    //在线/离线上报事件
    private long onlineEventCH = 2147483393L;
    private long offlineEventCH = 2147483394L;

    /**
     * Passed unchanged as the mode argument of every SendTo and SendToByServer call.
     */
    public static int mode = 1;
    /**
     * Remote subscription lists for the DPS and FCM agents, mapping a DID to its channel text.
     * onWiPNChkSubscribe hands each map to WiPN_ChkSubscribe, which refills it after a reply, and
     * then compares it with the local list.
     */
    Map<String,String> DpsSubDevMap = new HashMap<String, String>();
    Map<String,String> FcmSubDevMap = new HashMap<String, String>();

    /**
     * Server time in seconds from the last UTCT field, parsed as hex. Before any reply both this
     * and gRecvTime are 0, so the estimate each request sends is simply the local time in seconds
     * since the epoch.
     */
    private static long UTCTServerTime = 0;
    /**
     * Counts receive timeouts on one server; the third one in a row abandons that server. The
     * request methods other than Subscribe and UnSubscribe share this instance field, so the paths
     * that end a retry series set it back to 0.
     */
    private int count = 0;

    /**
     * Handle of the current query send. Both query methods set it to -1 first and return it at the
     * end.
     */
    private int    QueryHandle 	= -1;
    /**
     * Handle used by the synchronous requests and by the ByServer and event variants. Each of them
     * overwrites it with its own send result.
     */
    private int    SubHandle   	= -1;
    /**
     * Held between acquireWakeLock and releaseWakeLock. Null means this object holds no lock and
     * the next acquire creates one.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Decrypted reply texts kept after each request. Initialize_All reads QSResponse right after
     * WiPN_Query to decide whether the query worked.
     */
    private String QSResponse         = "";
    private String SubServerResponse  = "";
    private String pushServerResponse = "";
    //DPS在线/离线上报事件返回的包
    private String onlineResponse     = "";
    private String offlineResponse    = "";


    /**
     * True once the matching agent's list was read and needed no change. While false, every
     * Initialize_All call checks that agent again.
     */
    private boolean DpsIsAllChkSub = false;
    private boolean FcmIsAllChkSub = false;
    /**
     * Each flag becomes true after its stage's first success, and Initialize_All then stops
     * running that stage. A failed stage is tried again on the next call.
     */
    private boolean          ndtInitSuccess = false;
    private boolean          dpsInitSuccess = false;
    private boolean          querySuccess   = false;
    /**
     * Set from NetworkDetect. While false, Initialize_All repeats the network detection on each
     * call once the query has succeeded.
     */
    private boolean          bServerHelloAck= false;
    /**
     * Keeps the service start intent from being sent more than once per object.
     */
    private boolean          bStartService  = false;
    /**
     * Make Initialize_All log each token only the first time it is non-null.
     */
    private boolean          ShowDpsToken   = false;
    private boolean          ShowFcmToken   = false;

    /**
     * After this call, the next Initialize_All compares the local and remote lists again for both
     * agents and sends any subscribe or unsubscribe requests that are needed.
     */
    public void ResetAllChkSub(){
        DpsIsAllChkSub = false;
        FcmIsAllChkSub = false;
    }

    /**
     * Loads the saved tokens and device DID into the static fields, with "" for a missing key. An
     * empty value makes Initialize_All acquire or choose that value again. Always returns 0.
     */
    public  int LoadDpsToken(Context ct){
        // The same private preference file, named by gAPP_Name, is written by the token helpers
        // and by the DID fallback in Initialize_All.
        SharedPreferences pref = ct.getSharedPreferences(gAPP_Name, Context.MODE_PRIVATE);
        DPS_token = pref.getString("DPS_TOKEN","");
        FCM_token = pref.getString("FCM_TOKEN","");
        gDID      = pref.getString("DPS_DID","");
        return 0;
    }

    /**
     * Sets the DID used for the query and for the list checks, turning null into "". Unlike the
     * fallback in Initialize_All, this does not write the DID to preferences.
     */
    public void  setDid(String did){
        gDID = did == null ? "" : did;
    }

    /**
     * True when did is a key of SubSet and its value in L, parsed as a decimal int, equals
     * gEventCH. Example: with L = {D1→"0"} and gEventCH 0, D1 counts as subscribed, while D1→"5"
     * does not. The caller passes the key set of L itself, so the loop is in effect a lookup of
     * did.
     */
    private boolean IsSubscribed(Set<String> SubSet,String did,Map<String,String> L) {
        if (SubSet == null || did == null || L == null) {
            return false;
        }

        for(String key:SubSet) {
            String ch = L.get(key);
            if(key.equals(did)  &&
                    Integer.parseInt(ch) == gEventCH) {
                return true;
            }
        }

        return false;
    }

    /**
     * initialize ppcs
     */
    public int Initialize_All(Context ct)
    {
        // Runs each start-up stage whose flag is still false, in dependency order: library init,
        // tokens, service start, device DID, server query, list sync for both agents, then network
        // detection. Repeated calls skip finished stages and retry the rest. The return value is
        // the code of the last library call or query made during this call, or 0 if none ran, so
        // it does not show whether every stage is done.
        int iErrCode = 0;

        if (!ndtInitSuccess) {
            // Library init with the static init string and key. It is attempted on each call until
            // it succeeds.
            iErrCode = NDT_API.NDT_PPCS_Initialize(initString, 0, null, aes128key);

            // Both 0 and -1 count as success here. Any other code leaves the flag false so that
            // the next call tries again.
            if (iErrCode == 0 || iErrCode == -1) {
                ndtInitSuccess = true;
            } else {
                Log.e(TAG, "NDT_PPCS 初始化失败 ret:" + iErrCode);
            }
        }

        if (!dpsInitSuccess) {
            // Uses the server, port and key read by loadData.
            iErrCode = DPS_API.DPS_Initialize(dps_server, dps_port, dps_key, 0);

            // Both 0 and -2 count as success. Other codes are logged and retried on the next call.
            if (iErrCode == 0 || iErrCode == -2) {
                dpsInitSuccess = true;
            } else {
                Log.e(TAG, "DPS 初始化失败 ret:" + iErrCode);
            }
        }

        // Fetched only when empty, so a token restored by LoadDpsToken is reused. A null result
        // leaves the field null, and the next call asks again.
        if (FCM_token==null || FCM_token.length()==0 ) {
            FCM_token = onFcmTokenAcquire(ct);
        }

        // A negative result from the token call makes this null. That holds back the service start
        // below until a later call gets a token.
        if (DPS_token ==null || DPS_token.length()==0 ) {
            DPS_token = onDpsTokenAcquire(ct);
        }

        if ( !ShowFcmToken && FCM_token!=null){
            ShowFcmToken = true;
            Log.i(TAG, "FCM_token: " + FCM_token);
        }

        if ( !ShowDpsToken && DPS_token !=null){
            ShowDpsToken = true;
            Log.i(TAG, "DPS_token: " + DPS_token);
        }

        // The start needs DPS initialised and a non-empty DPS token. The intent names this app's
        // own package, so only a service of this app with that action can receive it.
        if(!bStartService && dpsInitSuccess && DPS_token !=null && DPS_token.length()>0) {

            Intent dpsService = new Intent();
            dpsService.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
            dpsService.setPackage(ct.getPackageName());
            ct.startService(dpsService);
            bStartService = true;
            Log.i(TAG, "DPS_DID :["+gDID+"]  启动DPS服务");

        }
        // With no DID set, the first entry of the local device list becomes the DID and is saved
        // under the DPS_DID key, so a later LoadDpsToken restores it. An empty local list leaves
        // gDID empty, and the query below is skipped.
        if(gDID==null || gDID.length() < 1){
            ArrayList<String> localDevList = P2PMange.lgReadDevDidList(ct);
            if(localDevList!= null && localDevList.size() >0) {
                String did_temp=localDevList.get(0);
                if (did_temp != null && did_temp.length()> 0) {
                    gDID = did_temp;
                    SharedPreferences pref = ct.getSharedPreferences(gAPP_Name, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("DPS_DID", gDID);
                    editor.apply();
                }

            }

        }


        // Needs both libraries and a DID. The query is repeated on each call until a reply with a
        // Subs= field arrives.
        if (!querySuccess && ndtInitSuccess && dpsInitSuccess && gDID!=null && gDID.length()> 0 ) {
            // Blocks the calling thread, with up to three 10-second receives on the chosen server.
            iErrCode = WiPN_Query(gDID, QueryDID);

            if (iErrCode >= 0 ) {
                // WiPN_Query returns the send handle, which is >= 0 as soon as a send went out
                // even if no reply came. This check on the reply text is what decides success.
                int index = QSResponse.indexOf("Subs=");
                if ( index >= 0 ) {
                    // Fills SubDID, SubNum and UTCTServerTime, which every later request depends
                    // on. It must run before the list checks, and the querySuccess flag below
                    // enforces that.
                    Split_String(QSResponse);
                    querySuccess = true;
                } else {
                    Log.e(TAG, "WiPN_Query 失败 ret:" + iErrCode + " [" + QSResponse + "]");
                    Log.w(TAG, QSResponse);
                }
            } else {
                Log.e(TAG, "WiPN_Query 失败 ret:" + iErrCode);
            }
        }

        // Each agent is checked on every call until its check reports that nothing needed
        // changing. A check that started subscribe or unsubscribe work returns false, so the next
        // call reads the list again and sees the result of that work.
        if( dpsInitSuccess
                && querySuccess ) {

            if (! DpsIsAllChkSub) {
                // Blocks while the list is fetched and while push is enabled for each missing
                // device. The subscribe and unsubscribe requests it starts finish later on IO
                // threads.
                DpsIsAllChkSub = onWiPNChkSubscribe(ct, DpsSubDevMap, DPS_AG_Name, DPS_token);
            }

            if (! FcmIsAllChkSub) {
                FcmIsAllChkSub = onWiPNChkSubscribe(ct, FcmSubDevMap, FCM_AG_Name, FCM_token);
            }
        }

        //网络探测，检查服务器握手应答
        if( ndtInitSuccess
                && dpsInitSuccess
                && querySuccess
                && ! bServerHelloAck ) {
            // Runs only after a successful query. A false result leaves the flag clear for the
            // next call.
            bServerHelloAck = NetworkDetect();
        }

        return iErrCode;
    }

    /**
     * Asks Firebase for the current registration token and saves it when it is longer than one
     * character. The token is returned either way, so a null value reaches Initialize_All
     * unchanged.
     */
    private String onFcmTokenAcquire(Context ct)
    {
        String FCMtoken = FirebaseInstanceId.getInstance().getToken();
        if ( FCMtoken !=null && FCMtoken.length() > 1 ) {

            SharedPreferences pref = ct.getSharedPreferences(gAPP_Name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("FCM_TOKEN", FCMtoken);
            editor.apply();
            Log.i(TAG, "FCM_TOKEN:" + FCMtoken);
        }

        return FCMtoken;
    }

    /**
     * Has the DPS library fill a 48-byte buffer and keeps its first 32 bytes as the token text,
     * decoded with the platform default charset. A negative result returns null and saves nothing.
     */
    private String onDpsTokenAcquire(Context ct)
    {
        byte[] tokenArr = new byte[48];
        Arrays.fill(tokenArr, (byte)0);

        int iErrCode = DPS_API.DPS_TokenAcquire(tokenArr, tokenArr.length);
        if ( iErrCode < 0 ) {
            return null;
        }

        // The copy length is fixed at 32, so the token string is always 32 characters long
        // whatever the library wrote after those bytes.
        String DPStoken = new String(Arrays.copyOf(tokenArr, 32));
        SharedPreferences pref = ct.getSharedPreferences(gAPP_Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("DPS_TOKEN", DPStoken);
        editor.apply();
        Log.i(TAG, "DPS_Token:" + DPStoken);


        return DPStoken;
    }


    /**
     * Compares one agent's server list with the local device list and sends the requests that make
     * them match. Returns true only when the server list was read and no request was needed.
     * Returns false when the token or map is missing, when the list request failed, or when any
     * change was started.
     */
    private boolean onWiPNChkSubscribe(Context ct, Map<String,String> subDevMap, String AGName, String agToken)
    {
        if (subDevMap == null
                || agToken == null || agToken.length() < 1 ) {
            return false;
        }

        // On a parsed reply this clears subDevMap and refills it with "DID -> channel" entries.
        int iErrCode = WiPN_ChkSubscribe(gDID, AGName, agToken, subDevMap);

        // Stays false when the list request failed, so that agent is checked again on the next
        // Initialize_All.
        boolean bResult = false;

        if ( iErrCode >= 0 ) {
            //订阅清单中不在本地P2P清单里的设备取消订阅，本地清单中未订阅的设备进行订阅
            boolean bNotify = false;
            boolean bCancel = false;

            ArrayList<String> localDevList = P2PMange.lgReadDevDidList(ct);

            // With a null or empty local list nothing is changed, and a successful list request
            // alone gives true.
            if (localDevList != null && localDevList.size() > 0 ) {
                // The unsubscribe requests started in this loop run later on an IO thread and do
                // not touch subDevMap. The key set therefore does not change while it is iterated.
                Set<String> remoteDevSet = subDevMap.keySet();
                // Remote DIDs with no local match are removed from the server. A null key is
                // skipped.
                for (String strDid : remoteDevSet) {
                    if ( strDid==null        ||
                            P2PMange.lgCheckP2PDevExsit(localDevList,strDid) ) {
                        continue;
                    }

                    WiPN_UnSubscribe(strDid, AGName, agToken);
                    bCancel = true;
                }

                // A local DID is handled here when the remote list does not have it, or has it
                // with a channel other than gEventCH. Push is enabled synchronously, and then a
                // subscribe request is scheduled.
                for (String strLocalDid : localDevList) {
                    if ( strLocalDid==null       ||
                            IsSubscribed(  remoteDevSet, strLocalDid, subDevMap) ) {
                        continue;
                    }

                    WiPN_NotificationEnable(strLocalDid, AGName, agToken);
                    WiPN_Subscribe(strLocalDid, AGName, agToken);
                    bNotify = true;
                }
            }

            // Logged for every list request that got a reply, before the result is decided.
            Log.w(TAG, "onWiPNChkSubscribe: " + AGName + "  ret:" + iErrCode);

            // Any change started in this pass makes the result false, so the next pass confirms it
            // against a fresh list.
            if ( bNotify || bCancel )
                bResult = false;
            else
                bResult = true;
        }

        return bResult;
    }

    /**
     * Reads the server address, port and key used by DPS_Initialize. This must happen before the
     * first Initialize_All call that reaches the DPS init.
     */
    public void loadData(Context context) {
        dps_server = Tools.getStringMetaData(context, "DPS_SERVER");
        dps_port = Tools.getIntMetaData(context, "DPS_PORT");
        dps_key = Tools.getStringMetaData(context, "DPS_KEY");
    }

    /**
     * Logs the library version string. The one-element array is an out parameter for the call and
     * is not read afterwards.
     */
    public void showApi(){
        Log.i(TAG, NDT_API.NDT_PPCS_GetAPIVersion(new int[1]));
    }


    /**
     * Runs a network probe with a 3000 ms limit, logs the LAN and WAN addresses, and returns true
     * only when the probe's hello flag is 1. Any other value counts as no answer.
     */
    private boolean NetworkDetect()
    {
        Log.i(TAG, "NDT_NetInfo:");
        st_NDT_NetInfo NetInfo = new st_NDT_NetInfo();
        //网络探测
        NDT_API.NDT_PPCS_NetworkDetect(NetInfo, 3000);

        Log.i(TAG, "My Lan IP:" + NetInfo.getLanIP() + " Port=" + NetInfo.getLanPort());
        Log.i(TAG, "My Wan IP:" + NetInfo.getWanIP() + " Port=" + NetInfo.getWanPort());
        Log.i(TAG, "Server Hello Ack: " + ((1==NetInfo.bServerHelloAck) ?"Yes":"No"));

        if ( 0 == NetInfo.bServerHelloAck ) {
            Log.i(TAG, "*** Warning!! CS didn't response!!");
        }

        return (1==NetInfo.bServerHelloAck) ? true : false;
    }

    /**
     * 获取可用数据(到第一个0字节为止)，无结束符时返回null
     * @param buf
     * @return
     */
    private String getAvailableString(byte[] buf) {
        // Example: bytes 'O','K',0,... give dataLastIndex 2 and the string "OK". A zero in the
        // first byte gives "". With no zero byte the index stays -1, the String constructor
        // throws, and the catch returns null.
        int i = 0;
        int dataBeginIndex = 0;
        int dataLastIndex = -1;
        String strData = null;

        for(i = 0; i < buf.length; i++) {
            if (buf[i] == 0) {
                dataLastIndex = i;
                break;
            }//if
        }//for

        try{
            // The data starts at 0, so the index of the first zero is also the length of the text
            // in front of it.
            strData = new String(buf, dataBeginIndex, dataLastIndex, "UTF-8");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            strData = null;
        }

        return strData;
    }

    private void Split_String(String source)
    {
        // Parses the query reply. Example: for "Subs=2,S1,S2&UTCT=0x3e8&", the digits between '='
        // and the first ',' give SubNum 2. The text from there to the '&' before UTCT= gives
        // SubDID {"S1","S2"}. The text after UTCT=, with the 0x prefix removed, up to the last '&'
        // gives 1000. So the server list must come before UTCT, and UTCT must be the last field.
        String substring;

        int start=source.indexOf("Subs=");
        // Cutting at Subs= lets the reply carry other fields in front of it. All later positions
        // are then relative to this substring.
        substring = source.substring(start);

        start=substring.indexOf("=");
        int end=substring.indexOf(",");

        SubNum = Integer.valueOf(substring.substring(start+1,end));

        start=substring.indexOf("UTCT=");
        //去掉UTCT前的'&'
        SubDID = substring.substring(end + 1, start - 1).split(",");

        String strUTC = substring.substring(start+5, substring.lastIndexOf("&"));
        strUTC = strUTC.substring(2);	//strip '0x'
        // Parsed here and not at receive time, but gRecvTime was taken when this same reply
        // arrived, so the two still describe the same moment.
        UTCTServerTime = Long.parseLong(strUTC, 16);
    }

    //查询服务器，获取设备可用的订阅服务器，返回查询句柄
    public synchronized int WiPN_Query( String DID, String[] iPN_DIDs)
    {
        // Sends DID=<DID>& to one query server and waits for its reply. Sends start after a random
        // position in iPN_DIDs and go round the list until one SendTo returns a handle, and that
        // handle then receives with a 10-second timeout. The decrypted reply goes to QSResponse,
        // and the handle is closed and returned however the wait ended.
        int    iErrCode = 0;
        int    index = 0;
        this.QueryHandle = -1;
        String iPN_CMDStr = "DID=" + DID + '&';

        // Twice the command length plus 3 bytes is the room given to the encoder for its output.
        // The whole buffer is sent, zero padding included.
        byte[] sendBuf = new byte[iPN_CMDStr.length() * 2 + 3]; //buffers for send string
        int[] len = new int[1];
        Arrays.fill(sendBuf, (byte)0);	//初始化,全部置0
        //加密
        iPNStringEncDec.iPN_StringEnc( gEncDecKey.getBytes( ), iPN_CMDStr.getBytes( ), sendBuf, sendBuf.length );

        Random rand = new Random();
        int loop = iPN_DIDs.length;
        // Seeded with the current time in milliseconds, so two calls in the same millisecond start
        // at the same server.
        rand.setSeed(System.currentTimeMillis());
        // Masking the sign bit keeps the remainder non-negative. With 10 DIDs and a raw value of
        // 23 the start is 3, and the first send goes to index 4 because the loop increments before
        // it sends.
        index = (rand.nextInt()&0x7fffffff)%loop; // random cycle DIDs

        while( true )
        {
            // Entered again after a full pass in which no send succeeded, so sending keeps going
            // round the list until some server gives a handle.
            if( this.QueryHandle < 0 )
            {
                for( int i = 0; i < loop; i++ )
                {
                    index++;
                    index %= loop;
                    // Each send tries the next DID in turn. The first non-negative handle ends the
                    // pass.
                    this.QueryHandle = NDT_API.NDT_PPCS_SendTo( iPN_DIDs[index], sendBuf, sendBuf.length, mode);

                    Log.i(TAG,  "QueryHandle:"+this.QueryHandle);
                    if( this.QueryHandle >= 0 )
                    {
                        break;
                    }
                }
                // The continue goes back to the handle test: after a success the loop moves on to
                // the receive, and after a failed pass it sends again.
                continue;
            }
            Log.i(TAG,  "In the query...");
            Log.i(TAG,  "NDT_PPCS_SendTo() ret = " + this.QueryHandle);

            byte[] recvBuf = new byte[1280]; //buffers for receive string
            byte[] aestring = new byte[1280]; //buffers for decrypted string
            Arrays.fill(recvBuf, (byte)0);	//初始化,全部置0
            len[0] = recvBuf.length;
            // len holds the buffer size going in. The receive waits up to 10000 ms for the reply.
            iErrCode = NDT_API.NDT_PPCS_RecvFrom( QueryHandle, recvBuf, len, 10000 );
            System.err.println("RecvBuf="+recvBuf[0]);
            //将收到的数据解密
            if(iErrCode == 0) {
                // Recorded at arrival so that the clock base stays paired with the UTCT value that
                // Split_String later reads from this reply.
                gRecvTime = System.currentTimeMillis();
                iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, aestring, aestring.length);
                // May be null if the decrypted bytes contain no zero. The caller's indexOf on
                // QSResponse relies on a non-null text.
                QSResponse = getAvailableString(aestring);
                if(null != QSResponse) {
                    Log.v("Query", "QSResponse:" + QSResponse);
                }
                // Cleared on success because count is shared with the other request methods and
                // must start at 0 for the next retry series.
                count = 0;
                break;
            }
            // Codes -27, -29 and -3 are retried on the same handle, up to three in a row. Any
            // other code ends the query at once. -36 also ends it, but it is not logged and leaves
            // count as it is.
            if ( iErrCode != -27 && iErrCode != -29 && iErrCode != -3 )
            {
                if ( -36 != iErrCode ) {
                    count = 0;
                    Log.i(TAG, "Query Fail! ret = " + iErrCode);
                }
                break;
            }
            count++;

            // The third consecutive retryable code gives up. With a 10-second receive, that is
            // about 30 s on one server.
            if ( 3 == count ) {
                count = 0;

                Log.i(TAG, "Query Fail! ret = " + iErrCode);
                break;
            }
        }
        // Closed on every way out of the loop, so the returned value only signals that a send went
        // out. It must not be used for further I/O.
        NDT_API.NDT_PPCS_CloseHandle(QueryHandle);

        return QueryHandle;
    }

    //通过指定服务器查询，返回查询句柄
    public synchronized int WiPN_QueryByServer(String initStringByServer,String aes128keyByServer, String DID, String[] iPN_DIDs)
    {
        // Same flow as WiPN_Query, but each send goes through SendToByServer with the given init
        // string and key. The payload is still encrypted with gEncDecKey, and the reply still goes
        // to QSResponse.
        int iErrCode = 0;
        int index = 0;
        int i = 0;
        int[] len_temp = new int[1];
        this.QueryHandle = -1;
        String iPN_CMDStr = "DID=" + DID + '&';
        Log.i(TAG,  "QueryHandle:"+this.QueryHandle);
        byte[] sendBuf = new byte[iPN_CMDStr.length() * 2 + 3]; //buffers for send string
        Arrays.fill(sendBuf, (byte)0);	//初始化,全部置0
        iPNStringEncDec.iPN_StringEnc( gEncDecKey.getBytes( ), iPN_CMDStr.getBytes( ), sendBuf, sendBuf.length );//加密

        Random rand = new Random();
        int loop = iPN_DIDs.length;
        rand.setSeed( System.currentTimeMillis( ) );
        // Same random start and increment-before-send order as WiPN_Query. For example, 7 servers
        // and a raw value of 20 give a start of 6 and a first send to index 0.
        index = ( rand.nextInt( )&0x7fffffff ) % loop; // random cycle DIDs

        while( true )
        {
            if( this.QueryHandle < 0 )
            {
                for( i = 0; i < loop; i++ )
                {
                    index++;
                    index %= loop;

                    // The server-specific init string and key apply to this send only. The static
                    // ones used by NDT_PPCS_Initialize are unchanged.
                    this.QueryHandle = NDT_API.NDT_PPCS_SendToByServer(iPN_DIDs[index], sendBuf, sendBuf.length, mode, initStringByServer, aes128keyByServer);
                    Log.i(TAG,  "QueryHandle:"+this.QueryHandle);
                    if( this.QueryHandle >= 0 )
                    {
                        break;
                    }
                }
                continue;
            }
            Log.i(TAG,  "In the query...");
            Log.i(TAG,  "NDT_PPCS_SendTo() ret = " + this.QueryHandle);
            byte[] recvBuf = new byte[1280]; //buffers for receive string
            byte[] recvDncBuf = new byte[1280]; //buffers for received string decrypted
            Arrays.fill(recvBuf, (byte)0);	//初始化,全部置0
            len_temp[0] = recvBuf.length;
            iErrCode = NDT_API.NDT_PPCS_RecvFrom( QueryHandle, recvBuf, len_temp, 10000 );
            System.err.println("RecvBuf="+recvBuf[0]);
            // On success this records the arrival time and the reply, exactly as in WiPN_Query.
            // The caller has to call Split_String itself to use the result.
            if(iErrCode == 0) {
                gRecvTime = System.currentTimeMillis();
                iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, recvDncBuf, recvDncBuf.length);
                QSResponse = getAvailableString(recvDncBuf);
                if(null != QSResponse) {
                    Log.v("Query", "QSResponse:" + QSResponse);
                }
                count = 0;
                break;
            }
            // Same retry rule as WiPN_Query: three retryable codes in a row, or any other code,
            // end the query.
            if ( iErrCode != -27 && iErrCode != -29 && iErrCode != -3 )
            {
                if ( -36 != iErrCode ) {
                    count = 0;
                    Log.i(TAG, "Query Fail! ret = " + iErrCode);
                }
                break;
            }
            count++;

            if ( 3 == count ) {
                count = 0;

                Log.i(TAG, "Query Fail! ret = " + iErrCode);
                break;
            }
        }
        NDT_API.NDT_PPCS_CloseHandle(QueryHandle);

        // The handle has already been closed. A non-negative value only means that some send went
        // out.
        return QueryHandle;
    }

    /**
     * Schedules a subscribe request for DID on channel gEventCH and returns 0 at once. The result
     * is only logged on the main thread. The IO-thread work tries each subscription server once,
     * starting after a random one, and stops at the first reply whether it says OK or not.
     */
    public synchronized int  WiPN_Subscribe(final String DID,final String AG_Name,final String APP_Token)
    {
        // 创建一个被订阅者
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Fresh buffers for each run, because several of these requests can be in flight
                // on IO threads at the same time.
                byte[] sendBuf = new byte[1280];
                byte[] recvBuf = new byte[1280];
                byte[] aestring = new byte[1280];
                Arrays.fill(sendBuf, (byte)0);	//初始化,全部置0
                Arrays.fill(recvBuf, (byte)0);	//初始化,全部置0
                Arrays.fill(aestring, (byte)0);	//初始化,全部置0
                int index;
                long curtime = 0;
                int iErrCode;
                // Several of these run at once, so each keeps its own handle, retry count and reply.
                int SubHandle, count = 0; String SubServerResponse;
                int[] len   = new int[1];
                int[] len_temp = new int[1];

                len[0] = sendBuf.length;
                len_temp[0] = recvBuf.length;
                Base64.encodeToString(("设备的名称").getBytes(), Base64.NO_WRAP);
                // Fixed part of the command. The UTCT field is added on each attempt, so every
                // send carries a current time estimate.
                String iPN_CMD = "DID=" + DID + '&' + "CH="+ gEventCH +'&' + "AG="+AG_Name+'&' + "APP="+gAPP_Name+'&' +"INFO=" + APP_Token +'&' + "ACT=Subscribe" +'&';

                Random rand = new Random();
                rand.setSeed( System.currentTimeMillis( ) );
                // Ends with no send and no emission, not even completion, when no subscription
                // servers are known yet.
                if(SubNum <= 0){
                    //没有订阅服务器
                    return;
                }
                // Start position for the server cycle. It is incremented before the first send, so
                // it never sends to the same server twice in one run.
                index = (rand.nextInt()&0x7fffffff) % SubNum; // random cycle DIDs

                int i;
                for(i = 0; i < SubNum; i++)
                {
                    curtime = System.currentTimeMillis();
                    //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
                    long UTCT = UTCTServerTime + (curtime - gRecvTime)/1000;
                    String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
                    String r_UTC = iPN_CMD + strUTC;

                    // Encodes into sendBuf using its full length as the limit. All 1280 bytes are
                    // sent, not only the encoded part.
                    iPNStringEncDec.iPN_StringEnc( gEncDecKey.getBytes( ), r_UTC.getBytes( ), sendBuf, len[0]);
                    // Pre-increment, then wrap. With SubNum 3 and a start of 2, the servers are
                    // tried in the order 0, 1, 2.
                    index = ++index % SubNum;
                    SubHandle   = NDT_API.NDT_PPCS_SendTo(SubDID[index], sendBuf, sendBuf.length,mode );
                    if(SubHandle >= 0)
                    {
                        while(true)
                        {
                            // Waits up to 5000 ms per receive. Retryable codes wait again on the
                            // same handle, so one silent server can take about 15 s before the
                            // next one is tried.
                            iErrCode = NDT_API.NDT_PPCS_RecvFrom( SubHandle, recvBuf, len_temp, 5000 );
                            if (iErrCode == 0) {
                                // Updating the arrival time before parsing keeps it paired with
                                // the UTCT value read from this reply.
                                gRecvTime = System.currentTimeMillis();
                                //接收后更新时间戳，解密到aestring，赋值给SubServerResponse
                                iPNStringEncDec.iPN_StringDnc( gEncDecKey.getBytes( ), recvBuf, aestring, aestring.length );

                                // Kept in the local of the same name, so parallel subscribe runs
                                // do not overwrite each other's reply.
                                SubServerResponse = getAvailableString(aestring);

                                // Fields are found by position. UTCT runs from after UTCT= to the
                                // last '&', so it must be the final field. RET runs from after
                                // RET= to the first '&', so it must be the first field. Example:
                                // "RET=OK&UTCT=0x3e8&" gives OK and 1000. index is reused for
                                // these positions because the server cycle ends in this branch.
                                index = SubServerResponse.indexOf("UTCT=");
                                int end = SubServerResponse.lastIndexOf("&");

                                UTCTServerTime = Long.parseLong(SubServerResponse.substring(index + 5, end).substring(2), 16);

                                //检测调用是否成功
                                index = SubServerResponse.indexOf("RET=");
                                end = SubServerResponse.indexOf("&");
                                String str = SubServerResponse.substring(index+4,end);
                                // A RET other than OK is reported together with the full reply
                                // text, and the run still ends. A negative answer is not retried
                                // on another server.
                                if(str.equals("OK")) {
                                    String ss = "DID:" + DID + ", EventCH:" + gEventCH + "  订阅 成功";
                                    subscriber.onNext(ss);
                                }
                                else {
                                    String ss = "DID:" + DID + ", EventCH:" + gEventCH + "  订阅 失败 -";
                                    subscriber.onNext(ss);
                                    subscriber.onNext(SubServerResponse);
                                }

                                // The handle is closed before returning. The run then emits
                                // completion and stops.
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                count = 0;
                                subscriber.onCompleted();
                                return ;
                            } else if (iErrCode == -27 || iErrCode == -29 || iErrCode == -3) {
                                // The local count resets to 0 when it reaches 3, so the next
                                // server starts with a fresh series.
                                if (++count == 3) {
                                    count = 0;
                                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                    break;
                                } else {
                                    continue;   //count未到3，继续接收订阅结果
                                }
                            } else {
                                count = 0;
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                break;
                            }
                        }
                    }
                    else
                    {
                        // A failed send is reported, and the next server is tried without a
                        // receive.
                        subscriber.onNext("Subscribe SendTo Fail,SubHandle = " + SubHandle);
                    }
                }

                // Every reply returns early, so the loop only ends here after all servers have
                // failed, and this test always holds.
                if( i == SubNum )
                {
                    String all ="" + DID+"  订阅 失败 +";
                    subscriber.onNext(all);
                }
                // Completes the stream after the failure messages, so the main-thread logger
                // receives everything it was sent.
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())// 指定被订阅者运行在IO线程
                .observeOn(AndroidSchedulers.mainThread())// 指定订阅者运行在主线程
                .subscribe(new Action1<String>() {
                    // Runs on the main thread once for each emitted line: the outcome, the raw
                    // reply on a refusal, or a failure note.
                    @Override
                    public void call(String s) {
                        Log.i(TAG, "订阅 回复:" + AG_Name + "   " + s);
                    }
                });

        // 0 only means the request was scheduled. It says nothing about the server's answer.
        return 0;
    }




    /**
     * Like WiPN_Subscribe, but sent through SendToByServer with the given init string and key, and
     * the command also carries DNAME set to the DID. It has no SubNum check, so a query must have
     * set a positive SubNum first. It uses the shared SubHandle, count and SubServerResponse
     * fields instead of locals.
     */
    public synchronized int  WiPN_SubscribeByServer(final String initStringByServer, final String aes128keyByServer,final String DID,final String AG_Name,final String APP_Token)
    {

        // 创建一个被订阅者
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {

                byte[] sendBuf = new byte[1280];
                byte[] recvBuf = new byte[1280];
                byte[] aestring = new byte[1280];
                Arrays.fill(sendBuf, (byte) 0);	//初始化,全部置0
                Arrays.fill(recvBuf, (byte) 0);	//初始化,全部置0
                Arrays.fill(aestring, (byte) 0);	//初始化,全部置0
                int index;
                long curtime = 0;
                int iErrCode;
                int[] len = new int[1];
                int[] len_temp = new int[1];
                len[0] = sendBuf.length;
                len_temp[0] = recvBuf.length;
                // Same fields as WiPN_Subscribe, plus DNAME after ACT. UTCT is still added last,
                // which the reply parsing on the server side of this exchange mirrors in the
                // reply's own UTCT position.
                String iPN_CMD = "DID=" + DID + '&' + "CH=" + gEventCH + '&' + "AG=" + AG_Name + '&' + "APP=" + gAPP_Name + '&' + "INFO=" + APP_Token + '&' +
                        "ACT=Subscribe" + '&'+
                        "DNAME="+ DID +'&';
                Log.v("Main", iPN_CMD);
                Random rand = new Random();
                rand.setSeed(System.currentTimeMillis());
                // Throws ArithmeticException on the IO thread when SubNum is 0, because nothing
                // guards this modulo.
                index = (rand.nextInt() & 0x7fffffff) % SubNum; // random cycle DIDs

                int i;
                for (i = 0; i < SubNum; i++) {
                    curtime = System.currentTimeMillis();
                    //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
                    Log.i(TAG, UTCTServerTime + "   " + gRecvTime);
                    // The time estimate is built the same way as in WiPN_Subscribe: server seconds
                    // plus whole local seconds since the last reply.
                    long UTCT = UTCTServerTime + (curtime - gRecvTime) / 1000;
                    String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
                    String r_UTC = iPN_CMD + strUTC;
                    Log.i(TAG, r_UTC);

                    iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), r_UTC.getBytes(), sendBuf, len[0]);
                    index = ++index % SubNum;
                    // The server-specific init string and key apply only to this send. The payload
                    // itself is still encrypted with gEncDecKey.
                    SubHandle = NDT_API.NDT_PPCS_SendToByServer(SubDID[index], sendBuf, sendBuf.length, mode, initStringByServer, aes128keyByServer);
                    if (SubHandle >= 0) {
                        while (true) {
                            iErrCode = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, len_temp, 5000);
                            if (iErrCode == 0) {
                                //接收成功后的操作
                                gRecvTime = System.currentTimeMillis();

                                iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, aestring, aestring.length);
                                // Stored in the shared field, so a concurrent request may replace
                                // it. The parsing below reads the field again after this line.
                                SubServerResponse = getAvailableString(aestring);

                                Log.i(TAG, "aa" + SubServerResponse);
                                int start = SubServerResponse.indexOf("UTCT=");
                                int end = SubServerResponse.lastIndexOf("&");
                                String str = SubServerResponse.substring(start + 5, end);
                                Log.i(TAG, str);
                                UTCTServerTime = Long.parseLong(str.substring(2), 16);

                                // RET must be the first field of the reply, because its value is
                                // cut at the first '&'.
                                start = SubServerResponse.indexOf("RET=");
                                end = SubServerResponse.indexOf("&");
                                str = SubServerResponse.substring(start + 4, end);
                                Log.i(TAG, "str = " + str);
                                if (str.equals("OK")) {
                                    String ss = "DID:" + DID + ", EventCH:" + gEventCH + " SubscribeByServer success.";
                                    subscriber.onNext(ss);
                                } else {
                                    String ss = "DID:" + DID + ", EventCH:" + gEventCH + " SubscribeByServer failure! please check wrong message.";
                                    subscriber.onNext(ss);
                                    subscriber.onNext(SubServerResponse);
                                }

                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                count = 0;
                                subscriber.onCompleted();
                                return;
                            } else if (iErrCode == -27 || iErrCode == -29 || iErrCode == -3) {
                                // Uses the shared count field, which other requests may change
                                // during the wait.
                                if (++count == 3) {
                                    count = 0;

                                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                    break;
                                } else {
                                    continue;
                                }
                            } else {
                                count = 0;
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                break;
                            }
                        }
                    } else {
                        subscriber.onNext("Subscribe SendTo Fail,SubHandle = " + SubHandle);
                    }
                }
                if (i == SubNum) {
                    String all = "" + gDID + "SubscribeByServer failure!";
                    subscriber.onNext(all);
                }
                subscriber.onCompleted();
            }

        })
                .subscribeOn(Schedulers.io())// 指定被订阅者运行在IO线程
                .observeOn(AndroidSchedulers.mainThread())// 指定订阅者运行在主线程
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.i(TAG, s);
                    }
                });

        // Returns 0 once the work is scheduled. The outcome only appears in the log.
        return 0;
    }

    /**
     * Schedules the removal of DID on channel gEventCH for one agent and token, and returns 0 at
     * once. onWiPNChkSubscribe calls it for each remote DID that is missing from the local list. A
     * query must have set a positive SubNum first, because the modulo below is not guarded.
     */
    public synchronized int  WiPN_UnSubscribe(final String DID,final String AG_Name,final String APP_Token)
    {
        // 创建一个被订阅者
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                byte[] sendBuf = new byte[1280];
                byte[] recvBuf = new byte[1280];
                byte[] aestring = new byte[1280];
                Arrays.fill(sendBuf, (byte) 0);	//初始化,全部置0
                Arrays.fill(recvBuf, (byte) 0);	//初始化,全部置0
                Arrays.fill(aestring, (byte) 0);	//初始化,全部置0
                int index;
                long curtime = 0;
                int iErrCode;
                // Several of these run at once, so each keeps its own handle, retry count and reply.
                int SubHandle, count = 0; String SubServerResponse;
                int[] len = new int[1];
                int[] len_temp = new int[1];

                len[0] = sendBuf.length;
                len_temp[0] = recvBuf.length;
                // The fixed part ends with ACT=UnSubscribe&. On each attempt the UTCT field and
                // then ACT=UnSubscribeAll& are appended, so the sent text carries two ACT fields,
                // the second one after UTCT.
                String iPN_CMD = "DID=" + DID + '&' + "CH=" + gEventCH + '&' + "AG=" + AG_Name + '&' + "APP=" + gAPP_Name + '&' + "INFO=" + APP_Token + '&' + "ACT=UnSubscribe" + '&';

                Random rand = new Random();
                rand.setSeed(System.currentTimeMillis());
                // Without a prior query SubNum is 0, and this throws on the IO thread before
                // anything is sent.
                index = (rand.nextInt() & 0x7fffffff) % SubNum; // random cycle DIDs

                int i;
                for (i = 0; i < SubNum; i++) {
                    curtime = System.currentTimeMillis();
                    //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
                    long UTCT = UTCTServerTime + (curtime - gRecvTime) / 1000;
                    String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
                    String r_UTC = iPN_CMD + strUTC + "ACT=UnSubscribeAll"+'&';

                    iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), r_UTC.getBytes(), sendBuf, len[0]);
                    index = ++index % SubNum;
                    // Each attempt goes to the next server in the cycle. A negative handle is
                    // reported below, and the loop moves on.
                    SubHandle = NDT_API.NDT_PPCS_SendTo(SubDID[index], sendBuf, sendBuf.length, mode);
                    if (SubHandle >= 0) {
                        while (true) {
                            // Retries use the local count, so this run is not disturbed by other
                            // requests resetting the shared field.
                            iErrCode = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, len_temp, 5000);

                            if (iErrCode == 0) {
                                //接收成功后的操作
                                gRecvTime = System.currentTimeMillis();

                                iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, aestring, aestring.length);
                                //接收后更新时间戳，解密到aestring，赋值给SubServerResponse

                                SubServerResponse = getAvailableString(aestring);
                                Log.i(TAG, SubServerResponse);

                                // UTCT must end at the reply's last '&', and RET must be its first
                                // field. The reply is parsed the same way as a subscribe reply.
                                index = SubServerResponse.indexOf("UTCT=");
                                int end = SubServerResponse.lastIndexOf("&");

                                UTCTServerTime = Long.parseLong(SubServerResponse.substring(index + 5, end).substring(2), 16);

                                //检测取消订阅是否成功
                                index = SubServerResponse.indexOf("RET=");
                                end = SubServerResponse.indexOf("&");
                                String str = SubServerResponse.substring(index+4,end);

                                // The outcome is only emitted for logging. A refusal does not try
                                // another server.
                                if(str.equals("OK")) {
                                    String ss = "DID:" + DID+", CH:"+gEventCH
                                            +" 取消订阅 成功.";
                                    subscriber.onNext(ss);
                                }
                                else {
                                    String ss = "DID:" + DID+", CH:"+gEventCH
                                            +" 取消订阅 失败 -";
                                    subscriber.onNext(ss);
                                    subscriber.onNext(SubServerResponse);
                                }

                                // The handle is closed before the stream completes, so no handle
                                // stays open once the run ends.
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                count = 0;
                                subscriber.onCompleted();
                                return;
                            } else if (iErrCode == -27 || iErrCode == -29 || iErrCode == -3) {
                                if (++count == 3) {
                                    count = 0;

                                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                    break;
                                } else {
                                    continue;
                                }
                            } else {
                                count = 0;
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                break;
                            }
                        }
                    } else {
                        subscriber.onNext("UnSubscribe SendTo Fail,UnSubHandle = " + SubHandle);
                    }
                }
                // Reached only after every server failed or refused to answer, because any reply
                // returns from call.
                if (i == SubNum) {
                    String all = "" + gDID + "   取消订阅 失败 +";
                    subscriber.onNext(all);
                }

                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())// 指定被订阅者运行在IO线程
                .observeOn(AndroidSchedulers.mainThread())// 指定订阅者运行在主线程
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.i(TAG, "取消订阅回复: "+AG_Name+"   " + s);
                    }
                });

        return 0;
    }

    /**
     * Unsubscribes through SendToByServer with the given init string and key. Its fixed command
     * has no ACT field, so the ACT=UnSubscribeAll& appended after UTCT is the only action sent.
     * SubNum must be positive before the call.
     */
    public synchronized int  WiPN_UnSubscribeByServer(final String initStringByServer, final String aes128keyByServer, final String DID,final String AG_Name,final String APP_Token)
    {

        // 创建一个被订阅者
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                byte[] sendBuf = new byte[1280];
                byte[] recvBuf = new byte[1280];
                byte[] aestring = new byte[1280];
                Arrays.fill(sendBuf, (byte) 0);	//初始化,全部置0
                Arrays.fill(recvBuf, (byte) 0);	//初始化,全部置0
                Arrays.fill(aestring, (byte) 0);	//初始化,全部置0
                int index;
                long curtime = 0;
                int iErrCode;
                int[] len = new int[1];
                int[] len_temp = new int[1];

                len[0] = sendBuf.length;
                len_temp[0] = recvBuf.length;
                String iPN_CMD = "DID=" + DID + '&' + "CH=" + gEventCH + '&' + "AG=" + AG_Name + '&' + "APP=" + gAPP_Name + '&' + "INFO=" + APP_Token + '&';
                Log.v("DPS", "WiPN_UnSubscribe, Cmd:"+iPN_CMD);
                Random rand = new Random();
                rand.setSeed(System.currentTimeMillis());
                // Unguarded modulo, as in the other ByServer variants.
                index = (rand.nextInt() & 0x7fffffff) % SubNum; // random cycle DIDs

                int i;
                for (i = 0; i < SubNum; i++) {
                    curtime = System.currentTimeMillis();
                    //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
                    long UTCT = UTCTServerTime + (curtime - gRecvTime) / 1000;
                    String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
                    String r_UTC = iPN_CMD + strUTC + "ACT=UnSubscribeAll"+'&';

                    iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), r_UTC.getBytes(), sendBuf, len[0]);
                    index = ++index % SubNum;
                    // The shared SubHandle field is written here, so a synchronous request running
                    // at the same moment may see this value.
                    SubHandle = NDT_API.NDT_PPCS_SendToByServer(SubDID[index], sendBuf, sendBuf.length, mode, initStringByServer, aes128keyByServer);
                    if (SubHandle >= 0) {
                        while (true) {
                            iErrCode = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, len_temp, 5000);

                            if (iErrCode == 0) {
                                //接收成功后的操作
                                gRecvTime = System.currentTimeMillis();

                                iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, aestring, aestring.length);
                                //接收后更新时间戳，解密到aestring，赋值给SubServerResponse

                                SubServerResponse = getAvailableString(aestring);
                                Log.i(TAG, SubServerResponse);

                                index = SubServerResponse.indexOf("UTCT=");
                                int end = SubServerResponse.lastIndexOf("&");
                                String str = SubServerResponse.substring(index + 5, end);
                                Log.i(TAG, str);
                                UTCTServerTime = Long.parseLong(str.substring(2), 16);

                                // RET is read from the start of the reply up to the first '&'. The
                                // logged positions help when a reply puts another field first.
                                index = SubServerResponse.indexOf("RET=");
                                end = SubServerResponse.indexOf("&");
                                Log.i(TAG, "start:"+index);
                                Log.i(TAG, "end  :"+end);
                                str = SubServerResponse.substring(index+4,end);
                                Log.i(TAG, "str = "+ str);
                                if(str.equals("OK")) {
                                    String ss = "DID:" + DID+", EventCH:"+gEventCH
                                            +" UnSubscribeByServer success.";
                                    subscriber.onNext(ss);
                                }
                                else {
                                    String ss = "DID:" + DID+", EventCH:"+gEventCH
                                            +" UnSubscribeByServer failed！please check wrong message.";
                                    subscriber.onNext(ss);
                                    subscriber.onNext(SubServerResponse);
                                }

                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                count = 0;
                                subscriber.onCompleted();
                                return;
                            } else if (iErrCode == -27 || iErrCode == -29 || iErrCode == -3) {
                                if (++count == 3) {
                                    count = 0;

                                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                    break;
                                } else {
                                    continue;
                                }
                            } else {
                                count = 0;
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                break;
                            }
                        }
                    } else {
                        subscriber.onNext("UnSubscribe SendTo Fail,UnSubHandle = " + SubHandle);
                    }
                }
                if (i == SubNum) {
                    String all = "" + gDID + "UnSubscribeByServer failed!";
                    subscriber.onNext(all);
                }

                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())// 指定被订阅者运行在IO线程
                .observeOn(AndroidSchedulers.mainThread())// 指定订阅者运行在主线程
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.i(TAG, s);
                    }
                });

        return 0;
    }

    /**
     * Fetches the server's subscription list for one DID, agent and token and stores it in map,
     * synchronously and under the monitor. It tries each subscription server at most once. It
     * returns 0 after the first reply, and otherwise the value left by the last receive.
     */
    public synchronized int  WiPN_ChkSubscribe(String DID,String AG_Name,String token,final Map<String,String> map)
    {
        int    iErrCode = 0;
        int    index = 0;
        byte[] sendBuf = new byte[1280]; //buffers for send string
        byte[] recvBuf = new byte[1280]; //buffers for receive string
        byte[] aestring = new byte[1280]; //buffers for decrypted string
        int[]  len   = new int[1];
        int[]  len_temp = new int[1];

        // A null map, or no known servers, gives -1 before anything is sent.
        if (null == map) {
            return -1;
        }

        Arrays.fill(sendBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(recvBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(aestring, (byte)0);	//初始化,全部置0
        long curtime = 0;
        len[0] = sendBuf.length;
        len_temp[0] = recvBuf.length;
        // No CH field: the reply lists every channel entry for the DID and agent, and the caller
        // compares those with gEventCH.
        String iPN_CMD = "DID=" + DID + '&'
                + "AG=" + AG_Name + '&'
                + "APP="+gAPP_Name+'&'
                +"INFO=" + token + '&'
                + "ACT=ChkSubscribe"+ '&';
        Log.w(TAG, "-->" + AG_Name +"  查询:"+iPN_CMD);
        Random rand = new Random();
        rand.setSeed( System.currentTimeMillis( ) );
        if(SubNum <= 0){
            return -1;
        }

        // The start index is random, and the first server used is the one after it, as in the
        // other request loops.
        index = ( rand.nextInt( )&0x7fffffff ) % SubNum; // random cycle DIDs

        int i;
        for( i = 0; i < SubNum; i++ )
        {
            curtime = System.currentTimeMillis();
            //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
            long UTCT = UTCTServerTime + (curtime - gRecvTime)/1000;
            String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
            String r_UTC = iPN_CMD + strUTC;

            iPNStringEncDec.iPN_StringEnc( gEncDecKey.getBytes( ), r_UTC.getBytes( ), sendBuf, len[0]);
            index = ++index % SubNum;
            Log.w(TAG,  "++> WiPN_ChkSubscribe: " +SubDID[index]);
            // Writes the shared SubHandle field. The subscribe and unsubscribe runs started by
            // earlier syncs may write it at the same time.
            SubHandle = NDT_API.NDT_PPCS_SendTo( SubDID[index], sendBuf, sendBuf.length,mode );
            if( SubHandle >= 0 )
            {
                while( true )
                {
                    // Waits up to 5000 ms per receive, on the same handle for every retry.
                    iErrCode = NDT_API.NDT_PPCS_RecvFrom( SubHandle, recvBuf, len_temp, 5000 );

                    if ( iErrCode == 0 )
                    {
                        //接收成功后的操作
                        gRecvTime = System.currentTimeMillis();
                        iPNStringEncDec.iPN_StringDnc( gEncDecKey.getBytes( ), recvBuf, aestring, aestring.length );

                        // The reply is kept only in this local. The map is the sole output.
                        String str = getAvailableString(aestring);
                        //更新时间戳
                        int start = str.indexOf("UTCT=");
                        int end = str.lastIndexOf("&");

                        UTCTServerTime = Long.parseLong(str.substring(start+5,end).substring(2), 16);

                        // List must be the first field, because its value runs to the first '&'.
                        // Example: "List=D1:0,D2:5&UTCT=0x3e8&" gives D1→"0" and D2→"5". Items
                        // without ':' are dropped. The map is cleared only once a reply has
                        // arrived, so a failed check leaves the old entries.
                        start = str.indexOf("List=");
                        end = str.indexOf("&");

                        str = str.substring(start+5,end);
                        String[] arr1 = str.split(",");
                        // Clearing first means a DID that the server no longer lists disappears
                        // from the map, and the caller then treats it as unsubscribed.
                        map.clear();
                        for (String str3: arr1) {
                            String[] arr2 = str3.split(":");
                            if (arr2.length>1) {
                                map.put(arr2[0], arr2[1]);
                            }
                        }

                        return 0;
                    }
                    else if ( iErrCode == -27 || iErrCode == -29 || iErrCode == -3) //设备不在线
                    {

                        // Uses the shared count field. Three retryable codes in a row drop this
                        // server.
                        if ( 3 == ++count ) {
                            count = 0;

                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            break;
                        }
                        else
                            continue;
                    }
                    else
                    {
                        if (iErrCode == -36) {
                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                        } else {
                            count = 0;
                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            break;
                        }
                    }
                }

            }
            else
            {
                Log.i(TAG, AG_Name +"  ChkSubscribe SendTo Fail, DID=" + SubDID[index]+"  SubHandle = "+SubHandle);
            }
        }

        if( i == SubNum )
        {
            // Logged only; the caller sees the failure through the returned code.
            Log.i(TAG, "ChkSubscribe 失败！" +AG_Name);
        }

        return iErrCode;
    }

    //获取设备订阅列表(服务器端)
    public synchronized int  WiPN_ChkSubscribeByServer(String initStringByServer,String aes128keyByServer,String DID,String AG_Name,String token,final Map<String,String> map)
    {
        // Same request and parsing as WiPN_ChkSubscribe, sent through SendToByServer, and it also
        // keeps the reply in SubServerResponse. Neither map nor SubNum is checked here, so map
        // must not be null and SubNum must be positive.
        int    iErrCode = 0;
        int    index = 0;
        byte[] sendBuf = new byte[1280]; //buffers for send string
        byte[] recvBuf = new byte[1280]; //buffers for receive string
        byte[] aestring = new byte[1280]; //buffers for decrypted string
        int[]  len = new int[1];
        int[]  len_temp = new int[1];

        Arrays.fill(sendBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(recvBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(aestring, (byte)0);	//初始化,全部置0
        long curtime = 0;
        len[0] = sendBuf.length;
        len_temp[0] = recvBuf.length;
        String iPN_CMD = "DID=" + DID + '&'
                + "AG=" + AG_Name + '&'
                + "APP="+gAPP_Name+'&'
                +"INFO=" + token + '&'
                + "ACT=ChkSubscribe"+ '&';
        Log.v("Main",iPN_CMD);
        Random rand = new Random();
        rand.setSeed( System.currentTimeMillis( ) );
        // Throws when SubNum is 0, since nothing guards the modulo.
        index = ( rand.nextInt( )&0x7fffffff ) % SubNum; // random cycle DIDs

        int i;
        for( i = 0; i < SubNum; i++ )
        {
            curtime = System.currentTimeMillis();
            //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
            long UTCT = UTCTServerTime + (curtime - gRecvTime)/1000;
            String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
            String r_UTC = iPN_CMD + strUTC;
            Log.i(TAG, r_UTC);

            iPNStringEncDec.iPN_StringEnc( gEncDecKey.getBytes( ), r_UTC.getBytes( ), sendBuf, len[0]);
            index = ++index % SubNum;
            // The given init string and key only route this send. Encryption still uses
            // gEncDecKey.
            SubHandle = NDT_API.NDT_PPCS_SendToByServer( SubDID[index], sendBuf, sendBuf.length,mode,initStringByServer,aes128keyByServer);
            if( SubHandle >= 0 )
            {
                while( true )
                {
                    iErrCode = NDT_API.NDT_PPCS_RecvFrom( SubHandle, recvBuf, len_temp, 5000 );

                    if ( iErrCode == 0 )
                    {
                        //接收成功后的操作
                        gRecvTime = System.currentTimeMillis();
                        iPNStringEncDec.iPN_StringDnc( gEncDecKey.getBytes( ), recvBuf, aestring, aestring.length );
                        SubServerResponse = getAvailableString(aestring);//获取订阅清单
                        Log.i(TAG, "resp:"+SubServerResponse);

                        //更新时间戳
                        int start = SubServerResponse.indexOf("UTCT=");
                        int end = SubServerResponse.lastIndexOf("&");

                        UTCTServerTime = Long.parseLong(SubServerResponse.substring(start+5,end).substring(2), 16);
                        //通过切片获取清单列表
                        start = SubServerResponse.indexOf("List=");
                        end = SubServerResponse.indexOf("&");
                        String str = SubServerResponse.substring(start+5,end);
                        Log.i(TAG, "str = "+ str);
                        String[] arr = str.split(",");
                        map.clear();
                        // Each "DID:channel" item becomes one map entry. A later item with the
                        // same DID replaces the earlier one.
                        for(String str3: arr){
                            String[] arr1 = str3.split(":");
                            if(arr1.length>1){
                                map.put(arr1[0],arr1[1]);
                                //更新订阅列表
                                Log.i(TAG, arr1[0]+":"+arr1[1]);
                            }
                        }

                        return 0;
                    }
                    else if ( iErrCode == -27 || iErrCode == -29 || iErrCode == -3) //设备不在线
                    {

                        if ( 3 == ++count ) {
                            count = 0;

                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            break;
                        }
                        else
                            continue;
                    }
                    else
                    {
                        if (iErrCode == -36) {
                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                        } else {
                            count = 0;
                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            break;
                        }
                    }
                }

            }
            else
            {
                Log.i(TAG, "ChkSubscribe SendTo Fail,DID="+SubDID[index]+"SubHandle = "+SubHandle);
            }
        }

        if( i == SubNum )
        {
            Log.i(TAG, "ChkSubscribe 失败！"  );
        }

        return iErrCode;
    }

    //推送通知使能开关
    public synchronized int WiPN_NotificationEnable(String DID, String AG_Name, String APP_Token){

        // Sends ACT=EnablePush for one DID and waits for the answer on the calling thread, holding
        // the monitor throughout. onWiPNChkSubscribe runs it just before each subscribe. Returns 0
        // after any reply, whether RET is OK or not, and -1 with no servers. Otherwise it returns
        // the last failure code; a failed send sets that code to the handle value.
        byte[] sendBuf = new byte[1280]; //buffers for send string
        byte[] recvBuf = new byte[1280]; //buffers for receive string
        byte[] aestring = new byte[1280]; //buffers for decrypted string
        int[]  len   = new int[1];
        int[]  len_temp = new int[1];

        Arrays.fill(sendBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(recvBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(aestring, (byte)0);	//初始化,全部置0
        long curtime = 0;
        len[0] = sendBuf.length;
        len_temp[0] = recvBuf.length;
        String iPN_CMD = "DID=" + DID + '&'
                + "AG=" + AG_Name + '&'
                + "APP="+gAPP_Name+'&'
                + "INFO=" + APP_Token + '&'
                + "ACT=EnablePush" + '&';
        Log.w(TAG, "-->" + AG_Name +" 开启:"+iPN_CMD);
        Random rand = new Random();
        rand.setSeed( System.currentTimeMillis( ) );

        // The only check before the modulo. Without it a call made before the query would throw.
        if(SubNum <= 0){
            return  -1;
        }
        int index = ( rand.nextInt( )&0x7fffffff ) % SubNum; // random cycle DIDs

        int i;
        int iErrCode = 0;
        for( i = 0; i < SubNum; i++ )
        {
            curtime = System.currentTimeMillis();
            //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
            long UTCT = UTCTServerTime + (curtime - gRecvTime)/1000;
            String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
            String r_UTC = iPN_CMD + strUTC;

            iPNStringEncDec.iPN_StringEnc( gEncDecKey.getBytes( ), r_UTC.getBytes( ), sendBuf, len[0]);
            index = ++index % SubNum;

            Log.w(TAG,  "++> WiPN_NotificationEnable: "+SubDID[index]);
            SubHandle = NDT_API.NDT_PPCS_SendTo( SubDID[index], sendBuf, sendBuf.length,mode );
            if( SubHandle >= 0 )
            {
                while( true )
                {
                    iErrCode = NDT_API.NDT_PPCS_RecvFrom( SubHandle, recvBuf, len_temp, 5000 );
                    if( iErrCode == 0 )
                    {
                        //接收成功后的操作
                        gRecvTime = System.currentTimeMillis();

                        iPNStringEncDec.iPN_StringDnc( gEncDecKey.getBytes( ), recvBuf, aestring, aestring.length );
                        // Kept in the shared pushServerResponse field. WiPN_NotificationDisable
                        // writes the same field from its IO thread.
                        pushServerResponse = getAvailableString(aestring);

                        // UTCT must be the last field and RET the first, as in the subscribe
                        // replies.
                        int start = pushServerResponse.indexOf("UTCT=");
                        int end = pushServerResponse.lastIndexOf("&");
                        String str = pushServerResponse.substring(start+5,end);
                        UTCTServerTime = Long.parseLong(str.substring(2), 16);

                        start = pushServerResponse.indexOf("RET=");
                        end = pushServerResponse.indexOf("&");
                        str = pushServerResponse.substring(start+4,end);
                        // The result only goes to the debug log. The return value is 0 either way.
                        if(str.equals("OK")) {
                            String ss = AG_Name+"  DID:" + DID +" NotificationEnable 成功.";
                            Log.d(TAG, ss);
                        }
                        else {
                            String ss = AG_Name+"  DID:" + DID + " NotificationEnable 失败";
                            Log.d(TAG, ss);
                        }

                        NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                        count = 0;
                        return 0;
                    }
                    else if (  iErrCode == -27
                            || iErrCode == -29
                            || iErrCode == -3) //设备不在线
                    {

                        // Three retryable codes in a row close this handle and move on to the next
                        // server.
                        if ( 3 == ++count ) {
                            count = 0;

                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            break;
                        }
                        else
                            continue;
                    }
                    else
                    {
                        count = 0;
                        NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                        break;
                    }
                }
            }
            else
            {
                Log.d(TAG, "NotificationEnable "+AG_Name+" 发送失败 = "+SubHandle+" :"+r_UTC);
                // A failed send becomes the method's result unless a later server answers.
                iErrCode = SubHandle;
            }
        }

        if( i == SubNum )
        {
            Log.d(TAG, AG_Name +"  " + DID + "  NotificationEnable 失败！");
        }

        return iErrCode;
    }

    //推送通知使能关闭
    public synchronized int  WiPN_NotificationDisable(final String DID,final String AG_Name,final String APP_Token)
    {
        // Schedules ACT=DisablePush for one DID on an IO thread and returns 0 at once. The outcome
        // is only logged. SubNum must be positive, because the start index is taken modulo SubNum
        // without a check.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                byte[] sendBuf = new byte[1280];
                byte[] recvBuf = new byte[1280];
                byte[] aestring = new byte[1280];
                Arrays.fill(sendBuf, (byte) 0);    //初始化,全部置0
                Arrays.fill(recvBuf, (byte) 0);    //初始化,全部置0
                Arrays.fill(aestring, (byte) 0);    //初始化,全部置0
                int index;
                long curtime = 0;
                int iErrCode;
                int[] len = new int[1];
                int[] len_temp = new int[1];

                len[0] = sendBuf.length;
                len_temp[0] = recvBuf.length;
                String iPN_CMD = "DID=" + DID + '&' + "AG=" + AG_Name + '&' + "APP=" + gAPP_Name + '&' + "INFO=" + APP_Token + '&' + "ACT=DisablePush" + '&';
                Log.v("Main", iPN_CMD);
                Random rand = new Random();
                rand.setSeed(System.currentTimeMillis());
                index = (rand.nextInt() & 0x7fffffff) % SubNum; // random cycle DIDs

                int i;
                for (i = 0; i < SubNum; i++) {
                    curtime = System.currentTimeMillis();
                    //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
                    Log.i(TAG, UTCTServerTime + "   " + gRecvTime);
                    // The same elapsed-time estimate as the other requests, recomputed on each
                    // attempt.
                    long UTCT = UTCTServerTime + (curtime - gRecvTime) / 1000;
                    String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
                    String r_UTC = iPN_CMD + strUTC;
                    Log.i(TAG, r_UTC);

                    iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), r_UTC.getBytes(), sendBuf, len[0]);
                    index = ++index % SubNum;
                    SubHandle = NDT_API.NDT_PPCS_SendTo(SubDID[index], sendBuf, sendBuf.length, mode);
                    if (SubHandle >= 0) {
                        while (true) {
                            iErrCode = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, len_temp, 5000);
                            if (iErrCode == 0) {
                                //接收成功后的操作
                                gRecvTime = System.currentTimeMillis();

                                iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, aestring, aestring.length);
                                // Shares pushServerResponse with WiPN_NotificationEnable. Reading
                                // the field later may show either method's last reply.
                                pushServerResponse = getAvailableString(aestring);
                                Log.i(TAG, "aa" + pushServerResponse);

                                int start = pushServerResponse.indexOf("UTCT=");
                                int end = pushServerResponse.lastIndexOf("&");
                                String str = pushServerResponse.substring(start + 5, end);
                                Log.i(TAG, str);
                                UTCTServerTime = Long.parseLong(str.substring(2), 16);

                                // RET must come first in the reply. Its value runs to the first
                                // '&'.
                                start = pushServerResponse.indexOf("RET=");
                                end = pushServerResponse.indexOf("&");
                                str = pushServerResponse.substring(start + 4, end);
                                Log.i(TAG, "str = " + str);
                                if (str.equals("OK")) {
                                    String ss = "DID:" + DID + " NotificationDisable success.";
                                    subscriber.onNext(ss);
                                } else {
                                    String ss = "DID:" + DID + " NotificationDisable failure! please check wrong message.";
                                    subscriber.onNext(ss);
                                    subscriber.onNext(pushServerResponse);
                                }

                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                count = 0;
                                subscriber.onCompleted();
                                return;
                            } else if (iErrCode == -27 || iErrCode == -29 || iErrCode == -3) {
                                if (++count == 3) {
                                    count = 0;

                                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                    break;
                                } else {
                                    continue;
                                }
                            } else {
                                count = 0;
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                break;
                            }
                        }
                    } else {
                        subscriber.onNext("NotificationDisable SendTo Fail,SubHandle = " + SubHandle);
                    }
                }
                if (i == SubNum) {
                    String all = "" + gDID + "NotificationDisable failure!";
                    subscriber.onNext(all);
                }

                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())// 指定被订阅者运行在IO线程
                .observeOn(AndroidSchedulers.mainThread())// 指定订阅者运行在主线程
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.i(TAG, s);
                    }
                });

        return 0;
    }

    //检测推送通知开关是否打开
    public synchronized int  WiPN_NotificationCheck(String DID,String AG_Name,String APP_Token)
    {
        // Asks a server whether push is on for one DID, synchronously under the monitor. It
        // returns 0 after the first reply whatever the state, and the state itself is only logged.
        // SubNum must be positive before the call.
        byte[] sendBuf = new byte[1280]; //buffers for send string
        byte[] recvBuf = new byte[1280]; //buffers for receive string
        byte[] aestring = new byte[1280]; //buffers for decrypted string
        int[]  len   = new int[1];
        int[]  len_temp = new int[1];

        Arrays.fill(sendBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(recvBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(aestring, (byte)0);	//初始化,全部置0
        long curtime = 0;
        len[0] = sendBuf.length;
        len_temp[0] = recvBuf.length;
        String iPN_CMD = "DID=" + DID + '&'
                + "AG=" + AG_Name + '&'
                + "APP="+gAPP_Name+'&'
                +"INFO=" + APP_Token + '&'
                + "ACT=CheckPush"+ '&';
        Log.i(TAG,iPN_CMD);
        Random rand = new Random();
        rand.setSeed( System.currentTimeMillis( ) );

        // Throws when SubNum is 0, because nothing guards this modulo.
        int index = ( rand.nextInt( )&0x7fffffff ) % SubNum; // random cycle DIDs

        int i;
        int iErrCode = 0;
        for( i = 0; i < SubNum; i++ )
        {
            curtime = System.currentTimeMillis();
            //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
            long UTCT = UTCTServerTime + (curtime - gRecvTime)/1000;
            String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
            String r_UTC = iPN_CMD + strUTC;
            Log.i(TAG, r_UTC);

            iPNStringEncDec.iPN_StringEnc( gEncDecKey.getBytes( ), r_UTC.getBytes( ), sendBuf, len[0]);
            index = ++index % SubNum;
            SubHandle = NDT_API.NDT_PPCS_SendTo( SubDID[index], sendBuf, sendBuf.length,mode );
            if( SubHandle >= 0 )
            {
                while( true )
                {
                    iErrCode = NDT_API.NDT_PPCS_RecvFrom( SubHandle, recvBuf, len_temp, 5000 );

                    if( iErrCode == 0 )
                    {
                        //接收成功后的操作
                        gRecvTime = System.currentTimeMillis();

                        iPNStringEncDec.iPN_StringDnc( gEncDecKey.getBytes( ), recvBuf, aestring, aestring.length );
                        String pushCheckResponse = getAvailableString(aestring);
                        Log.i(TAG, "pushCheckResponse:"+pushCheckResponse);

                        //截取推送通知的状态
                        int start = pushCheckResponse.indexOf("=");
                        int end   = pushCheckResponse.indexOf("&");

                        String pushState = pushCheckResponse.substring(start + 1, end);
                        Log.i(TAG, "推送状态:"+pushState);

                        // 更新时间戳
                        start = pushCheckResponse.lastIndexOf("=");
                        end   = pushCheckResponse.lastIndexOf("&");

                        String str2 = pushCheckResponse.substring(start+1,end);
                        UTCTServerTime = Long.parseLong(str2.substring(2), 16);

                        // The three known states are compared exactly. Any other text falls
                        // through all branches and is only logged.
                        if(pushState.equals("No Subscription")) {
                            Log.e(TAG, "WiPN_NotificationCheck: Please click subscribe!");
                        }else if(pushState.equals("enable")){
                        }else if(pushState.equals("disable")){
                        }

                        Log.i(TAG, "pushCheckResponse:"+pushCheckResponse);
                        return 0;
                    }
                    else if ( iErrCode == -27 || iErrCode == -29 || iErrCode == -3) //设备不在线
                    {
                        // Retryable receive codes wait again on the same handle, up to three in a
                        // row.
                        if ( 3 == ++count ) {
                            count = 0;

                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            break;
                        }
                        else
                            continue;
                    }
                    else
                    {
                        if (iErrCode == -36) {
                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                        } else {
                            count = 0;
                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            break;
                        }
                    }
                }
            }
            else
            {
                Log.i(TAG, "NotificationCheck SendTo Fail,DID="+SubDID[index]+"SubHandle = "+SubHandle);
            }
        }

        if( i == SubNum )
        {
            Log.i(TAG, "ChkSubscribe 失败！" );
        }
        return iErrCode;
    }

    //设备订阅在线事件
    public synchronized int  WiPN_Subscribe_OnlineEvent(final String DID, final String AG_Name, final String APP_Token){
        // Schedules a subscribe on channel onlineEventCH with OLN=1 for one DID and returns 0 at
        // once. The reply is kept in onlineResponse and only logged. A query must have set a
        // positive SubNum first.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                byte[] sendBuf = new byte[1280];
                byte[] recvBuf = new byte[1280];
                byte[] aestring = new byte[1280];
                Arrays.fill(sendBuf, (byte)0);	//初始化,全部置0
                Arrays.fill(recvBuf, (byte)0);	//初始化,全部置0
                Arrays.fill(aestring, (byte)0);	//初始化,全部置0
                int index;
                long curtime = 0;
                int[] len   = new int[1];
                int[] len_temp = new int[1];

                len[0] = sendBuf.length;
                len_temp[0] = recvBuf.length;
                // Unlike the general subscribe, this command uses onlineEventCH and includes OLN=1
                // before ACT. UTCT is added last on each attempt.
                String iPN_CMD = "DID=" + DID + '&' + "CH="+ onlineEventCH +'&' + "AG="+ AG_Name +'&' + "APP="+gAPP_Name+'&' +"INFO=" + APP_Token +'&' + "OLN=1&" + "ACT=Subscribe" +'&';

                Log.v("Main", iPN_CMD);
                Random rand = new Random();
                rand.setSeed( System.currentTimeMillis( ) );
                index = (rand.nextInt()&0x7fffffff) % SubNum; // random cycle DIDs
                int iErrCode;

                int i;
                for(i = 0; i < SubNum; i++)
                {
                    curtime = System.currentTimeMillis();
                    //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
                    Log.i(TAG, UTCTServerTime + "   " + gRecvTime);
                    // The same server-time estimate as the other requests, recomputed on each
                    // attempt.
                    long UTCT = UTCTServerTime + (curtime - gRecvTime)/1000;
                    String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
                    String r_UTC = iPN_CMD + strUTC;
                    Log.i(TAG, r_UTC);

                    iPNStringEncDec.iPN_StringEnc( gEncDecKey.getBytes( ), r_UTC.getBytes( ), sendBuf, len[0]);
                    index = ++index % SubNum;
                    SubHandle   = NDT_API.NDT_PPCS_SendTo(SubDID[index], sendBuf, sendBuf.length,mode );
                    if(SubHandle >= 0)
                    {
                        while(true)
                        {
                            iErrCode = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, len_temp, 5000);
                            if (iErrCode == 0) {
                                gRecvTime = System.currentTimeMillis();

                                iPNStringEncDec.iPN_StringDnc( gEncDecKey.getBytes( ), recvBuf, aestring, aestring.length );

                                //接收后更新时间戳，解密到aestring，赋值给onlineResponse
                                onlineResponse = getAvailableString(aestring);
                                Log.i(TAG, "onlineRsp" + onlineResponse);

                                // UTCT must be the last field and RET the first, as in the other
                                // subscribe replies.
                                index = onlineResponse.indexOf("UTCT=");
                                int end = onlineResponse.lastIndexOf("&");
                                String str = onlineResponse.substring(index + 5, end);
                                Log.i(TAG, str);
                                UTCTServerTime = Long.parseLong(str.substring(2), 16);

                                //检测是否订阅成功
                                index = onlineResponse.indexOf("RET=");
                                end = onlineResponse.indexOf("&");
                                str = onlineResponse.substring(index + 4, end);
                                Log.i(TAG, "str = " + str);
                                if (str.equals("OK")) {
                                    String ss = "DID:" + DID + " Subscribe_OnlineEvent success.";
                                    subscriber.onNext(ss);
                                } else {
                                    String ss = "DID:" + DID + " Subscribe_OnlineEvent failure！please check wrong message.";
                                    subscriber.onNext(ss);
                                    subscriber.onNext(onlineResponse);
                                }

                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                count = 0;
                                subscriber.onCompleted();
                                return;
                            } else if (iErrCode == -27 || iErrCode == -29 || iErrCode == -3) {
                                // Three retryable codes in a row give up on this server. Other
                                // codes give up at once.
                                if (++count == 3) {
                                    count = 0;
                                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                    break;
                                } else {
                                    continue;
                                }
                            } else {
                                count = 0;
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                break;
                            }
                        }
                    }
                    else
                    {
                        subscriber.onNext("Subscribe_OnlineEvent SendTo Fail,SubHandle = "+SubHandle);
                    }
                }

                // Reached only when no server replied, since any reply returns from call.
                if( i == SubNum )
                {
                    String all = "" + gDID + "Subscribe_OnlineEvent failure！";
                    subscriber.onNext(all);
                }

                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.i(TAG, s);
                    }
                });

        return 0;
    }

    //通过服务器订阅在线事件
    public synchronized int WiPN_Subscribe_OnlineEventByServer(final String initStringByServer, final String aes128keyByServer, final String DID,final String AG_Name,final String APP_Token){
        // 创建一个被订阅者
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                // SendToByServer form of WiPN_Subscribe_OnlineEvent, with the same command and
                // reply handling. The given init string and key apply only to the sends.
                byte[] sendBuf = new byte[1280];
                byte[] recvBuf = new byte[1280];
                byte[] aestring = new byte[1280];
                Arrays.fill(sendBuf, (byte) 0);	//初始化,全部置0
                Arrays.fill(recvBuf, (byte) 0);	//初始化,全部置0
                Arrays.fill(aestring, (byte) 0);	//初始化,全部置0
                int index;
                long curtime = 0;
                int iErrCode;
                int[] len = new int[1];
                int[] len_temp = new int[1];

                len[0] = sendBuf.length;
                len_temp[0] = recvBuf.length;
                String iPN_CMD = "DID=" + DID + '&' + "CH=" + onlineEventCH + '&' + "AG=" + AG_Name + '&' + "APP=" + gAPP_Name + '&' + "INFO=" + APP_Token + '&' + "OLN=1&"+
                        "ACT=Subscribe" + '&';
                Log.v("Main", iPN_CMD);
                Random rand = new Random();
                rand.setSeed(System.currentTimeMillis());
                // Throws on the IO thread when SubNum is 0.
                index = (rand.nextInt() & 0x7fffffff) % SubNum; // random cycle DIDs

                int i;
                for (i = 0; i < SubNum; i++) {
                    curtime = System.currentTimeMillis();
                    //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
                    Log.i(TAG, UTCTServerTime + "   " + gRecvTime);
                    long UTCT = UTCTServerTime + (curtime - gRecvTime) / 1000;
                    String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
                    String r_UTC = iPN_CMD + strUTC;
                    Log.i(TAG, r_UTC);

                    iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), r_UTC.getBytes(), sendBuf, len[0]);
                    index = ++index % SubNum;
                    // Writes the shared SubHandle field, and the retries below use the shared
                    // count.
                    SubHandle = NDT_API.NDT_PPCS_SendToByServer(SubDID[index], sendBuf, sendBuf.length, mode, initStringByServer, aes128keyByServer);
                    if (SubHandle >= 0) {
                        while (true) {
                            iErrCode = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, len_temp, 5000);
                            if (iErrCode == 0) {
                                gRecvTime = System.currentTimeMillis();

                                iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, aestring, aestring.length);
                                //接收后更新时间戳，解密到aestring，赋值给onlineResponse
                                onlineResponse = getAvailableString(aestring);
                                Log.i(TAG, "onlineRsp" + onlineResponse);

                                int start = onlineResponse.indexOf("UTCT=");
                                int end = onlineResponse.lastIndexOf("&");
                                String str = onlineResponse.substring(start + 5, end);
                                Log.i(TAG, str);
                                UTCTServerTime = Long.parseLong(str.substring(2), 16);

                                start = onlineResponse.indexOf("RET=");
                                end = onlineResponse.indexOf("&");
                                str = onlineResponse.substring(start + 4, end);
                                Log.i(TAG, "str = " + str);
                                if (str.equals("OK")) {
                                    String ss = "DID:" + DID + " Subscribe_OnlineEventByServer success.";
                                    subscriber.onNext(ss);
                                } else {
                                    String ss = "DID:" + DID + " Subscribe_OnlineEventByServer failure! please check wrong message.";
                                    subscriber.onNext(ss);
                                    subscriber.onNext(onlineResponse);
                                }

                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                count = 0;
                                subscriber.onCompleted();
                                return;
                            } else if (iErrCode == -27 || iErrCode == -29 || iErrCode == -3) {
                                if (++count == 3) {
                                    count = 0;
                                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                    break;
                                } else {
                                    continue;
                                }
                            } else {
                                count = 0;
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                break;
                            }
                        }
                    } else {
                        subscriber.onNext("Subscribe_OnlineEventByServer SendTo Fail,SubHandle = " + SubHandle);
                    }
                }
                if (i == SubNum) {
                    String all = "" + gDID + "Subscribe_OnlineEventByServer failure!";
                    subscriber.onNext(all);
                }

                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())// 指定被订阅者运行在IO线程
                .observeOn(AndroidSchedulers.mainThread())// 指定订阅者运行在主线程
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.i(TAG, s);
                    }
                });

        return 0;
    }

    //取消设备订阅在线事件
    public synchronized int  WiPN_UnSubscribe_OnlineEvent(final String DID,final String AG_Name,final String APP_Token){
        // Schedules the removal of the onlineEventCH subscription for one DID. As in
        // WiPN_UnSubscribe, each attempt appends the UTCT field and then ACT=UnSubscribeAll& after
        // the fixed ACT=UnSubscribe&. SubNum must be positive.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                byte[] sendBuf = new byte[1280];
                byte[] recvBuf = new byte[1280];
                byte[] aestring = new byte[1280];
                Arrays.fill(sendBuf, (byte)0);	//初始化,全部置0
                Arrays.fill(recvBuf, (byte)0);	//初始化,全部置0
                Arrays.fill(aestring, (byte)0);	//初始化,全部置0
                int index;
                long curtime = 0;
                int iErrCode;
                int[] len   = new int[1];
                int[] len_temp = new int[1];

                len[0] = sendBuf.length;
                len_temp[0] = recvBuf.length;
                String iPN_CMD = "DID=" + DID + '&' + "CH="+ onlineEventCH +'&'
                        + "AG=" + AG_Name + '&' + "APP="+gAPP_Name+'&'
                        +"INFO=" + APP_Token +'&' + "ACT=UnSubscribe"+'&';
                Log.v("DPS", "WiPN_UnSubscribe_OnlineEvent, Cmd:" + iPN_CMD);

                Random rand = new Random();
                rand.setSeed(System.currentTimeMillis());
                index = ( rand.nextInt( )&0x7fffffff ) % SubNum; // random cycle DIDs

                int i;
                for(i = 0; i< SubNum ; i++){
                    curtime = System.currentTimeMillis();
                    //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
                    long UTCT = UTCTServerTime + (curtime - gRecvTime)/1000;
                    String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
                    // The action that follows UTCT is added on every attempt, after the fresh time
                    // estimate.
                    String r_UTC = iPN_CMD + strUTC + "ACT=UnSubscribeAll"+'&';

                    iPNStringEncDec.iPN_StringEnc( gEncDecKey.getBytes( ), r_UTC.getBytes( ), sendBuf, len[0]);
                    index = ++index % SubNum;
                    SubHandle   = NDT_API.NDT_PPCS_SendTo(SubDID[index], sendBuf, sendBuf.length,mode );
                    if(SubHandle >= 0)
                    {
                        while(true)
                        {
                            iErrCode = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, len_temp, 5000);
                            if(iErrCode == 0) {
                                gRecvTime = System.currentTimeMillis();
                                iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, aestring,aestring.length);
                                SubServerResponse = getAvailableString(aestring);
                                Log.i(TAG,SubServerResponse);

                                // UTCT is read from the end of the reply and RET from its start.
                                int start = SubServerResponse.indexOf("UTCT=");
                                int end = SubServerResponse.lastIndexOf("&");
                                String str = SubServerResponse.substring(start+5,end);
                                Log.i(TAG, str);
                                UTCTServerTime = Long.parseLong(str.substring(2), 16);

                                //检测取消订阅是否成功
                                start = SubServerResponse.indexOf("RET=");
                                end = SubServerResponse.indexOf("&");
                                Log.i(TAG,"start:"+start);
                                Log.i(TAG,"end  :"+end);
                                str = SubServerResponse.substring(start+4,end);
                                Log.i(TAG, "str = "+ str);
                                if(str.equals("OK")) {
                                    String ss = "DID:" + DID+" UnSubscribe_OnlineEvent successful.";
                                    subscriber.onNext(ss);
                                }
                                else {
                                    String ss = "DID:" + DID + " UnSubscribe_OnlineEvent failed！please check wrong message.";
                                    subscriber.onNext(ss);
                                    subscriber.onNext(SubServerResponse);
                                }
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                count = 0;
                                subscriber.onCompleted();
                                return;
                            }else if (iErrCode == -27 || iErrCode == -29 || iErrCode == -3){
                                if(++count == 3) {
                                    count = 0;
                                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                    break;
                                }else
                                    continue;
                            }else{
                                count = 0;
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                break;
                            }
                        }
                    }
                    else
                    {
                        subscriber.onNext("UnSubscribe_OnlineEvent SendTo Fail,UnSubHandle = "+SubHandle);
                    }
                }
                if( i == SubNum )
                {
                    String all = "" + gDID +"UnSubscribe_OnlineEvent failed！";
                    subscriber.onNext(all);
                }

                subscriber.onCompleted();
            }

        })
                .subscribeOn(Schedulers.io())// 指定被订阅者运行在IO线程
                .observeOn(AndroidSchedulers.mainThread())// 指定订阅者运行在主线程
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.i(TAG, s);
                    }
                });
        return 0;
    }

    //取消设备订阅在线事件（服务器端）
    public synchronized int WiPN_UnSubscribe_OnlineEventByServer(final String initStringByServer, final String aes128keyByServer, final String DID,final String AG_Name,final String APP_Token){
        // 创建一个被订阅者
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                // SendToByServer form of the online-event removal. Its fixed part has no ACT
                // field, so the ACT=UnSubscribeAll& appended after UTCT is the only action sent.
                byte[] sendBuf = new byte[1280];
                byte[] recvBuf = new byte[1280];
                byte[] aestring = new byte[1280];
                Arrays.fill(sendBuf, (byte) 0);	//初始化,全部置0
                Arrays.fill(recvBuf, (byte) 0);	//初始化,全部置0
                Arrays.fill(aestring, (byte) 0);	//初始化,全部置0
                int index;
                long curtime = 0;
                int iErrCode;
                int[] len = new int[1];
                int[] len_temp = new int[1];

                len[0] = sendBuf.length;
                len_temp[0] = recvBuf.length;
                String iPN_CMD = "DID=" + DID + '&' + "CH=" + onlineEventCH + '&' + "AG=" + AG_Name + '&' + "APP=" + gAPP_Name + '&' + "INFO=" + APP_Token + '&';
                Log.v("DPS", "WiPN_UnSubscribe, Cmd:" + iPN_CMD);
                Random rand = new Random();
                rand.setSeed(System.currentTimeMillis());
                // Unguarded modulo; a query must have run first.
                index = (rand.nextInt() & 0x7fffffff) % SubNum; // random cycle DIDs

                int i;
                for (i = 0; i < SubNum; i++) {
                    curtime = System.currentTimeMillis();
                    //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
                    long UTCT = UTCTServerTime + (curtime - gRecvTime) / 1000;
                    String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
                    String r_UTC = iPN_CMD + strUTC + "ACT=UnSubscribeAll"+'&';

                    iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), r_UTC.getBytes(), sendBuf, len[0]);
                    index = ++index % SubNum;
                    SubHandle = NDT_API.NDT_PPCS_SendToByServer(SubDID[index], sendBuf, sendBuf.length, mode, initStringByServer, aes128keyByServer);
                    if (SubHandle >= 0) {
                        while (true) {
                            iErrCode = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, len_temp, 5000);
                            if (iErrCode == 0) {
                                gRecvTime = System.currentTimeMillis();
                                iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, aestring, aestring.length);
                                SubServerResponse = getAvailableString(aestring);
                                Log.i(TAG, SubServerResponse);

                                int start = SubServerResponse.indexOf("UTCT=");
                                int end = SubServerResponse.lastIndexOf("&");
                                String str = SubServerResponse.substring(start + 5, end);
                                Log.i(TAG, str);
                                UTCTServerTime = Long.parseLong(str.substring(2), 16);

                                //检测取消订阅是否成功
                                start = SubServerResponse.indexOf("RET=");
                                end = SubServerResponse.indexOf("&");
                                Log.i(TAG, "start:" + start);
                                Log.i(TAG, "end  :" + end);
                                str = SubServerResponse.substring(start + 4, end);
                                Log.i(TAG, "str = " + str);
                                if (str.equals("OK")) {
                                    String ss = "DID:" + DID + " UnSubscribe_OnlineEventByServer success.";
                                    subscriber.onNext(ss);
                                } else {
                                    String ss = "DID:" + DID + " UnSubscribe_OnlineEventByServer failed！please check wrong message.";
                                    subscriber.onNext(ss);
                                    subscriber.onNext(SubServerResponse);
                                }
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                count = 0;
                                subscriber.onCompleted();
                                return;
                            } else if (iErrCode == -27 || iErrCode == -29 || iErrCode == -3) {
                                if (++count == 3) {
                                    count = 0;
                                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                    break;
                                } else {
                                    continue;
                                }
                            } else {
                                count = 0;
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                break;
                            }
                        }
                    } else {
                        subscriber.onNext("UnSubscribe_OnlineEventByServer SendTo Fail,UnSubHandle = " + SubHandle);
                    }
                }
                if( i == SubNum )
                {
                    String all = "" + gDID +"UnSubscribe_OnlineEventByServer failed!";
                    subscriber.onNext(all);
                }

                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())// 指定被订阅者运行在IO线程
                .observeOn(AndroidSchedulers.mainThread())// 指定订阅者运行在主线程
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.i(TAG, s);
                    }
                });
        return 0;
    }

    //检查设备是否订阅在线事件
    public synchronized int  WiPN_ChkSubscribe_OnlineEvent(String DID,String AG_Name,String token){
        // Checks the onlineEventCH subscription list for one DID, synchronously. Returns 0 once a
        // reply holds List= followed somewhere by a ','. A reply without them closes the handle
        // and moves on to the next server. Otherwise it returns the last receive code. SubNum must
        // be positive.
        int    iErrCode = 0;
        int    index = 0;
        byte[] sendBuf = new byte[1280]; //buffers for send string
        byte[] recvBuf = new byte[1280]; //buffers for receive string
        byte[] aestring = new byte[1280]; //buffers for decrypted string
        int[]  len   = new int[1];
        int[]  len_temp = new int[1];

        Arrays.fill(sendBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(recvBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(aestring, (byte)0);	//初始化,全部置0
        long curtime = 0;
        len[0] = sendBuf.length;
        len_temp[0] = recvBuf.length;
        String iPN_CMD = "DID=" + DID + '&'
                + "CH=" + onlineEventCH + '&'
                + "AG=" + AG_Name + '&'
                + "APP="+gAPP_Name+'&'
                +"INFO=" + token + '&'
                + "ACT=ChkSubscribe"+ '&';
        Log.i(TAG, iPN_CMD);
        Random rand = new Random();
        rand.setSeed( System.currentTimeMillis( ) );
        // Throws when SubNum is 0, since nothing guards this modulo.
        index = ( rand.nextInt( )&0x7fffffff ) % SubNum; // random cycle DIDs

        int i;
        for( i = 0; i < SubNum; i++ )
        {
            curtime = System.currentTimeMillis();
            //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
            long UTCT = UTCTServerTime + (curtime - gRecvTime)/1000;
            String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
            String r_UTC = iPN_CMD + strUTC;
            Log.i(TAG, r_UTC);

            iPNStringEncDec.iPN_StringEnc( gEncDecKey.getBytes( ), r_UTC.getBytes( ), sendBuf, len[0]);
            index = ++index % SubNum;
            SubHandle = NDT_API.NDT_PPCS_SendTo( SubDID[index], sendBuf, sendBuf.length,mode );
            if( SubHandle >= 0 )
            {
                while( true )
                {
                    iErrCode = NDT_API.NDT_PPCS_RecvFrom( SubHandle, recvBuf, len_temp, 5000 );

                    if( iErrCode == 0 )
                    {
                        //接收成功后的操作
                        gRecvTime = System.currentTimeMillis();
                        iPNStringEncDec.iPN_StringDnc( gEncDecKey.getBytes( ), recvBuf, aestring, aestring.length );

                        String str1 = getAvailableString(aestring);
                        Log.i(TAG, "onlineCheckResponse："+str1);

                        //更新时间戳
                        int start = str1.indexOf("UTCT=");
                        int end = str1.lastIndexOf("&");
                        String  s = str1.substring(start+5,end);
                        UTCTServerTime = Long.parseLong(s.substring(2), 16);
                        Log.i(TAG, "WiPN_ChkSubscribe_OnlineEvent UTCT:"+s+"   UTCTServerTime:"+ UTCTServerTime);
                        //截取订阅CH值
                        start = str1.indexOf("List=");
                        end = str1.indexOf(",");
                        Log.i(TAG,"WiPN_ChkSubscribe_OnlineEvent start:"+start+" end:"+end);
                        if(start >= 0 && end >= 0) {
                            str1 = str1.substring(start+5,end);
                            Log.i(TAG, "##str = "+str1);
                            if (str1.equals("00")) {
                            } else {
                            }
                            return 0;
                        }
                    }
                    else if ( iErrCode == -27 || iErrCode == -29 || iErrCode == -3) //设备不在线
                    {
                        // Three retryable codes in a row close the handle and move on to the next
                        // server.
                        if ( 3 == ++count ) {
                            count = 0;

                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            break;
                        }
                        else
                            continue;
                    }
                    else if (iErrCode == -36)
                    {
                        NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                        continue;
                    }
                    else
                    {
                        count = 0;
                    }
                    //没有订阅清单或接收失败，换下一个服务器
                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                    break;
                }

            }
            else
            {
                Log.i(TAG, "ChkSubscribe_OnlineEvent SendTo Fail,DID="+SubDID[index]+"SubHandle = "+SubHandle);
            }
        }

        if( i == SubNum )
        {
            Log.i(TAG, "ChkSubscribe failed！"  );
        }

        return iErrCode;
    }

    //（服务器端）
    public synchronized int  WiPN_ChkSubscribe_OnlineEventByServer(String initStringByServer, String aes128keyByServer, String DID,String AG_Name,String token){
        // Like WiPN_ChkSubscribe_OnlineEvent, but sent through SendToByServer and with OLN=1
        // added. It returns 0 after the first reply and only logs the List value; apart from
        // SubServerResponse it stores nothing.
        int    iErrCode = 0;
        int    index = 0;
        byte[] sendBuf = new byte[1280]; //buffers for send string
        byte[] recvBuf = new byte[1280]; //buffers for receive string
        byte[] aestring = new byte[1280]; //buffers for decrypted string
        int[]  len = new int[1];
        int[]  len_temp = new int[1];

        Arrays.fill(sendBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(recvBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(aestring, (byte)0);	//初始化,全部置0
        long curtime = 0;
        len[0] = sendBuf.length;
        len_temp[0] = recvBuf.length;
        String iPN_CMD = "DID=" + DID + '&'
                + "CH=" + onlineEventCH + '&'
                + "AG=" + AG_Name + '&'
                + "APP="+gAPP_Name+'&'
                +"INFO=" + token + '&'
                + "OLN=1&"
                + "ACT=ChkSubscribe"+ '&';
        Log.v("Main",iPN_CMD);
        Random rand = new Random();
        rand.setSeed( System.currentTimeMillis( ) );
        // Unguarded modulo; SubNum must be positive.
        index = ( rand.nextInt( )&0x7fffffff ) % SubNum; // random cycle DIDs

        int i;
        for( i = 0; i < SubNum; i++ )
        {
            curtime = System.currentTimeMillis();
            //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
            long UTCT = UTCTServerTime + (curtime - gRecvTime)/1000;
            String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
            String r_UTC = iPN_CMD + strUTC;
            Log.i(TAG, r_UTC);

            iPNStringEncDec.iPN_StringEnc( gEncDecKey.getBytes( ), r_UTC.getBytes( ), sendBuf, len[0]);
            index = ++index % SubNum;
            SubHandle = NDT_API.NDT_PPCS_SendToByServer( SubDID[index], sendBuf, sendBuf.length,mode,initStringByServer,aes128keyByServer);
            if( SubHandle >= 0 )
            {
                while( true )
                {
                    iErrCode = NDT_API.NDT_PPCS_RecvFrom( SubHandle, recvBuf, len_temp, 5000 );

                    if( iErrCode == 0 )
                    {
                        //接收成功后的操作
                        gRecvTime = System.currentTimeMillis();
                        iPNStringEncDec.iPN_StringDnc( gEncDecKey.getBytes( ), recvBuf, aestring, aestring.length );

                        SubServerResponse = getAvailableString(aestring);//获取订阅清单
                        Log.i(TAG, "resp:"+SubServerResponse);

                        //更新时间戳
                        int start = SubServerResponse.indexOf("UTCT=");
                        int end = SubServerResponse.lastIndexOf("&");
                        UTCTServerTime = Long.parseLong(SubServerResponse.substring(start + 5, end).substring(2), 16);

                        //通过切片获取清单列表
                        start = SubServerResponse.indexOf("List=");
                        // List must be the reply's first field, because its value is cut at the
                        // first '&'.
                        end = SubServerResponse.indexOf("&");
                        Log.i(TAG, "str = "+ SubServerResponse.substring(start+5,end));

                        return 0;
                    }
                    else if ( iErrCode == -27 || iErrCode == -29 || iErrCode == -3) //设备不在线
                    {
                        if ( 3 == ++count ) {
                            count = 0;

                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            break;
                        }
                        else
                            continue;
                    }
                    else
                    {
                        if (iErrCode == -36) {
                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                        }else{
                            count = 0;
                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            break;
                        }
                    }
                }

            }
            else
            {
                Log.i(TAG, "ChkSubscribe_OnlineEventByServer SendTo Fail,DID="+SubDID[index]+"SubHandle = "+SubHandle);
            }
        }

        if( i == SubNum )
        {
            Log.i(TAG, "ChkSubscribe_OnlineEventByServer failed！"  );
        }

        return iErrCode;
    }

    //设备订阅离线事件
    public synchronized int WiPN_Subscribe_OfflineEvent(final String DID,final String AG_Name,final String APP_Token){
        // Same as WiPN_Subscribe_OnlineEvent but on channel offlineEventCH, with the reply kept in
        // offlineResponse. Returns 0 at once, and SubNum must be positive.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                byte[] sendBuf = new byte[1280];
                byte[] recvBuf = new byte[1280];
                byte[] aestring = new byte[1280];
                Arrays.fill(sendBuf, (byte)0);	//初始化,全部置0
                Arrays.fill(recvBuf, (byte)0);	//初始化,全部置0
                Arrays.fill(aestring, (byte)0);	//初始化,全部置0
                int index;
                long curtime = 0;
                int iErrCode;
                int[] len   = new int[1];
                int[] len_temp = new int[1];

                len[0] = sendBuf.length;
                len_temp[0] = recvBuf.length;
                // The same field order as the online-event subscribe, including OLN=1, with only
                // the channel value changed.
                String iPN_CMD = "DID=" + DID + '&' + "CH="+ offlineEventCH +'&' + "AG="+AG_Name+'&' + "APP="+gAPP_Name+'&' +"INFO=" + APP_Token +'&' + "OLN=1&" + "ACT=Subscribe" +'&';
                Log.v("Main", iPN_CMD);

                Random rand = new Random();
                rand.setSeed( System.currentTimeMillis( ) );
                index = (rand.nextInt()&0x7fffffff) % SubNum; // random cycle DIDs

                int i;
                for(i = 0; i < SubNum; i++)
                {
                    curtime = System.currentTimeMillis();
                    //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
                    Log.i(TAG, UTCTServerTime + "   " + gRecvTime);
                    long UTCT = UTCTServerTime + (curtime - gRecvTime)/1000;
                    String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
                    String r_UTC = iPN_CMD + strUTC;
                    Log.i(TAG, r_UTC);

                    iPNStringEncDec.iPN_StringEnc( gEncDecKey.getBytes( ), r_UTC.getBytes( ), sendBuf, len[0]);
                    index = ++index % SubNum;
                    SubHandle   = NDT_API.NDT_PPCS_SendTo(SubDID[index], sendBuf, sendBuf.length,mode );
                    if(SubHandle >= 0)
                    {
                        while(true)
                        {
                            iErrCode = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, len_temp, 5000);
                            // Logs every receive code, including the retryable ones that wait
                            // again on the same handle.
                            Log.i(TAG, "RecvFrom="+iErrCode);
                            if(iErrCode == 0) {
                                gRecvTime = System.currentTimeMillis();

                                iPNStringEncDec.iPN_StringDnc( gEncDecKey.getBytes( ), recvBuf, aestring, aestring.length );

                                //接收后更新时间戳，解密到aestring，赋值给offlineResponse
                                offlineResponse = getAvailableString(aestring);
                                Log.i(TAG, "onlineRsp" + offlineResponse);

                                // UTCT must be the reply's last field and RET its first.
                                index = offlineResponse.indexOf("UTCT=");
                                int end = offlineResponse.lastIndexOf("&");
                                String str = offlineResponse.substring(index + 5, end);
                                Log.i(TAG, str);
                                UTCTServerTime = Long.parseLong(str.substring(2), 16);

                                //检测是否订阅成功
                                index = offlineResponse.indexOf("RET=");
                                end = offlineResponse.indexOf("&");
                                str = offlineResponse.substring(index + 4, end);
                                Log.i(TAG, "str = " + str);
                                if (str.equals("OK")) {
                                    String ss = "DID:" + DID + " Subscribe_OfflineEvent success.";
                                    subscriber.onNext(ss);
                                } else {
                                    String ss = "DID:" + DID + " Subscribe_OfflineEvent failure！please check wrong message.";
                                    subscriber.onNext(ss);
                                    subscriber.onNext(offlineResponse);
                                }

                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                count = 0;
                                subscriber.onCompleted();
                                return;
                            } else if (iErrCode == -27 || iErrCode == -29 || iErrCode == -3) {
                                if (++count == 3) {
                                    count = 0;
                                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                    break;
                                } else {
                                    continue;
                                }
                            } else {
                                count = 0;
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                break;
                            }
                        }
                    }
                    else
                    {
                        subscriber.onNext("Subscribe_OfflineEvent SendTo Fail,SubHandle = "+SubHandle);
                    }
                }

                if( i == SubNum )
                {
                    String all = "" + gDID +"Subscribe_OfflineEvent failure！";
                    subscriber.onNext(all);
                }

                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.i(TAG, s);
                    }
                });

        return 0;
    }

    //通过服务器订阅离线事件
    public synchronized int WiPN_Subscribe_OfflineEventByServer(final String initStringByServer, final String aes128keyByServer,final String DID,final String AG_Name,final String APP_Token){
        // 创建一个被订阅者
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                // SendToByServer form of WiPN_Subscribe_OfflineEvent, with the same command. The
                // given init string and key apply only to the sends.
                byte[] sendBuf = new byte[1280];
                byte[] recvBuf = new byte[1280];
                byte[] aestring = new byte[1280];
                Arrays.fill(sendBuf, (byte) 0);	//初始化,全部置0
                Arrays.fill(recvBuf, (byte) 0);	//初始化,全部置0
                Arrays.fill(aestring, (byte) 0);	//初始化,全部置0
                int index;
                long curtime = 0;
                int iErrCode;
                int[] len = new int[1];
                int[] len_temp = new int[1];

                len[0] = sendBuf.length;
                len_temp[0] = recvBuf.length;
                String iPN_CMD = "DID=" + DID + '&' + "CH=" + offlineEventCH + '&' + "AG=" + AG_Name + '&' + "APP=" + gAPP_Name + '&' + "INFO=" + APP_Token + '&' + "OLN=1&"+
                        "ACT=Subscribe" + '&';
                Log.v("Main", iPN_CMD);
                Random rand = new Random();
                rand.setSeed(System.currentTimeMillis());
                // Throws on the IO thread when SubNum is 0.
                index = (rand.nextInt() & 0x7fffffff) % SubNum; // random cycle DIDs

                int i;
                for (i = 0; i < SubNum; i++) {
                    curtime = System.currentTimeMillis();
                    //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
                    Log.i(TAG, UTCTServerTime + "   " + gRecvTime);
                    long UTCT = UTCTServerTime + (curtime - gRecvTime) / 1000;
                    String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
                    String r_UTC = iPN_CMD + strUTC;
                    Log.i(TAG, r_UTC);

                    iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), r_UTC.getBytes(), sendBuf, len[0]);
                    index = ++index % SubNum;
                    // Writes the shared SubHandle field. Retries use the shared count.
                    SubHandle = NDT_API.NDT_PPCS_SendToByServer(SubDID[index], sendBuf, sendBuf.length, mode, initStringByServer, aes128keyByServer);
                    if (SubHandle >= 0) {
                        while (true) {
                            iErrCode = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, len_temp, 5000);
                            if (iErrCode == 0) {
                                gRecvTime = System.currentTimeMillis();

                                iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, aestring, aestring.length);
                                //接收后更新时间戳，解密到aestring，赋值给onlineResponse
                                onlineResponse = getAvailableString(aestring);
                                Log.i(TAG, "onlineRsp" + onlineResponse);

                                int start = onlineResponse.indexOf("UTCT=");
                                int end = onlineResponse.lastIndexOf("&");
                                String str = onlineResponse.substring(start + 5, end);
                                Log.i(TAG, str);
                                UTCTServerTime = Long.parseLong(str.substring(2), 16);

                                start = onlineResponse.indexOf("RET=");
                                end = onlineResponse.indexOf("&");
                                str = onlineResponse.substring(start + 4, end);
                                Log.i(TAG, "str = " + str);
                                if (str.equals("OK")) {
                                    String ss = "DID:" + DID + " Subscribe_OfflineEventByServer success.";
                                    subscriber.onNext(ss);
                                } else {
                                    String ss = "DID:" + DID + " Subscribe_OfflineEventByServer failure! please check wrong message.";
                                    subscriber.onNext(ss);
                                    subscriber.onNext(onlineResponse);
                                }

                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                count = 0;
                                subscriber.onCompleted();
                                return;
                            } else if (iErrCode == -27 || iErrCode == -29 || iErrCode == -3) {
                                if (++count == 3) {
                                    count = 0;
                                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                    break;
                                } else {
                                    continue;
                                }
                            } else {
                                count = 0;
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                break;
                            }
                        }
                    } else {
                        subscriber.onNext("Subscribe_OfflineEventByServer SendTo Fail,SubHandle = " + SubHandle);
                    }
                }
                if (i == SubNum) {
                    String all = "" + gDID + "Subscribe_OfflineEventByServer failure!";
                    subscriber.onNext(all);
                }

                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())// 指定被订阅者运行在IO线程
                .observeOn(AndroidSchedulers.mainThread())// 指定订阅者运行在主线程
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.i(TAG, s);
                    }
                });

        return 0;
    }

    //取消设备订阅离线事件
    public synchronized int  WiPN_UnSubscribe_OfflineEvent(final String DID,final String AG_Name,final String APP_Token){
        // Schedules the removal of the offlineEventCH subscription for one DID. Its fixed part has
        // no ACT field, so the ACT=UnSubscribeAll& appended after UTCT on each attempt is the only
        // action sent. SubNum must be positive.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                byte[] sendBuf = new byte[1280];
                byte[] recvBuf = new byte[1280];
                byte[] aestring = new byte[1280];
                Arrays.fill(sendBuf, (byte)0);	//初始化,全部置0
                Arrays.fill(recvBuf, (byte)0);	//初始化,全部置0
                Arrays.fill(aestring, (byte)0);	//初始化,全部置0
                int index;
                long curtime = 0;
                int iErrCode;
                int[] len   = new int[1];
                int[] len_temp = new int[1];

                len[0] = sendBuf.length;
                len_temp[0] = recvBuf.length;
                String iPN_CMD = "DID=" + DID + '&' + "CH="+ offlineEventCH +'&'
                        + "AG=" + AG_Name + '&' + "APP="+gAPP_Name+'&'
                        +"INFO=" + APP_Token +'&';
                Log.v("DPS", "WiPN_UnSubscribe_OfflineEvent, Cmd:" + iPN_CMD);

                Random rand = new Random();
                rand.setSeed(System.currentTimeMillis());
                index = ( rand.nextInt( )&0x7fffffff ) % SubNum; // random cycle DIDs

                int i;
                for(i = 0; i< SubNum ; i++){
                    curtime = System.currentTimeMillis();
                    //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
                    long UTCT = UTCTServerTime + (curtime - gRecvTime)/1000;
                    String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
                    // The time field and the action are both rebuilt on each attempt, so every
                    // server gets a current estimate.
                    String r_UTC = iPN_CMD + strUTC + "ACT=UnSubscribeAll"+'&';

                    iPNStringEncDec.iPN_StringEnc( gEncDecKey.getBytes( ), r_UTC.getBytes( ), sendBuf, len[0]);
                    index = ++index % SubNum;
                    SubHandle   = NDT_API.NDT_PPCS_SendTo(SubDID[index], sendBuf, sendBuf.length,mode );
                    if(SubHandle >= 0)
                    {
                        while(true)
                        {
                            iErrCode = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, len_temp, 5000);
                            if(iErrCode == 0) {
                                gRecvTime = System.currentTimeMillis();
                                iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, aestring,aestring.length);
                                SubServerResponse = getAvailableString(aestring);
                                Log.i(TAG,SubServerResponse);

                                // UTCT is read from the end of the reply and RET from its start.
                                int start = SubServerResponse.indexOf("UTCT=");
                                int end = SubServerResponse.lastIndexOf("&");
                                String str = SubServerResponse.substring(start+5,end);
                                Log.i(TAG, str);
                                UTCTServerTime = Long.parseLong(str.substring(2), 16);

                                //检测取消订阅是否成功
                                start = SubServerResponse.indexOf("RET=");
                                end = SubServerResponse.indexOf("&");
                                Log.i(TAG,"start:"+start);
                                Log.i(TAG,"end  :"+end);
                                str = SubServerResponse.substring(start+4,end);
                                Log.i(TAG, "str = "+ str);
                                if(str.equals("OK")) {
                                    String ss = "DID:" + DID+" UnSubscribe_OfflineEvent successful.";
                                    subscriber.onNext(ss);
                                }
                                else {
                                    String ss = "DID:" + DID + " UnSubscribe_OfflineEvent failed！please check wrong message.";
                                    subscriber.onNext(ss);
                                    subscriber.onNext(SubServerResponse);
                                }
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                count = 0;
                                subscriber.onCompleted();
                                return;
                            }else if (iErrCode == -27 || iErrCode == -29 || iErrCode == -3){
                                if(++count == 3) {
                                    count = 0;
                                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                    break;
                                }else
                                    continue;
                            }else{
                                count = 0;
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                break;
                            }
                        }
                    }
                    else
                    {
                        subscriber.onNext("UnSubscribe_OfflineEvent SendTo Fail,UnSubHandle = "+SubHandle);
                    }
                }
                if( i == SubNum )
                {
                    String all = "" + gDID +"UnSubscribe_OfflineEvent failed！";
                    subscriber.onNext(all);
                }

                subscriber.onCompleted();
            }

        })
                .subscribeOn(Schedulers.io())// 指定被订阅者运行在IO线程
                .observeOn(AndroidSchedulers.mainThread())// 指定订阅者运行在主线程
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.i(TAG, s);
                    }
                });
        return 0;
    }

    //取消设备订阅离线事件（服务器端）
    public synchronized int WiPN_UnSubscribe_OfflineEventByServer(final String initStringByServer, final String aes128keyByServer, final String DID,final String AG_Name,final String APP_Token){
        // 创建一个被订阅者
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                // SendToByServer form of WiPN_UnSubscribe_OfflineEvent, with the same command text
                // and reply handling.
                byte[] sendBuf = new byte[1280];
                byte[] recvBuf = new byte[1280];
                byte[] aestring = new byte[1280];
                Arrays.fill(sendBuf, (byte) 0);	//初始化,全部置0
                Arrays.fill(recvBuf, (byte) 0);	//初始化,全部置0
                Arrays.fill(aestring, (byte) 0);	//初始化,全部置0
                int index;
                long curtime = 0;
                int iErrCode;
                int[] len = new int[1];
                int[] len_temp = new int[1];

                len[0] = sendBuf.length;
                len_temp[0] = recvBuf.length;
                String iPN_CMD = "DID=" + DID + '&' + "CH=" + offlineEventCH + '&' + "AG=" + AG_Name + '&' + "APP=" + gAPP_Name + '&' + "INFO=" + APP_Token + '&';
                Log.v("DPS", "WiPN_UnSubscribe_OfflineEventByServer, Cmd:" + iPN_CMD);
                Random rand = new Random();
                rand.setSeed(System.currentTimeMillis());
                // Unguarded modulo, as in the other event variants.
                index = (rand.nextInt() & 0x7fffffff) % SubNum; // random cycle DIDs

                int i;
                for (i = 0; i < SubNum; i++) {
                    curtime = System.currentTimeMillis();
                    //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
                    long UTCT = UTCTServerTime + (curtime - gRecvTime) / 1000;
                    String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
                    String r_UTC = iPN_CMD + strUTC + "ACT=UnSubscribeAll"+'&';

                    iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), r_UTC.getBytes(), sendBuf, len[0]);
                    index = ++index % SubNum;
                    SubHandle = NDT_API.NDT_PPCS_SendToByServer(SubDID[index], sendBuf, sendBuf.length, mode, initStringByServer, aes128keyByServer);
                    if (SubHandle >= 0) {
                        while (true) {
                            iErrCode = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, len_temp, 5000);
                            if (iErrCode == 0) {
                                gRecvTime = System.currentTimeMillis();
                                iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, aestring, aestring.length);
                                SubServerResponse = getAvailableString(aestring);
                                Log.i(TAG, SubServerResponse);

                                int start = SubServerResponse.indexOf("UTCT=");
                                int end = SubServerResponse.lastIndexOf("&");
                                String str = SubServerResponse.substring(start + 5, end);
                                Log.i(TAG, str);
                                UTCTServerTime = Long.parseLong(str.substring(2), 16);

                                //检测取消订阅是否成功
                                start = SubServerResponse.indexOf("RET=");
                                end = SubServerResponse.indexOf("&");
                                Log.i(TAG, "start:" + start);
                                Log.i(TAG, "end  :" + end);
                                str = SubServerResponse.substring(start + 4, end);
                                Log.i(TAG, "str = " + str);
                                if (str.equals("OK")) {
                                    String ss = "DID:" + DID + " UnSubscribe_OfflineEventByServer success.";
                                    subscriber.onNext(ss);
                                } else {
                                    String ss = "DID:" + DID + " UnSubscribe_OfflineEventByServer failed！please check wrong message.";
                                    subscriber.onNext(ss);
                                    subscriber.onNext(SubServerResponse);
                                }
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                count = 0;
                                subscriber.onCompleted();
                                return;
                            } else if (iErrCode == -27 || iErrCode == -29 || iErrCode == -3) {
                                if (++count == 3) {
                                    count = 0;
                                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                    break;
                                } else {
                                    continue;
                                }
                            } else {
                                count = 0;
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                break;
                            }
                        }
                    } else {
                        subscriber.onNext("UnSubscribe_OfflineEventByServer SendTo Fail,UnSubHandle = " + SubHandle);
                    }
                }
                if( i == SubNum )
                {
                    String all = "" + gDID +"UnSubscribe_OfflineEventByServer failed!";
                    subscriber.onNext(all);
                }

                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())// 指定被订阅者运行在IO线程
                .observeOn(AndroidSchedulers.mainThread())// 指定订阅者运行在主线程
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.i(TAG, s);
                    }
                });
        return 0;
    }

    //检查设备是否订阅离线事件
    public synchronized int  WiPN_ChkSubscribe_OfflineEvent(String DID,String AG_Name,String token){
        // Offline counterpart of WiPN_ChkSubscribe_OnlineEvent, with the same List parsing up to
        // the first ',' and the same return rules. SubNum must be positive.
        int    iErrCode = 0;
        int    index = 0;
        byte[] sendBuf = new byte[1280]; //buffers for send string
        byte[] recvBuf = new byte[1280]; //buffers for receive string
        byte[] aestring = new byte[1280]; //buffers for decrypted string
        int[]  len   = new int[1];
        int[]  len_temp = new int[1];

        Arrays.fill(sendBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(recvBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(aestring, (byte)0);	//初始化,全部置0
        long curtime = 0;
        len[0] = sendBuf.length;
        len_temp[0] = recvBuf.length;
        String iPN_CMD = "DID=" + DID + '&'
                + "CH=" + offlineEventCH + '&'
                + "AG=" + AG_Name + '&'
                + "APP="+gAPP_Name+'&'
                +"INFO=" + token + '&'
                + "ACT=ChkSubscribe"+ '&';
        Log.i(TAG, iPN_CMD);
        Random rand = new Random();
        rand.setSeed( System.currentTimeMillis( ) );
        // Throws when SubNum is 0.
        index = ( rand.nextInt( )&0x7fffffff ) % SubNum; // random cycle DIDs

        int i;
        for( i = 0; i < SubNum; i++ ){
            curtime = System.currentTimeMillis();
            //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
            long UTCT = UTCTServerTime + (curtime - gRecvTime)/1000;
            String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
            String r_UTC = iPN_CMD + strUTC;
            Log.i(TAG, r_UTC);

            iPNStringEncDec.iPN_StringEnc( gEncDecKey.getBytes( ), r_UTC.getBytes( ), sendBuf, len[0]);
            index = ++index % SubNum;
            SubHandle = NDT_API.NDT_PPCS_SendTo( SubDID[index], sendBuf, sendBuf.length,mode );
            if( SubHandle >= 0 )
            {
                while( true )
                {
                    iErrCode = NDT_API.NDT_PPCS_RecvFrom( SubHandle, recvBuf, len_temp, 5000 );

                    if( iErrCode == 0 )
                    {
                        //接收成功后的操作
                        gRecvTime = System.currentTimeMillis();
                        iPNStringEncDec.iPN_StringDnc( gEncDecKey.getBytes( ), recvBuf, aestring, aestring.length );

                        String str1 = getAvailableString(aestring);
                        Log.i(TAG, "offlineCheckResponse:"+str1);

                        //更新时间戳
                        int start = str1.indexOf("UTCT=");
                        int end = str1.lastIndexOf("&");
                        UTCTServerTime = Long.parseLong(str1.substring(start+5,end).substring(2), 16);

                        //截取订阅CH值
                        start = str1.indexOf("List=");
                        end = str1.indexOf(",");
                        Log.i(TAG,"WiPN_ChkSubscribe_OfflineEvent  start:"+start+"   end:"+end);
                        if(start >= 0 && end >= 0) {
                            str1 = str1.substring(start+5,end);
                            Log.i(TAG, "str = "+str1);
                            if (str1.equals("00")) {
                            } else {
                            }
                            return 0;
                        }
                    }
                    else if ( iErrCode == -27 || iErrCode == -29 || iErrCode == -3) //设备不在线
                    {

                        if ( 3 == ++count ) {
                            count = 0;

                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            break;
                        }
                        else
                            continue;
                    }
                    else if (iErrCode == -36)
                    {
                        NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                        continue;
                    }
                    else
                    {
                        count = 0;
                    }
                    //没有订阅清单或接收失败，换下一个服务器
                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                    break;
                }
            }
            else
            {
                Log.i(TAG, "WiPN_ChkSubscribe_OfflineEvent SendTo Fail,DID="+SubDID[index]+"SubHandle = "+SubHandle);
            }
        }

        if( i == SubNum )
        {
            Log.i(TAG, "ChkSubscribe_OfflineEvent failed！"  );
        }

        return iErrCode;
    }

    /**
     * Fetches the offlineEventCH list for one DID through SendToByServer and refills map with the
     * same "DID:value" parsing as WiPN_ChkSubscribe. Returns 0 after the first reply, and
     * otherwise the last receive code. Neither map nor SubNum is checked, so map must not be null
     * and SubNum must be positive.
     */
    public synchronized int  WiPN_ChkSubscribe_OfflineEventByServer(String initStringByServer,String aes128keyByServer,String DID,String AG_Name,String token, final Map<String,String> map){
        int    iErrCode = 0;
        int    index = 0;
        byte[] sendBuf = new byte[1280]; //buffers for send string
        byte[] recvBuf = new byte[1280]; //buffers for receive string
        byte[] aestring = new byte[1280]; //buffers for decrypted string
        int[]  len = new int[1];
        int[]  len_temp = new int[1];

        Arrays.fill(sendBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(recvBuf, (byte)0);	//初始化,全部置0
        Arrays.fill(aestring, (byte)0);	//初始化,全部置0
        long curtime = 0;
        len[0] = sendBuf.length;
        len_temp[0] = recvBuf.length;
        String iPN_CMD = "DID=" + DID + '&'
                + "CH=" + offlineEventCH + '&'
                + "AG=" + AG_Name + '&'
                + "APP="+gAPP_Name+'&'
                +"INFO=" + token + '&'
                + "ACT=ChkSubscribe"+ '&';
        Log.v("Main",iPN_CMD);
        Random rand = new Random();
        rand.setSeed( System.currentTimeMillis( ) );
        // Unguarded modulo; a query must have set SubNum first.
        index = ( rand.nextInt( )&0x7fffffff ) % SubNum; // random cycle DIDs

        int i;
        for( i = 0; i < SubNum; i++ )
        {
            curtime = System.currentTimeMillis();
            //当前UTC时间(秒) = 服务器时间 + 本地经过的秒数
            long UTCT = UTCTServerTime + (curtime - gRecvTime)/1000;
            String strUTC = "UTCT=" + "0x" + Long.toHexString(UTCT) + '&';
            String r_UTC = iPN_CMD + strUTC;
            Log.i(TAG, r_UTC);

            iPNStringEncDec.iPN_StringEnc( gEncDecKey.getBytes( ), r_UTC.getBytes( ), sendBuf, len[0]);
            index = ++index % SubNum;
            SubHandle = NDT_API.NDT_PPCS_SendToByServer( SubDID[index], sendBuf, sendBuf.length,mode,initStringByServer,aes128keyByServer);
            if( SubHandle >= 0 )
            {
                while( true )
                {
                    iErrCode = NDT_API.NDT_PPCS_RecvFrom( SubHandle, recvBuf, len_temp, 5000 );

                    if( iErrCode == 0 )
                    {
                        //接收成功后的操作
                        gRecvTime = System.currentTimeMillis();
                        iPNStringEncDec.iPN_StringDnc( gEncDecKey.getBytes( ), recvBuf, aestring, aestring.length );

                        SubServerResponse = getAvailableString(aestring);//获取订阅清单
                        Log.i(TAG, "resp:"+SubServerResponse);

                        //更新时间戳
                        int start = SubServerResponse.indexOf("UTCT=");
                        int end = SubServerResponse.lastIndexOf("&");

                        UTCTServerTime = Long.parseLong(SubServerResponse.substring(start+5,end).substring(2), 16);
                        //通过切片获取清单列表
                        start = SubServerResponse.indexOf("List=");
                        end = SubServerResponse.indexOf("&");
                        String str = SubServerResponse.substring(start+5,end);
                        Log.i(TAG, "str = "+ str);
                        String[] arr = str.split(",");
                        // The map is cleared only after a reply, so a failed check keeps its
                        // previous entries.
                        map.clear();
                        for(String str3: arr){
                            String[] arr1 = str3.split(":");
                            if(arr1.length>1){
                                map.put(arr1[0],arr1[1]);
                                //更新订阅列表
                                Log.i(TAG, arr1[0]+":"+arr1[1]);
                            }
                        }
                        return 0;
                    }
                    else if ( iErrCode == -27 || iErrCode == -29 || iErrCode == -3) //设备不在线
                    {

                        if ( 3 == ++count ) {
                            count = 0;

                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            break;
                        }
                        else
                            continue;
                    }
                    else
                    {
                        if (iErrCode == -36) {
                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                        } else {
                            count = 0;
                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            break;
                        }
                    }
                }

            }
            else
            {
                Log.i(TAG, "WiPN_ChkSubscribe_OfflineEventByServer SendTo Fail,DID="+SubDID[index]+"SubHandle = "+SubHandle);
            }
        }

        if( i == SubNum )
        {
            Log.i(TAG, "ChkSubscribe_OfflineEventByServer failed！"  );
        }

        return iErrCode;
    }

    /**
     * Creates and acquires a partial wake lock tagged with this class's name, but only when this
     * object holds none. A second call while one is held does nothing, so calls do not nest, and
     * one releaseWakeLock ends it. A null context is ignored.
     */
    public void acquireWakeLock(Context context)
    {
        if (context == null) return;
        if (wakeLock == null)
        {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
            if (wakeLock != null)
            {
                Log.i("PM","call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    // 释放设备电源锁
    public void releaseWakeLock()
    {
        // Clearing the field after the release lets the next acquireWakeLock create a new lock.
        if (wakeLock != null && wakeLock.isHeld())
        {
            Log.i("PM","call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Logs data, and when WRITE_LOG_TO_FILE is set and a context is given, also appends it as one
     * line to the file "fn" in the app's private files directory. The line starts with the local
     * date and time in brackets, in the format below. The method is static and guarded by _mutex,
     * so lines from different threads do not interleave.
     */
    public static void writeToFile(Context context,String data) {
        _mutex.lock();

        Log.v("DPS", data);

        if (WRITE_LOG_TO_FILE && context!=null) {
            Time now = new Time();

            now.setToNow();

            String lineData = now.format( "[%Y-%m-%d %H:%M:%S] " );
            lineData += data;
            lineData += '\n';

            try {
                File file = new File(context.getFilesDir(), "fn");

                // The true argument opens the file in append mode and creates it on first use. An
                // IOException is printed and the line is lost.
                FileWriter writer = new FileWriter(file, true);
                writer.write(lineData);
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        _mutex.unlock();
    }

    /**
     * Returns the whole log file with '\n' after every line, or "" for a null context or a read
     * error. A read error, such as a missing file, also shows a toast.
     */
    private String readFromFile(Context context)
    {
        if (null == context)
        {
            return "";
        }

        String fileContent = "";
        BufferedReader br;
        StringBuilder sb = null;
        try
        {
            File file = new File(context.getFilesDir(), "fn");
            FileReader fr = new FileReader(file);
            br = new BufferedReader(fr);
            sb = new StringBuilder();
            String line;

            // Each line read loses its terminator, and the append adds '\n' back, so the result
            // ends with a newline whenever the file is not empty.
            while ((line = br.readLine()) != null)
            {
                sb.append(line);
                sb.append('\n');
            }

            fileContent = sb.toString();
        }

        catch (IOException e)
        {
            Toast.makeText(context.getApplicationContext(), "Error reading file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        return fileContent;
    }

}
