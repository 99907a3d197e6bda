/*
 * Wraps a native peer-to-peer camera library so an app can connect to one device, send commands
 * and receive its reports. InitlgP2PLib returns a context handle, P2PCntx, that every
 * instance-level native call takes as its first argument. Reports come back through the private
 * lgCallback methods, which cache some results in public fields and post a Message keyed by the
 * LGP2P_ codes to a main-looper Handler, and that Handler forwards each one to the registered
 * LgP2PInterface. Login follows a fixed chain: connection state 2 triggers DevLogin with the
 * stored Pwd, and a password report with state 0 marks the login Ok and requests the device
 * settings through getDevSettingInFo. The rest of the class holds helpers for QR codes,
 * thumbnails, byte dumps and saving bitmaps to storage.
 */
package com.drarivan.lgp2plib;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.drarivan.lgSqlite.lgDbUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Instances order by connection state, highest first, because compareTo subtracts this state from
 * the other's; a playing device (3) sorts ahead of a disconnected one (0).
 */
public class LgP2P implements Comparable<LgP2P>
{
    //region ---------------------常量定义-------------------------------
    private static final String TAG = "LgP2P";
    /**
     * Set to false by the static initializer when a native library fails to load; both
     * constructors then return at once and leave P2PCntx at 0.
     */
    private static boolean lgP2PLibOk = true;
    /**
     * These values are the Message.what codes that lgHandler switches on; because they are final
     * ints with constant initializers they are compile-time constants and can serve as case
     * labels, so each must stay distinct.
     */
    public final int LGP2P_SdCarState = 0;             //SD录像状态
    public final int LGP2P_SdCarBasicInFo = 1;         //SD录像基本信息
    public final int LGP2P_SdCarDownLoadlState = 2;    //SD录像下载状态
    public final int LGP2P_SdCarFolderList = 3;        //SD卡文件夹列表
    public final int LGP2P_SdCarFileList = 4;          //SD卡文件列表
    public final int LGP2P_TRecListInFo = 5;           //定时录像列表
    public final int LGP2P_StreamInFo = 6;             //视频参数
    public final int LGP2P_BroadcastInFo = 7;          //广播
    public final int LGP2P_ConnectState = 8;           //连接状态
    public final int LGP2P_MdtState = 9;               //移动侦测状态
    public final int LGP2P_Parameters = 10;            //参数回调
    public final int LGP2P_Stream = 11;                //视频流回调
    public final int LGP2P_WiFiInFo = 12;              //WiFi信息
    public final int LGP2P_HardwareInFo = 13;          //硬件信息
    public final int LGP2P_AliCloudInFo = 14;          //阿里云信息
    public final int LGP2P_EmailInFo = 15;             //Email信息
    public final int LGP2P_DevPwdInFo = 16;            //设备密码信息
    public final int LGP2P_SupResList = 17;            //可支持图像列表
    public final int LGP2P_WiFiScanInFo = 18;          //Wi-Fi扫描列表
    public final int LGP2P_MsgInFo = 19;               //消息推送内容
    public final int LGP2P_EvenInFo = 20;              //事件信息
    public final int LGP2P_UpgradeInFo = 21;           //升级信息
//endregion

    //region ---------------------类定义---------------------------------
    /********************************************************************
     *                       INTERFACE APIS
     ********************************************************************/
    public interface LgP2PInterface                                       //LgP2P回调接口
    {
        /**
         * Every method here is called from lgHandler on the main thread, never directly from the
         * thread that delivered the report.
         */
        void CallbackSdCarState(LgP2P lgP2P, lgSdCarStateInFo SdCarSt);                                 //SD卡状态
        void CallbackSdCarBasicInFo(LgP2P lgP2P, lgSdCarBasicInFo SdCarBasicInFo);                      //SD卡基本信息
        void CallbackSdCarDownLoadlState(LgP2P lgP2P, lgSdCarDlState SdCarDlState);                     //SD录像下载状态
        /**
         * Phase is passed through unchanged from the Message's arg1.
         */
        void CallbackSdCarFolderList(LgP2P lgP2P, lgSdCarFolderNode[] FolderNode, int Phase);           //SD卡文件夹列表
        void CallbackSdCarFileList(LgP2P lgP2P, lgSdCarFileNode[] FileNode, int Phase);                 //SD卡文件列表
        /**
         * IsEnable is rebuilt from arg1, where the posting side stores 1 for true and 0 for false.
         */
        void CallbackTRecListInFo(LgP2P lgP2P, lgTRecNode[] TRecInFo, boolean IsEnable);                //定时录像列表
        void CallbackStreamInFo(LgP2P lgP2P, lgStreamInFo streamInFo);                                  //视频参数
        void CallbackConnectState(LgP2P lgP2P, int State);                                              //连接状态
        /**
         * IsOpen is true only when arg1 equals 1; reports from lgCallbackMdtInfo always set arg1
         * to 0, so they arrive with IsOpen false.
         */
        void CallbackMdtState(LgP2P lgP2P, lgMdtInFo MdtInFo, boolean IsOpen);                          //移动侦测状态
        void CallbackParameters(LgP2P lgP2P, lgRecvInFo RecvInFo);                                      //参数返回
        void CallbackStream(LgP2P lgP2P, lgFrameInFo FrameInFo);                                        //视频数据
        void CallbackWiFiInFo(LgP2P lgP2P, lgWiFiInFo WiFiInFo);
        void CallbackHardwareInFo(LgP2P lgP2P, lgHardwareInFo HardwareInFo);                            //硬件信息
        void CallbackAliCloudInFo(LgP2P lgP2P, lgAliCloudInFo AliCloudInFo);                            //阿里云信息
        void CallbackEmailInFo(LgP2P lgP2P, lgEmailInFo EmailInFo);                                     //邮件信息
        /**
         * State 0 is the value that lgCallbackDevPwdInFo treats as a successful login; any other
         * value marks it as an error.
         */
        void CallbackDevPwdInFo(LgP2P lgP2P, int State, int HasPwd);                                    //此设备密码信息
        void CallbackSupResList(LgP2P lgP2P, lgiSize[] iSizeList);                                      //设备可支持分辨率
        void CallbackWiFiScanInFo(LgP2P lgP2P, lgWiFiNode[] WiFiNode, int Phase);                       //WiFi扫描列表
        void CallbackMsgInFo(LgP2P lgP2P, lgMsgInFo[] MsgInFoList, int PkgInFo);                        //消息推送列表
        void CallbackEvenInFo(LgP2P lgP2P, lgEvenInFo EvenInFo);                                        //事件信息
        void CallbackUpgradeInFo(LgP2P lgP2P, lgUpgradeInFo UpgradeInFo);                               //升级信息
    }

    /**
     * Static, so it can be created without an LgP2P instance, unlike the inner size and node
     * classes below.
     */
    public static class lgfSize
    {
        public float w;
        public float h;

        public lgfSize(){w=0;h=0;}
        public lgfSize(float w, float h)
        {
            this.w = w;
            this.h = h;
        }
        public void set(float w,float h)
        {
            this.w = w;
            this.h = h;
        }
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing LgP2P and needs one to be
     * created.
     */
    public class lgiSize
    {
        public int w;
        public int h;
        public lgiSize(){w=0;h=0;}
        public lgiSize(int w, int h)
        {
            this.w = w;
            this.h = h;
        }
        public void set(int w,int h)
        {
            this.w = w;
            this.h = h;
        }
    }

    /**
     * FrameBuf, Width and Height are what CreateThumBitmap passes to Yuv420ToArbg32 to build the
     * device thumbnail.
     */
    public class lgFrameInFo                                                    //视频帧信息
    {
        public int BufType;                                                     //帧类型
        public byte StreamType;                                                 //码流类型
        public byte StreamFormat;                                               //图像编码格式
        public byte UserId;
        public int Width;                                                       //图像宽
        public int Height;                                                      //图像高
        public long PtsUs;                                                      //uS为单位
        public int VodDurTimeMs;                                                //录像时长毫秒
        public int VodCurTimeMs;                                                //录像当前已播放的时间毫秒
        public byte[] FrameBuf;                                                 //数据
    }

    public class lgSdCarFolderNode                                              //Sd卡文件夹节点
    {
        public int FType;                                                       //文件类型
        public String Folder;                                                   //文件夹名称
        public lgSdCarFolderNode(){FType=0;Folder=null;}
        public lgSdCarFolderNode(int FType, String Folder)
        {
            this.FType = FType;
            this.Folder = Folder;
        }
        public void set(int FType, String Folder)
        {
            this.FType = FType;
            this.Folder = Folder;
        }
        @Override
        public String toString()
        {
            // The leading newline makes a printed array or list show one folder per line.
            return String.format(Locale.ENGLISH, "\nFType:%d  %s", FType,Folder);
        }
    }

    /**
     * The constructor leaves FileSize at 0; it is only filled in when something assigns it
     * afterwards.
     */
    public class lgSdCarFileNode
    {
        public int FType;
        public String Folder;
        public String FileName;
        public long  FileSize;
        public lgSdCarFileNode(int FType, String Folder, String FileName)
        {
            this.FType = FType;
            this.Folder = Folder;
            this.FileName = FileName;
        }
    }

    public class lgSdCarDlState                                             //SD卡文件下载状态
    {
        public String FileName;                                             //文件名称（本地文件）
        public long FileSize;                                               //数据大小
        public long RecvSize;                                               //代表已经接收到的数据大小
        public byte FileType;                                               //文件类型
        public int Even;                                                    //代表错误信息
    }

    public class lgSdCarStateInFo
    {
        public boolean IsSupSdCar;   //支持  TRUE支持SD卡录像
        public boolean IsOnLine;     //在线
        public boolean IsRecing;     //录像中TRUE正在录像
        public boolean IsCover;      //覆盖开关打开
        public boolean IsFull;       //SD满了
        public int RecTimeS;         //录像时间
        public byte TimeRecId;       //当前定时录像ID
        public boolean SPKEnable;
        public boolean MICEnable;
    }

