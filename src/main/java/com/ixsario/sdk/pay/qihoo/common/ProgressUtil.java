/*
 * Builds, retitles and dismisses indeterminate progress dialogs that the user can cancel, routing
 * cancellation to the given listener.
 */
package com.ixsario.sdk.pay.qihoo.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;

/**
 * 可取消的进度对话框
 */
public class ProgressUtil {

	public static ProgressDialog show(Context context, int titleRes, int messageRes,
			OnCancelListener listener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		// show resolves the string resources and reuses setText, so both paths make the dialog
		// cancelable.
		setText(dialog, context.getString(titleRes), context.getString(messageRes), listener);
		dialog.show();
		return dialog;
	}

	public static void setText(ProgressDialog dialog, String title, String message,
			OnCancelListener listener) {
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(listener);
	}

	public static void dismiss(ProgressDialog dialog) {
		// Checking first lets callers dismiss unconditionally, even with a null dialog or one
		// already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
