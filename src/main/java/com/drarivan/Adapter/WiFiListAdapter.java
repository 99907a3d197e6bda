/*
 * Adapter over a caller-owned list of lgWiFiNode. getView builds a row once per recycled view: a
 * signal icon on the left, the network name in the middle and a lock on the right, all sized from
 * height. On each bind it sets the name, picks the signal icon from SignalLevel and shows the lock
 * only when IsPwd is set.
 */
package com.drarivan.Adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivan.iovedoez.R;
import com.drarivan.lgUtil.lgUtil;
import com.drarivan.lgp2plib.LgP2P;

import java.util.List;

/**
 * Rows of the Wi-Fi networks a camera has found: signal icon, network name, and a lock when the
 * network needs a password. Clicks are handled by the ListView's item listener.
 */
public class WiFiListAdapter extends BaseAdapter {
	private final String TAG = "WiFiListAdapter";

	private List<LgP2P.lgWiFiNode> mItemList = null;
	private LayoutInflater inflater;
	private float width = 0;
	private float height = 0;
	/**
	 * Indexed 0 to 3 by the clamped signal level in getView, so the icons follow the array order.
	 */
	private int[] SignalRid = { R.mipmap.setup_wifi_signal_1, R.mipmap.setup_wifi_signal_2,
			R.mipmap.setup_wifi_signal_3, R.mipmap.setup_wifi_signal_4 };

	// ======================================================
	public WiFiListAdapter(Context context, List<LgP2P.lgWiFiNode> ItemList, float width, float height) {
		super();
		inflater = LayoutInflater.from(context);
		mItemList = ItemList;
		this.width = width;
		this.height = height;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// -------------------------------------------------------
	static class ViewHolde {
		private ImageView SignalImg = null; // 信号强度
		private TextView SSIDText = null;   // 网络名
		private ImageView LockImg = null;   // 有密码
	}

	// -------------------------------------------------------
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolde viewHolde = null;
		if (view == null) {
			view = inflater.inflate(R.layout.wifi_list_adapter_layout, null);
			viewHolde = new ViewHolde();
			viewHolde.SignalImg = (ImageView) view.findViewById(R.id.wifiAptSignalImg);
			viewHolde.SSIDText = (TextView) view.findViewById(R.id.wifiAptSSIDText);
			viewHolde.LockImg = (ImageView) view.findViewById(R.id.wifiAptLockImg);
			view.setTag(viewHolde);

			// pad is a quarter and ks half of the row height. For height 120 and width 1080: 60 px
			// icons centred vertically, the signal icon at x 30, the name from x 120 and 840 wide,
			// and the lock at x 990.
			float pad = height / 4;
			float ks = height / 2;
			view.setLayoutParams(new AbsListView.LayoutParams((int) width, (int) height));
			lgUtil.setViewFLayout(pad, (height - ks) / 2, ks, ks, viewHolde.SignalImg);
			lgUtil.setViewFLayout(pad * 2 + ks, 0, width - pad * 4 - ks * 2, height, viewHolde.SSIDText);
			lgUtil.setViewFLayout(width - pad - ks, (height - ks) / 2, ks, ks, viewHolde.LockImg);
			viewHolde.SSIDText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3.2f);
		} else {
			viewHolde = (ViewHolde) view.getTag();
		}
		LgP2P.lgWiFiNode mNode = mItemList.get(position);
		// A null entry leaves the row as it was last bound.
		if (mNode == null) return view;
		viewHolde.SSIDText.setText(mNode.SSID);
		// SignalLevel 0..100 picks one of 4 icons, as the device list does with its Wi-Fi level.
		int Level = mNode.SignalLevel;
		// Clamping keeps the index inside the array: -5 is treated as 0 and 150 as 100.
		Level = (Level < 0) ? 0 : ((Level > 100) ? 100 : Level);
		// The index truncates: levels 0–33 give icon 0, 34–66 icon 1 and 67–99 icon 2; only 100
		// gives icon 3.
		viewHolde.SignalImg.setImageResource(SignalRid[(int) (Level / 100.0f * (SignalRid.length - 1))]);
		viewHolde.LockImg.setVisibility(mNode.IsPwd ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