    public class lgSdCarBasicInFo
    {

        public boolean IsSupSdCar;   //支持  TRUE支持SD卡录像
        public boolean IsOnLine;     //在线
        public boolean IsRecing;     //录像中TRUE正在录像
        public boolean IsCover;      //覆盖开关打开
        public boolean IsFull;       //SD满了
        public boolean RecAudioEnable; //TRUE录制声音
        public boolean SPKEnable;
        public boolean MICEnable;

        public byte RecFmtIdx;
        public byte ImgFmtIdx;
        public long AllCapacity;  //SD卡全部容量
        public long UsedCapacity; //已经使用容量
        public int Subsection;    //分段时间
        public int RecFunction;
    }

    public class lgMdtInFo                                                  //移动侦测信息
    {
        public boolean Enable;
        public boolean MsgPush;
        public int Sensitivity;                                             //灵敏度
        public int SubTimeM;                                                //移动侦测分段时间
        public int x = 0;
        public int y = 0;
        public int width = 0;
        public int hieght = 0;
        public lgMdtInFo(){}
        /**
         * A null source leaves every field at its default: false, 0, or 0 for the region
         * coordinates.
         */
        public lgMdtInFo(lgMdtInFo MdtInFo)
        {
            if(MdtInFo ==null) return;
            this.Enable = MdtInFo.Enable;
            this.MsgPush = MdtInFo.MsgPush;
            this.Sensitivity = MdtInFo.Sensitivity;
            this.SubTimeM = MdtInFo.SubTimeM;
            this.x = MdtInFo.x;
            this.y = MdtInFo.y;
            this.width = MdtInFo.width;
            this.hieght = MdtInFo.hieght;
        }

        @Override
        public String toString()
        {
            // Prints every field, including the detection region as x, y, width and height.
            return String.format(Locale.ENGLISH, "Enable:%b  推送:%b   灵敏度:%d   时间：%d   x:%d  y:%d  w:%d  h:%d", Enable, MsgPush, Sensitivity,SubTimeM, x, y, width, hieght);
        }
    }

    public class lgPirInFo                                                  //人体感应器信息
    {
        public boolean OnOff;
        public int Sensitivity;
    }

    public class lgRecvInFo
    {
        public int KeyId;                   //id
        public byte Type;                   //类型
        public byte[] Data;                 //数据

        public lgRecvInFo(int id,byte[] Data){KeyId = id;this.Data = Data;}
    }

    public class lgTRecNode
    {
        public byte TimeId;
        public long StartTimeS;
        public long EndTimeS;
        public boolean Enable = true;
        public lgTRecNode(){}
        public lgTRecNode(byte TimeId, long StartTimeS, long EndTimeS)
        {
            this.TimeId = TimeId;
            this.StartTimeS = StartTimeS;
            this.EndTimeS = EndTimeS;
        }
    }

    public class lgStreamInFo
    {
        public byte MirrorImg;       //镜像方向
        public int AudioSampleRate;  //音频采样率
        public int Contrasts;        //对比度
        public int Saturation;       //饱和度
        public int Brightness;       //亮度
        public int Sharpness;        //清晰度
        public int BitRate;          //码率
        public int FPS;              //帧率：帧/S
        public int GPO;              //I帧间距
        public int Width;            //图像宽
        public int Height;           //图像高
        public int TimeOSDStyle;     //时间OSD样式
        public boolean AStreamOnOff;     //TRUE 音频流传输开关
        public lgiSize[] SupResList;
        public lgStreamInFo()
        {

        }
    }

    /**
     * Sorting with this ordering puts the strongest networks first.
     */
    public class lgWiFiNode implements Comparable<lgWiFiNode>
    {
        public String SSID;
        public byte SignalLevel;
        public byte Quality;
        public boolean IsPwd;

        //按信号强度由大到小排序
        @Override
        public int compareTo(@NonNull lgWiFiNode o)
        {
            // Both bytes widen to int before subtracting, so the result cannot overflow; levels 80
            // and 40 give 40 - 80 = -40 for the 80 node, placing it first.
            return o.SignalLevel-this.SignalLevel;
        }
    }

    public class lgWiFiInFo                                         //WiFi 信息
    {
        public String ApName;
        public String ApPwd;
        public String StName;
        public String StPwd;
        public byte Channle;
        public byte Mode;
        public byte Power;
    }

    public class lgHardwareInFo                                     //硬件信息
    {
        public int Version;                 //固件版本
        public byte DataBit;                //串口数据位
        public byte Stop;                   //串口停止位
        public byte Parity;                 //串口校验
        public int Baudrate;                //串口波特率
        public byte[] MACadr;
        public int IpAdr;
        public int LEDCtrl;
        public byte[] DevID;
        public int ContIndx;
        public byte Electricity;            //电量
        public byte WiFiLevel;              //wifi信号
        public byte Resolution;             //分辨率
        public boolean bMIC;
        public boolean bSPK;
        public boolean bNightVision;        //夜视
        public boolean bLed;
        public boolean bCradle;             //云台
        public boolean bBattery;            //电池
        public boolean bPreRec;             //预录
        public boolean bMirrorFlip;         //镜像翻转
        public boolean bCloud;              //云存储
        public boolean bPir;                //人体感应器

