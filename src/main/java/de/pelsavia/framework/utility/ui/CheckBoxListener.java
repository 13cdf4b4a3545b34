package de.pelsavia.framework.utility.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.module.push.breakingnews.INotificationCallback;
import de.pelsavia.framework.module.push.breakingnews.PushNotification;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.webapp.oon.R;

/**
 * Dieser Listener ist für das Aktivieren und Deaktivieren der Push Notification über die CheckBox in den Einstellungen zuständig
 */
public class CheckBoxListener extends BasicClass implements Preference.OnPreferenceClickListener, INotificationCallback {

	/** aktuelle CheckBox für Push Notification */
	private CheckBoxPreference checkBox = null;

	/** Context für Dialoge und Toasts */
	private Context context = null;

	/** Ladeindikator */
	private ProgressDialog waitingDialog = null;
	
	/** Status der CheckBox vor dem Aufruf */
	private boolean stateBeforeClick = false;



	/**
	 * Erhält eine CheckBox für die Push Notification.
	 * @param checkBox für die Push Notification.
	 */
	public CheckBoxListener(Preference checkBox) {
		// The preference must be a CheckBoxPreference, or the cast throws.
		this.checkBox = (CheckBoxPreference) checkBox;
		this.context = checkBox.getContext();
	}


	/**
	 * Bekommt den Rückgabewert vom PushService.
	 */
	@Override
	public void notifyCallback( final int returnValue) {
		// waitingDialog is only created in the online branch of onPreferenceClick, so this
		// callback relies on that branch having run first.
		this.waitingDialog.dismiss();
		
		// -1 is an error and restores the state from before the click. 1 and 0 confirm enable and
		// disable. Any other value only closes the waiting dialog.
		if( returnValue == -1 ){
			this.checkBox.setChecked( this.stateBeforeClick );
			SystemInterface.showToast(
					this.context,
					this.context.getResources().getString( R.string.error_push_notification ),
					Toast.LENGTH_SHORT );
		}else if( returnValue == 1 ){
			SystemInterface.showToast(
					this.context,
					this.context.getResources().getString( R.string.push_notification_are_enabled ),
					Toast.LENGTH_SHORT );
			this.checkBox.setChecked( true );
			new PushNotification().setIsNotificationAllowedByUser( true );
		}else if( returnValue == 0 ){
			SystemInterface.showToast(
					this.context,
					this.context.getResources().getString( R.string.push_notification_are_disabled ),
					Toast.LENGTH_SHORT );
			this.checkBox.setChecked( false );
			new PushNotification().setIsNotificationAllowedByUser( false );
		}
	}

	
	/**
	 * Aktiviert bzw. deaktiviert die Push Notification je nach Zustand der CheckBox.
	 */
	@Override
	public boolean onPreferenceClick( Preference preference ) {
		boolean returnValue = true;
		
		// When offline, no push request is sent and the waiting dialog is not shown; the checkbox,
		// already toggled by the click, is set back.
		if( ! GlobalState.getInstance().isOnline() ){
			this.checkBox.setChecked( ! checkBox.isChecked() );
			OfflineUserFeedback.show( this.context );
		} else {
			// The checkbox has already toggled when this listener runs, so the negation gives the
			// state before the click, which is restored on error.
			this.stateBeforeClick = !checkBox.isChecked();
			this.waitingDialog = ProgressDialog.show(
					this.context,
					this.context.getResources().getString(R.string.settings_common_things_pushnotification_please_wait_dialog_title ),
					this.context.getResources().getString(R.string.settings_common_things_pushnotification_please_wait_dialog_text),
					true );

			// isChecked is the state the user just requested.
			if( checkBox.isChecked() ){
				new PushNotification().enable( this.context, this );
			} else {
				new PushNotification().disable( this.context, this );
				// False is returned only when disabling has been started. The enable path and the
				// offline path return true.
				returnValue = false;
			}
		}
		
		return returnValue;
	}
}
