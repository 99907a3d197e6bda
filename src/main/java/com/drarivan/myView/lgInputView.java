/*
 * An EditText whose input type setType switches between plain text and masked password entry,
 * remembering the chosen Type for getType.
 */
package com.drarivan.myView;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * One input field of lgDialog: plain text or a hidden password.
 */
public class lgInputView extends EditText {

	public enum Type {
		PASW, TEXT,
	}

	private Type mType = Type.TEXT;

	public lgInputView(Context context) {

		super(context);
	}

	public lgInputView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public void setType(Type type) {

		// A null type falls back to TEXT, so getType never returns null.
		mType = (type == null) ? Type.TEXT : type;
		if (mType == Type.PASW) {

			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {

			setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	public Type getType() {

		return mType;
	}
}