        @Override
        public String toString()
        {
            String[] ParityStr = {"无校验","奇校验","偶校验","未知"};
            // Parity values outside 0 to 2 map to index 3, the last entry, so a bad value never
            // indexes past the array.
            int ParityIndx = ((Parity<0)||(Parity>2)) ? 3 : Parity;
            String MacStr = (MACadr==null)?"nil":getMACStr();
            String IpStr = getIPStr();
            String IdStr = "";
            try
            {
                // DevID is decoded as UTF-8; if the decode throws, IdStr stays the empty string
                // rather than "nil".
                IdStr = (DevID==null)?"nil":new String(DevID,"UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            // Electricity and WiFiLevel are masked with 0xff so a negative byte prints as two
            // unsigned hex digits instead of a sign-extended int.
            return String.format(Locale.ENGLISH, "固件版本:v%08x   串口: %d个数据位, %d个停止位, %s, %d波特率   MAC:%s   IP:%s   LED:0x%08x   DevID:%s  CntIndx:%d 电量:%02x  wifi信号:%02x \n 分辨率:%d  MIC:%b   SPK:%b   夜视:%b   LED:%b   云台:%b   电池:%b    预录:%b   镜像翻转:%b   云存储:%b  人体感应器:%b",
                    Version, DataBit, Stop, ParityStr[ParityIndx], Baudrate, MacStr, IpStr, LEDCtrl, IdStr, ContIndx,
                    Electricity&0xff, WiFiLevel&0xff, Resolution, bMIC, bSPK, bNightVision, bLed, bCradle,
                    bBattery, bPreRec, bMirrorFlip, bCloud, bPir);
        }

        public String getMACStr()
        {
            String Str = "";
            if(MACadr!=null)
            {
                for(int i=0;i<MACadr.length;i++)
                {
                    // Each byte becomes two lowercase hex digits, with a colon after every byte
                    // except the last; the bytes 0x0A, 0xFF give "0a:ff", and an empty or null
                    // array gives "".
                    Str += String.format(Locale.ENGLISH, "%02x", MACadr[i]&0xff)+(i==MACadr.length-1?"":":");
                }
            }
            return Str;
        }

        public String getIPStr()
        {
            // The most significant byte comes first: IpAdr 0xC0A80001 prints as 192.168.0.1.
            return String.format(Locale.ENGLISH, "%d.%d.%d.%d", (IpAdr>>24)&0xff, (IpAdr>>16)&0xff, (IpAdr>>8)&0xff, IpAdr&0xff);
        }
    }

    public class lgEvenInFo
    {
        public int Id;
        public boolean Show;
        public int CmdKid;
        public String InFoEn;
        public String InFoZh;

        @Override
        public String toString()
        {
            return String.format(Locale.ENGLISH, "CmdKid:0x%08x  Id:0x%08x  InFo:[zh:%s][en:%s]",CmdKid,Id,InFoZh,InFoEn);
        }
    }

    public class lgUpgradeInFo
    {
        public int Type;
        public int State;
        public int Progress;
        public byte[] InFo;

        @Override
        public String toString()
        {
            int InfoLen = (InFo ==null?0:InFo.length);
            return String.format(Locale.ENGLISH, "State:%-3d, Progress:%-4d   InFo:%d", State,Progress, InfoLen);
        }
    }

    /**
     * Static and Serializable, so message entries can be built without an LgP2P instance and
     * passed between components.
     */
    public static class lgMsgInFo implements Comparable<lgMsgInFo>, Serializable
    {
        public long TimeS;
        public int FType;
        public int State;
        public boolean IsDel  = false;
        public boolean IsNew  = true;
        public boolean IsSel  = false;

        public lgMsgInFo(long TimeS, int FType, int State, boolean IsNew, boolean IsDel)
        {
            this.TimeS = TimeS;
            this.FType = FType;
            this.State = State;
            this.IsNew = IsNew;
            this.IsDel = IsDel;
        }

        public String getTimeStr()
        {
            // TimeS packs the time as the decimal digits yyyyMMddHHmmss, and each line peels off
            // one field by modulo and division; 12340102030405 yields 1234, 1, 2, 3, 4, 5 and
            // prints as "1234-01-02 03:04:05".
            long y=TimeS/10000000000L;
            long M=(TimeS%10000000000L)/100000000L;
            long d=(TimeS%100000000L)/1000000L;
            long h=(TimeS%1000000L)/10000L;
            long m=(TimeS%10000L)/100L;
            long s=(TimeS%100L);

            return String.format(Locale.ENGLISH, "%d-%02d-%02d %02d:%02d:%02d", y,M,d,h,m,s);
        }

        public String getFolder()
        {
            // Keeps the yyyyMMdd digits: 12340102030405 % 10^14 / 10^6 gives 12340102, used as the
            // folder name.
            long Date=(TimeS%100000000000000L)/1000000L;
            return String.format(Locale.ENGLISH, "%d", Date);
        }

        public String getName()
        {
            String type = "null";
            // Only State 0 gets the "mov" suffix; any other state yields the suffix "null".
            if(State==0) type = "mov";

            return String.format(Locale.ENGLISH, "%d.%s", TimeS,type);
        }

        @Override
        public String toString()
        {
            return String.format(Locale.ENGLISH, "[ 时间:%-16d 类型:%-2d 状态:%-2d ] 删除:%-6b  点击:%-6b  文件夹:%-10s 文件名:%-22s", TimeS, FType, State,IsDel,IsNew,getFolder(),getName());
        }

        @Override
        public int compareTo(@NonNull lgMsgInFo o)
        {
            // Newest first: arguments are swapped so a larger TimeS sorts earlier, and
            // Long.compare avoids the overflow a subtraction of longs cast to int could hit.
            return Long.compare(o.TimeS, this.TimeS);
        }
    }

    public class lgAliCloudInFo
    {
        public boolean Enable;
        public String Account;
        public String Pwd;
        public String ServerLink;
        public String PicTarck;
        public String RecTarck;
    }

    public class lgEmailInFo
    {
        public boolean Enable;
        public String SendEmail;
        public String RecvEmail;
        public String SendPwd;
        public String SmtpServer;
        public int SmtpProt;
        public int MdtPhtotSum;
        public lgEmailInFo(){}
        public lgEmailInFo(boolean Enable, String SendEmail, String SendPwd, String RecvEmail, String SmtpServer, int SmtpProt, int MdtPhtotSum)
        {
            this.Enable = Enable;
            this.SendEmail = SendEmail;
            this.SendPwd = SendPwd;
            this.RecvEmail = RecvEmail;
            this.SmtpServer = SmtpServer;
            this.SmtpProt = SmtpProt;
            this.MdtPhtotSum = MdtPhtotSum;
        }
    }

    /**
     * Null before login or after a drop below state 2, Ing while DevLogin is pending, and Ok or
     * Error once the password report or a password-error event arrives.
     */
    public enum LoginSt{Null,Ing,Ok,Error}
    //endregion

    //region ---------------------变量---------------------------------
    //回调接口
    public LgP2PInterface Interface = null;
    /**
     * Only the five-argument constructor creates this, keyed by Did, and only when native init
     * succeeded.
     */
    public lgDbUtils mlgDb= null;
    public ArrayList<lgMsgInFo> MsgInFoList = new ArrayList<>();                //消息推送
    /**
     * Each of these caches stays null until the matching lgCallback method receives a non-null
     * report; lgCallbackParameters only patches a cache that already exists.
     */
    public lgHardwareInFo HardwareInFo = null;                                  //硬件信息
    public lgWiFiInFo WiFiInFo = null;                                          //WiFi 信息
    public lgStreamInFo StreamInFo = null;                                      //视频信息/网络
    public lgSdCarBasicInFo SdCarBasicInFo=null;                                //SD卡基本信息
    /**
     * lgCallbackMdtInFo replaces this object outright, while lgCallbackMdtState copies selected
     * fields into it and leaves MsgPush and SubTimeM untouched.
     */
    public lgMdtInFo MdtInFo = new lgMdtInFo();                                 //移动侦测信息
    /**
     * Updated in place by lgCallbackParameters when the PIR key reports, from its first two data
     * bytes.
     */
    public lgPirInFo PirInFo = new lgPirInFo();                                 //人体感应器信息
    /**
     * Follows IsOpen from lgCallbackMdtState and is reset to false when the connection state drops
     * below 2.
     */
    public boolean bMdt=false;                                                  //已开启移动侦测
    public lgEmailInFo EmailInFo = null;                                        //邮件信息
    /**
     * Taken from the first data byte of the current-connection-count reply, so it holds the signed
     * byte value.
     */
    public int lgCunBCntCount = 0;                                              //当前广播连接数
    /**
     * Rebuilt by lgCallbackTRecListInFo while holding this list's own lock; code on other threads
     * should lock the same list to see a complete list.
     */
    public ArrayList<lgTRecNode> mTRecList = new ArrayList<>();
    /**
     * The five-argument constructor accepts only 1 to 3 here and falls back to 1 otherwise.
     */
    public int PlayType=1;                                                      //视频播放方式

    public boolean IsSel=false;                                                 //选中设备

    public LoginSt loginSt = LoginSt.Null;
    /**
     * 0 means the library was not loaded or init failed; every native call here receives this
     * value.
     */
    public long P2PCntx=0;                                                      //P2P对象指针
    public String Did;
    public String Pwd;
    public String Name;
    public String QRCode;
    public Bitmap mThumBitmap = null;
    /**
     * Directory name placed under the external storage root to form the default save paths below.
     */
    public static final String FOLDREPATH = "IoVedoEZ";
    /**
     * The five-argument constructor moves the QR and thumbnail paths under the app-specific
     * external directory when one exists; the other paths keep the public storage root.
     */
    public String DevQRCordePath= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+FOLDREPATH+"/DevQRCode/";      //二维码存储路径
    public String DevThumImgPath= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+FOLDREPATH+"/DevThum/";       //设备缩略图存储路径
    public String LocalPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+FOLDREPATH+"/Photo/";         //本地图像保存路径
    public String LocalRecordPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+FOLDREPATH+"/Record/";       //本地录像保存路径
    public String SdPhotoDlPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+FOLDREPATH+"/SdPIC/";          //SD卡图像保存路径
    public String SdRecordDlPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+FOLDREPATH+"/SdREC/";          //SD卡录像存路径

    public int ListSize = 20;
    public int ListMin = 5;

    public int DecodeType = 1;                                                  //解码方式
    public byte AudioPlay = 100;                                                //音频播放
    public boolean AudioCapture = false;                                        //音频采集开关
    /**
     * Bound to the main looper, so listener calls always run on the UI thread whatever thread
     * posted the report; if Interface is null when a message is handled, that report is dropped.
     */
    private Handler lgHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            long Cntx = bundle.getLong("lgP2PLib");
            switch (msg.what)
            {
                case LGP2P_SdCarState:                     //SD录像状态
                {
                    if(Interface!=null) Interface.CallbackSdCarState(LgP2P.this, (lgSdCarStateInFo) msg.obj);
                    break;
                }
                case LGP2P_SdCarBasicInFo:                       //SD卡基本信息
                {
                    if(Interface!=null) Interface.CallbackSdCarBasicInFo(LgP2P.this, (lgSdCarBasicInFo) msg.obj);
                    break;
                }
                case LGP2P_SdCarDownLoadlState:                     //SD录像下载状态
                {
                    if(Interface!=null) Interface.CallbackSdCarDownLoadlState(LgP2P.this, (lgSdCarDlState) msg.obj);
                    break;
                }
                case LGP2P_SdCarFolderList:                           //SD卡文件夹列表
                {
                    if(Interface!=null) Interface.CallbackSdCarFolderList(LgP2P.this, (lgSdCarFolderNode[]) msg.obj, msg.arg1);
                    break;
                }
                case LGP2P_SdCarFileList:                           //SD卡文件列表
                {
                    if(Interface!=null) Interface.CallbackSdCarFileList(LgP2P.this, (lgSdCarFileNode[]) msg.obj, msg.arg1);
                    break;
                }
                case LGP2P_TRecListInFo :
                {
                    if(Interface!=null) Interface.CallbackTRecListInFo(LgP2P.this, (lgTRecNode[]) msg.obj, msg.arg1 != 0);
                    break;
                }
                case LGP2P_StreamInFo:
                {
                    if(Interface!=null) Interface.CallbackStreamInFo(LgP2P.this,(lgStreamInFo)msg.obj);
                    break;
                }
                case LGP2P_ConnectState:
                {
                    if(Interface!=null)Interface.CallbackConnectState(LgP2P.this,msg.arg1);
                    break;
                }
                case LGP2P_MdtState:
                {
                    if(Interface!=null)Interface.CallbackMdtState(LgP2P.this,(lgMdtInFo)msg.obj,(msg.arg1==1));
                    break;
                }
                case LGP2P_Parameters:
                {
                    if(Interface!=null)Interface.CallbackParameters(LgP2P.this,(lgRecvInFo)msg.obj);
                    break;
                }
                case LGP2P_Stream:
                {
                    if(Interface!=null)Interface.CallbackStream(LgP2P.this,(lgFrameInFo)msg.obj);
                    break;
                }
                case LGP2P_WiFiInFo:
                {
                    if(Interface!=null)Interface.CallbackWiFiInFo(LgP2P.this,(lgWiFiInFo)msg.obj);
                    break;
                }
                case LGP2P_HardwareInFo:
                {
                    if(Interface!=null)Interface.CallbackHardwareInFo(LgP2P.this,(lgHardwareInFo)msg.obj);
                    break;
                }
                case LGP2P_AliCloudInFo:
                {
                    if(Interface!=null)Interface.CallbackAliCloudInFo(LgP2P.this,(lgAliCloudInFo)msg.obj);
                    break;
                }
                case LGP2P_EmailInFo:
                {
                    if(Interface!=null)Interface.CallbackEmailInFo(LgP2P.this,(lgEmailInFo)msg.obj);
                    break;
                }
                case LGP2P_DevPwdInFo:
                {
                    if(Interface!=null)Interface.CallbackDevPwdInFo(LgP2P.this,msg.arg1,msg.arg2);
                    break;
                }
                case LGP2P_SupResList:
                {
                    if(Interface!=null)Interface.CallbackSupResList(LgP2P.this,(lgiSize[])msg.obj);
                    break;
                }
                case LGP2P_WiFiScanInFo:
                {
                    if(Interface!=null)Interface.CallbackWiFiScanInFo(LgP2P.this,(lgWiFiNode[])msg.obj,msg.arg1);
                    break;
                }
                case LGP2P_MsgInFo:
                {
                    if(Interface!=null)Interface.CallbackMsgInFo(LgP2P.this,(lgMsgInFo[])msg.obj,msg.arg1);
                    break;
                }
                case LGP2P_EvenInFo:
                {
                    if(Interface!=null)Interface.CallbackEvenInFo(LgP2P.this,(lgEvenInFo)msg.obj);
                    break;
                }
                case LGP2P_UpgradeInFo:
                {
                    if(Interface!=null)Interface.CallbackUpgradeInFo(LgP2P.this,(lgUpgradeInFo)msg.obj);
                    break;
                }
            }
        }
    };

