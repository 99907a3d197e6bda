/*
 * Binds a list of LgP2P devices to list rows of fixed aspect ratio. Each row is a thumbnail with a
 * name, an offline text, a play icon, three status icons (motion detection, battery, WiFi) and
 * delete, record and settings buttons. getView inflates a row once, sizes every child from the
 * width passed to the constructor, keeps a ViewHolde as the row tag and wires all four clickable
 * views to one shared listener. SetItemView then refreshes the row's contents from the device
 * every time the row is bound. Each clickable view carries its list position as its tag, which
 * devAptBtnClick reads to pick the device and report an Even to Interface.
 */
package com.drarivan.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivan.iovedoez.R;
import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.myView.lgLc;

import java.util.List;

public class DevAdapter extends BaseAdapter {
	private final String TAG = "DevAdapter";

	/**
	 * Receives row clicks; while it is null, clicks are dropped silently.
	 */
	public DevAdapterInterface Interface = null;
	/**
	 * Sw and Sh are the reference row size: every size constant below is scaled by height / Sh,
	 * and the row keeps the Sw:Sh aspect ratio.
	 */
	private final float Sw = 440;// 标准测试设备的宽
	private final float Sh = 300;// 标准测试设备的高
	private final float TextIxy = 20; // 文字在图标中的偏移值
	private final float Textw = 120; // 文字正常体积按钮的宽
	private final float Texth = 30; // 文字正常体积按钮的高
	private final float Playh = 65;// 判断是否在线图标的宽高
	private final float BtnTarh = 50;// 控制按钮的大小
	private List<LgP2P> mItemList = null;
	private Context Ctx = null;
	private LayoutInflater inflater;
	private float width = 0; // 缩放后的组件大小。
	private float height = 0;
	/**
	 * Battery icons from lowest to highest; SetItemView picks one by scaling a level of 0 to 100
	 * onto index 0 to 4.
	 */
	private int[] ElectricRid = { R.mipmap.home_list_icon_electricity_1, R.mipmap.home_list_icon_electricity_2,
			R.mipmap.home_list_icon_electricity_3, R.mipmap.home_list_icon_electricity_4,
			R.mipmap.home_list_icon_electricity_5 };
	/**
	 * WiFi icons, picked the same way with index 0 to 3.
	 */
	private int[] WiFiRid = { R.mipmap.home_list_icon_wifi_1, R.mipmap.home_list_icon_wifi_2,
			R.mipmap.home_list_icon_wifi_3, R.mipmap.home_list_icon_wifi_4 };

	// ======================================================
	public interface DevAdapterInterface {
		/**
		 * Called with the device of the clicked row and the action taken; this adapter sends only
		 * Play, Del, Set and Vod.
		 */
		void DevAdapterItemClickCallback(LgP2P dev, DevAdapter.Even even);
	}

	public enum Even {
		Nil, Del, Vod, Set, Play,
	}

	// ======================================================
	public DevAdapter(Context context, List<LgP2P> ItemList, float width) {
		super();
		Ctx = context;
		inflater = LayoutInflater.from(context);
		mItemList = ItemList;
		this.width = width;
		// Row height follows the 440:300 reference ratio, e.g. width 880 gives height 600, so
		// every scaled size below comes out at double its reference value.
		this.height = this.width * Sh / Sw;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	// -------------------------------------------------------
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
		private ImageView BgImg = null; // 背景图像。
		private TextView DevName = null; // 设备名称文本。
		private TextView OnlineText = null; // 不在线显示的状态文本。
		private ImageView PlayBtn = null; // 播放按钮图标。
		private ImageView MdtImg = null; // 移动侦测图标。
		private ImageView EleImg = null; // 电量图标。
		private ImageView WiFiImg = null; // wifi图标。
		private FrameLayout DelBtn = null; // 删除按钮。
		private FrameLayout SetBtn = null; // 设置按钮。
		private FrameLayout VodBtn = null; // 录像按钮。
		private ImageView DelBtnImg = null;
		private ImageView SetBtnImg = null;
		private ImageView VodBtnImg = null;
	}

