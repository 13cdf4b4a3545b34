/*
 * List entry that adds a count badge to the base entry's rendering. The count is shown when it is
 * positive, and the badge is hidden otherwise.
 */
package de.pelsavia.framework.module.navigation.view.listentry;

import android.view.View;
import android.widget.TextView;

import de.pelsavia.framework.module.navigation.presenter.general.IPresenter;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

public class TaggedCounterListEntry extends BaseListEntry {

	private int counter = 0;

	public TaggedCounterListEntry(IPresenter presenter) {
		super(presenter);
	}

	@Override
	public void evalState() {
		// The base state is applied first. The badge is updated only when a root view and a
		// counter view exist, and visibility is switched on the counter text's parent container.
		super.evalState();
		if (this.getRoot() == null) {
			return;
		}

		TextView tv = this.getCounterTextView();
		if (tv != null) {
			UiHelperClass uiHelperClass = new UiHelperClass();
			if (this.shouldCounterBeShown()) {
				tv.setText("" + this.counter);
				uiHelperClass.showView(View.class.cast(tv.getParent()));
			} else {
				uiHelperClass.hide(View.class.cast(tv.getParent()));
			}
		}
	}

	private boolean shouldCounterBeShown() {
		return this.counter > 0;
	}

	private TextView getCounterTextView() {
		return this.getRoot().findViewById(R.id.list_entry_counter);
	}

	public void setCounter(int counter) {
		// Only stores the value; the badge reflects it at the next evalState.
		this.counter = counter;
	}
}
