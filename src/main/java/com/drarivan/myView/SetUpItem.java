/*
 * Holds a settings row's state (type, right-hand text, switch, badge, divider flag) and redraws
 * only the parts a setter changes. setType and setRtextIsNew run ShowStyle, which sets which
 * children are visible and then places them; setChildLayout reads those visibilities, so
 * visibility must be set first. onMeasure records the row size in Lw and Lh and places the
 * children again only when that size changes. Until the first measure, ShowStyle only sets
 * visibility and text, and the switch uses a fixed corner radius.
 */
package com.drarivan.myView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivan.iovedoez.R;
import com.drarivan.lgUtil.lgUtil;

/**
 * One row of the settings screen. The title on the left comes from the row's lgType; the right side
 * shows, as the type needs, a text, an on/off switch, a "new" badge and an arrow. A divider runs
 * along the bottom. A click is handed to Interface; the row never changes its own state, the screen
 * sets it from the device's reply. Children are placed in pixels from the row's size, which the
 * screen gives it.
 */
public class SetUpItem extends FrameLayout {
	private final String TAG = "SetUpItem";

	/**
	 * Null means clicks are ignored; the row itself never acts on them.
	 */
	public SetUpItemInterface Interface = null;
	private lgType mType = null;
	private String Rtext = null;      // 右边文字（原文）
	private boolean OnOff = false;    // 开关状态
	private boolean IsNew = false;    // 是否显示"新"标记
	private boolean IsHidLine = false;
	/**
	 * Both stay -1 until the first onMeasure, so ShowStyle skips placing and ShowSwitch falls back
	 * to a radius of 8.
	 */
	private int Lw = -1, Lh = -1;     // 最后一次布局的宽高

	private TextView TitleText = null;
	private TextView RText = null;
	private TextView NewText = null;
	private TextView SwitchText = null;
	private ImageView ArrowImg = null;
	private View LineView = null;

	// ======================================================
	public interface SetUpItemInterface {
		void onSetUpItemClick(SetUpItem mSetUpItem);
	}

	// 右边显示的样式
	private enum Style {
		Text,      // 只显示文字
		TextArrow, // 文字 + 箭头
		Arrow,     // 只显示箭头
		Switch,    // 开关
		Warn,      // 红色标题，居中（删除设备）
	}

