/*
 * Shows one branch of the push services. The title comes from the "label" intent extra and the
 * data is fetched with the "treeId" extra. Each service the presenter returns is built by
 * ServiceEntryMaker directly under root, with no category or description. The customer-topic
 * callback does nothing, so that section never appears here.
 */
package de.pelsavia.framework.module.push.view;

import android.os.Bundle;
import android.preference.PreferenceScreen;

import de.pelsavia.framework.core.acitivity.BasePreferenceActivity;
import de.pelsavia.framework.module.push.presenter.IPushServicePresenter;
import de.pelsavia.framework.module.push.presenter.PushServicePresenterImpl;
import de.pelsavia.framework.module.push.utils.ServiceEntryMaker;
import de.pelsavia.webapp.oon.R;

import java.util.Map;

public class PushServiceSubActivity extends BasePreferenceActivity implements IPushServiceView {

	private PreferenceScreen root;
	private IPushServicePresenter presenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntentTitle());

		addPreferencesFromResource(R.xml.settings_pushservices);
		this.root = (PreferenceScreen)findPreference("root_wrapper");
		presenter = new PushServicePresenterImpl(this);
		showProgressDialog();
		// If the treeId extra is missing, this passes null, which is the same request
		// PushServiceActivity makes.
		presenter.fetchData(getTreeId());
	}

	private String getTreeId() {
		return this.getIntent().getStringExtra("treeId");
	}

	private String getIntentTitle() {
		return this.getIntent().getStringExtra("label");
	}

	@Override
	public void goBack() {
		finish();
	}

	@Override
	public void createCustomerTopicEntry(boolean isFollowing) { }

	@Override
	public void createServiceEntry(Map<String, Object> service) {

		doOnUiThread(() -> new ServiceEntryMaker(presenter).build(root, service, null));
	}
}
