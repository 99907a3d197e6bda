package com.drarivan.myView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.drarivan.iovedoez.R;

/**
 * The waiting dialog (spinner and text). When the user cancels it (Back), a context that implements
 * lgDialogViewInterface hears onDismisslgDialogView; closeDialog closes it without that call.
 */
public class lgDialogView {

	public interface lgDialogViewInterface {
		void onDismisslgDialogView();
	}

	/**
	 * Returns the dialog, already shown.
	 */
	public static Dialog createLoadingDialog(final Context context, boolean cancelable, String msg) {

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.lg_loading_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.lgLoadingText);
		text.setText(msg == null ? "" : msg);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {

				if (context instanceof lgDialogViewInterface) {

					((lgDialogViewInterface) context).onDismisslgDialogView();
				}
			}
		});
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {

			dialog.show();
		}
		return dialog;
	}

	public static void closeDialog(Dialog dialog) {

		if (dialog != null && dialog.isShowing()) {

			dialog.dismiss();
		}
	}
}