	/**
	 * Each constant pairs a title string resource, read in setType, with the Style that getStyle
	 * returns for it; EmailPwd is also the only type whose text ShowRtext masks.
	 */
	public enum lgType {
		DevDid(R.string.SetUpItem_DevDid, Style.Text),
		DevName(R.string.SetUpItem_DevName, Style.TextArrow),
		DevPwd(R.string.SetUpItem_DevPwd, Style.Arrow),
		DevZxing(R.string.SetUpItem_DevZxing, Style.Arrow),
		Mirror(R.string.SetUpItem_Mirror, Style.TextArrow),
		WiFiCnfg(R.string.SetUpItem_WiFiCnfg, Style.TextArrow),
		RecSet(R.string.SetUpItem_RecSet, Style.TextArrow),
		AlertSet(R.string.SetUpItem_AlertSet, Style.TextArrow),
		Email(R.string.SetUpItem_Email, Style.Arrow),
		TimeOsd(R.string.SetUpItem_TimeOsd, Style.TextArrow),
		Upgrade(R.string.SetUpItem_Upgrade, Style.TextArrow),
		DevInFo(R.string.SetUpItem_DevInFo, Style.Arrow),
		SyncTime(R.string.SetUpItem_SyncTime, Style.Arrow),
		PowLight(R.string.SetUpItem_PowLight, Style.Switch),
		Infrared(R.string.SetUpItem_Infrared, Style.Switch),
		Cloud(R.string.SetUpItem_Cloud, Style.Arrow),
		DelDev(R.string.SetUpItem_DelDev, Style.Warn),
		RecMolde(R.string.SetUpItem_RecMolde, Style.TextArrow),
		RecState(R.string.SetUpItem_RecState, Style.Text),
		RecAudio(R.string.SetUpItem_RecAudio, Style.Switch),
		RecCover(R.string.SetUpItem_RecCover, Style.Switch),
		RecSubTime(R.string.SetUpItem_RecSubTime, Style.TextArrow),
		RecTimming(R.string.SetUpItem_RecTimming, Style.TextArrow),
		SdCapacity(R.string.SetUpItem_SdCapacity, Style.Text),
		SdReUsed(R.string.SetUpItem_SdReUsed, Style.Text),
		SdReNotUsed(R.string.SetUpItem_SdReNotUsed, Style.Text),
		WiFiModle(R.string.SetUpItem_WiFiModle, Style.Switch),
		WiFiStName(R.string.SetUpItem_WiFiStName, Style.Text),
		WiFiOther(R.string.SetUpItem_WiFiOther, Style.Arrow),
		MdtOnOff(R.string.SetUpItem_MdtOnOff, Style.Switch),
		MsgPushOnOff(R.string.SetUpItem_MsgPushOnOff, Style.Switch),
		MdtLevel(R.string.SetUpItem_MdtLevel, Style.TextArrow),
		PirOnOff(R.string.SetUpItem_PirOnOff, Style.Switch),
		MdtSubTime(R.string.SetUpItem_MdtSubTime, Style.TextArrow),
		EmailEnable(R.string.SetUpItem_EmailEnable, Style.Switch),
		SendEmail(R.string.SetUpItem_SendEmail, Style.TextArrow),
		EmailPwd(R.string.SetUpItem_EmailPwd, Style.TextArrow),
		EmailServ(R.string.SetUpItem_EmailServ, Style.TextArrow),
		EmailPort(R.string.SetUpItem_EmailPort, Style.TextArrow),
		EmailPhoto(R.string.SetUpItem_EmailPhoto, Style.TextArrow),
		EmailRecv(R.string.SetUpItem_EmailRecv, Style.TextArrow),
		DevIDInFo(R.string.SetUpItem_DevIDInFo, Style.Text),
		DevCntInFo(R.string.SetUpItem_DevCntInFo, Style.Text),
		DevIPAddr(R.string.SetUpItem_DevIPAddr, Style.Text),
		DevMACAddr(R.string.SetUpItem_DevMACAddr, Style.Text),
		DevRtspUrl1(R.string.SetUpItem_DevRtspUrl1, Style.Text),
		DevRtspUrl2(R.string.SetUpItem_DevRtspUrl2, Style.Text);

		private final int TitleRid;
		private final Style mStyle;

		lgType(int TitleRid, Style mStyle) {
			this.TitleRid = TitleRid;
			this.mStyle = mStyle;
		}
	}

	/**
	 * The value a row starts with: a right-hand text, a switch state (0 off, 1 on) and the "new"
	 * badge.
	 */
	public static class InFo {
		public String Rtext = null;
		public int OnOff = 0;
		public boolean IsNew = false;

		public InFo() {
		}

		public InFo(String Rtext) {
			this.Rtext = Rtext;
		}

		public InFo(int OnOff) {
			this.OnOff = OnOff;
		}

		public InFo(String Rtext, boolean IsNew) {
			this.Rtext = Rtext;
			this.IsNew = IsNew;
		}
	}

	// ======================================================
	public SetUpItem(Context context) {
		super(context);
		InitView(context);
	}

