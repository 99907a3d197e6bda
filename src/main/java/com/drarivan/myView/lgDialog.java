package com.drarivan.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarivan.iovedoez.R;

/**
 * The screens' own dialog, placed in their layouts over everything else: a prompt, or one to three
 * input fields. Commit does not close it (the screen checks the input first and calls dismiss);
 * Cancel, Back and dismiss close it and report Even.Cancel.
 */
public class lgDialog extends FrameLayout implements View.OnClickListener {

	private final String TAG = "lgDialog";

	public enum Type {
		Prompt, Iput1, Iput2, Iput3,
	}

	public enum Even {
		Commit, Cancel,
	}

	public interface lgDialogInterface {
		void lgDialogCallback(lgDialog dialog, lgDialog.Even e, int id);
	}

	public lgDialogInterface Interface = null;

	private int mID = -1;
	private TextView TitleText = null;
	private TextView MsgText = null;
	private lgInputView[] InputView = new lgInputView[3];
	private Button CommitBtn = null;
	private Button CancelBtn = null;

	// Apply to the next show() only.
	private String mCommitText = null;
	private String mCancelText = null;
	private lgInputView.Type[] mInputType = null;
	private String mInputText = null;

	public lgDialog(Context context) {

		super(context);
		init(context);
	}

	public lgDialog(Context context, AttributeSet attrs) {

		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		LayoutInflater.from(context).inflate(R.layout.lg_dialog_layout, this, true);
		TitleText = (TextView) findViewById(R.id.lgDialogTitle);
		MsgText = (TextView) findViewById(R.id.lgDialogMsg);
		InputView[0] = (lgInputView) findViewById(R.id.lgDialogInput0);
		InputView[1] = (lgInputView) findViewById(R.id.lgDialogInput1);
		InputView[2] = (lgInputView) findViewById(R.id.lgDialogInput2);
		CommitBtn = (Button) findViewById(R.id.lgDialogCommitBtn);
		CancelBtn = (Button) findViewById(R.id.lgDialogCancelBtn);
		CommitBtn.setOnClickListener(this);
		CancelBtn.setOnClickListener(this);
		// The dimmed background takes the touches meant for the screen below.
		setClickable(true);
		setVisibility(View.GONE);
	}

	public void setCommitText(String text) {

		mCommitText = text;
	}

	public void setCancelText(String text) {

		mCancelText = text;
	}

	public void setInputType(lgInputView.Type... types) {

		mInputType = types;
	}

	public void setInputText(String text) {

		mInputText = text;
	}

	/**
	 * Prompt: texts[0] is the message. IputN: texts are the hints of the N fields.
	 */
	public void show(lgDialog.Type type, int id, String title, String... texts) {

		mID = id;
		int inputs = 0;
		if (type == Type.Iput1) inputs = 1;
		else if (type == Type.Iput2) inputs = 2;
		else if (type == Type.Iput3) inputs = 3;

		TitleText.setText(title == null ? "" : title);
		if (inputs == 0) {

			MsgText.setText((texts != null && texts.length > 0 && texts[0] != null) ? texts[0] : "");
			MsgText.setVisibility(View.VISIBLE);
		} else {

			MsgText.setVisibility(View.GONE);
		}

		for (int i = 0; i < InputView.length; i++) {

			lgInputView input = InputView[i];
			if (i < inputs) {

				lgInputView.Type t = (mInputType != null && i < mInputType.length) ? mInputType[i] : lgInputView.Type.TEXT;
				input.setType(t);
				input.setHint((texts != null && i < texts.length && texts[i] != null) ? texts[i] : "");
				input.setText((i == 0 && mInputText != null) ? mInputText : "");
				input.setVisibility(View.VISIBLE);
			} else {

				input.setText("");
				input.setVisibility(View.GONE);
			}
		}

		CommitBtn.setText(mCommitText != null ? mCommitText : getContext().getString(R.string.lgDBtn_Determine));
		CancelBtn.setText(mCancelText != null ? mCancelText : getContext().getString(R.string.lgDBtn_Cancel));
		mCommitText = null;
		mCancelText = null;
		mInputType = null;
		mInputText = null;

		setVisibility(View.VISIBLE);
		bringToFront();
		if (inputs > 0) InputView[0].requestFocus();
		Log.d(TAG, "show: " + type + " id:" + id);
	}

	/**
	 * The text of field index (0..2); "" for a field that is not shown.
	 */
	public String getIputText(int index) {

		if (index < 0 || index >= InputView.length) return "";
		if (InputView[index].getVisibility() != View.VISIBLE) return "";
		return InputView[index].getText().toString();
	}

	public int getmID() {

		return mID;
	}

	/**
	 * Closes the dialog; if it was open, the screen hears Even.Cancel.
	 */
	public void dismiss() {

		if (getVisibility() != View.VISIBLE) return;
		setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
		if (Interface != null) Interface.lgDialogCallback(this, Even.Cancel, mID);
	}

	@Override
	public void onClick(View v) {

		if (v == CommitBtn) {

			if (Interface != null) Interface.lgDialogCallback(this, Even.Commit, mID);
		} else if (v == CancelBtn) {

			dismiss();
		}
	}
}
