package com.drarivan.Adapter;

/**
 * One entry of the settings screen's bottom chooser: its text, whether it is the current choice,
 * and which setting the chooser is for.
 */
public class RecChoseItem {
	public String str = null;
	public boolean IsSel = false;
	public lgType Type = null;

	public enum lgType {
		RecModel,   // 录像模式
		RecBubTime, // 录像分段时长
		MdtLevel,   // 报警灵敏度
		SmtpServ,   // SMTP服务器
		EmailPhoto, // 报警照片数量
		MdtBubTime, // 报警录像时长
		OsdStyle,   // 时间水印
	}

	public RecChoseItem(String str, lgType Type) {
		this.str = str;
		this.Type = Type;
	}
}
