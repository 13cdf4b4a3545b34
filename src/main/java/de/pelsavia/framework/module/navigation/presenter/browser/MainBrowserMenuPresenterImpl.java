/*
 * Fetches the menus in a ThreadFactory task, then applies them on the main looper and keeps their
 * entries' states and counters current. buildMenus fetches one menu per configured id, parses it
 * into FcmsMenu entries and passes the list to the view; entry states and counters are computed
 * after that. Later, ContentLoaded and login events repeat those two steps. Taps come back from
 * entries through triggerAction, scrolling arrives through onScrollChanged, and the toolbar uses
 * toogle. The optional topic refresher repeats the counter fetch on the shared handler until
 * stopCustomerTopicRefresher removes it.
 */
package de.pelsavia.framework.module.navigation.presenter.browser;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.navigation.menu.FcmsMenu;
import de.pelsavia.framework.module.navigation.menu.MenuLocation;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.presenter.general.IPresenter;
import de.pelsavia.framework.module.navigation.view.browser.IMainBrowserView;
import de.pelsavia.framework.module.navigation.view.browser.MainBrowserMenuViewImpl;
import de.pelsavia.framework.module.navigation.view.listentry.AbstractListEntry;
import de.pelsavia.framework.module.navigation.view.listentry.BaseListEntry;
import de.pelsavia.framework.module.navigation.view.listentry.TaggedCounterListEntry;
import de.pelsavia.framework.module.rating.Rating;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.web.FcmsUri;
import de.pelsavia.framework.utility.web.FcmsWebservice;
import de.pelsavia.webapp.oon.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main screen's menus: built from the site's menu data (_fWS/json/menu/&lt;id&gt;/fetch) for the
 * menu ids the config names, opened and closed for the toolbar, and their entries' taps. Entries with
 * a counter show the number of new articles in the logged-in customer's topics (menu/&lt;id&gt;/counters).
 */
public class MainBrowserMenuPresenterImpl implements IPresenter {

	/** How often the customer's topic counters are fetched again while the screen shows. */
	private static final long TOPIC_REFRESH_MS = 5 * 60 * 1000L;

	/**
	 * The screen. It gives the current URL and loads entry URLs, and it receives menu events when
	 * it also implements IEventDistributor.
	 */
	private final IMainBrowserView browser;
	private final MainBrowserMenuViewImpl view;
	/**
	 * Main-looper handler: every view update and the topic refresher run through it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The pending refresher; null when none is scheduled.
	 */
	private Runnable topicRefresher = null;

	public MainBrowserMenuPresenterImpl(IMainBrowserView browser, MainBrowserMenuViewImpl view) {
		this.browser = browser;
		this.view = view;
	}

	/** Fetches the menus whose ids the given config keys hold (unset keys are skipped) and hands them to the view. */
	public void buildMenus(final String[] idKeys, final MenuLocation location) {
		// The web calls run inside this task; the results reach the view only through the handler
		// post below.
		new ThreadFactory().trigger(() -> {
			final List<FcmsMenu> menus = new ArrayList<>();
			for (String key : idKeys) {
				String id = FcmsProperties.getInstance().getString(key);
				// A key that is unset, empty or holds the text null is skipped. For example, keys
				// {a, b} with only a set fetch one menu.
				if (id == null || id.isEmpty() || "null".equals(id)) {
					continue;
				}
				// One call per id, with the location's enum name as a query parameter.
				JSONObject data = new FcmsWebservice().call("menu", "fetch", id,
						new ArrayList<>(Collections.singletonList("location=" + location.name())));
				FcmsMenu menu = parse(id, data);
				// An unreadable menu comes back null and is left out, so the other menus still
				// show.
				if (menu != null) {
					menus.add(menu);
				}
			}
			// injectMenuValues must come first, because updateEntryStates reads the menus back
			// from the view. adjustCostumerType then starts its own background fetch.
			handler.post(() -> {
				view.injectMenuValues(menus);
				updateEntryStates();
				adjustCostumerType(menus);
			});
		});
	}

