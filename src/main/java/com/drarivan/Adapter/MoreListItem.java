package com.drarivan.Adapter;

/**
 * A row of the More tab: a title, and a value on the right (the version for About).
 */
public class MoreListItem {

	public enum Type {
		Help, Feedback, About,
	}

	public Type mType;
	public String Title;
	public String Value;
	/**
	 * Something new to see: the value shows in the accent colour.
	 */
	public boolean IsNew;

	public MoreListItem(Type mType, String Title, String Value, boolean IsNew) {

		this.mType = mType;
		this.Title = Title;
		this.Value = Value;
		this.IsNew = IsNew;
	}
}