	public SetUpItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitView(context);
	}

	public SetUpItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		InitView(context);
	}

	/**
	 * The layout must be inflated into this row before the findViewById calls, which look up its
	 * children.
	 */
	private void InitView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.setup_item_layout, this, true);
		TitleText = (TextView) findViewById(R.id.setUpItemTitle);
		RText = (TextView) findViewById(R.id.setUpItemRText);
		// The value ends at the view's right edge, where the view clips it. At the small sizes a
		// row gets (about 8 px on a 320x470 screen) hinted widths measure the text narrower than it
		// is drawn, and the last letter fell past the edge; linear widths measure it as drawn.
		RText.getPaint().setLinearText(true);
		NewText = (TextView) findViewById(R.id.setUpItemNew);
		SwitchText = (TextView) findViewById(R.id.setUpItemSwitch);
		ArrowImg = (ImageView) findViewById(R.id.setUpItemArrow);
		LineView = findViewById(R.id.setUpItemLine);

		// 按下时背景变灰
		StateListDrawable stdlist = new StateListDrawable();
		stdlist.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFFE0E0E0));
		stdlist.addState(new int[] {}, new ColorDrawable(0xFFFFFFFF));
		setBackground(stdlist);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Interface != null) Interface.onSetUpItemClick(SetUpItem.this);
			}
		});
		// The radius of 8 only lasts until setChildLayout gives the badge a radius of half its
		// height.
		NewText.setText(lgLc.Str(context, R.string.SetUpItem_New));
		setRadius(0xFFFF5D5D, 8, NewText);
		// With mType still null, getStyle gives Text, so the value is shown and the switch, arrow
		// and badge are hidden.
		ShowStyle();
	}

	// -------------------------------------------------------
	public void setType(lgType mType, InFo mInFo) {
		this.mType = mType;
		if (mInFo == null) mInFo = new InFo();
		TitleText.setText(lgLc.Str(getContext(), mType.TitleRid));
		this.Rtext = mInFo.Rtext;
		this.OnOff = (mInFo.OnOff != 0);
		this.IsNew = mInFo.IsNew;
		ShowStyle();
	}

	public lgType getType() {
		return mType;
	}

	public void setRtext(String Rtext) {
		// 轮询每500ms设置一次，内容不变时不重画
		if (Rtext == null ? this.Rtext == null : Rtext.equals(this.Rtext)) return;
		this.Rtext = Rtext;
		ShowRtext();
	}

	/**
	 * The text last set, as it was given (a password row shows it masked).
	 */
	public String getRText() {
		return Rtext;
	}

	/**
	 * Only the switch label and colour change; its size and place stay, as visibility does not
	 * change.
	 */
	public void setOnOff(boolean OnOff) {
		if (this.OnOff == OnOff) return;
		this.OnOff = OnOff;
		ShowSwitch();
	}

	/**
	 * Goes through ShowStyle because showing or hiding the badge changes the room left for the
	 * right-hand text.
	 */
	public void setIsNew(boolean IsNew) {
		if (this.IsNew == IsNew) return;
		this.IsNew = IsNew;
		ShowStyle();
	}

	/**
	 * Has no equality check, so every call restyles and re-places the whole row.
	 */
	public void setRtextIsNew(String Rtext, boolean IsNew) {
		this.Rtext = Rtext;
		this.IsNew = IsNew;
		ShowStyle();
	}

	// 隐藏（true）或显示（false）底部分割线
	public void HidLine(boolean hide) {
		IsHidLine = hide;
		LineView.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	// -------------------------------------------------------
	private Style getStyle() {
		return (mType == null) ? Style.Text : mType.mStyle;
	}

	/**
	 * A null text shows as empty; a masked password keeps its length, so "abc" shows as "***".
	 */
	private void ShowRtext() {
		String str = (Rtext == null) ? "" : Rtext;
		if (mType == lgType.EmailPwd) {
			// 密码只显示为*
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < str.length(); i++) sb.append('*');
			str = sb.toString();
		}
		RText.setText(str);
	}

	private void ShowSwitch() {
		SwitchText.setText(lgLc.Str(getContext(), OnOff ? R.string.SetUpItem_On : R.string.SetUpItem_Off));
		// Before layout the radius is 8; after it, Lh / 4 equals the sh / 2 that setChildLayout
		// uses, so both agree, e.g. 30 for a 120 px row.
		setRadius(OnOff ? 0xFF48D9B2 : 0xFFB0B0B0, Lh > 0 ? Lh / 4f : 8, SwitchText);
	}

	/**
	 * Visibility is set before setChildLayout runs, because that method places only the visible
	 * children.
	 */
	private void ShowStyle() {
		Style mStyle = getStyle();
		boolean hasText = (mStyle == Style.Text || mStyle == Style.TextArrow);
		boolean hasArrow = (mStyle == Style.TextArrow || mStyle == Style.Arrow);
		RText.setVisibility(hasText ? View.VISIBLE : View.GONE);
		ArrowImg.setVisibility(hasArrow ? View.VISIBLE : View.GONE);
		SwitchText.setVisibility(mStyle == Style.Switch ? View.VISIBLE : View.GONE);
		NewText.setVisibility(IsNew ? View.VISIBLE : View.GONE);
		TitleText.setTextColor(mStyle == Style.Warn ? 0xFFFF5D5D : 0xFF333333);
		TitleText.setGravity(mStyle == Style.Warn ? Gravity.CENTER : (Gravity.START | Gravity.CENTER_VERTICAL));
		ShowRtext();
		ShowSwitch();
		if (Lw > 0) setChildLayout(Lw, Lh);
	}

	// -------------------------------------------------------
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		if (w != Lw || h != Lh) {
			Lw = w;
			Lh = h;
			setChildLayout(w, h);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// 根据行的宽高放置子视图
	private void setChildLayout(float w, float h) {
		Style mStyle = getStyle();
		float pad = h / 4;
		float x = w - pad; // 右边从右往左排
		float TextSz = h / 3.2f;

		// Warn titles span the whole row; every other title gets 40% of the width after the left
		// pad.
		if (mStyle == Style.Warn) {
			lgUtil.setViewFLayout(0, 0, w, h, TitleText);
		} else {
			lgUtil.setViewFLayout(pad, 0, w * 0.4f, h, TitleText);
		}
		TitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSz);

		// The right-hand views are packed from the right edge leftwards, each one followed by a
		// gap of pad / 2, so x ends at the value's right limit.
		if (ArrowImg.getVisibility() == View.VISIBLE) {
			float as = h / 3;
			x -= as;
			lgUtil.setViewFLayout(x, (h - as) / 2, as, as, ArrowImg);
			x -= pad / 2;
		}
		if (SwitchText.getVisibility() == View.VISIBLE) {
			// A switch is 1.1 times the row height wide and half the row height tall; its corner
			// radius is half its height, giving round ends.
			float sw = h * 1.1f, sh = h / 2;
			x -= sw;
			lgUtil.setViewFLayout(x, (h - sh) / 2, sw, sh, SwitchText);
			SwitchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sh / 2);
			setRadius(OnOff ? 0xFF48D9B2 : 0xFFB0B0B0, sh / 2, SwitchText);
			x -= pad / 2;
		}
		if (NewText.getVisibility() == View.VISIBLE) {
			float nw = h * 0.9f, nh = h / 2.5f;
			x -= nw;
			lgUtil.setViewFLayout(x, (h - nh) / 2, nw, nh, NewText);
			NewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nh / 1.8f);
			setRadius(0xFFFF5D5D, nh / 2, NewText);
			x -= pad / 2;
		}
		// 右边文字占标题以外的宽度，右对齐
		float tl = pad + w * 0.4f;
		lgUtil.setViewFLayout(tl, 0, Math.max(0, x - tl), h, RText);
		RText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSz * 0.9f);

		// The divider fills the last pixel row of the row, starting pad in from the left.
		lgUtil.setViewFLayout(pad, h - 1, w - pad, 1, LineView);
		LineView.setVisibility(IsHidLine ? View.GONE : View.VISIBLE);
	}

	/**
	 * Each call builds a new drawable and replaces the view's whole background with it.
	 */
	private void setRadius(int color, float radius, View v) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		v.setBackground(drawable);
	}
}
