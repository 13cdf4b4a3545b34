package de.pelsavia.framework.module.reminder;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import de.pelsavia.framework.module.rating.Rating;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ui.AlertDialogHandler;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

/**
 * 
 * Basisklasse für die Layouts.
 * 
 * 
 */
public class Layouthandler extends BasicClass 
{
	
	private Context context = null;
	private AlertDialog.Builder builder = null;
	/**
	 * Static, so all instances share one shown flag. It is set on show and cleared only by a
	 * button handler.
	 */
	private static boolean isReminderShown = false;

	
	
	public Layouthandler(Context context) 
	{
		// With a null context, context and builder stay unset and the panic log is the only
		// signal.
		if (context == null) 
		{
			getLogger().panic("Konnte Reminder nicht erstellen. context == null");
			return;
		}
		this.context = context;
		builder = new UiHelperClass().getAlertDialogBuilder(context, R.style.Theme_MaterialDialog);

		init();
	}
	
	

	/**
	 * Setzt BasicEinstellungen des Reminders.
	 */
	private void init() 
	{
		// Back and outside touches cannot close the dialog. Only the three buttons dismiss it, and
		// each one clears the shown flag.
		builder.setCancelable(false);
	}
	
	
	
	/**
	 * Setzt den Titel und den Text des Dialogs fest.
	 * 
	 * @param title  der Titel des Dialogs
	 * @param message  der Text des Dialogs
	 */
	protected void setTitleAndMessage(String title, String message) 
	{
		// Null title or message leaves the builder unchanged. Empty strings are only logged and
		// still set.
		if (title == null || message == null) 
		{
			getLogger().panic("Konnte Reminder nicht erstellen. " + "title -> " + title + "; message -> " + message);
			return;
		}
		if (title.isEmpty() || message.isEmpty()) getLogger().error("Ein Dialogstring war leer: " + "title -> " + title + "; message -> " + message);
		
		// Titel und Text setzen:
		builder.setTitle(title);
		builder.setMessage(message);
	}	
	
	
	
	/**
	 * Erstellt die Buttons des Reminders. Wenn ein String dem Wert null entspricht, dann wird der jeweilige Button nicht angezeigt.
	 * 
	 * @param rateString  der String für den Rate-Button
	 * @param remindLaterString  der String für den Remind-Later-Button
	 * @param noThanksString  der String für den No-Thanks-Button
	 */
	protected void createButtons(String rateString, String remindLaterString, String noThanksString) 
	{
		// NEGATIVE BUTTON (Rate-Button):
		builder.setNegativeButton(rateString, (dialog, which) ->
		{
			Rating.openGooglePlayToRate(context);
			hideReminderDialog(dialog);
			// Rating and declining both switch the reminder off.
			ReminderController.toogleReminder(false);
		});
		
		// NEUTRAL BUTTON (Remind-Later-Button):
		builder.setNeutralButton(remindLaterString, (dialog, which) ->
		{
			hideReminderDialog(dialog);
			// Restarts the app-start count and the timer from now, so the reminder can return
			// later.
			OnResumeCounter.reset();
			Timer.setTime();
			ReminderController.setRemindMeMode(true);
		});
		
		// POSITIVE BUTTON (No-Thanks-Button):
		builder.setPositiveButton(noThanksString, (dialog, which) ->
		{
			hideReminderDialog(dialog);
			ReminderController.toogleReminder(false);
		});
	}


	/**
	 * Zeigt den Reminder-Dialog an.
	 */
	protected void showReminderDialog() 
	{
		AlertDialog dialog = builder.create();
		AlertDialogHandler.setTextColorOnDialogButtons(dialog);
		dialog.show();
		// The flag is set only after show, so a failing create or show leaves it false.
		setReminderShown(true);
	}
	
	/**
	 * Verbirgt den Reminder-Dialog.
	 */
	private void hideReminderDialog(DialogInterface dialog) 
	{
		dialog.dismiss();
		setReminderShown(false);
	}
	
	
	private static void setReminderShown(boolean value) 
	{
		isReminderShown = value;
	}
	
	/**
	 * Gibt zurueck, ob der Reminder gerade angezeigt wird oder nicht.
	 * 
	 * @return  true, wenn der Reminder angezeigt wird
	 */
	static boolean isReminderShown() 
	{
		return isReminderShown;
	}
	
}
