package de.pelsavia.framework.module.login;

import android.view.ViewGroup;

import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.web.BaseJavascriptInterface;
import de.pelsavia.webapp.oon.R;

/**
 * Loads the user-account page into a webview.
 */
public class UserAccountScreen extends WebViewScreen{

    private String username=null;

    /**
     * @param handler Used to call methods from the handler
     * @param group Layout where new content are put in
     * @param back name of the back label
     * @param name name of current label
     * @param isBack is it a back event?
     * @param username name of the logged in user
     */
    protected UserAccountScreen(final LoginLayerHandler handler, final ViewGroup group, final String back,final String name, final boolean isBack, final String username) {
        super(handler, group, back, name, isBack);
        this.username=username;
    }

    @Override
    protected void addEventOnBack() {
        // Without a back button in the layout no back handling is installed.
        if (getBackButton() == null) {
            return;
        }
        getBackButton().setOnClickListener(view -> {
            // The webview wrapper is removed before the LoggedInScreen is posted. That screen gets
            // an empty back label and isBack true.
            destroyWebViewWrapper();
            new LoggedInScreen(UserAccountScreen.this.handler,UserAccountScreen.this.parent,"",UserAccountScreen.this.name,true,username).show();
        });
    }

    @Override
    protected void initLayout() {
        final FcmsBrowser loginWebView = initWebViewLayout(R.layout.login_screen_user_account,R.id.login_webview_wrapper);
        // A null result means the error was already logged and nothing is loaded.
        if (loginWebView != null) {
            // The interface is added before loadUrl so the page finds "Android" while loading.
            loginWebView.addJavascriptInterface(new UserAccountJavascriptInterface(loginWebView),"Android");
            loginWebView.loadUrl(BaseClass.getInstance().buildBaseUrl("/register/"));
        }
    }

    private static class UserAccountJavascriptInterface extends BaseJavascriptInterface {
        public UserAccountJavascriptInterface(final FcmsBrowser browser){
            super(browser);
        }
    }
}
