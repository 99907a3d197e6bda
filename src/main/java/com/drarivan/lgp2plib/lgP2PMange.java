package com.drarivan.lgp2plib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.drarivan.Adapter.DlFolderListItem;
import com.drarivan.Adapter.FolderPagerAdapter;
import com.drarivan.application.DevSetUpActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The cameras shared by every screen: the saved list (kept on the phone), the current camera and the
 * state handed between screens, and the saved Wi-Fi passwords.
 */
public class lgP2PMange {

	private static final String TAG = "lgP2PMange";
	private static final String PREFS = "lgP2PMange";
	private static final String KEY_DEV_LIST = "DevList";
	private static final String KEY_WIFI_LIST = "WiFiList";

	private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + LgP2P.FOLDREPATH;
	public static String LocalPhotoPath = ROOT + "/Photo/";      //本地图像保存路径
	public static String LocalRecordPath = ROOT + "/Record/";    //本地录像保存路径
	public static String SdRecordDlPath = ROOT + "/SdREC/";      //SD卡录像存路径

	private static lgP2PMange instance = null;

	public LgP2P P2PDev = null;                                  //当前设备
	public final ArrayList<LgP2P> P2PDevList = new ArrayList<>();  //设备列表
	public DevSetUpActivity.SMode mSMode = DevSetUpActivity.SMode.Main;
	public int IsHomeToSetView = 0;
	public FolderPagerAdapter.lgDate CurlgDate = null;
	public ArrayList<DlFolderListItem> DlItemList = new ArrayList<>();

	private final ArrayList<lcWiFiInFo> WiFiList = new ArrayList<>();

	/**
	 * A Wi-Fi network the user typed a password for.
	 */
	public static class lcWiFiInFo {

		public String SSID;
		public String Pwd;

		public lcWiFiInFo(String SSID, String Pwd) {

			this.SSID = SSID;
			this.Pwd = Pwd;
		}
	}

	public static synchronized lgP2PMange getInstance() {

		if (instance == null) {

			instance = new lgP2PMange();
		}
		return instance;
	}

	public void lgShowMsg(Context context, String Msg) {

		if ((context == null) || (Msg == null) || (Msg.equals(""))) return;
		Toast.makeText(context, Msg, Toast.LENGTH_SHORT).show();
	}

	//==设备监听===================================================

	/**
	 * Every saved camera (and the current one) reports to this listener; null detaches them.
	 */
	public void lgSetDevInterface(LgP2P.LgP2PInterface Interface) {

		synchronized (P2PDevList) {

			for (LgP2P dev : P2PDevList) {

				if (dev != null) dev.Interface = Interface;
			}
		}
		if (P2PDev != null) P2PDev.Interface = Interface;
	}

	/**
	 * Only the camera with this context reports to the listener; the others are detached.
	 */
	public void lgSetDevInterface(LgP2P.LgP2PInterface Interface, long P2PCntx) {

		synchronized (P2PDevList) {

			for (LgP2P dev : P2PDevList) {

				if (dev != null) dev.Interface = (dev.P2PCntx == P2PCntx) ? Interface : null;
			}
		}
		if (P2PDev != null && P2PDev.P2PCntx == P2PCntx) P2PDev.Interface = Interface;
	}

	//==设备列表===================================================

