/*
 * Receives the presenter's results: createCustomerTopicEntry with the following state, one
 * createServiceEntry per service map, and hideProgressDialog once the answer is in.
 */
package de.pelsavia.framework.module.push.view;

import de.pelsavia.framework.core.mvp.FcmsMvp;

import java.util.Map;

/**
 * A push settings screen as the presenter fills it: the customer-topics switch (top level only), then one
 * entry per service of the tree level.
 */
public interface IPushServiceView extends FcmsMvp.View {

	void createCustomerTopicEntry(boolean isFollowing);

	void createServiceEntry(Map<String, Object> service);

	void hideProgressDialog();
}