    /**
     * Last connection state seen by lgCallbackConnectState, starting at -1 so the first report
     * always differs.
     */
    private int CnxState = -1;
    /**
     * Last connection count recorded after a current-connection-count reply.
     */
    private int tmpCurCntCount = 0;
    /**
     * Firmware version assembled from a type-1 upgrade report with exactly four info bytes; stays
     * 0 until one arrives.
     */
    public int NewUpgradeVs = 0;

    //endregion --------------------变量---------------------------------

    //region---------------------错误ID与密码ID获取------------------------
    public static native int GetDownloadBusyEid();                                        //获取数据下载忙错误ID
    public static native int GetDevPasswordErrEid();                                      //获取密码错误ID
    //endregion Id获取-------------------------------------------------------------

    //region------------------命令Kid获取----------------------------------------------
    public native int getAudioSamplingRateKid();                              //获取设置音频采样率关键ID
    public native int getStreamSupResolutionKid();                            //获取支持分辨率列表
    public native int getStreamResolutionKid();                               //获取设置分辨率关键ID
    public native int getStreamMirrorImgKid();                                //获取设置镜像关键ID
    public native int getStreamTimeOSDKid();                                  //获取时间OSD关键ID
    public native int getAudioStreamOnOffKid();                               //获取设置音频流传输开关关键ID
    public native int getStreamContrastsKid();                                //获取视频参数Kid 对比度
    public native int getStreamSaturationKid();                               //获取视频参数Kid 饱和度
    public native int getStreamBrightnessKid();                               //获取视频参数Kid 亮度
    public native int getStreamSharpnessKid();                                //获取视频参数Kid 清晰度
    public native int getStreamBitRateKid();                                  //获取视频参数Kid 码率
    public native int getStreamFPSKid();                                      //获取视频参数Kid 帧率
    public native int getStreamGPOKid();                                      //获取视频参数Kid I帧间距
    public native int getStreamInFoKid();                                     //获取视频信息/参数
    public native int getSerialBaudrateKid();                                 //获取串口波特率
    public native int getSerialDataBitKid();                                  //获取串口数据位
    public native int getSerialParityKid();                                   //获取串口校验
    public native int getSerialStopKid();                                     //获取停止位
    public native int getBoardResetKId();                                     //获取设置板子复位Kid
    public native int getBoardVersionKId();                                   //获取获取电子板版本ID
    public native int getDevLEDKid();                                         //获取LED灯Kid
    public native int getHardwareInFoKId();                                   //获取设备信息
    public native int getWiFiInFoKid();                                       //获取WiFi信息
    public native int getWiFiScanInFoKid();                                   //获取WiFi扫描信息
    public native int getWiFiNameKid();                                       //获取WiFi名称Kid
    public native int getWiFiPassWordKid();                                   //获取WiFi密码Kid
    public native int getWiFiChannelKid();                                    //获取WiFi信道Kid
    public native int getWiFiPowerKid();                                      //获取WiFi功率Kid
    public native int getSyncTimeKid();                                       //获取设置时间关键ID
    public native int getSdCarTimmingRecKid();                                //设置设备是否定时录像
    public native int getSdCarTimmingRecListKid();                            //获取SD卡定时录像列表
    public native int getEmailEnableKid();                                    //获取Email使能状态
    public native int getSdCarBasicInFoKid();                                 //获取SD卡基本信息
    public native int getMdtInFoKid();                                        //获取移动侦测信息
    public native int getCurConnectCountKid();                                //获取当前连接数ID
    public native int getPIRInFoKid();                                        //获取人体感应器信息
    public native int getSdCarRecFunctionKid();                               //SD卡功能使用
    public native int getSdCarSubsectionKid();                                //SD卡录像分段
    public native int getDevPwdInFoKid();                                     //获取设备登录密码信息
    public native int getDevDidKid();                                         //设置/获取设备ID命令Kid
    public native int getStWiFiNameKid();                                     //获取ST WiFi 名称命令Kid
    public native int getStWiFiPassWordKid();                                 //获取ST 连接路由器的密码
    public native int getAliCloudInFoKid();                                   //阿里云关键ID获取
    public native int getSdCarRecAudioEnableKid();                            //获取SD卡录像是否录声
    public native int getSdCarFileDeleteKid();                                //获取Sd卡文件删除Kid
    public native int getSdCarFileCoverKid();                                 //获取覆盖开关命令关键ID
    public native int getSdCarFileFormatKid();                                //SD卡文件格式命令
    public native int getSdCarCleanKid();                                     //清空SD卡命令
    public native int getWiFiModeKid();                                       //设备wifi 模式KId获取
    public native int getSdCarFormatKid();                                    //获取SD卡格式化命令关键ID
    public native int getDevIPAddressKid();                                   //获取IP地址
    public native int getDevMACAddressKid();                                  //获取MAC地址
    public native int getEmailInFoKid();                                      //获取Email信息
    public native int getDevMsgInFoKid();                                     //获取消息推送信息

    //endregion 命令Kid获取--------------------------------------------------------

    //region------------------P2P基础操作命令--------------------------------------------
    public native int Upgrade(long P2PCntx, int type, int Controller);             //设备升级
    public native int SetEmailInFo(long P2PCntx, lgEmailInFo Inf,int Save);
    public native int GetEmailInFo(long P2PCntx);                                  //获取Email信息
    public native int SetAliCloudInFo(long P2PCntx, lgAliCloudInFo Inf);           //设置阿里云信息
    public native int GetAliCloudInFo(long P2PCntx);                               //获取阿里云信息
    public native int SetMdtInFo(long P2PCntx, lgMdtInFo MdtInFo);                 //设置移动侦测
    public native int SetEmailEnable(long P2PCntx, boolean Enable);                         //设置Email使能
    public native int SetMsgPushEnable(long P2PCntx, boolean Enable);
    public native int SetPirInFo(long P2PCntx, boolean OnOff,int sensitivity);              //设置人体感应器
    public native boolean MsgPushEnable(long P2PCntx);
    public native int GetMsgInFo(long P2PCntx, int Arg1, int Arg2, int Arg3);      //获取消息推送信息
    public native byte DevTimeRecId(long P2PCntx);
    public native int DevSdRecTimeS(long P2PCntx);
    public native int SetAudioSamplingRate(long P2PCntx, int ID);
    public native int SetResolution(long P2PCntx, int ID);                         //设置分辨率[id下标ID]
    public native int SetStWiFiName(long P2PCntx, String Name);
    public native int SetStWiFiPassWord(long P2PCntx, String PassWord);
    public native int SetStWiFiNamePwd(long P2PCntx, String Name, String pwd);
    public native int SetWiFiName(long P2PCntx, String Name);
    public native int SetWiFiPassWord(long P2PCntx, String PassWord);
    public native int SetWiFiNamePwd(long P2PCntx, String Name, String Pwd);
    public native int SetWiFiChannel(long P2PCntx, int Channel);
    public native int SetWiFiMode(long P2PCntx, int ModeId);
    public native int SetWiFiPower(long P2PCntx, int Power);
    public native int SetSdCarRecAudioEnable(long P2PCntx, boolean En);
    public native int SetSdCarFileCover(long P2PCntx, boolean IsCover);                    //设置是否覆盖
    public native int SetSdCarFileSuffix(long P2PCntx, int Img, int Record);
    public native boolean DevSPKEnable(long P2PCntx);
    public native int SdCarVODStart(long P2PCntx, lgSdCarFileNode FileNode,byte UserId);         //点播某一路视频
    public native int SdCarVODSeek(long P2PCntx, long TimeMs);
    public native int SdCarVODContinue(long P2PCntx);
    public native int SdCarVODPause(long P2PCntx);
    public native int SdCarVODStop(long P2PCntx);
    public native int TimmingEdit(long P2PCntx, lgTRecNode TRecNode);       //编辑某一时间ID的录像
    public native int TimmingDelete(long P2PCntx, int TimeId);
    public native int TimmingEnable(long P2PCntx, boolean Enable);                       //设置定时录像使能
    public native int TimmingList(long P2PCntx, ArrayList<lgTRecNode> TRecList);     //定时录像列表
    public native int SetSdCarRecSubsection(long P2PCntx, int Min);
    public native int SetRecordFunction(long P2PCntx, int Function);
    public native int SyncTime(long P2PCntx, long TimeS);
    public native int SetStreamMirrorImg(long P2PCntx, int Image);
    public native int SetStreamTimeOSD(long P2PCntx, int Style);
    public native int SetDevPwd(long P2PCntx, String Password);
    public native String GetDevPwd(long P2PCntx);                                  //获取设备密码
    public native int SetBoardState(long P2PCntx, int State);
    public native int SetLEDState(long P2PCntx, int State);
    public native int SetStreamContrasts(long P2PCntx, int Constrasts);
    public native int SetStreamSaturation(long P2PCntx, int Saturation);
    public native int SetStreamBrightness(long P2PCntx, int Brightness);
    public native int SetStreamSharpness(long P2PCntx, int Sharpness);
    public native int SetStreamBitRate(long P2PCntx, int BitRate);
    public native int SetStreamFPS(long P2PCntx, int FPS);
    public native int SetStreamGPO(long P2PCntx, int I_Interval);
    public native int SetWiFiInFo(long P2PCntx, lgWiFiInFo Inf);
    public native int SetCloudTerrace(long P2PCntx, int Tilt, int Pan);
    public native int SetAudioStreamOnOff(long P2PCntx, boolean Enable);
    /**
     * getDevSettingInFo calls this once per key and ignores the return codes; the cached values
     * are filled in through the lgCallback methods.
     */
    public native int GetParameter(long P2PCntx, int KeyId);
    public native int SetAudioCapture(long P2PCntx, boolean ON);
    public native int StopPlay(long P2PCntx);
    public native int GetTimeZoneM();
    public native int SdCarRecord(long P2PCntx, int Enable);
    public native int SdCarPhotoCount(long P2PCntx, int Type);                     //SD卡图像数量
    public native boolean DevIsOnLine(long P2PCntx);          //设备是否在线
    public native boolean DevIsSupSdCar(long P2PCntx);          //是否支持Sd卡录像
    public native boolean DevIsCover(long P2PCntx);          //SD卡是否覆盖
    public native boolean DevIsFull(long P2PCntx);          //SD卡是否已满
    public native boolean DevIsRecing(long P2PCntx);          //是否正在录像
    public native boolean DevMICEnable(long P2PCntx);          //MIC是否使能
    public native boolean IsAlarm(long P2PCntx);              //是否有警报
    public native boolean IsUpdate(long P2PCntx);              //是否有升级
    public native boolean MdtEnable(long P2PCntx);              //移动侦测是否开启
    public native int DevWiFiLevel(long P2PCntx);              //无线等级
    public native int DevElectricity(long P2PCntx);            //电池电量
    public native int CapturePhoto(long P2PCntx, String Path, int ChannelID, int Format);
    public native int GetSdCarPathInfo(long P2PCntx, lgSdCarFolderNode FolderNode);          //查询某一路SD卡信息
    public native int CleanSdFilePath(long P2PCntx, lgSdCarFolderNode FolderNode);           //清空SD卡某一路径
    public native int DeleteSdCarFile(long P2PCntx, lgSdCarFileNode FileNode);               //删除SD卡某一文件
    public native int SdCarDldStartFile(long P2PCntx, lgSdCarFileNode FileNode, String Destination);    //下载某一文件
    public native int SdCarDlStartFolder(long P2PCntx, lgSdCarFileNode FileNode, String Destination); //下载某一文件夹
    public native int SdCarDownloadStop(long P2PCntx);                                        //停止当前正在下载的文件夹或文件
    public native int SdCarFormat(long P2PCntx);                                              //SD卡格式化
    public native int SdCarRecordThumbnail(long P2PCntx, lgSdCarFileNode FileNode, String ImgPath);   //SD卡录像缩略图
    /**
     * Called from lgCallbackConnectState when the state reaches 2, using the stored Pwd; the
     * outcome is reported through lgCallbackDevPwdInFo.
     */
    public native int DevLogin(long P2PCntx, String passWord);
    //endregion P2P基础操作命令-----------------------------------------------------