	private FcmsMenu parse(String id, JSONObject data) {
		try {
			// valueOf throws for an unknown type string. That lands in the catch like any missing
			// field and drops the whole menu, not just one entry.
			FcmsMenu menu = new FcmsMenu(id, MenuType.valueOf(data.getString("type")));
			JSONArray entries = data.getJSONArray("entries");
			for (int i = 0; i < entries.length(); i++) {
				JSONObject json = entries.getJSONObject(i);
				// An entry with counter true becomes a TaggedCounterListEntry, which
				// adjustCostumerType later updates; all other entries are plain BaseListEntry
				// objects.
				BaseListEntry entry = json.optBoolean("counter") ? new TaggedCounterListEntry(this) : new BaseListEntry(this);
				entry.setType(menu.getType());
				entry.setTitle(json.optString("title"));
				entry.setIconUrl(json.optString("icon"));
				// Without iconActive, the active icon reuses icon.
				entry.setIconUrlActive(json.optString("iconActive", json.optString("icon")));
				JSONObject action = json.getJSONObject("action");
				// The action and its type and value are required; a missing one drops the menu.
				entry.setAction(new AbstractListEntry.Action(action.getString("type"), action.getString("value")));
				menu.addListEntry(entry);
			}
			return menu;
		} catch (Exception e) {
			Logger.getLogger(this).error("Menü " + id + " nicht lesbar: " + e);
			return null;
		}
	}

	@Override
	public boolean isShown(MenuType type) {
		return view.isShown(type);
	}

	public void hide(MenuType type) {
		view.close(type);
	}

	/** Opens or closes the menu; an opened side menu or overflow closes the login layer (its events). */
	public void toogle(MenuType type) {
		view.toogle(type);
		// Checked after the toggle, so events go out only on opening, never on closing.
		if (view.isShown(type) && browser instanceof IEventDistributor) {
			if (type == MenuType.menuSideways) {
				((IEventDistributor) browser).triggerEvent(IEventDistributor.Event.NavigationOpened);
			} else if (type == MenuType.overflow) {
				((IEventDistributor) browser).triggerEvent(IEventDistributor.Event.OverflowTriggered);
			}
		}
	}

	/**
	 * An entry was tapped: "url" loads its URL in the screen (offline: the offline notice); "native" runs the
	 * app's function of that name (settings, locate, rating; the version entry shows its information on a long press).
	 */
	@Override
	public void triggerAction(BaseListEntry entry, String actionValue) {
		Context context = view.getRootView().getContext();
		// Bottom-bar entries leave their bar open; a tap in any other menu closes it.
		if (entry.getType() != MenuType.menuBottom) {
			hide(entry.getType());
		}
		// URL entries are recognized by the action type, and native ones by the value compared
		// without regard to case. An unknown value does nothing.
		if ("url".equals(entry.getAction().getType())) {
			if (GlobalState.getInstance().isOnline()) {
				// actionValue is passed as given here, while updateEntryStates compares against
				// buildBaseUrl of the entry's value.
				browser.loadUrl(actionValue);
			} else {
				view.showToastMessage(context.getString(R.string.feedback_user_offline));
			}
		} else if ("settings".equalsIgnoreCase(actionValue)) {
			BaseActivity.startActivity(context, ResultCode.getInstance().getResultCode((Activity) context), 2001, null);
		} else if ("locate".equalsIgnoreCase(actionValue) && browser instanceof IEventDistributor) {
			((IEventDistributor) browser).triggerEvent(IEventDistributor.Event.OpenLocateSelector);
		} else if ("rating".equalsIgnoreCase(actionValue)) {
			Rating.openGooglePlayToRate(context);
		}
	}

