/*
 * Makes a managed dialog under Robolectric by calling the activity's two-argument onCreateDialog,
 * keeps it per id so later showDialog calls show the same dialog, and lets removeDialog dismiss
 * and drop it.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's ShadowActivity builds managed dialogs with onCreateDialog(int) alone; Android asks
 * onCreateDialog(int, Bundle), which the SDK's activities override. This one asks as Android does.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {
	@RealObject
	private Activity activity;
	/**
	 * Dialogs by id, kept from the first non-null onCreateDialog until removeDialog. A later
	 * showDialog with other args reuses the kept dialog and does not call onCreateDialog again; a
	 * null result is not kept, so the next call asks again.
	 */
	private final Map<Integer, Dialog> dialogs = new HashMap<>();

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
			if (dialog == null) {
				return false;
			}
			dialogs.put(id, dialog);
		}
		dialog.show();
		return true;
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog dialog = dialogs.remove(id);
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