	// -------------------------------------------------------

	View.OnClickListener devAptBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Guards against a stale tag when the list has shrunk since the row was bound.
			if (position < 0 || position >= mItemList.size()) {
				Log.e(TAG, "onClick: " + position);
				return;
			}
			LgP2P dev = mItemList.get(position);
			// Online is read again at click time, so a device that dropped since the row was drawn
			// no longer triggers play or record; a connect state of 2 or more counts as online.
			boolean Online = (dev.ConnectState(dev.P2PCntx) >= 2);
			switch (v.getId()) {
			case R.id.devAptBgImg:
				if (null != Interface && Online) {
					Interface.DevAdapterItemClickCallback(mItemList.get(position), Even.Play);
				}
				break;
			// Delete and settings work whether or not the device is online.
			case R.id.devAptDelBtn:
				if (null != Interface) {
					Interface.DevAdapterItemClickCallback(mItemList.get(position), Even.Del);
				}
				break;
			case R.id.devAptSetBtn:
				if (null != Interface) {
					Interface.DevAdapterItemClickCallback(mItemList.get(position), Even.Set);
				}
				break;
			case R.id.devAptVodBtn:
				if (null != Interface && Online) {
					Interface.DevAdapterItemClickCallback(mItemList.get(position), Even.Vod);
				}
				break;
			}
		}
	};

	// -------------------------------------------------------
	// 为View添加点击背景
	public void setViewClickBg(Context context, View v, int ResID, int PressResID) {
		StateListDrawable stdlist = new StateListDrawable();
		Drawable pd = null;
		Drawable nm = null;
		if (ResID < 0) 
			nm = null;
		else            
		   nm = context.getResources().getDrawable(ResID);
		if (PressResID < 0){
			pd = null;
		}else{
			pd = context.getResources().getDrawable(PressResID);
		}
		// StateListDrawable uses the first entry that matches, so pressed+enabled must come before
		// plain enabled, and the empty set comes last as the catch-all for disabled views; a
		// negative id leaves that state without a drawable.
		stdlist.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pd);
		stdlist.addState(new int[] { android.R.attr.state_enabled }, nm);
		stdlist.addState(new int[] {}, nm);
		v.setBackground(stdlist);
	}

	// -------------------------------------------------------
	private void setViewFLayout(float x, float y, float w, float h, View v) {
		// Places v at (x, y) inside its FrameLayout parent through the left and top margins,
		// truncating the floats to whole pixels.
		FrameLayout.LayoutParams lpm = new FrameLayout.LayoutParams((int) w, (int) h);
		lpm.setMargins((int) x, (int) y, 0, 0);
		v.setLayoutParams(lpm);
	}

	/**
	 * Sizes the row itself; a list row takes only a width and a height, so x and y have no effect.
	 */
	private void setViewALLayout(float x, float y, float w, float h, View v) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams((int) w, (int) h);
		v.setLayoutParams(lp);
	}

	// -------------------------------------------------------
	private void setRadius(int color, float radius, View v) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		v.setBackground(drawable);
	}

	// -------------------------------------------------------
	private float refitText(String Name) {
		float x = 0;
		if (Name != null && !Name.equals("") && Name.length() > 0) {
			Paint paint = new Paint();
			Rect r = new Rect();
			paint.getTextBounds(Name, 0, 1, r);
			x = r.width();
		}
		return (int) x;
	}

	// -------------------------------------------------------
	private void SetItemView(final int position, final ViewHolde viewHolde) {
		final LgP2P dev = mItemList.get(position);
		if (dev == null) {
			return;
		}
		// ----- Name ---------------------------------------------------------------------
		String Name = lgLc.Str(Ctx, R.string.HDevList_DevName); // 设置缺省名称

		// The name falls back to the device id, and then to the localized default when both the
		// name and the id are null or empty.
		if (dev.Name != null && !dev.Name.equals("")) {
			Name = dev.Name;
		} else if (dev.Did != null && !dev.Did.equals("")) {
			Name = dev.Did;
		}
		// ------ setName ------------------------------------------------------
		viewHolde.DevName.setText(Name);
		// ------ Online --------------------------------------------------------
		boolean Online = (dev.ConnectState(dev.P2PCntx) >= 2);
		// Offline rows are dimmed to half alpha, and their thumbnail and record button stop taking
		// clicks; delete and settings stay active.
		viewHolde.BgImg.setClickable(Online);
		viewHolde.VodBtn.setClickable(Online);
		viewHolde.BgImg.setAlpha((Online) ? 1f : 0.5f);
		viewHolde.DevName.setAlpha((Online) ? 1f : 0.5f);
		viewHolde.PlayBtn.setAlpha((Online) ? 1f : 0.5f);
		viewHolde.MdtImg.setAlpha((Online) ? 1f : 0.5f);
		viewHolde.EleImg.setAlpha((Online) ? 1f : 0.5f);
		viewHolde.WiFiImg.setAlpha((Online) ? 1f : 0.5f);
		viewHolde.VodBtn.setAlpha((Online) ? 1f : 0.5f);
		// ------ Online / Not_online --------------------------------------------
		viewHolde.OnlineText.setVisibility((Online) ? View.GONE : View.VISIBLE);
		viewHolde.PlayBtn.setVisibility((Online) ? View.VISIBLE : View.GONE);
		// ------ get Set ---------------------------------------------------
		int Electricity = dev.DevElectricity(dev.P2PCntx); // 设备电量或是充电信息
		int WiFiLw = dev.DevWiFiLevel(dev.P2PCntx); // 得到设备的WiFi强度等级
		boolean IsElectricity = false;
		if (dev.HardwareInFo != null) {
			IsElectricity = dev.HardwareInFo.bBattery; // 是否安装电池,支持电量检测。
		}
		boolean IsMdt = dev.MdtEnable(dev.P2PCntx); // 是否支持移动侦测
		// -------- setting ---------------------------------------------------
		if (Online) {
			// -------------------------------------------------
			if ((Electricity & 0x80) == 0x80) { // 电池是否在充电
				// When bit 0x80 is set, the level is ignored and the separate charging icon is
				// shown.
				viewHolde.EleImg.setBackgroundResource(R.mipmap.home_list_icon_electricity_6);
			} else {
				// The level is clamped to 0–100 so the index stays inside ElectricRid; e.g. 60
				// maps to 0.6 * 4 = 2.4, truncated to index 2, and only exactly 100 reaches the
				// last icon.
				if (Electricity < 0) {
					Electricity = 0;
				} else if (Electricity > 100) {
					Electricity = 100;
				}
				viewHolde.EleImg.setBackgroundResource(
						ElectricRid[(int) (Electricity / 100.0f * (ElectricRid.length - 1))]);
			}
			// -------------------------------------------------
			if (WiFiLw < 0) {
				// The same clamp applies to WiFi: 60 gives 0.6 * 3 = 1.8, which is index 1.
				WiFiLw = 0;
			} else if (WiFiLw > 100) {
				WiFiLw = 100;
			}
			viewHolde.WiFiImg.setBackgroundResource(WiFiRid[(int) (WiFiLw / 100.0f * (WiFiRid.length - 1))]);
		} else {
			viewHolde.EleImg.setBackgroundResource(R.mipmap.home_list_icon_electricity_not_oline);
			viewHolde.WiFiImg.setBackgroundResource(R.mipmap.home_list_icon_wifi_not_oline);
		}
		// The motion icon's image follows MdtInFo.Enable, while whether it is shown at all depends
		// on the online state and on MdtEnable.
		viewHolde.MdtImg.setBackgroundResource((dev.MdtInFo.Enable) ? R.mipmap.home_list_icon_mobile
				: R.mipmap.home_list_icon_mobile_not_oline);
		viewHolde.MdtImg.setVisibility((Online) ? ((IsMdt) ? View.VISIBLE : View.GONE) : View.GONE);
		viewHolde.EleImg.setVisibility((Online) ? ((IsElectricity) ? View.VISIBLE : View.GONE) : View.GONE);
		// ------- setpoint --------------------------------------------------

		float kx = BtnTarh * height / Sh;
		// Status icons sit along the bottom edge and are packed to the left on each bind, so a
		// hidden icon leaves no gap: with kx 100 and the motion icon hidden, battery sits at 0 and
		// WiFi at 100.
		float y = height - kx;
		setViewFLayout(0, y, kx, kx, viewHolde.MdtImg);
		float x = 0;
		x += ((Online) ? ((IsMdt) ? kx : 0) : 0);
		setViewFLayout(x, y, kx, kx, viewHolde.EleImg);
		x += ((Online) ? ((IsElectricity) ? kx : 0) : 0);
		setViewFLayout(x, y, kx, kx, viewHolde.WiFiImg);
		// 判断是否存在缩略图，如果不存就载入默认的缩略图
		if (null != dev.mThumBitmap) {
			// The decoded thumbnail is cached on the device object, so the file is read only the
			// first time the row is shown.
			viewHolde.BgImg.setImageBitmap(dev.mThumBitmap);
		} else {
			String Path = dev.getDevThumPath();
			if (AlbumListItem.FileIsExists(Path)) {
				dev.mThumBitmap = BitmapFactory.decodeFile(Path);
				viewHolde.BgImg.setImageBitmap(dev.mThumBitmap);
			} else {
				// Clearing the bitmap first drops any thumbnail left in a recycled row before the
				// default image is set.
				viewHolde.BgImg.setImageBitmap(null);
				viewHolde.BgImg.setImageResource(R.mipmap.alarm_msg_day_preview);
			}
		}
	}

	// -------------------------------------------------------
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Views are inflated and laid out only when no recycled view is given, since every size
		// depends only on the fixed width; the content is refreshed on every call.
		ViewHolde viewHolde = null;
		if (view == null) {
			view = inflater.inflate(R.layout.dev_adapter_layout, null);
			viewHolde = new ViewHolde();
			viewHolde.BgImg = (ImageView) view.findViewById(R.id.devAptBgImg);
			viewHolde.DevName = (TextView) view.findViewById(R.id.devAptNameText);
			viewHolde.OnlineText = (TextView) view.findViewById(R.id.devAptNotOnlineText);
			viewHolde.PlayBtn = (ImageView) view.findViewById(R.id.devAptPlayBtn);
			viewHolde.MdtImg = (ImageView) view.findViewById(R.id.devAptMdtImg);
			viewHolde.EleImg = (ImageView) view.findViewById(R.id.devAptElectricityImg);
			viewHolde.WiFiImg = (ImageView) view.findViewById(R.id.devAptWiFiSignalImg);
			viewHolde.DelBtn = (FrameLayout) view.findViewById(R.id.devAptDelBtn);
			viewHolde.SetBtn = (FrameLayout) view.findViewById(R.id.devAptSetBtn);
			viewHolde.VodBtn = (FrameLayout) view.findViewById(R.id.devAptVodBtn);
			viewHolde.DelBtnImg = (ImageView) view.findViewById(R.id.devAptDelBtnImg);
			viewHolde.SetBtnImg = (ImageView) view.findViewById(R.id.devAptSetBtnImg);
			viewHolde.VodBtnImg = (ImageView) view.findViewById(R.id.devAptVodBtnImg);

			view.setTag(viewHolde); // 缓存定义好的View
			float kx = 0;
			// ------ name -------------------------------------------------------------------
			kx = TextIxy * height / Sh;
			float h;

			h = Texth * height / Sh;

			float Psize = Playh * height / Sh;
			float ksz = BtnTarh * height / Sh;
			// A bottom strip of height ksz holds the icons and buttons, and the thumbnail fills
			// the rest: with width 880 and height 600, ksz is 100 and BtnLyTop is 500.
			float BtnLyTop = height - ksz;
			// Each button cell is 1.4 times as wide as the strip is tall, with its icon centred in
			// it; at ksz 100, settings, record and delete start at x 740, 600 and 460.
			float BtnImgSz = ksz * 1.4f;

			// -------- setting ---------------------------------------------------
			setViewALLayout(0, 0, width, height, view);
			// ------- main ----------------------------------------------------------
			setViewFLayout(0, 0, width, BtnLyTop, viewHolde.BgImg);
			setViewFLayout(kx, kx, ViewGroup.LayoutParams.WRAP_CONTENT, h, viewHolde.DevName);
			setViewFLayout((width - Psize) / 2.0f, (BtnLyTop - Psize) / 2.0f, Psize, Psize, viewHolde.PlayBtn);
			setViewFLayout(kx, (BtnLyTop - h) / 2, width - kx * 2, h, viewHolde.OnlineText);
			viewHolde.DevName.setMaxWidth((int) (width - kx * 2));

			// ------- moude group -------------------------------------------------------------
			setViewFLayout(0 + ksz * 0, BtnLyTop, ksz, ksz, viewHolde.MdtImg);
			setViewFLayout(0 + ksz * 1, BtnLyTop, ksz, ksz, viewHolde.EleImg);
			setViewFLayout(0 + ksz * 2, BtnLyTop, ksz, ksz, viewHolde.WiFiImg);
			// ------- btn ----------------------------------------------------------------
			setViewFLayout(width - BtnImgSz * 1.0f, BtnLyTop, BtnImgSz, ksz, viewHolde.SetBtn);
			setViewFLayout(width - BtnImgSz * 2.0f, BtnLyTop, BtnImgSz, ksz, viewHolde.VodBtn);
			setViewFLayout(width - BtnImgSz * 3.0f, BtnLyTop, BtnImgSz, ksz, viewHolde.DelBtn);

			setViewFLayout((BtnImgSz - ksz) / 2.0f, (ksz - ksz) / 2.0f, ksz, ksz, viewHolde.SetBtnImg);
			setViewFLayout((BtnImgSz - ksz) / 2.0f, (ksz - ksz) / 2.0f, ksz, ksz, viewHolde.VodBtnImg);
			setViewFLayout((BtnImgSz - ksz) / 2.0f, (ksz - ksz) / 2.0f, ksz, ksz, viewHolde.DelBtnImg);

			// Text sizes are set in pixels from the scaled text height, so they follow the row
			// size and not the system font scale.
			viewHolde.DevName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (h / 2.0f));
			viewHolde.OnlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (h / 1.5f));
			viewHolde.BgImg.setOnClickListener(devAptBtnClick);
			viewHolde.DelBtn.setOnClickListener(devAptBtnClick);
			viewHolde.SetBtn.setOnClickListener(devAptBtnClick);
			viewHolde.VodBtn.setOnClickListener(devAptBtnClick);
			setRadius(0x50000000, h / 5.0f, viewHolde.DevName);

		} else {
			viewHolde = (ViewHolde) view.getTag();
		}

		// Tags are reset on every bind because a recycled row may now stand for a different
		// position; devAptBtnClick relies on them.
		viewHolde.BgImg.setTag(position);
		viewHolde.DelBtn.setTag(position);
		viewHolde.SetBtn.setTag(position);
		viewHolde.VodBtn.setTag(position);
		SetItemView(position, viewHolde);

		return view;
	}

	// -------------------------------------------------------
	public void updataView(final int position, ListView listView) {
		/* 获取listView中第一个和最后一个可见数据项的索引值 */
		int firstItemPosition = listView.getFirstVisiblePosition();
		// Rows outside the visible range are skipped, since getView refreshes them when they
		// scroll in; getChildAt counts only the visible children, starting from the first visible
		// position.
		int lastItemPosition = listView.getLastVisiblePosition();
		/* 如果参数正确 */
		if (position >= firstItemPosition && position <= lastItemPosition) {
			/* 获得第(position - firstItemPosition)项的view */
			View childView = listView.getChildAt(position - firstItemPosition);
			/* 取回与childView关联的ViewHolder, 并修改状态等 */
			SetItemView(position, (ViewHolde) childView.getTag());
		}
	}

	// -------------------------------------------------------
}