	/** The bottom bar gives way while the page scrolls down and comes back when it scrolls up. */
	public void onScrollChanged(int top, int oldTop) {
		// top > oldTop means the page moved down: top 120 after 80 closes the bar, 80 after 120
		// opens it, and equal values change nothing. The isShown checks avoid opening or closing
		// twice.
		if (top > oldTop && view.isShown(MenuType.menuBottom)) {
			view.close(MenuType.menuBottom);
		} else if (top < oldTop && !view.isShown(MenuType.menuBottom)) {
			view.open(MenuType.menuBottom);
		}
	}

	public void triggerMenuEvent(IEventDistributor.Event event) {
		// A new page moves the ACTIVE mark, and a login change refetches or zeroes the counters.
		// Other events are ignored.
		if (event == IEventDistributor.Event.ContentLoaded) {
			updateEntryStates();
		} else if (event == IEventDistributor.Event.LoggedIn || event == IEventDistributor.Event.LoggedOut) {
			adjustCostumerType(view.getMenuList());
		}
	}

	/** The current page's entry is active; offline, the entries that load a page are disabled. */
	private void updateEntryStates() {
		// Trailing slashes are removed on both sides, so a page with or without one still matches
		// its entry.
		String current = browser.getUrl() == null ? null : FcmsUri.removeTrailingSlash(browser.getUrl());
		for (FcmsMenu menu : view.getMenuList()) {
			for (BaseListEntry entry : menu.getListEntries().values()) {
				boolean isUrl = "url".equals(entry.getAction().getType());
				// Being offline wins over a match: the current page's entry is also DISABLE when
				// offline.
				if (isUrl && !GlobalState.getInstance().isOnline()) {
					entry.setState(AbstractListEntry.State.DISABLE);
				} else if (isUrl && current != null
						&& current.equals(FcmsUri.removeTrailingSlash(BaseClass.getInstance().buildBaseUrl(entry.getAction().getValue())))) {
					entry.setState(AbstractListEntry.State.ACTIVE);
				} else {
					entry.setState(AbstractListEntry.State.INACTIVE);
				}
				// Each entry is re-rendered right after its state is set.
				view.evalEntryState(entry);
			}
		}
	}

	/** The topic counters belong to the logged-in customer: fetched when logged in, none otherwise. */
	public void adjustCostumerType(final List<FcmsMenu> menus) {
		// Read once before the task starts, so a login change during the fetches takes effect only
		// on the next call.
		final boolean logged = GlobalState.getInstance().isLogged();
		new ThreadFactory().trigger(() -> {
			for (final FcmsMenu menu : menus) {
				// One counters call per menu. When logged out, the network is skipped and counters
				// is null.
				JSONObject counters = logged ? new FcmsWebservice().call("menu", "counters", menu.getId()) : null;
				handler.post(() -> {
					for (BaseListEntry entry : menu.getListEntries().values()) {
						if (entry instanceof TaggedCounterListEntry) {
							((TaggedCounterListEntry) entry).setCounter(counters == null ? 0 : counters.optInt("count"));
							view.evalEntryState(entry);
						}
					}
				});
			}
		});
	}

	public void startCustomerTopicRefresher(final List<FcmsMenu> menus) {
		stopCustomerTopicRefresher();
		// Each run updates the counters and schedules itself again, so it repeats every 300000 ms
		// (5 × 60 × 1000) until stopped.
		topicRefresher = new Runnable() {
			@Override
			public void run() {
				// An empty list means the view's menus at run time are used.
				adjustCostumerType(menus.isEmpty() ? view.getMenuList() : menus);
				handler.postDelayed(this, TOPIC_REFRESH_MS);
			}
		};
		// The first run comes after one interval, not at once. The old refresher was removed
		// above, so only one loop is alive.
		handler.postDelayed(topicRefresher, TOPIC_REFRESH_MS);
	}

	public void stopCustomerTopicRefresher() {
		if (topicRefresher != null) {
			// Removal needs the same Runnable instance, which is why it is kept in a field.
			handler.removeCallbacks(topicRefresher);
			topicRefresher = null;
		}
	}
}
