package com.drarivan.lgp2plib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Player of local recordings: the files that LgP2P.StartRecord writes and that SD download copies.
 * Like LgP2P, its natives live in liblgP2P.so; it plays on a native thread, and each picture and
 * state change is posted to the main looper and handed to Interface there.
 */
public class lgAVPlayer
{
    private static final String TAG = "lgAVPlayer";
    private static boolean lgAVPlayerLibOk = true;
    private final int AVPLAYER_State = 0;                                       //播放状态
    private final int AVPLAYER_Stream = 1;                                      //视频数据

    public interface AVPlayerInterface
    {
        void lgAVPlayerSateCallbac(int sta);                                    //播放状态 1:播放中 2:暂停 3:结束
        void lgAVPlayerStreamCallback(byte[] pData, int Width, int Height);     //YUV420数据
    }

    public AVPlayerInterface Interface = null;
    /**
     * Native player handle; 0 while no file is open.
     */
    private long AVCntx = 0;
    /**
     * The state reported once the player is closed: 0 before any file was opened, 3 after.
     */
    private int CloseState = 0;

    private Handler lgHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case AVPLAYER_State:
                {
                    if(Interface!=null) Interface.lgAVPlayerSateCallbac(msg.arg1);
                    break;
                }
                case AVPLAYER_Stream:
                {
                    if(Interface!=null) Interface.lgAVPlayerStreamCallback((byte[]) msg.obj, msg.arg1, msg.arg2);
                    break;
                }
            }
        }
    };

    static
    {
        try
        {
            System.loadLibrary("lxffmpeg");
            System.loadLibrary("lgP2P");
        }
        catch (UnsatisfiedLinkError e)
        {
            e.printStackTrace();
            lgAVPlayerLibOk = false;
            Log.e("lgError","Can not load lgP2P.so");
        }
    }

    private native long AVOpen(String Path);
    private native int AVPlay(long AVCntx);
    private native int AVPause(long AVCntx);
    private native int AVSeek(long AVCntx, long TimeMs);
    private native void AVClose(long AVCntx);
    private native int AVState(long AVCntx);
    private native long AVCurTimeMs(long AVCntx);
    private native long AVDurTimeMs(long AVCntx);

    public lgAVPlayer(){}

    /**
     * Opens the file and starts playing it. Type 1 is a local file. Returns a negative value when
     * the file can't be opened or played.
     */
    public int StartPlay(int Type, String Path)
    {
        StopPlay();
        if(!lgAVPlayerLibOk) return -1;
        AVCntx = AVOpen(Path);
        if(AVCntx==0)
        {
            Log.e(TAG,"StartPlay: 打开失败 "+Path);
            return -1;
        }
        return AVPlay(AVCntx);
    }

    public int ContinuePlay()
    {
        return (AVCntx==0)?-1:AVPlay(AVCntx);
    }

    public int PausePlay()
    {
        return (AVCntx==0)?-1:AVPause(AVCntx);
    }

    /**
     * Stops and closes the file. A second call does nothing.
     */
    public int StopPlay()
    {
        if(AVCntx==0) return 0;
        AVClose(AVCntx);
        AVCntx = 0;
        CloseState = 3;
        return 0;
    }

    /**
     * 0 idle, 1 playing, 2 paused, 3 ended or stopped.
     */
    public int PlayState()
    {
        return (AVCntx==0)?CloseState:AVState(AVCntx);
    }

    public long GetCurTimeMs()
    {
        return (AVCntx==0)?0:AVCurTimeMs(AVCntx);
    }

    public long GetDurTimeMs()
    {
        return (AVCntx==0)?0:AVDurTimeMs(AVCntx);
    }

    public int SeekTimeMs(long TimeMs)
    {
        return (AVCntx==0)?-1:AVSeek(AVCntx, TimeMs);
    }

    //播放状态回调（播放线程）
    private void lgCallbackSate(int State)
    {
        Message message = new Message();
        message.what = AVPLAYER_State;
        message.arg1 = State;
        lgHandler.sendMessage(message);
    }

    //视频数据回调（播放线程）
    private void lgCallbackStream(byte[] Yuv420, int Width, int Height)
    {
        if(Yuv420==null) return;
        Message message = new Message();
        message.what = AVPLAYER_Stream;
        message.obj = Yuv420;
        message.arg1 = Width;
        message.arg2 = Height;
        lgHandler.sendMessage(message);
    }
}
