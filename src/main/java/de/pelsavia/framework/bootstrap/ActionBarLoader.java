/*
 * Sets up the action bar for the main activity and routes its clicks. onCreate builds and starts
 * an ActionbarController before the inherited onCreate runs, and orientation changes are passed on
 * to it. clickOnActionbarItem matches the clicked view's id against each action bar container in
 * the layout, closes the navigation drawer and/or overflow list, then either raises an event or
 * loads content. Both go through casts of this activity to IEventDistributor and CoreLoad, so the
 * running instance must be a CoreLoad or the cast throws ClassCastException.
 */
package de.pelsavia.framework.bootstrap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.MainActivity;
import de.pelsavia.framework.module.mainbrowser.navigation.NavigationController;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.ui.ActionbarController;
import de.pelsavia.framework.utility.ui.OfflineUserFeedback;
import de.pelsavia.webapp.oon.R;

/**
 * ActionBarLoader offers the ActionBar functionality when building the Main Activity
 * as well as handling of the ActionBar items for other components
 */
public class ActionBarLoader extends MainActivity {

    /** Instance of {@link ActionbarController} holding references and logic to the ActionBar */
    protected ActionbarController actionbarController = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The controller is created and started before super.onCreate, so it is already non-null
        // during the inherited setup.
        actionbarController = new ActionbarController();
        actionbarController.actionBarOnAppStart(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        getLogger().debug("onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);

        // Change ActionMenuItem-Icon in case of screen rotation
        if (actionbarController != null) {
            // Skipped while the controller is still null, so a configuration change before
            // onCreate has assigned it does nothing here.
            actionbarController.onOrientationChange(this, newConfig);
        }
    }

    /**
     * Overridden with no body, so a back request on this class is ignored.
     */
    @Override
    public void goBack() {
        // We have no special back handling for this activity
    }

    /**
     * ActionBar listener
     *
     * @param view
     *      the clicked ActionBar item
     */
    public void clickOnActionbarItem(View view) {
        getLogger().debug("clickOnActionbarItem(" + view + ")");
        // Containers are checked in a fixed order and only the first id match acts. A container
        // missing from the layout is skipped, and a click on a view that matches none does
        // nothing.
        View mView = findViewById(R.id.overflow_Container);
        if(mView != null && view.getId() == mView.getId()) {
            //*** overflow
            hideNavi();
            ((IEventDistributor) this).triggerEvent(IEventDistributor.Event.OverflowTriggered);
        } else {
            mView = findViewById(R.id.logo_Container);
            if(mView != null && view.getId() == mView.getId()) {
                //*** logo
                hideNavi();
                hideOverflow();
                // When offline, the user gets feedback instead of a load of the home URL.
                if(!GlobalState.getInstance().isOnline()){
                    /* Zeige Hinweis, dass man keine Internetverbindung hat */
                    OfflineUserFeedback.show(mView.getContext());
                }else {
                /* Zeige Startseite */
                    ((CoreLoad) this).loadContent("url", BaseClass.getInstance().getHomeUrl());
                }
            } else {
                mView = findViewById(R.id.reload_Container);
                if(mView != null && view.getId() == mView.getId()) {
                    //**** reload button ****
                    hideNavi();
                    // The literal value "reload" goes to CoreLoad.loadContent, which passes it to
                    // the main browser and login layer and then raises ContentLoaded.
                    hideOverflow();
                    ((CoreLoad) this).loadContent("url", "reload");
                } else {
                    mView = findViewById(R.id.logged_Container);
                    if(mView != null && view.getId() == mView.getId()) {
                        //*** login
                        hideNavi();
                        hideOverflow();
                        ((CoreLoad) this).loadContent("view", "loginlayer");
                    } else {
                        mView = findViewById(R.id.navi_Container);
                        // Only the overflow is closed here, because the drawer is toggled by the
                        // NavigationTriggered event.
                        if(mView != null && view.getId() == mView.getId()) {
                            //*** navi
                            hideOverflow();
                            ((IEventDistributor) this).triggerEvent(IEventDistributor.Event.NavigationTriggered);
                        } else {
                            mView = findViewById(R.id.search_Container);
                            if(mView != null && view.getId() == mView.getId()) {
                                //*** search
                                hideOverflow();
                                ((CoreLoad) this).loadContent("url", "/archiv/");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Schließt das Navigationsmenu
     */
    private void hideNavi() {
        if( getNavigationController() != null && getNavigationController().getNavigationDrawer() != null) {
            // The button flag is set even when the drawer is already closed and hide() is not
            // called.
            NavigationController.setTriggeredByButton(true);
            if (getNavigationController().getNavigationDrawer().isNavigationShown()) {
                getNavigationController().hide();
            }
        } else {
            getLogger().error("Wir haben die Referenz auf den NavigationController verloren.");
        }
    }

    /**
     * Zum schließen des Overflow-Menus
     */
    private void hideOverflow() {
        if( getNavigationController() != null && getNavigationController().getListView() != null) {
            // Posted to the UI thread because view visibility may only change there. When the
            // caller is already on that thread, the runnable runs immediately.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // The controller is looked up again when the runnable runs, not captured from
                    // the earlier check.
                    getNavigationController().getListView().setVisibility(View.GONE);
                }
            });
        } else {
            getLogger().error("Wir haben die Referenz auf den NavigationController verloren");
        }

    }
}
