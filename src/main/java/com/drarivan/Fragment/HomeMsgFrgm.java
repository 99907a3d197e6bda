/*
 * Merges the alarm messages of all saved cameras into one sorted list and shows it, or an empty
 * text when there are none. onResume rebuilds the list from the per-camera databases. When the
 * Messages tab is current, it also makes this fragment the manager's callback target and queries
 * the logged-in cameras. onPause hands the callbacks back to the activity. A reply is stored in
 * its camera's database, and the list is rebuilt only when something new was added while the
 * fragment is resumed.
 */
package com.drarivan.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivan.application.HomeActivity;
import com.drarivan.iovedoez.R;
import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.lgp2plib.lgP2PMange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Messages tab: the alarm messages of the saved cameras, newest first, each with its camera's name
 * and time. They are kept in each camera's database; while the tab shows, every logged-in camera is
 * asked for its messages (GetMsgInFo, answered by CallbackMsgInFo).
 */
public class HomeMsgFrgm extends Fragment implements LgP2P.LgP2PInterface {

	private final String TAG = "HomeMsgFrgm";
	/**
	 * Shared camera manager; its device list is read here, and its callback target is switched in
	 * onResume and onPause.
	 */
	private lgP2PMange P2PMange = lgP2PMange.getInstance();
	private ListView MsgListView = null;
	private TextView EmptyText = null;
	/**
	 * Cleared and refilled in place, never replaced, because the adapter holds this same list
	 * object.
	 */
	private final List<MsgItem> mMsgList = new ArrayList<>();
	private MsgAdapter mAdapter = null;

	/**
	 * One row: a message plus its camera's display name; ordering is left to lgMsgInFo.compareTo.
	 */
	private static class MsgItem implements Comparable<MsgItem> {

		String DevName;
		LgP2P.lgMsgInFo MsgInFo;

		MsgItem(String DevName, LgP2P.lgMsgInFo MsgInFo) {

			this.DevName = DevName;
			this.MsgInFo = MsgInFo;
		}

		@Override
		public int compareTo(MsgItem o) {

			return MsgInFo.compareTo(o.MsgInFo);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.home_msg_frgm, container, false);
		MsgListView = (ListView) view.findViewById(R.id.HomeMsgListView);
		EmptyText = (TextView) view.findViewById(R.id.HomeMsgEmptyText);

		// The tab's top bar and bottom bar each take 10% of the screen.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Truncated to whole pixels: a 1920 px high screen gives 192 px of padding at the top and
		// the bottom.
		int bar = (int) (dm.heightPixels * 0.1f);
		view.setPadding(0, bar, 0, bar);

		// Created only after the views exist; until then lgLoadMsgList fills the list but skips
		// the UI update.
		mAdapter = new MsgAdapter(getActivity(), mMsgList, dm.widthPixels);
		MsgListView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
		// Loaded before the tab check, so stored messages show even when no camera is queried.
		lgLoadMsgList();
		// A hidden fragment (another tab shows) leaves the cameras to the home screen.
		if (HomeActivity.mHModel != HomeActivity.HModel.Msg) return;

		// From here on, CallbackMsgInFo and CallbackDevPwdInFo reach this fragment; onPause
		// returns the callbacks to the activity.
		P2PMange.lgSetDevInterface(this);
		// Iterates a snapshot of P2PDevList, so changes made to the list meanwhile do not affect
		// the loop.
		for (LgP2P dev : new ArrayList<>(P2PMange.P2PDevList)) {

			if (dev != null && dev.loginSt == LgP2P.LoginSt.Ok) {

				dev.GetMsgInFo(dev.P2PCntx, 0, 0, 0);
			}
		}
	}

	@Override
	public void onPause() {

		// The callbacks go back only to an activity that implements the interface; otherwise the
		// fragment stays the target.
		if (getActivity() instanceof LgP2P.LgP2PInterface) {

			P2PMange.lgSetDevInterface((LgP2P.LgP2PInterface) getActivity());
		}
		super.onPause();
	}

