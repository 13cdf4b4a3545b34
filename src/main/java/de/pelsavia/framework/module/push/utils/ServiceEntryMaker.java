/*
 * Turns one service map of the push services tree into a preference and adds it to the category,
 * or to the screen when there is none. A service whose hasChildren is true becomes a plain entry
 * that opens the next level; any other becomes a switch whose changes go through the presenter to
 * a new PushNotificationSetupTask.
 */
package de.pelsavia.framework.module.push.utils;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.Preference;
import android.widget.Toast;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.module.push.presenter.IPushServicePresenter;
import de.pelsavia.framework.module.push.pushedarticle.PushNotificationSetupTask;
import de.pelsavia.framework.module.push.view.PushServiceSubActivity;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.webapp.oon.R;

import java.util.Map;

/**
 * One service of the push services tree as a preference: a service with a sub-tree opens PushServiceSubActivity
 * (extras treeId, label), any other is a switch that subscribes or unsubscribes it.
 */
public class ServiceEntryMaker {

	private final IPushServicePresenter presenter;

	public ServiceEntryMaker(IPushServicePresenter presenter) {
		this.presenter = presenter;
	}

	/** Adds the service to the category, or without one to root. */
	public void build(PreferenceScreen root, Map<String, Object> service, PreferenceCategory category) {
		final Context context = root.getContext();
		final PreferenceGroup group = category != null ? category : root;
		final String id = UtilsMap.getString("id", service);
		final String label = UtilsMap.getString("label", service);
		final String type = UtilsMap.getString("type", service);

		// hasChildren and subscribed count only when they are TRUE, so a missing value means no
		// sub-tree and not subscribed.
		if (Boolean.TRUE.equals(UtilsMap.getBoolean("hasChildren", service))) {
			Preference subTree = new Preference(context);
			subTree.setTitle(label);
			subTree.setIntent(new Intent(context, PushServiceSubActivity.class).putExtra("treeId", id).putExtra("label", label));
			group.addPreference(subTree);
			return;
		}
		CheckBoxPreference toggle = new CheckBoxPreference(context);
		toggle.setWidgetLayoutResource(R.layout.preference_switch_layout);
		toggle.setTitle(label);
		toggle.setChecked(Boolean.TRUE.equals(UtilsMap.getBoolean("subscribed", service)));
		// Offline the switch keeps its state; online the change goes to the site.
		toggle.setOnPreferenceChangeListener((preference, newValue) -> {
			if (!GlobalState.getInstance().isOnline()) {
				Toast.makeText(context, R.string.message_offline_start_dialog_news_app, Toast.LENGTH_SHORT).show();
				// Returning false rejects the new value, so the switch stays as it was.
				return false;
			}
			// The task gets the application context and no callback, so the site's answer only
			// shows as a toast; the switch shows the new value at once, as true is returned before
			// that answer comes.
			presenter.enablePushService((boolean) newValue, type, id,
					new PushNotificationSetupTask(context.getApplicationContext(), null), new FirebaseHelper());
			return true;
		});
		group.addPreference(toggle);
	}
}
