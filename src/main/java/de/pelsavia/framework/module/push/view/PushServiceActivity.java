/*
 * Builds the push-notification settings screen from a preference XML and fills it through
 * callbacks from a presenter that is created with this activity as its view. On start it shows a
 * progress dialog and asks the presenter for data with a null id. The presenter then calls
 * createCustomerTopicEntry and createServiceEntry. The customer-topic category is built on the
 * first call only. Later calls just refresh its switch. The login state from GlobalState decides
 * whether the switch is enabled and what the login entry says. The login callback and notify keep
 * both up to date.
 */
package de.pelsavia.framework.module.push.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.acitivity.BasePreferenceActivity;
import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.module.login.WebLoginHandler;
import de.pelsavia.framework.module.push.presenter.IPushServicePresenter;
import de.pelsavia.framework.module.push.presenter.PushServicePresenterImpl;
import de.pelsavia.framework.module.push.pushedarticle.PushNotificationSetupTask;
import de.pelsavia.framework.module.push.utils.FirebaseHelper;
import de.pelsavia.framework.module.push.utils.ServiceEntryMaker;
import de.pelsavia.webapp.oon.R;

import java.util.HashMap;
import java.util.Map;

import needle.Needle;

public class PushServiceActivity extends BasePreferenceActivity implements IPushServiceView {

	private static final String KEY_SWITCH_PREF_CUSTOMER_TOPICS = "pushservices_setting_switch_customertopics";
	private static final String KEY_LOG_PREF_CUSTOMER_TOPICS = "pushservices_setting_logpref_customertopics";


	/**
	 * The "root_wrapper" screen from the XML. Every category built here is appended to it, so it
	 * must be set before the presenter can call back.
	 */
	private PreferenceScreen root = null;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
	 */
	private Handler handler = null;
	/**
	 * Set on the first createCustomerTopicEntry call. Later calls, such as those after a login
	 * refetch, only update the existing switch instead of adding a second category.
	 */
	private boolean isInitialized = false;

