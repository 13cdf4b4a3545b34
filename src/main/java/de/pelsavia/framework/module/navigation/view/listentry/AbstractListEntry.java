/*
 * Base of the menu entries. The presenter sets the action, type and state, the adapter inflates
 * the row once and reads it back with getRoot, and subclasses decide in onClick what a tap does.
 * The root view carries the entry as its tag, so code holding only the view can get back to its
 * entry.
 */
package de.pelsavia.framework.module.navigation.view.listentry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.presenter.general.IPresenter;
import de.pelsavia.framework.utility.ui.UiHelperClass;

/**
 * An entry of a menu: its action, the menu it belongs to, its state and its row view (which carries
 * the entry as its tag).
 */
public abstract class AbstractListEntry {

	/** How an entry shows: the current page's entry is active, one that needs the network is disabled offline. */
	public enum State {
		ACTIVE,
		INACTIVE,
		DISABLE
	}

	/** What a tap does: a URL to load ("url") or one of the app's own functions ("native"), named by its value. */
	public static class Action {
		private final String type;
		private final String value;

		public Action(String type, String value) {
			this.type = type;
			this.value = value;
		}

		public String getType() {
			return type;
		}

		public String getValue() {
			return value;
		}
	}

	protected final UiHelperClass uiHelperClass = new UiHelperClass();
	private final IPresenter presenter;
	/**
	 * A url action with a null value until setAction replaces it.
	 */
	private Action action = new Action("url", null);
	private MenuType type;
	/**
	 * Starts as INACTIVE; the presenter sets ACTIVE or DISABLE on each state update.
	 */
	private State state = State.INACTIVE;
	private View root;

	public AbstractListEntry(IPresenter presenter) {
		this.presenter = presenter;
	}

	public IPresenter getPresenter() {
		return presenter;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public MenuType getType() {
		return type;
	}

	public void setType(MenuType type) {
		this.type = type;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public View getRoot() {
		return root;
	}

	/** Inflates the entry's view, which becomes its root. */
	public View inflateLayout(Context context, int layoutFile, boolean attachToRoot) {
		// Inflated without a parent, so attachToRoot has no effect and the layout root's layout
		// parameters are not applied. Every call replaces the previous root.
		root = LayoutInflater.from(context).inflate(layoutFile, null, attachToRoot);
		// The tag links the view back to this entry.
		root.setTag(this);
		return root;
	}

	protected Logger getLogger() {
		return Logger.getLogger(this);
	}

	public abstract void onClick();
}