	private static SharedPreferences getPrefs(Context context) {

		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static JSONArray readArray(Context context, String key) {

		try {

			return new JSONArray(getPrefs(context).getString(key, "[]"));
		} catch (JSONException e) {

			Log.e(TAG, "readArray: " + key, e);
			return new JSONArray();
		}
	}

	/**
	 * Builds the saved cameras that are not in the list yet (each connects at once). Safe off the UI
	 * thread.
	 */
	public synchronized void lgReadDevList(Context context) {

		if (context == null) return;
		JSONArray array = readArray(context, KEY_DEV_LIST);
		for (int i = 0; i < array.length(); i++) {

			JSONObject obj = array.optJSONObject(i);
			if (obj == null) continue;
			String Did = obj.optString("Did", "");
			if (Did.equals("") || lgCheckP2PDevExsit(Did) != null) continue;

			LgP2P dev = new LgP2P(context.getApplicationContext(), obj.optString("Name", Did), Did, obj.optString("Pwd", ""),
					obj.optString("PlayType", "1"));
			if (dev.Did == null) {

				Log.e(TAG, "lgReadDevList: 库初始化异常 " + Did);
				continue;
			}
			synchronized (P2PDevList) {

				P2PDevList.add(dev);
			}
		}
		Log.i(TAG, "lgReadDevList: " + P2PDevList.size());
	}

	public void lgSaveDevList(Context context) {

		if (context == null) return;
		JSONArray array = new JSONArray();
		synchronized (P2PDevList) {

			for (LgP2P dev : P2PDevList) {

				if (dev == null || dev.Did == null) continue;
				try {

					JSONObject obj = new JSONObject();
					obj.put("Name", dev.Name == null ? "" : dev.Name);
					obj.put("Did", dev.Did);
					obj.put("Pwd", dev.Pwd == null ? "" : dev.Pwd);
					obj.put("PlayType", String.valueOf(dev.PlayType));
					array.put(obj);
				} catch (JSONException e) {
					Log.e(TAG, "lgSaveDevList: " + dev.Did, e);
				}
			}
		}
		getPrefs(context).edit().putString(KEY_DEV_LIST, array.toString()).commit();
	}

	/**
	 * The DIDs of the saved cameras, read from the phone's storage (the push service has no list in
	 * memory).
	 */
	public ArrayList<String> lgReadDevDidList(Context context) {

		if (context == null) return null;
		ArrayList<String> list = new ArrayList<>();
		JSONArray array = readArray(context, KEY_DEV_LIST);
		for (int i = 0; i < array.length(); i++) {

			JSONObject obj = array.optJSONObject(i);
			if (obj != null && !obj.optString("Did", "").equals("")) list.add(obj.optString("Did"));
		}
		return list;
	}

	/**
	 * Adds a camera to the saved list. 0 on success; -1 without a camera, -2 when its DID is there
	 * already.
	 */
	public int AddP2PDev(Context context, LgP2P dev) {

		if (dev == null || dev.Did == null) return -1;
		if (lgCheckP2PDevExsit(dev.Did) != null) return -2;
		synchronized (P2PDevList) {

			P2PDevList.add(dev);
		}
		lgSaveDevList(context);
		return 0;
	}

	/**
	 * Takes the camera out of the saved list, disconnects it and frees it.
	 */
	public void lgRemoveDevList(Context context, LgP2P dev) {

		if (dev == null) return;
		int indx = getItemIndx(dev);
		if (indx >= 0) {

			synchronized (P2PDevList) {

				dev = P2PDevList.remove(indx);
			}
		}
		lgSaveDevList(context);

		dev.Interface = null;
		if (dev.P2PCntx != 0) {

			dev.DisConnectP2P(dev.P2PCntx);
			dev.ReleaselgP2PLib(dev.P2PCntx);
		}
		if (dev.mlgDb != null) {

			dev.mlgDb.Close();
		}
		if (P2PDev == dev) P2PDev = null;
	}

	/**
	 * The saved camera with this DID, or null.
	 */
	public LgP2P lgCheckP2PDevExsit(String Did) {

		if (Did == null) return null;
		synchronized (P2PDevList) {

			for (LgP2P dev : P2PDevList) {

				if (dev != null && Did.equals(dev.Did)) return dev;
			}
		}
		return null;
	}

	public boolean lgCheckP2PDevExsit(ArrayList<String> DidList, String Did) {

		return DidList != null && Did != null && DidList.contains(Did);
	}

	public LgP2P lgGetDev(String Did) {

		return lgCheckP2PDevExsit(Did);
	}

	/**
	 * Where the camera (or one with its DID) stands in the list; -1 if absent.
	 */
	public int getItemIndx(LgP2P dev) {

		if (dev == null) return -1;
		synchronized (P2PDevList) {

			int indx = P2PDevList.indexOf(dev);
			if (indx >= 0 || dev.Did == null) return indx;
			for (int i = 0; i < P2PDevList.size(); i++) {

				if (P2PDevList.get(i) != null && dev.Did.equals(P2PDevList.get(i).Did)) return i;
			}
		}
		return -1;
	}

	//==WiFi 列表===================================================

	public void lgReadWiFiList(Context context) {

		if (context == null) return;
		JSONArray array = readArray(context, KEY_WIFI_LIST);
		synchronized (WiFiList) {

			WiFiList.clear();
			for (int i = 0; i < array.length(); i++) {

				JSONObject obj = array.optJSONObject(i);
				if (obj != null) WiFiList.add(new lcWiFiInFo(obj.optString("SSID", ""), obj.optString("Pwd", "")));
			}
		}
	}

	public void lgSaveWiFiList(Context context) {

		if (context == null) return;
		JSONArray array = new JSONArray();
		synchronized (WiFiList) {

			for (lcWiFiInFo wifi : WiFiList) {

				try {

					JSONObject obj = new JSONObject();
					obj.put("SSID", wifi.SSID);
					obj.put("Pwd", wifi.Pwd);
					array.put(obj);
				} catch (JSONException e) {
					Log.e(TAG, "lgSaveWiFiList: " + wifi.SSID, e);
				}
			}
		}
		getPrefs(context).edit().putString(KEY_WIFI_LIST, array.toString()).commit();
	}

	/**
	 * Adds the network or changes its password; true when the list changed.
	 */
	public boolean lgAddWiFiItem(String SSID, String Pwd) {

		if (SSID == null || SSID.equals("")) return false;
		if (Pwd == null) Pwd = "";
		synchronized (WiFiList) {

			lcWiFiInFo wifi = lgCheckWiFiItem(SSID);
			if (wifi == null) {

				WiFiList.add(new lcWiFiInFo(SSID, Pwd));
				return true;
			}
			if (Pwd.equals(wifi.Pwd)) return false;
			wifi.Pwd = Pwd;
			return true;
		}
	}

	public lcWiFiInFo lgCheckWiFiItem(String SSID) {

		if (SSID == null) return null;
		synchronized (WiFiList) {

			for (lcWiFiInFo wifi : WiFiList) {

				if (SSID.equals(wifi.SSID)) return wifi;
			}
		}
		return null;
	}
}