    static
    {
        // Loads lxffmpeg before lgP2P; an UnsatisfiedLinkError is caught so class loading still
        // succeeds, and the flag makes constructors skip all native work.
        try
        {
            System.loadLibrary("lxffmpeg");
            System.loadLibrary("lgP2P");
        }
        catch (UnsatisfiedLinkError e)
        {
            e.printStackTrace();
            lgP2PLibOk = false;
            Log.e("lgError","Can not load lgP2P.so");
        }
    }

    /**
     * Used by lgShowError to turn an error id into toast text; a null result shows nothing.
     */
    public static native String GetErrorStr(int ErrorId);                                                //获取错误信息
    /**
     * Returns the handle stored in P2PCntx; both constructors treat 0 as failure.
     */
    public native long InitlgP2PLib();                                                          //初始化库
    public native void ReleaselgP2PLib(long P2PCntx);                                           //释放P2P对象
    /**
     * Returns one packed ARGB int per pixel for CreateThumBitmap, or null on failure.
     */
    public native int[] Yuv420ToArbg32(byte[] Yuv420Data, int Width, int Height);              //YUV420数据转换为RGB32
    /**
     * The five-argument constructor calls this with Time 1 right after init.
     */
    public native int ConnectP2P(long P2PCntx, String Did,int Time);                            //连接某一路P2P
    public native int DisConnectP2P(long P2PCntx);                                              //断开P2P
    /**
     * The codes getCntStateStr knows are 0, 1, 2, 3, -1, -4 and -17; lgCallbackConnectState uses 2
     * as the point to log in.
     */
    public native int ConnectState(long P2PCntx);                                               //连接状态
    public native int ConnectNum(long P2PCntx);
    /**
     * Packs the major number in the high 16 bits and the minor in the low 16, as getLibVersion
     * decodes it.
     */
    public static native int LibVersion();                                                      //库版本
    public static native int ProtocolVersion();                                                 //协议版本
    public native int Width(long P2PCntx);
    public native int Height(long P2PCntx);
    public native int StartPlay (long P2PCntx, int Type);                                       //开始接收视频数据
    public native int StartRecord(long P2PCntx, String Path, int TimeSMs);                                  //录像
    public native int StopRecord(long P2PCntx);
    public native int RecordState(long P2PCntx);
    public native long RecordTimeMs(long P2PCntx);

    public native long ARecvBgCont(long P2PCntx);
    public native long AMissBgCont(long P2PCntx);
    public native int AStRecvFps(long P2PCntx);
    public native long VRecvBgCont(long P2PCntx);
    public native long VMissBgCont(long P2PCntx);
    public native int VStRecvFps(long P2PCntx);
    public native int VStRecvBps(long P2PCntx);
    public native int VStPlayFps(long P2PCntx);
    public native static int FreeAudioCapture();

    public native long UsedCapacity(long P2PCntx);
    public native long AllCapacity(long P2PCntx);


    private void lgCallbackBroadcastInFo(int BroadId, int Second, int MsgId, String DevID){}