	private IPushServicePresenter presenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings_pushservices);
		this.root = (PreferenceScreen)findPreference("root_wrapper");
		handler = new Handler();
		// The presenter needs this view, and init triggers callbacks that use root and handler, so
		// both are assigned first.
		presenter = new PushServicePresenterImpl(this);
		init();
	}

	private void init() {

		showProgressDialog();
		// A null id requests the top level. PushServiceSubActivity passes its treeId extra here
		// instead.
		presenter.fetchData(null);
	}

	@Override
	public void createCustomerTopicEntry(boolean isFollowing) {

		// The first build runs on the calling thread without posting. Only the refresh branch is
		// pushed to the main thread.
		if(!isInitialized) {
			isInitialized = true;
			final PreferenceCategory customerTopcisCategory = new PreferenceCategory(this);

			customerTopcisCategory.setTitle(getResources().getString(R.string.customer_topics_settings_title));

			final CheckBoxPreference swichtPreferencePref = createCustomerTopicsToggle(this, KEY_SWITCH_PREF_CUSTOMER_TOPICS);
			final Preference loginPref = createCustomerTopicsLogin();

			final Preference categoryDescription = new Preference(this);
			categoryDescription.setSummary(getResources().getString(R.string.customer_topics_settings_summary));
			getUiHelper().setColorOnPreferenceSummary(categoryDescription, getUiHelper().getColor(this, R.color.settings_auto_download_summary_text_color));

			root.addPreference(customerTopcisCategory);
			customerTopcisCategory.addPreference(categoryDescription);
			customerTopcisCategory.addPreference(swichtPreferencePref);
			// setChecked on a CheckBoxPreference does not go through the change listener, so
			// applying the fetched state below does not call enablePushService.
			swichtPreferencePref.setOnPreferenceChangeListener(new CustomerTopicsSwitchListener(presenter));
			customerTopcisCategory.addPreference(loginPref);

			// On first build the checked state follows isFollowing alone. The enabled state was
			// already set from the login state in createCustomerTopicsToggle.
			swichtPreferencePref.setChecked(isFollowing);
			customerTopcisCategory.addPreference(loginPref);
		}
		else {
			// Already built: only refresh the switch state
			Needle.onMainThread().execute(() -> {
				// The refresh checks the switch only when the user is both following and logged
				// in. For example, isFollowing true while logged out gives an unchecked, disabled
				// switch.
				CheckBoxPreference swichtPreferencePref = (CheckBoxPreference) findPreference(KEY_SWITCH_PREF_CUSTOMER_TOPICS);
				if (swichtPreferencePref != null) {
					swichtPreferencePref.setChecked(isFollowing && isUserLogged());
					swichtPreferencePref.setEnabled(isUserLogged());
				}
			});
		}
	}

	@Override
	public void createServiceEntry(Map<String, Object> service) {

		// Posted to the main thread. Each call appends another "more" category with its own
		// description, so two calls produce two categories.
		handler.post(() -> {
			final PreferenceCategory categoryPreferences = new PreferenceCategory(this);
			categoryPreferences.setTitle(getResources().getString(R.string.customer_topics_settings_more_title));
			root.addPreference(categoryPreferences);

			final Preference categoryDescription = new Preference(this);
			categoryDescription.setSummary(getResources().getString(R.string.pushservices_settings_summary));
			getUiHelper().setColorOnPreferenceSummary(categoryDescription, getUiHelper().getColor(this, R.color.settings_auto_download_summary_text_color));
			categoryPreferences.addPreference(categoryDescription);

			// The entries go under the category created above. PushServiceSubActivity passes null
			// here and adds entries straight to root.
			new ServiceEntryMaker(presenter).build(root, service, categoryPreferences);
		});
	}

	private Preference createCustomerTopicsLogin() {
		Preference loginPref = new Preference(this);
		loginPref.setKey(KEY_LOG_PREF_CUSTOMER_TOPICS);

		// With a webview login, a click opens another activity with the login URL and nothing here
		// updates the state afterwards. Otherwise the inherited loginLayerHandler is used and
		// reports back through its callback.
		if(WebLoginHandler.shouldUseWebview()) {
			loginPref.setTitle(getResources().getString(R.string.customer_topics_settings_login_title));
			loginPref.setSummary(getCustomerTopicDescription(this, isUserLogged()));
			loginPref.setOnPreferenceClickListener(pref -> {
				final Map<String, String> params = new HashMap<String, String>();
				params.put("url", WebLoginHandler.url());
				BaseActivity.startActivity(this, 2022, 2011, params);
				return true;
			});
		}
		else {
			loginPref.setTitle(getResources().getString(R.string.customer_topics_settings_login_title));
			loginPref.setSummary(getCustomerTopicDescription(this, isUserLogged()));
			getUiHelper().setColorOnPreferenceSummary(loginPref, getUiHelper().getColor(this, R.color.settings_auto_download_summary_text_color));

			// This listener is replaced at once by refreshLoginPref below, so a click ends up
			// showing the login layer.
			loginPref.setOnPreferenceClickListener(pref -> loginLayerHandler.loadContent("view", "loginlayer"));
			refreshLoginPref(loginPref, isUserLogged());

			// args[0] must be a boolean. A missing or non-boolean value is logged and isLogged
			// stays false, so the summary reads logged out. The refetch then reaches the refresh
			// branch of createCustomerTopicEntry to update the switch.
			this.loginLayerHandler.setLoginCallback(args -> Needle.onMainThread().execute(() -> {
				boolean isLogged = false;
				try {
					isLogged = (boolean) args[0];
				} catch (Exception e) {
					getLogger().error(e);
				}
				refreshLoginPref(loginPref, isLogged);
				presenter.fetchData(null);
			}));
		}

		return loginPref;
	}

	private void refreshLoginPref(Preference loginPref, boolean isLogged) {

		loginPref.setOnPreferenceClickListener(pref -> {
			loginLayerHandler.show();
			return true;
		});

		loginPref.setSummary(getCustomerTopicDescription(this, isLogged));
	}

	/**
	 * The switch starts disabled when no user is logged in, so it cannot be toggled until notify
	 * or a refetch enables it.
	 */
	private CheckBoxPreference createCustomerTopicsToggle(final Context context, String key) {

		final CheckBoxPreference customerTopicToggle = new CheckBoxPreference(context);
		customerTopicToggle.setWidgetLayoutResource(R.layout.preference_switch_layout);
		customerTopicToggle.setKey(key);
		customerTopicToggle.setTitle(R.string.customer_topics_settings_switch_title);
		customerTopicToggle.setSummary(context.getResources().getString(R.string.customer_topics_settings_switch_subtitle));
		getUiHelper().setColorOnPreferenceSummary(customerTopicToggle, getUiHelper().getColor(this, R.color.settings_auto_download_summary_text_color));
		setState(customerTopicToggle, isUserLogged());
		return customerTopicToggle;
	}

	private void setState(Preference preference, boolean isEnabled) {
		preference.setEnabled(isEnabled);
	}

	private boolean isUserLogged() {
		return GlobalState.getInstance().isLogged();
	}

	private String getCustomerTopicDescription(Context context, boolean isLoggedIn)
	{
		final Resources res = context.getResources();

		if(isLoggedIn) return res.getString(R.string.customer_topics_settings_user_login_state);
		else return res.getString(R.string.customer_topics_settings_user_logout_state);
	}

	@Override
	public void goBack() {

		// If toggleLogin returns true, the back press is consumed by the login layer and the
		// activity stays open.
		if(this.loginLayerHandler.toggleLogin()) return;
		finish();
	}

	@Override
	public void notify(Object... params) {

		// params[0] must be the boolean login state. Calls with no params are ignored.
		if (params == null || params.length == 0) return;
		try {
			// Updates the switch's enabled state and the login summary on the main thread. Unlike
			// the refresh branch, the switch's checked state is left unchanged.
			this.handler.post(() -> {
				boolean isLogged = (boolean) params[0];
				CheckBoxPreference swichtPreferencePref = (CheckBoxPreference) findPreference(KEY_SWITCH_PREF_CUSTOMER_TOPICS);

				setState(swichtPreferencePref, isLogged);

				Preference loginPref = findPreference(KEY_LOG_PREF_CUSTOMER_TOPICS);
				loginPref.setSummary(getCustomerTopicDescription(this, isLogged));
			});

		} catch (Exception e) {
			getLogger().error(e);
		}
	}

	/**
	 * Static so it holds only the presenter and no reference to the activity.
	 */
	private static class CustomerTopicsSwitchListener implements Preference.OnPreferenceChangeListener {

		private final IPushServicePresenter presenter;

		private CustomerTopicsSwitchListener(IPushServicePresenter presenter) {
			this.presenter = presenter;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// When offline it shows a toast and returns false. Returning false rejects the change,
			// so the checkbox keeps its previous value.
			if(GlobalState.getInstance().isOnline()) {
				try {
					boolean value = (boolean) newValue;
					PushNotificationSetupTask pushSetupTask = new PushNotificationSetupTask(preference.getContext().getApplicationContext(), null);
					// The new value is passed under the "customerTopic" name. Any exception,
					// including a non-boolean value, is logged and rejects the change.
					presenter.enablePushService(value, "customerTopic", null, pushSetupTask, new FirebaseHelper());
				} catch (Exception e) {
					Logger.getLogger(CustomerTopicsSwitchListener.class).error(e);
					return false;
				}
				return true;
			}
			else {
				Toast.makeText(preference.getContext(), de.pelsavia.webapp.oon.R.string.message_offline_start_dialog_news_app, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	}
}
