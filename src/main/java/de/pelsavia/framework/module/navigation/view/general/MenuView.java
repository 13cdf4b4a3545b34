/*
 * Base view that wires a list of menus into the screen layout. Overflow and sideways menus become
 * ListViews backed by a MenuAdapter. The bottom menu becomes inflated entry views placed side by
 * side in a BottomNavigation, each with an equal share of the width. After injectMenuValues, open,
 * close and toogle show or hide each menu by its type, looking its view up in the root view by id
 * on every call. Entry clicks go to the entry's onClick, and a long click on the version entry
 * opens the AppInformation dialog.
 */
package de.pelsavia.framework.module.navigation.view.general;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.annimon.stream.Stream;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.module.navigation.menu.FcmsMenu;
import de.pelsavia.framework.module.navigation.menu.MenuAdapter;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.presenter.general.IPresenter;
import de.pelsavia.framework.module.navigation.view.listentry.BaseListEntry;
import de.pelsavia.framework.module.navigation.view.listentry.TaggedCounterListEntry;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MenuView implements IMenuView, DrawerLayout.DrawerListener {

	private ViewGroup rootView = null;
	private IPresenter presenter = null;
	/**
	 * Starts empty so getMenuList has a list before the first injection. injectMenuValues replaces
	 * it with the given list.
	 */
	private List<FcmsMenu> menuList = new ArrayList<>();

	public MenuView(ViewGroup rootView) {
		this.rootView = rootView;
	}

	@Override
	public void injectMenuValues(List<FcmsMenu> list) {
		// One try covers the whole loop. An exception while setting up one menu is logged, and the
		// menus after it in the list are skipped.
		try {
			this.menuList = list;
			// Each menu type maps to a fixed view id in the root layout. Menus of any other type
			// are ignored.
			Stream.of(list).forEach(menu -> {
				MenuType menuType = menu.getType();
				MenuAdapter menuAdapter = new MenuAdapter(menu);

				if (MenuType.overflow == menuType) {
					initListViewMenu(this.rootView.findViewById(R.id.list_overflow), menuAdapter);

				} else if (MenuType.menuSideways == menuType) {
					DrawerLayout drawer = this.rootView.findViewById(R.id.drawer);
					// Registers this view for drawer callbacks, but the four DrawerListener
					// methods below are empty.
					drawer.setDrawerListener(this);
					initListViewMenu(this.rootView.findViewById(R.id.list_sideways), menuAdapter);

				} else if (MenuType.menuBottom == menuType) {
					BottomNavigation navigation = this.rootView.findViewById(R.id.commandNavi);
					initBottomMenu(navigation, menu);
				}
			});

		} catch (Exception e) {
			Logger.getLogger(this).error(e);
		}
	}

	private void initBottomMenu(BottomNavigation navigation, FcmsMenu menu) {
		// Both arguments are needed. Otherwise the failure is logged with their values and no
		// entries are built.
		if (navigation != null && menu != null) {
			Map<Integer, BaseListEntry> listEntries = menu.getListEntries();
			UiHelperClass uhc = new UiHelperClass();
			// The entries are built inside this callback, where navigation.getWidth() is read. A
			// width of 0 makes entryWidth 0, so nothing is added or shown.
			uhc.requestLayoutOnGlobalLayoutEvent(navigation, () -> {
				int menuSize = listEntries.size();
				int entryWidth = this.calculateListEntryWidth(menuSize, navigation.getWidth());
				if (menuSize > 0 && entryWidth > 0) {
					// Entries are fetched by the keys 1 through size, so the map is expected to be
					// keyed from 1 in display order.
					for (int i = 1; i <= listEntries.size(); ++i) {
						// The height is MATCH_PARENT. The width is an equal share, e.g.
						// 1080 px across 4 entries gives 270 px each.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(entryWidth, LinearLayout.LayoutParams.MATCH_PARENT);
						BaseListEntry entry = listEntries.get(i);
						View view;
						if (entry instanceof TaggedCounterListEntry) {
							// Counter entries get the layout that holds the counter badge, and
							// every other entry gets the plain bottom layout.
							view = entry.inflateLayout(this.getRootView().getContext(), R.layout.tagged_counter_list_entry,  false);
						} else {
							view = entry.inflateLayout(this.getRootView().getContext(), R.layout.base_list_entry_mainbrowser_bottom,  false);
						}

						view.setLayoutParams(layoutParams);
						// The click listener goes on the entry's root, which is the view added to
						// the navigation. evalState then applies the title, colors and icon.
						this.addClickEvent(entry.getRoot(), entry);
						navigation.addView(entry.getRoot());
						entry.evalState();
					}

					uhc.showView(navigation);
				}

			}, 20);
		} else {
			this.getLogger().panic("Fehler bei der Erstellung des Bottom-Menü: " + navigation + ", " + menu);
		}
	}

	@Override
	public void onOrientationChange() {
		// Waits for the next layout pass of the root, then removes itself, so it runs once per
		// call.
		this.rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				MenuView.this.rootView.removeOnLayoutChangeListener(this);
				// After a further 100 ms, each existing child of the bottom navigation gets the
				// new equal share of the width, e.g. 1920 px across 4 children gives 480 px. A
				// layout is requested even when nothing was resized.
				MenuView.this.rootView.postDelayed(() -> {
					BottomNavigation navigation = MenuView.this.rootView.findViewById(R.id.commandNavi);
					if (navigation == null) {
						return;
					}
					int listEntriesSize = navigation.getChildCount();
					int entryWidth = calculateListEntryWidth(navigation.getChildCount(), navigation.getWidth());
					if (entryWidth > 0 && listEntriesSize > 0) {
						for (int i = 0; i < listEntriesSize; ++i) {
							ViewGroup.LayoutParams layoutParams = navigation.getChildAt(i).getLayoutParams();
							layoutParams.width = entryWidth;
						}
					}
					navigation.requestLayout();
				}, 100L);
			}
		});
	}

	private int calculateListEntryWidth(int menuSize, int containerWidth) {
		// Integer division leaves any remainder unused: 1080 px across 7 entries gives 154 px
		// each, 2 px short in total. Zero entries give 0, which callers treat as nothing to lay
		// out.
		return menuSize == 0 ? 0 : containerWidth / menuSize;
	}

	private void initListViewMenu(ListView listView, MenuAdapter menuAdapter) {
		if (listView == null) {
			this.getLogger().error("Fehler in initListViewMenu");
			return;
		}

		this.addClickEvent(listView);
		listView.setAdapter(menuAdapter);
	}

	private void addClickEvent(View root, BaseListEntry entry) {
		if (root != null && entry != null) {
			root.setOnClickListener(view -> entry.onClick());
		}
	}

	private void addClickEvent(ListView listView) {
		listView.setOnItemClickListener((parent, view, position, id) -> {
			// The row view's tag is expected to hold its BaseListEntry.
			BaseListEntry entry = (BaseListEntry) view.getTag();
			entry.onClick();
		});

		listView.setOnItemLongClickListener((parent, view, position, id) -> {
			BaseListEntry entry = (BaseListEntry) view.getTag();
			// Returning true only for the version entry consumes that long click; for other
			// entries it stays unhandled. The version entry shows the information dialog and
			// closes its own menu.
			boolean isVersionEntry = entry.isVersionEntry();
			if (isVersionEntry) {
				AppInformation.dialog(this.getRootView().getContext());
				this.close(entry.getType());
			}

			return isVersionEntry;
		});
	}

	@Override
	public void showToastMessage(String message) {
		SystemInterface.showToast(this.getRootView().getContext(), message, Toast.LENGTH_SHORT);
	}

	@Override
	public boolean isShown(MenuType type) {
		if (MenuType.menuSideways == type) {
			// The drawer id must resolve to a SideWaysNavigation, since the open state is read
			// through isNavigationShown.
			SideWaysNavigation navigation = this.getRootView().findViewById(R.id.drawer);
			return navigation.isNavigationShown();
		} else if (MenuType.overflow == type) {
			return this.rootView.findViewById(R.id.list_overflow).isShown();
		} else if (MenuType.menuBottom == type) {
			return this.rootView.findViewById(R.id.commandNavi).isShown();
		} else {
			return false;
		}
	}

	@Override
	public void setPresenter(IPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public IPresenter getPresenter() {
		return this.presenter;
	}

	@Override
	public void close(MenuType type) {
		// The overflow and sideways views are expected in the layout; only the bottom navigation
		// may be absent here.
		if (MenuType.overflow == type) {
			ListView listView = this.getRootView().findViewById(R.id.list_overflow);
			(new UiHelperClass()).hide(listView);
		} else if (MenuType.menuSideways == type) {
			SideWaysNavigation navigation = this.getRootView().findViewById(R.id.drawer);
			navigation.close();
		} else if (MenuType.menuBottom == type && this.getRootView().findViewById(R.id.commandNavi) != null) {
			(new UiHelperClass()).hide(this.getRootView().findViewById(R.id.commandNavi));
		}

	}

	@Override
	public void open(MenuType type) {
		if (MenuType.overflow == type) {
			final ListView listView = this.getRootView().findViewById(R.id.list_overflow);
			(new UiHelperClass()).showView(listView);
			// The adapter was set in initListViewMenu, so the overflow menu must have been
			// injected before it is opened.
			final MenuAdapter adapter = (MenuAdapter) listView.getAdapter();

			try {
				(new Handler()).postDelayed(() -> {
					try {
						Stream.of(adapter.getMenu().getListEntries())
								.forEach(e -> MenuView.this.evalEntryState(e.getValue()));

					} catch (Exception innerException) {
						MenuView.this.getLogger().error(innerException);
					}

				}, 100L);

			} catch (Exception e) {
				this.getLogger().error(e);
			}

		} else if (MenuType.menuSideways == type) {
			SideWaysNavigation navigation = this.getRootView().findViewById(R.id.drawer);
			navigation.open();
		} else if (MenuType.menuBottom == type) {
			try {
				// The bottom bar is shown only when a bottom menu exists and has at least one
				// entry.
				if (this.getMenuByType(type) != null && this.getMenuByType(type).getListEntries().size() > 0) {
					if (this.getRootView().findViewById(R.id.commandNavi) != null) {
						(new UiHelperClass()).showView(this.getRootView().findViewById(R.id.commandNavi));
					}
				}
			} catch (Exception e) {
				this.getLogger().error(e);
			}
		}

	}

	@Override
	public void toogle(MenuType menuType) {
		// Asks the presenter, not this view's own isShown, whether the menu is visible.
		if (this.getPresenter().isShown(menuType)) {
			this.close(menuType);
		} else {
			this.open(menuType);
		}

	}

	public void evalEntryState(Object entry) {
		// Ignores null and any object that is not a BaseListEntry, since map values arrive
		// untyped.
		if (entry != null && entry instanceof BaseListEntry) {
			BaseListEntry baseListEntry = (BaseListEntry) entry;
			baseListEntry.evalState();
		}

	}

	@Override
	public void setDrawerLockMode() {
		DrawerLayout drawer = this.getRootView().findViewById(R.id.drawer);
		// Locks the drawer closed, so it can no longer be swiped open.
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	public ViewGroup getRootView() {
		return this.rootView;
	}

	public List<FcmsMenu> getMenuList() {
		return this.menuList;
	}

	protected Logger getLogger() {
		return Logger.getLogger(this);
	}

}
