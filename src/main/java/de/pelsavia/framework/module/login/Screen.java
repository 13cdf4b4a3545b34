package de.pelsavia.framework.module.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.OverviewPageBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Parent of every single Screen in the loginlayer.
 */
public abstract class Screen extends BasicClass {

    /**
     * The handler that owns the login layer. The constructor reads context
     * from it, so a null handler fails at construction.
     */
    protected LoginLayerHandler handler=null;
    protected Context context=null;
    protected ViewGroup parent=null;
    protected String back=null;
    protected String name=null;
    protected boolean isBack=false;
    protected UiHelperClass uiHelperClass = new UiHelperClass();

    /**
     * @param handler Used to call methods from the handler
     * @param group Layout where new content are put in
     * @param back name of the back label
     * @param name name of current label
     * @param isBack is it a back event?
     */
    protected Screen(final LoginLayerHandler handler, final ViewGroup group, final String back, final String name, final boolean isBack){
        this.handler=handler;
        this.context=handler.getContext();
        this.parent=group;
        this.back=back;
        this.name=name;
        this.isBack=isBack;
    }

    /**
     * Called from show() on the main thread, after the previous content was removed.
     */
    protected abstract void initLayout();

    protected abstract void addEventOnBack();

    /**
     * Renders this screen on the main thread.
     */
    protected void show(){
        // Posting to the main looper lets show() be called from any thread. The swap runs later,
        // so it has not happened yet when show() returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            // the password screen keeps the wait info visible
            if(!name.equals(getPassString())){
                handler.toogleWaitInfo(false);
            }

            // Old content goes first so initLayout() adds into an empty parent. addEventOnBack()
            // runs last so this screen's click listener replaces the previous screen's one.
            handler.removeContent();
            initLayout();
            handler.adjustArrowAndText(isBack);
            handler.adjustHeader(name);
            addEventOnBack();
        });
    }

    /**
     * Inflates to a ViewGroup
     * @param layoutId layout that shall be inflated
     * @return the inflated layout
     */
    protected ViewGroup inflateLayout(final int layoutId){
        final LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the XML layout params of the root are dropped, so MATCH_PARENT params
        // are set explicitly below.
        final ViewGroup layout = (ViewGroup)inflater.inflate(layoutId,null);
        layout.setBackgroundColor(layout.getContext().getResources().getColor(R.color.login_loggedIn_item_background));
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        return layout;
    }

    protected View getBackButton(){
      // context must be an Activity or this cast throws. Returns null when the current activity
      // has no such header view.
      return ((Activity)context).findViewById(R.id.login_header_back_wraper);
    }

    protected String getLogString(){
        return context.getResources().getString(R.string.login_log);
    }

    protected String getRegString(){
        final FcmsProperties properties = FcmsProperties.getInstance();
        final String registerTitle = properties.getString("registerTitle");

        // The property can come back as the literal text "null". That is treated like a missing
        // value and falls back to the resource string.
        if (registerTitle == null || registerTitle.isEmpty() || "null".equals(registerTitle)) {// NOSONAR wrong implicit null check cause of properties
            return context.getResources().getString(R.string.login_reg);
        } else {
            return registerTitle;
        }
    }

    protected String getPassString(){
        return context.getResources().getString(R.string.login_pass);
    }

    String getForgotUsernameString(){
        return context.getString(R.string.login_forgot_username);
    }

    protected String getUserdataString(){
        return context.getResources().getString(R.string.login_userdata);
    }

    protected void setOnFocusChangedListener(final EditText input){
        // A null field is logged and gets no listener.
        if (input == null) {
            getLogger().panic("Fehler beim Setzen des OnFocusChangedListeners: input == null");
            return;
        }
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                // The keyboard is hidden only when the field loses focus, never when it gains it.
                if (!hasFocus) {
                    toggleKeyboard(input);
                }
            }
        });
    }

    private void toggleKeyboard(final EditText text) {
        text.clearFocus();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }

    /**
     * Interface to bring the MainBrowser back to the viewing state
     * @param context  calling context -> needed to define the context in which the mainbrowser is used. Will either be a direct call in the MainbrowserActivity or from an Intent
     * @param url Url to load
     */
    protected void loadUrlInMainBrowser(final Context context, final String url){

        // The login layer is hidden before any navigation starts.
        handler.hide();
        final Map<String,String> extras=new HashMap<>();
        // MainbrowserIntentHandler.onResume reads this key and passes the value through
        // buildBaseUrl.
        extras.put("urlToLoadInMainBrowser",url);

        // Test context
        if(context instanceof OverviewPageBrowserActivity){
            ((MainBrowserActivity)context).loadContent("url",url);
        } else if(context instanceof Activity){
            // Other activities start a new browser activity with the extras. Non-activity contexts
            // pass -2 instead of a code from ResultCode.
            BaseActivity.startActivity(context,ResultCode.getInstance().getResultCode((Activity) context),2000,extras);
        } else {
            BaseActivity.startActivity(context,-2,2000,extras);
        }
    }

    /**
     * True exactly when inspectUrl returns "". That happens for null, empty or "null" urls.
     */
    protected boolean shouldShowNativeForm(final String url){
       return "".equals(inspectUrl(url));
    }

    protected String inspectUrl(final String url){
        String result = "";

        if(url!=null && !url.isEmpty() && !"null".equals(url)){

            if(url.startsWith("http")){
                result = url;
            } else {
                result = BaseClass.getInstance().buildBaseUrl(url);
            }
        }
        return result;
    }
}