	private void lgLoadMsgList() {

		// Rebuilt from scratch on each call, so every stored message appears exactly once, however
		// often it arrived.
		mMsgList.clear();
		for (LgP2P dev : new ArrayList<>(P2PMange.P2PDevList)) {

			if (dev == null || dev.mlgDb == null) continue;
			// A camera with a null or empty Name is shown by its Did.
			String Name = (dev.Name != null && !dev.Name.equals("")) ? dev.Name : dev.Did;
			for (LgP2P.lgMsgInFo msg : dev.mlgDb.ReadMsgInFo()) {

				mMsgList.add(new MsgItem(Name, msg));
			}
		}
		// Each camera's messages come in their own order, so the merged list is sorted as a whole.
		Collections.sort(mMsgList);
		Log.i(TAG, "lgLoadMsgList: " + mMsgList.size());

		// Before onCreateView there are no adapter or views, so only the data is refreshed.
		if (mAdapter == null) return;
		mAdapter.notifyDataSetChanged();
		EmptyText.setVisibility(mMsgList.isEmpty() ? View.VISIBLE : View.GONE);
		MsgListView.setVisibility(mMsgList.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void CallbackMsgInFo(LgP2P p2p, LgP2P.lgMsgInFo[] MsgInFo, int PkgInFo) {

		if (p2p == null || p2p.mlgDb == null) return;
		// AddMsgInFo returns how many messages were newly stored; a reply of known ones only, or
		// one that arrives while paused, leaves the list alone until the next onResume reloads it.
		if (p2p.mlgDb.AddMsgInFo(MsgInFo) > 0 && isResumed()) {

			lgLoadMsgList();
		}
	}

	/**
	 * A camera that has just logged in is asked for its messages.
	 */
	@Override
	public void CallbackDevPwdInFo(LgP2P p2p, int State, int HasPwd) {

		// Acts only when State is 0 and the camera's loginSt is Ok.
		if (p2p != null && State == 0 && p2p.loginSt == LgP2P.LoginSt.Ok) {

			p2p.GetMsgInFo(p2p.P2PCntx, 0, 0, 0);
		}
	}

	@Override
	public void CallbackSdCarState(LgP2P p2p, LgP2P.lgSdCarStateInFo SdCarSt) {

	}

	@Override
	public void CallbackSdCarBasicInFo(LgP2P p2p, LgP2P.lgSdCarBasicInFo SdCarBasicInFo) {

	}

	@Override
	public void CallbackSdCarDownLoadlState(LgP2P p2p, LgP2P.lgSdCarDlState SdCarDlState) {

	}

	@Override
	public void CallbackSdCarFolderList(LgP2P p2p, LgP2P.lgSdCarFolderNode[] FolderNode, int Phase) {

	}

	@Override
	public void CallbackSdCarFileList(LgP2P p2p, LgP2P.lgSdCarFileNode[] FileNode, int Phase) {

	}

	@Override
	public void CallbackTRecListInFo(LgP2P p2p, LgP2P.lgTRecNode[] TRecInFo, boolean IsEnable) {

	}

	@Override
	public void CallbackStreamInFo(LgP2P p2p, LgP2P.lgStreamInFo streamInFo) {

	}

	@Override
	public void CallbackConnectState(LgP2P p2p, int State) {

	}

	@Override
	public void CallbackMdtState(LgP2P p2p, LgP2P.lgMdtInFo MdtInFo, boolean IsOpen) {

	}

	@Override
	public void CallbackParameters(LgP2P p2p, LgP2P.lgRecvInFo RecvInFo) {

	}

	@Override
	public void CallbackStream(LgP2P p2p, LgP2P.lgFrameInFo FrameInFo) {

	}

	@Override
	public void CallbackWiFiInFo(LgP2P p2p, LgP2P.lgWiFiInFo WiFiInFo) {

	}

	@Override
	public void CallbackHardwareInFo(LgP2P p2p, LgP2P.lgHardwareInFo HardwareInFo) {

	}

	@Override
	public void CallbackAliCloudInFo(LgP2P p2p, LgP2P.lgAliCloudInFo AliCloudInFo) {

	}

	@Override
	public void CallbackEmailInFo(LgP2P p2p, LgP2P.lgEmailInFo EmailInFo) {

	}

	@Override
	public void CallbackSupResList(LgP2P p2p, LgP2P.lgiSize[] iSizeList) {

	}

	@Override
	public void CallbackWiFiScanInFo(LgP2P p2p, LgP2P.lgWiFiNode[] WiFiNode, int Phase) {

	}

	@Override
	public void CallbackEvenInFo(LgP2P p2p, LgP2P.lgEvenInFo EvenInFo) {

	}

	@Override
	public void CallbackUpgradeInFo(LgP2P p2p, LgP2P.lgUpgradeInFo UpgradeInFo) {

	}

	private static class MsgAdapter extends HomeListAdapter<MsgItem> {

		MsgAdapter(Context context, List<MsgItem> ItemList, int width) {

			super(context, ItemList, width);
		}

		@Override
		void SetItemView(MsgItem item, ImageView img, TextView text, int ThumW) {

			img.setImageResource(R.mipmap.alarm_msg_day_preview);
			text.setText(item.DevName + "\n" + item.MsgInFo.getTimeStr());
		}
	}
}
