/*
 * Wires MainBrowserActivity's fields and click handlers to views found in a layout, and undoes
 * that wiring in unbind. The constructor writes six view fields into the target and sets a
 * debouncing click listener on ten views, keeping each clicked view so unbind can clear its
 * listener. unbind nulls the target's fields and is meant to run once, after the constructor has
 * finished. Several views share a handler: both login icons call toolbarLoginClicked, and both
 * menu icons call toolbarMenuClicked.
 */
package de.pelsavia.framework.module.mainbrowser.view;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.pelsavia.framework.module.mainbrowser.layout.MainWebView;
import de.pelsavia.webapp.oon.R;

/**
 * Binds the main screen's toolbar, pull-to-refresh, web view, offline button and login icons, and
 * sends the toolbar's clicks to their handlers.
 */
public class MainBrowserActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; while it is set, the click listeners call into it.
   */
  private MainBrowserActivity target;

  /**
   * The clicked views are kept so unbind() can remove their listeners.
   */
  private View viewOfflineButton;

  private View viewLogin;

  private View viewLogout;

  private View viewBackground;

  private View viewMenu1;

  private View viewMenu2;

  private View viewLogo;

  private View viewMore;

  private View viewRefresh;

  private View viewSearch;

  public MainBrowserActivity_ViewBinding(MainBrowserActivity target) {
    // Binds against the window's decor view, so every id is searched in the whole activity layout.
    // The content view must be set before this runs, or the first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public MainBrowserActivity_ViewBinding(final MainBrowserActivity target, View source) {
    this.target = target;

    // Reused for each clicked view: it is looked up, cast when a field needs it, stored, and then
    // given its listener.
    View view;
    // Each lookup throws when the id is missing from the layout or has the wrong type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FcmsToolbar.class);
    target.pull = Utils.findRequiredViewAsType(source, R.id.webView_pull, "field 'pull'", FcmsSwipeRefreshLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.mainWebView, "field 'webView'", MainWebView.class);
    // The description string only feeds the exception message when the id is missing or the view
    // has the wrong type.
    view = Utils.findRequiredView(source, R.id.offlineButton, "field 'offlineButton' and method 'offlineButtonClicked'");
    target.offlineButton = Utils.castView(view, R.id.offlineButton, "field 'offlineButton'", ImageButton.class);
    viewOfflineButton = view;
    // DebouncingOnClickListener drops clicks that arrive before its re-enable post has run on the
    // main thread, so a fast double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only the offline button's handler receives the clicked view.
        target.offlineButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_login, "field 'login' and method 'toolbarLoginClicked'");
    target.login = Utils.castView(view, R.id.toolbar_login, "field 'login'", AppCompatImageView.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarLoginClicked();
      }
    });
    // The logout icon is bound to the same toolbarLoginClicked as the login icon. The handler
    // receives no view, so the call itself does not say which icon was tapped.
    view = Utils.findRequiredView(source, R.id.toolbar_logout, "field 'logout' and method 'toolbarLoginClicked'");
    target.logout = Utils.castView(view, R.id.toolbar_logout, "field 'logout'", AppCompatImageView.class);
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarLoginClicked();
      }
    });
    // No field is kept for this view; only its click is bound, to onToolbarClick.
    view = Utils.findRequiredView(source, R.id.mersistBackgroundLight, "method 'onToolbarClick'");
    viewBackground = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_menu1, "method 'toolbarMenuClicked'");
    viewMenu1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarMenuClicked();
      }
    });
    // A second menu icon with the same handler as toolbar_menu1, so either icon triggers the same
    // action.
    view = Utils.findRequiredView(source, R.id.toolbar_menu2, "method 'toolbarMenuClicked'");
    viewMenu2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarMenuClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_Logo, "method 'toolbarLogoClicked'");
    viewLogo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarLogoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_more, "method 'toolbarMoreClicked'");
    viewMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarMoreClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_refresh, "method 'toolbarRefreshClicked'");
    viewRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarRefreshClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_search, "method 'toolbarSearchClicked'");
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarSearchClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MainBrowserActivity target = this.target;
    // A second unbind() throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view fields keeps the activity from holding views of a torn-down layout.
    target.toolbar = null;
    target.pull = null;
    target.webView = null;
    target.offlineButton = null;
    target.login = null;
    target.logout = null;

    // Listeners are removed so the views no longer reach the target through the anonymous classes;
    // each stored view is then dropped.
    viewOfflineButton.setOnClickListener(null);
    viewOfflineButton = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
    viewBackground.setOnClickListener(null);
    viewBackground = null;
    viewMenu1.setOnClickListener(null);
    viewMenu1 = null;
    viewMenu2.setOnClickListener(null);
    viewMenu2 = null;
    viewLogo.setOnClickListener(null);
    viewLogo = null;
    viewMore.setOnClickListener(null);
    viewMore = null;
    viewRefresh.setOnClickListener(null);
    viewRefresh = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
  }
}