    //获取SD卡录像跟定时录像状态
    private void lgCallbackSdCarState(long Cntx, lgSdCarStateInFo SdCarSt)
    {
        // A null report is dropped here, so the listener never hears of it.
        if(SdCarSt==null) return;
        // Each callback follows the same pattern: build a Message with the LGP2P_ code in what and
        // the report in obj, put the handle in a Bundle under "lgP2PLib", and post it to the
        // main-thread handler.
        Message message = new Message();
        message.what = LGP2P_SdCarState;
        message.obj = SdCarSt;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", Cntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    //获取SD卡基本信息
    private void lgCallbackSdCarBasicInFo(long Cntx, lgSdCarBasicInFo SdCarBasicInFo)
    {
        if(SdCarBasicInFo==null) return;
        // Cached before posting, so later parameter replies for record audio, cover, function and
        // subsection can patch it.
        this.SdCarBasicInFo = SdCarBasicInFo;
        Message message = new Message();
        message.what = LGP2P_SdCarBasicInFo;
        message.obj = SdCarBasicInFo;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", Cntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    //SD卡录像下载状态描述
    private void lgCallbackSdCarDownLoadlState(long Cntx, lgSdCarDlState SdCarDlState)
    {
        if(SdCarDlState==null) return;
        Message message = new Message();
        message.what = LGP2P_SdCarDownLoadlState;
        message.obj = SdCarDlState;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", Cntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    //Sd卡文件夹列表获取
    private void lgCallbackSdCarFolderList(long Cntx, lgSdCarFolderNode[] FolderNode, int Phase)
    {
        if(FolderNode==null) return;
        Message message = new Message();
        message.what = LGP2P_SdCarFolderList;
        // Phase travels in arg1 alongside the array, and the handler passes it back to the
        // listener unchanged.
        message.arg1 = Phase;
        message.obj = FolderNode;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", Cntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    //Sd卡文件列表获取
    private void lgCallbackSdCarFileList(long Cntx, lgSdCarFileNode[] FileNode, int Phase)
    {
        if(FileNode==null) return;
        Message message = new Message();
        message.what = LGP2P_SdCarFileList;
        message.arg1 = Phase;
        message.obj = FileNode;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", Cntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    //定时录像列表
    private void lgCallbackTRecListInFo(long Cntx, lgTRecNode[] TRecInFo, boolean IsEnable)
    {
        if(TRecInFo==null) return;
        // The list is cleared and refilled under its own lock; null entries are skipped here, but
        // the raw array, nulls included, goes to the listener.
        synchronized (mTRecList)
        {
            mTRecList.clear();
            for(int i=0;i<TRecInFo.length;i++)
            {
                if(TRecInFo[i]!=null) mTRecList.add(TRecInFo[i]);
            }
        }
        Message message = new Message();
        message.what = LGP2P_TRecListInFo;
        // The boolean travels as arg1, 1 or 0, and the handler turns it back with arg1 != 0.
        message.arg1 = IsEnable?1:0;
        message.obj = TRecInFo;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", Cntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    //视频参数
    void lgCallbackStreamInFo(long P2PCntx, lgStreamInFo StreamInFo)
    {
        if(StreamInFo==null) return;
        // Cached so later replies for audio stream, mirror and OSD keys can update it through
        // lgCallbackParameters.
        this.StreamInFo = StreamInFo;
        Message message = new Message();
        message.what = LGP2P_StreamInFo;
        message.obj = StreamInFo;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", P2PCntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
        String Str = String.format(Locale.ENGLISH, "对比度:%d 饱和度:%d 亮度:%d 清晰度:%d 码率:%d 镜像方向:%d 宽x高:%dx:%d OSD:%d I帧间距:%d 帧率:%d(帧/S) 音频采样率:%d  音频流传输开关:%b", StreamInFo.Contrasts,StreamInFo.Saturation,StreamInFo.Brightness,StreamInFo.Sharpness,StreamInFo.BitRate,StreamInFo.MirrorImg,StreamInFo.Width,StreamInFo.Height,StreamInFo.TimeOSDStyle,StreamInFo.GPO,StreamInFo.FPS,StreamInFo.AudioSampleRate,StreamInFo.AStreamOnOff);
    }

    //连接状态
    private void lgCallbackConnectState(long Cntx, int State)
    {
        Message message = new Message();
        message.what = LGP2P_ConnectState;
        message.arg1 = State;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", Cntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);

        // Below 2 the motion flag and login state reset; at exactly 2 login starts; states above 2
        // leave the login state alone.
        if(State<2)
        {
            bMdt = false;
            loginSt = LoginSt.Null;
        }
        else if(State==2)
        {
            loginSt = LoginSt.Ing;
            // Uses the Pwd given to the constructor; the result arrives through
            // lgCallbackDevPwdInFo, which moves loginSt to Ok or Error.
            DevLogin(P2PCntx,Pwd);
        }
        String Str = getCntStateStr();
        Str = String.format(Locale.ENGLISH, "连接状态--> %d:%s  %s", State,Str,toString());

        // Records the state so the next report can tell whether it changed.
        if(CnxState!=State)
        {
            CnxState = State;
        }
    }

    /**
     * Asks the library for the current state instead of using a reported value, so it can differ
     * from the State just passed to lgCallbackConnectState; codes it does not list keep the
     * default text.
     */
    public String getCntStateStr()
    {
        String Str ="未定义连接";
        switch (ConnectState(P2PCntx))
        {
            case 0:
            {
                Str = "断  开";
                break;
            }
            case 1:
            {
                Str = "连接中";
                break;
            }
            case 2:
            {
                Str = "已连接";
                break;
            }
            case 3:
            {
                Str = "播放中";
                break;
            }
            case -4:
            {
                Str = "连接无效DID";
                break;
            }
            case -17:
            {
                Str = "P2P 达到最大连接";
                break;
            }
            case -1:
            {
                Str = "库没初始化";
                break;
            }
        }

        return Str;
    }

    //移动侦测
    private void lgCallbackMdtState(long Cntx, lgMdtInFo MdtInFo,boolean IsOpen)
    {
        // A null report is ignored and leaves bMdt and the cached values untouched.
        if(MdtInFo==null) return;
        bMdt = IsOpen;

        // Copies field by field into the existing object so references held elsewhere see the
        // update; the listener still receives the incoming object, not the cache.
        this.MdtInFo.Enable     = MdtInFo.Enable;
        this.MdtInFo.Sensitivity= MdtInFo.Sensitivity;
        this.MdtInFo.x          = MdtInFo.x;
        this.MdtInFo.y          = MdtInFo.y;
        this.MdtInFo.width      = MdtInFo.width;
        this.MdtInFo.hieght     = MdtInFo.hieght;

        Message message = new Message();
        message.what = LGP2P_MdtState;
        message.arg1 = IsOpen?1:0;
        message.obj = MdtInFo;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", Cntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    private void lgCallbackMdtInFo(long Cntx, lgMdtInFo MdtInFo)
    {
        if(MdtInFo==null) return;
        // Replaces the cached object, so references to the old one no longer track updates; arg1
        // is 0, so the listener gets IsOpen false.
        this.MdtInFo = MdtInFo;

        Message message = new Message();
        message.what = LGP2P_MdtState;
        message.arg1 = 0;
        message.obj = MdtInFo;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", Cntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    //接收到参数
    private void lgCallbackParameters(long Cntx, lgRecvInFo RecvInFo)
    {
        if(RecvInFo ==null) return;
        // Only the first matching key is applied; a branch whose cached object is still null
        // changes nothing, but the reply is still forwarded. Booleans here need Data[0] to be
        // exactly 1, while the email key treats any nonzero byte as true, so a byte of 2 gives
        // false for record audio but true for email.
        if(( RecvInFo.KeyId == getSdCarRecAudioEnableKid())&&(SdCarBasicInFo !=null))   SdCarBasicInFo.RecAudioEnable = RecvInFo.Data[0]==1?true:false;
        else if((RecvInFo.KeyId == getSdCarFileCoverKid())&&(SdCarBasicInFo !=null))   SdCarBasicInFo.IsCover = (RecvInFo.Data[0]==1);
        else if((RecvInFo.KeyId == getAudioStreamOnOffKid())&&(StreamInFo !=null))  StreamInFo.AStreamOnOff = (RecvInFo.Data[0]==1);
        else if((RecvInFo.KeyId == getStreamMirrorImgKid())&&(StreamInFo !=null)) StreamInFo.MirrorImg = RecvInFo.Data[0];
        else if((RecvInFo.KeyId == getStreamTimeOSDKid())&&(StreamInFo !=null)) StreamInFo.TimeOSDStyle = RecvInFo.Data[0];
        else if((RecvInFo.KeyId == getDevLEDKid())&&(HardwareInFo != null))
        {
            // Type 3 carries a four-byte little-endian int; Data {0x01,0x02,0x03,0x04} builds
            // 0x04030201. Data[3] is sign-extended, but the three 8-bit shifts push those extra
            // bits out of the int, so the top byte equals Data[3].
            if(RecvInFo.Type==3)
            {
                HardwareInFo.LEDCtrl = RecvInFo.Data[3];
                HardwareInFo.LEDCtrl = (HardwareInFo.LEDCtrl<<8)|(RecvInFo.Data[2]&0xff);
                HardwareInFo.LEDCtrl = (HardwareInFo.LEDCtrl<<8)|(RecvInFo.Data[1]&0xff);
                HardwareInFo.LEDCtrl = (HardwareInFo.LEDCtrl<<8)|(RecvInFo.Data[0]&0xff);
            }
            else Log.e(TAG,"lgCallbackParameters: getDevLEDKid()返回参数类型异常");
        }
        else if((RecvInFo.KeyId == getSdCarRecFunctionKid())&&(SdCarBasicInFo !=null))
        {
            // Same little-endian assembly as the LED value, but without a type check, so Data must
            // hold at least four bytes.
            SdCarBasicInFo.RecFunction = RecvInFo.Data[3];
            SdCarBasicInFo.RecFunction = (SdCarBasicInFo.RecFunction<<8)|(RecvInFo.Data[2]&0xff);
            SdCarBasicInFo.RecFunction = (SdCarBasicInFo.RecFunction<<8)|(RecvInFo.Data[1]&0xff);
            SdCarBasicInFo.RecFunction = (SdCarBasicInFo.RecFunction<<8)|(RecvInFo.Data[0]&0xff);
        }
        else if((RecvInFo.KeyId == getSdCarSubsectionKid())&&(SdCarBasicInFo !=null))
        {
            SdCarBasicInFo.Subsection = RecvInFo.Data[3];
            SdCarBasicInFo.Subsection = (SdCarBasicInFo.Subsection<<8)|(RecvInFo.Data[2]&0xff);
            SdCarBasicInFo.Subsection = (SdCarBasicInFo.Subsection<<8)|(RecvInFo.Data[1]&0xff);
            SdCarBasicInFo.Subsection = (SdCarBasicInFo.Subsection<<8)|(RecvInFo.Data[0]&0xff);
        }
        else if((RecvInFo.KeyId == getWiFiModeKid())&&(WiFiInFo != null)) WiFiInFo.Mode = RecvInFo.Data[0];
        else if((RecvInFo.KeyId == getEmailEnableKid())&&(EmailInFo != null)) EmailInFo.Enable = (RecvInFo.Data[0]==0)?false:true;
        else if(RecvInFo.KeyId == getCurConnectCountKid()) lgCunBCntCount = RecvInFo.Data[0];
        else if(RecvInFo.KeyId == getPIRInFoKid())
        {
            // The PIR state is applied whether or not any other cache exists; Data[0] nonzero
            // means on, and Data[1] gives the sensitivity.
            PirInFo.OnOff = (RecvInFo.Data[0]==0?false:true);
            PirInFo.Sensitivity = RecvInFo.Data[1];
        }

        lgShowByteArray(RecvInFo.Data, false,false);
        // Connection-count replies are never forwarded to the listener; they only update
        // lgCunBCntCount and the tracking copy below.
        if(RecvInFo.KeyId !=getCurConnectCountKid())
        {
            Message message = new Message();
            message.what = LGP2P_Parameters;
            message.obj = RecvInFo;
            Bundle bundle = new Bundle();
            bundle.putLong("lgP2PLib", Cntx);
            message.setData(bundle);
            lgHandler.sendMessage(message);
        }
        else
        {
            if(tmpCurCntCount !=lgCunBCntCount)
            {
                tmpCurCntCount = lgCunBCntCount;
            }
        }
    }

    void lgCallbackWiFiScanInFo(long P2PCntx, lgWiFiNode[] WiFiNodeList, int Phase)
    {
        // Null lists are dropped; Phase rides in arg1 and the list is handed over unsorted, though
        // lgWiFiNode can be sorted by signal.
        if(WiFiNodeList==null) return;
        Message message = new Message();
        message.what = LGP2P_WiFiScanInFo;
        message.arg1 = Phase;
        message.obj = WiFiNodeList;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", P2PCntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    //获取网络配置信息
    void lgCallbackWiFiInFo(long P2PCntx,lgWiFiInFo WiFiInFo)
    {
        if(WiFiInFo==null) return;
        // Cached so a later WiFi mode reply can update Mode through lgCallbackParameters.
        this.WiFiInFo = WiFiInFo;
        Message message = new Message();
        message.what = LGP2P_WiFiInFo;
        message.obj = WiFiInFo;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", P2PCntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    //获取视频帧
    private void lgCallbackStream(long Cntx, lgFrameInFo FrameInFo)
    {
        // Frames are posted one Message each, so a listener that is slow on the UI thread delays
        // every later report queued behind them.
        if(FrameInFo==null) return;
        Message message = new Message();
        message.what = LGP2P_Stream;
        message.obj = FrameInFo;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", Cntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    //获取硬件信息
    private void lgCallbackHardwareInFo(long Cntx, lgHardwareInFo HardwareInFo)
    {
        if(HardwareInFo==null) return;
        // Cached so LED replies can patch LEDCtrl through lgCallbackParameters.
        this.HardwareInFo = HardwareInFo;
        Message message = new Message();
        message.what = LGP2P_HardwareInFo;
        message.obj = HardwareInFo;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", Cntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    //阿里云信息
    private void lgCallbackAliCloudInFo(long Cntx,lgAliCloudInFo AliCloudInFo)
    {
        if(AliCloudInFo==null) return;
        // Unlike the hardware and WiFi reports, cloud settings are only forwarded, not cached on
        // this object.
        Message message = new Message();
        message.what = LGP2P_AliCloudInFo;
        message.obj = AliCloudInFo;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", Cntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    //Email信息
    private void lgCallbackEmailInFo(long Cntx,lgEmailInFo EmailInFo)
    {
        if(EmailInFo==null) return;
        // Cached so an email enable reply can update Enable through lgCallbackParameters.
        this.EmailInFo = EmailInFo;

        Message message = new Message();
        message.what = LGP2P_EmailInFo;
        message.obj = EmailInFo;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", Cntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    //设备可支持分辨率
    void lgCallbackSupResList(long P2PCntx, lgiSize[] iSizeList)
    {
        // The size list is forwarded without caching; StreamInFo.SupResList is not touched here.
        if(iSizeList==null) return;

        Message message = new Message();
        message.what = LGP2P_SupResList;
        message.obj = iSizeList;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", P2PCntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    //消息推送
    void lgCallbackMsgInFo(long P2PCntx,lgMsgInFo MsgInFo[],int  PkgType)
    {
        // Dropped also when the reported handle is 0, not just when the array is null.
        if((MsgInFo==null)||(P2PCntx==0)) return;

        Log.i(TAG,String.format(Locale.ENGLISH, "返回 推送消息: %d  pkgT:%d   %s", MsgInFo.length,PkgType,Interface));

        Message message = new Message();
        message.arg1 = PkgType;
        message.what = LGP2P_MsgInFo;
        message.obj = MsgInFo;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", P2PCntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    void lgCallbackUpgradeInFo(long P2PCntx,lgUpgradeInFo UpgradeInFo)
    {
        if(UpgradeInFo==null) return;

        // Only a type-1 report with exactly four info bytes sets the version, read little-endian;
        // {0x03,0x02,0x01,0x00} gives 0x00010203. Any other report leaves NewUpgradeVs unchanged.
        if((UpgradeInFo.Type==1)&&(UpgradeInFo.InFo!=null)&&(UpgradeInFo.InFo.length==4))
        {
            int Vs = UpgradeInFo.InFo[3]&0xff;
            Vs <<=8;
            Vs |=(UpgradeInFo.InFo[2]&0xff);
            Vs <<=8;
            Vs |=(UpgradeInFo.InFo[1]&0xff);
            Vs <<=8;
            Vs |=(UpgradeInFo.InFo[0]&0xff);
            NewUpgradeVs = Vs;
        }

        Message message = new Message();
        message.what = LGP2P_UpgradeInFo;
        message.obj = UpgradeInFo;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", P2PCntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);
    }

    //事件回调
    void lgCallbackEvenInFo(long P2PCntx,lgEvenInFo EvenInFo)
    {
        if(EvenInFo==null) return;
        // Events about the connection-count key are swallowed before reaching the listener.
        if(EvenInFo.CmdKid==getCurConnectCountKid()) return;

        Message message = new Message();
        message.what = LGP2P_EvenInFo;
        message.obj = EvenInFo;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", P2PCntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);

        // Marks the login failed after posting, so a listener that reads loginSt in its callback
        // may still see the earlier value.
        if(EvenInFo.Id==GetDevPasswordErrEid()) loginSt = LoginSt.Error;
    }

    private void lgCallbackDevPwdInFo(long Cntx, int State, int HasPwd)
    {
        Message message = new Message();
        message.what = LGP2P_DevPwdInFo;
        message.arg1 = State;
        message.arg2 = HasPwd;
        Bundle bundle = new Bundle();
        bundle.putLong("lgP2PLib", Cntx);
        message.setData(bundle);
        lgHandler.sendMessage(message);

        // State 0 is success; only then are the device settings requested, which closes the chain
        // started by connection state 2.
        loginSt = (State==0?LoginSt.Ok:LoginSt.Error);
        if(loginSt==LoginSt.Ok) getDevSettingInFo();
    }

    //endregion -------------------------------系统回调函数------------------------------

    public void getDevSettingInFo()
    {
        // Meant to run after a successful login, as lgCallbackDevPwdInFo does; the request order
        // is fixed and every return code is ignored.
        GetParameter(P2PCntx, getHardwareInFoKId());            //获取硬件信息
        GetParameter(P2PCntx,getWiFiInFoKid());                 //获取WiFi信息
        GetParameter(P2PCntx,getStreamInFoKid());               //视频参数
        GetParameter(P2PCntx,getSdCarBasicInFoKid());           //获取SD卡基本信息
        GetParameter(P2PCntx,getMdtInFoKid());                  //获取移动侦测信息
        GetParameter(P2PCntx,getSdCarTimmingRecListKid());      //定时录像列表
        GetParameter(P2PCntx,getEmailInFoKid());
        GetParameter(P2PCntx,getPIRInFoKid());
        // Type 1 with controller 0 is what this class sends to request upgrade information.
        Upgrade(P2PCntx, 1, 0);             //获取升级信息
    }

    //region------------------构造函数------------------------------------------
    public LgP2P(){P2PCntx = 0;if(!lgP2PLibOk){Log.e(TAG,"库初始化异常");return;}LgFile.createDir(SdRecordDlPath);LgFile.createDir(LocalPhotoPath);LgFile.createDir(LocalRecordPath);P2PCntx = InitlgP2PLib();if(P2PCntx==0) Log.e(TAG,"初始化异常");}
    /**
     * Stores identity, picks the play type, prepares the save directories, initialises the
     * library, then connects, writes the QR image and opens the per-device database; any failure
     * to load or init stops early with P2PCntx 0 and mlgDb null.
     */
    public LgP2P(Context context, String Name, String Did, String Pwd,String PlayType)
    {
        P2PCntx = 0;

        if(!lgP2PLibOk)
        {
            Log.e(TAG,"库初始化异常");
            return;
        }

        this.Name = Name;
        this.Did = Did;
        this.Pwd = Pwd;
        {
            // An empty or null string keeps 1; Integer.parseInt throws NumberFormatException on
            // non-numeric text, which escapes the constructor; "2" gives 2 while "7" falls back to
            // 1.
            this.PlayType = 1;
            if((PlayType!=null)&&(!PlayType.equals("")))
            {
                int Type = Integer.parseInt(PlayType);
                if((Type>=1)&&(Type<=3)) this.PlayType = Type;
            }
        }


        // getExternalFilesDir can return null, and then the QR and thumbnail paths keep their
        // public-storage defaults.
        File RootPath = context.getExternalFilesDir(null);
        if(RootPath!=null)
        {
            DevQRCordePath = RootPath.getPath()+"/DevQRCode/";      //二维码存储路径
            DevThumImgPath = RootPath.getPath()+"/DevThum/";        //设备缩略图存储路径
        }
        LgFile.createDir(DevQRCordePath);
        LgFile.createDir(DevThumImgPath);
        LgFile.createDir(SdRecordDlPath);
        LgFile.createDir(LocalPhotoPath);
        LgFile.createDir(LocalRecordPath);

        // Native init comes after the directories so they exist even when init fails.
        P2PCntx = InitlgP2PLib();

        if(P2PCntx==0)
        {
            Log.e(TAG,"初始化异常");
            return;
        }

        // Connection is requested first; the QR image and database are set up whatever the connect
        // call returns.
        ConnectP2P(P2PCntx,Did,1);
        CreateQRCode(Did,DevQRCordePath);
        mlgDb = new lgDbUtils(context,Did);
    }
    //endregion 构造函数--------------------------------------------------------------------------

    //region------------------Java后续重写的方法---------------------------------------------
    @Override
    public int compareTo(@NonNull LgP2P o)
    {
        // Each side queries its own native state, so the order can change between calls as
        // connections move.
        int ConnectState1 = o.ConnectState(o.P2PCntx);
        int ConnectState2 = ConnectState(P2PCntx);
        return ConnectState1-ConnectState2;
    }

    @Override
    public String toString()
    {
        return String.format(Locale.ENGLISH, "%-5s  登陆:%-5s  DID:%-18s  密码:%-10s    名称:%-18s", getCntStateStr(), loginSt, Did, Pwd, Name);
    }
    //endregion -----------------------------------------------------------------------------

    public static String getLibVersion()
    {
        // 0x00020005 splits into 2 and 5 and prints "v2.5".
        int Version = LibVersion();
        int Vs0 = ((Version>>16)&0xFFFF);
        int Vs1 = (Version&0xFFFF);
        return String.format(Locale.ENGLISH, "v%d.%d", Vs0,Vs1);
    }

    public String getDevThumPath()
    {
        // Path is the thumbnail directory plus Did and ".pic"; SaveBitmap writes JPEG data into
        // it.
        return DevThumImgPath+Did+".pic";
    }



    public void CreateThumBitmap(lgFrameInFo  FrameInFo)
    {
        if(FrameInFo==null) return;
        // Yuv420ToArbg32 returns null on failure, and then the old thumbnail is kept and an error
        // logged.
        int[] Out = Yuv420ToArbg32(FrameInFo.FrameBuf, FrameInFo.Width, FrameInFo.Height);
        if(Out!=null)
        {
            Bitmap mBitmap = Bitmap.createBitmap(FrameInFo.Width, FrameInFo.Height, Bitmap.Config.ARGB_8888);
            // copyPixelsFromBuffer throws if Out holds fewer than Width*Height ints.
            mBitmap.copyPixelsFromBuffer(IntBuffer.wrap(Out));
            // Integer division by 480 sets the shrink factor, at least 1: height 1080 gives 2 and
            // 960x540, 720 gives 1 and no scaling, 1440 gives 3.
            int div = Math.max(mBitmap.getHeight()/480,1);
            mThumBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth()/div, mBitmap.getHeight()/div, true);
            SaveBitmap(mThumBitmap, getDevThumPath());
        }
        else
        {
            Log.e(TAG, "CreateThumBitmap: 生成设备图像失败");
        }
    }

    public long GetSysTimeMs()
    {
        // Wall-clock milliseconds since the epoch, from the default calendar.
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * 获取设备名称标题信息，如果没有名称信息，则提取DID显示
     */
    public String getDevTitel()
    {
        // Name wins when non-empty, then Did, then the fixed default title.
        String TitelStr = "设备";
        if((Name !=null)&&(!Name.equals(""))) TitelStr = Name;
        else if((Did !=null)&&(!Did.equals(""))) TitelStr = Did;
        return TitelStr;
    }

    /**
     * Overwrites any existing file; errors are logged, not thrown, and closing bout flushes the
     * buffer and closes fos with it.
     */
    public void lgSaveByteToFileWithPath(byte[] ImageByteArray, String SavePath)
    {
        File file = null;
        BufferedOutputStream bout = null;
        FileOutputStream fos;
        try
        {
            file = new File(SavePath);
            fos = new FileOutputStream(file);
            bout = new BufferedOutputStream(fos);
            bout.write(ImageByteArray);
        }
        catch (Exception e)
        {
            Log.e("SaveByteToFile", "helper:get file from byte process error!");
            e.printStackTrace();
        }
        finally
        {
            if(bout != null)
            {
                try
                {
                    bout.close();
                }
                catch (IOException e)
                {
                    Log.e("SaveByteToFile", "helper:get file from byte process error!");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Formats at most 100 bytes; hex mode prints each byte unpadded, so {10,255} gives "a ff" in
     * hex and "10 255" in decimal, inside a header like " [2/2] HEX->{ ".
     */
    public String lgShowByteArray(byte[] Data, boolean Type, boolean showIt)
    {
        if(Data==null) return "";
        int Show = 100;
        Show = Math.min(Show,Data.length);
        String Str = " ["+Show+"/"+Data.length+"] "+(Type?"HEX":"DEC")+"->{ ";
        for(int i=0;i<Show;i++)
        {
            if(Type) Str+=(Integer.toHexString(Data[i]&0xff)+" ");
            else Str+=((Data[i]&0xff)+" ");
        }
        // Appends a note with the count of bytes left out when the array exceeds 100.
        if(Show<Data.length)Str+=" ...(还有"+(Data.length-Show)+"个字节没显示) ";
        Str+="}";
        // The string is always returned; it is only logged when showIt is true.
        if(showIt) Log.i("lgShowByteArray",Str);
        return Str;
    }

    public void lgShowError(Context context, int ErrorId)
    {
        String ErStr = GetErrorStr(ErrorId);
        if(ErStr !=null) Toast.makeText(context,ErStr,Toast.LENGTH_SHORT).show();
    }

    public void lgShowMsg(Context context, String Msg)
    {
        // Null context, null or empty message shows nothing.
        if((context==null)||(Msg==null)||(Msg.equals(""))) return;
        Toast.makeText(context,Msg,Toast.LENGTH_SHORT).show();
    }

    public String getQRCodePath()
    {
        // Joins directory and file with a slash unless the path already ends in one, the same rule
        // CreateQRCode uses, so both refer to the same file.
        String LastStr = DevQRCordePath.substring(DevQRCordePath.length()-1,DevQRCordePath.length());
        String Str = DevQRCordePath+"/"+Did+".jpg";
        if(LastStr.equals("/")) Str = DevQRCordePath+Did+".jpg";
        return Str;
    }

    public boolean CreateQRCode(String Did,String path)
    {
        if((Did==null)||(path==null)) return false;

        // The same slash rule as getQRCodePath; with path "/a/" and Did "X" the file is
        // "/a/X.jpg".
        String LastStr = path.substring(path.length()-1,path.length());
        String Str = path+"/"+Did+".jpg";
        if(LastStr.equals("/")) Str = path+Did+".jpg";
        // An existing file counts as success, so an image is only generated once per path.
        if(FileIsExists(Str)) return true;

        // The QR encodes Did at 800x800, with a logo drawn from the Did text by StringToBitmap.
        Bitmap mBitMap = CodeUtils.createImage(Did,800,800, StringToBitmap(Did));
        if(mBitMap==null) return false;

        File file = new File(Str);
        try
        {
            file.createNewFile();
        }
        catch (IOException e)
        {
            Log.e(TAG, "CreateQRCode: 创建失败："+file.getPath());
            return false;
        }

        FileOutputStream out;
        try
        {
            out = new FileOutputStream(file);//输出到文件
            // The image is written PNG-encoded at quality 100.
            mBitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Log.d(TAG, "生成二维码："+file.getPath());
        }
        catch (FileNotFoundException e)
        {
            return false;
        }

        try
        {
            out.flush();
            out.close();
        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }

    public static Bitmap StringToBitmap(String Name)
    {
        // Each dash-separated piece becomes its own centred row; a null name draws a single empty
        // row.
        String NameAry[] = Name==null?new String[]{""}:Name.split("-");
        final float InP = 0.15f;
        int w = 200,h=w;
        Bitmap bitmap;
        Paint paint;
        Canvas canvas;
        // A 15% inset on the 200 px square leaves a 30 to 170 text band, so r_h is 140.
        float l = w*InP,t=l;
        float r = w-l,b=r;
        float R = 40;
        float r_h = b-t;
        float Soom =0.85f;
        // Text size shares 85% of the band among the rows; "AB-12" has 2 rows, giving size 59.5
        // and row height 70.
        float H = (Soom*r_h)/NameAry.length;

        paint =  new Paint();
        Typeface font = Typeface.create("", Typeface.NORMAL);
        paint.setColor(0xFF000000);
        paint.setTypeface(font);
        paint.setTextSize(H);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect();
        // 生产包含格式化文本的Bitmap对象
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        // 如果不设置canvas画布为白色，则生成透明
        canvas.save();
        canvas.drawColor(0xFFFFFFFF);

        //左上角x坐标，左上角y坐标，右下角x坐标，右下角y坐标
        RectF rectF = new RectF(0,0,w,h);
        // A grey rounded square with a white one 10 px inside it leaves a 10 px grey border.
        paint.setColor(0xFFAAAAAA);
        canvas.drawRoundRect(rectF,R,R,paint);
        paint.setColor(0xFFFFFFFF);
        rectF.set(10,10,w-10,h-10);
        canvas.drawRoundRect(rectF,R-2,R-2,paint);

        // 文字为黑色
        paint.setColor(0xFF000000);
        for(int i=0;i<NameAry.length;i++)
        {
            if(NameAry[i]==null) continue;
            paint.getTextBounds(NameAry[i], 0, NameAry[i].length(), rect);
            // Centres each row horizontally over the whole bitmap width.
            int x = (bitmap.getWidth() - rect.width()) / 2;
            // rect.top is negative above the baseline, so the absolute value of height/2+top is
            // about half the text height; adding it to the row centre (35 plus 70 per row for two
            // rows) centres the glyphs vertically, and t shifts the row into the band.
            float y = (r_h/NameAry.length)/2+(r_h/NameAry.length)*i+Math.abs(rect.height()/2+rect.top);

            canvas.drawText(NameAry[i], x,y+t, paint);
        }
        canvas.restore();

        return bitmap;
    }

    public static boolean FileIsExists(String StrFile)
    {
        // Null or empty paths are false; any exception while checking also yields false.
        if((StrFile==null)||(StrFile.equals(""))) return false;
        try
        {
            File f=new File(StrFile);
            if(!f.exists()) return false;
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Draws the view into a bitmap of its size and saves it; returns whether the file was written.
     */
    public static boolean lgSaveGLSurfaceView2Jpg(View VideoView, String BitMapPath)
    {
        // The drawing cache is left enabled afterwards; any exception from drawing or saving
        // yields false.
        Bitmap bitmap = Bitmap.createBitmap(VideoView.getWidth(), VideoView.getHeight(), Bitmap.Config.ARGB_8888);
        VideoView.setDrawingCacheEnabled(true);
        Bitmap SurfaceBmp = VideoView.getDrawingCache();
        try
        {
            Canvas c = new Canvas(bitmap);
            Paint paint = new Paint();
            c.drawBitmap(SurfaceBmp, 0, 0, paint);
            return SaveBitmap(bitmap,BitMapPath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static void lgSaveView2Jpg(View mView, String BitMapPath)
    {
        // The cache bitmap is copied before caching is turned off, because disabling the cache
        // destroys it; SaveBitmap's result is ignored here.
        mView.setDrawingCacheEnabled(true);
        Bitmap bm = Bitmap.createBitmap(mView.getDrawingCache());
        SaveBitmap(bm,BitMapPath);
        mView.setDrawingCacheEnabled(false);
    }

    public static Uri insertImgToSystem(Context  context, String BitMapPath)
    {
        ContentValues values = new ContentValues();
        // Registers the path in MediaStore as a JPEG, then broadcasts a media scan for the same
        // file; returns the inserted row's Uri, which may be null.
        values.put(MediaStore.Images.Media.DATA, BitMapPath);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri Val = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + BitMapPath)));
        return Val;
    }

    /**
     * Returns whether the JPEG was written whole.
     */
    public static boolean SaveBitmap(Bitmap bitmap, String BitMapPath)
    {
        // A null bitmap or path returns false before any file is touched.
        if((bitmap==null)||(BitMapPath==null)) return false;

        File f = new File(BitMapPath);
        // Any existing file is deleted first, so a failed write leaves no old image behind.
        if(f.exists())
        {
            f.delete();
        }
        // Try-with-resources closes the stream even when compress fails, and the result of
        // compress decides the return value.
        try (FileOutputStream out = new FileOutputStream(f))
        {
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return ok;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

}
