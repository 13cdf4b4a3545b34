/*
 * Builds alert dialogs in the app's material dialog theme, with one or two buttons, and hands them
 * back unshown. Both builders end in setTextColorOnDialogButtons, which colours the buttons only
 * once the dialog is shown.
 */
package de.pelsavia.framework.utility.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import de.pelsavia.webapp.oon.R;

/**
 * The app's dialogs, made but not shown: the caller shows them.
 */
public class AlertDialogHandler {

	public static AlertDialog getSimpleAlertDialog(Context context, String title, String message, String positive,
			DialogInterface.OnClickListener onPositive) {
		AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_MaterialDialog)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, onPositive)
				.create();
		// This must be registered before the caller shows the dialog. Setting another
		// OnShowListener later would replace this one and leave the buttons uncoloured.
		setTextColorOnDialogButtons(dialog);
		return dialog;
	}

	public static AlertDialog getExtendedAlertDialog(Context context, String title, String message, String positive,
			String negative, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
		AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_MaterialDialog)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, onPositive)
				.setNegativeButton(negative, onNegative)
				.create();
		setTextColorOnDialogButtons(dialog);
		return dialog;
	}

	/** The buttons take the app's main colour once the dialog shows. */
	public static void setTextColorOnDialogButtons(final AlertDialog dialog) {
		dialog.setOnShowListener(shown -> {
			// The colour is looked up when the dialog appears, from the dialog's own context.
			int color = new UiHelperClass().getColor(dialog.getContext(), R.color.mainColor);
			for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
					DialogInterface.BUTTON_NEUTRAL}) {
				// getButton may give null, so each button is checked before it is coloured.
				if (dialog.getButton(which) != null) {
					dialog.getButton(which).setTextColor(color);
				}
			}
		});
	}
}
