/*
 * Owns the login overlay placed over the activity's root view. initUI must run before any other
 * method, because every view lookup goes through layoutWrapper. show and hide animate the overlay
 * on the UI thread. Session calls run on background threads through ThreadFactory, each with a
 * LoginOpenCheck callback. That callback fills loginContent with a status screen and reports the
 * login state back through informAboutLogState to the one registered ICallback. isShown records
 * whether the overlay is open and gates toggleLogin, onLoginLayerEvent and loadContent.
 */
package de.pelsavia.framework.module.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.module.session.SessionWebService;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ICallback;
import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.ui.OfflineUserFeedback;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

public class LoginLayerHandler extends BasicClass
{
	private Activity act = null;
	private ViewGroup rootView = null;
	private ViewGroup layoutWrapper;
	private ViewGroup loginContent;
	private ICallback loginCallback;

	/**
	 * show sets this to true at once, but hide clears it only after the slide-out animation has
	 * finished.
	 */
	private boolean isShown = false;

	public LoginLayerHandler(Activity activity, ViewGroup rootView)
	{
		this.act = activity;
		this.rootView = rootView;
	}

	public void initUI()
	{
		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The wrapper is inflated without a parent, so it gets explicit MATCH_PARENT params before
		// it is added to the root.
		layoutWrapper = (ViewGroup) inflater.inflate(R.layout.login_wrapper, null);

		loginContent = layoutWrapper.findViewById(R.id.login_content);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		layoutWrapper.setLayoutParams(params);

		// The empty listener makes the wrapper clickable, so it consumes taps instead of letting
		// them reach the views beneath the overlay.
		layoutWrapper.setOnClickListener(view -> {
		});

		rootView.addView(layoutWrapper);
	}

	public void hide()
	{
		act.runOnUiThread(() -> {
			toogleWaitInfo(false);
			Animation anim = AnimationUtils.loadAnimation(act, R.anim.login_screen_anim_slide_up_to_top);
			layoutWrapper.startAnimation(anim);
			ViewGroup content = layoutWrapper.findViewById(R.id.login_content);
			int animationDuration = act.getResources().getInteger(R.integer.login_animation_duration);
			// Starts a status-only session check, so the registered callback hears the current
			// state without a screen being built.
			checkLoginState();
			// Clearing waits for the configured animation duration, so the old content stays
			// visible while the layer slides out. After that, isShown turns false and the wrapper
			// is set to GONE.
			layoutWrapper.postDelayed(() -> {
				content.removeAllViews();
				isShown = false;
				layoutWrapper.setVisibility(View.GONE);
			}, animationDuration);
		});
	}

	public void show()
	{
		act.runOnUiThread(() -> {
			layoutWrapper.setVisibility(View.VISIBLE);
			rootView.bringChildToFront(layoutWrapper);
			Animation anim = AnimationUtils.loadAnimation(act, R.anim.login_screen_anim_slide_in_from_top);
			layoutWrapper.startAnimation(anim);
			isShown = true;
			adjustArrowSize();
			adjustHeader(act.getResources().getString(R.string.login_userdata));
			// The spinner is shown while the session fetch started below runs.
			// LoginOpenCheck.fetched then puts the logged-in or logged-out screen into
			// loginContent.
			toogleWaitInfo(true);
		});

		new ThreadFactory().trigger(() -> new SessionWebService(new LoginOpenCheck(act, LoginLayerHandler.this)).fetch());
	}

	private void adjustArrowSize()
	{
		ImageView imgView = layoutWrapper.findViewById(R.id.login_header_arrow);
		imgView.setColorFilter(Color.parseColor(imgView.getResources().getString(R.color.login_header_arrow_back)), PorterDuff.Mode.MULTIPLY);
	}

	public void doLogout()
	{
		// LoginOpenCheck.loggedOut answers this call: it hides the layer, shows a toast and
		// reports false.
		new ThreadFactory().trigger(() -> new SessionWebService(new LoginOpenCheck(act, LoginLayerHandler.this)).logout());
	}

	protected void removeContent()
	{
		act.runOnUiThread(() -> {
			loginContent.setVisibility(View.INVISIBLE);
			loginContent.removeAllViews();
			loginContent.setVisibility(View.VISIBLE);
		});
	}

	/**
	 * Only the false case acts: it hides the arrow and the back text and clears the text. true
	 * leaves both as they are.
	 */
	protected void adjustArrowAndText(boolean isBack)
	{
		ImageView arrow = layoutWrapper.findViewById(R.id.login_header_arrow);
		TextView tv = layoutWrapper.findViewById(R.id.login_header_text_back);

		if (!isBack) {
			arrow.setVisibility(View.INVISIBLE);
			tv.setVisibility(View.INVISIBLE);
			tv.setText("");
		}
	}

	protected void adjustHeader(String text)
	{
		TextView tv = layoutWrapper.findViewById(R.id.login_header_text_back);

		// When the header switches from the login title to the user-data title, a full fetch
		// starts again. The status screen then reflects a login made in between. Any other pair of
		// titles only changes the text.
		if (tv.getText().equals(act.getString(R.string.login_log)) && text.equals(act.getString(R.string.login_userdata))) {
			new ThreadFactory().trigger(() -> new SessionWebService(new LoginOpenCheck(act, LoginLayerHandler.this)).fetch());
		}

		tv.setText("");
		tv.setText(text);
	}

	/**
	 * Touches views directly, so it must run on the UI thread. A fresh UiHelperClass is made on
	 * every call.
	 */
	protected void toogleWaitInfo(boolean isVisible)
	{
		UiHelperClass uiHelper = new UiHelperClass();

		if (isVisible) {
			uiHelper.setColorOnProgressbarCircle(layoutWrapper.findViewById(R.id.pleaseWait_progress), getContext().getString(R.color.mainColor));
			uiHelper.showView(layoutWrapper.findViewById(R.id.pleaseWait));
			uiHelper.bringViewToFront(layoutWrapper.findViewById(R.id.pleaseWait));
		} else {
			uiHelper.hide(layoutWrapper.findViewById(R.id.pleaseWait));
		}
	}

	public boolean toggleLogin()
	{
		// The return value tells whether the layer was open and has now been hidden.
		if (isShown) {
			hide();
			return true;
		}

		// Wenn Login nicht angezeigt wird, nicht reagieren
		return false;
	}

	public void onLoginLayerEvent(IEventDistributor.Event action)
	{
		if (!isShown) {
			return;
		}

		// Only these two events close an open layer; every other event is ignored.
		if (action == IEventDistributor.Event.NavigationOpened ||
				action == IEventDistributor.Event.OverflowTriggered) {
			hide();
		}

	}

	/**
	 * Handles only linkType "view" with value "loginlayer", both case-insensitive, and then
	 * returns true. For example, ("VIEW", "LoginLayer") returns true, while ("view", "home")
	 * returns false without a log entry. An open layer is hidden. A closed layer shows offline
	 * feedback when the device is offline, or opens otherwise.
	 */
	public boolean loadContent(String linkType, String value)
	{
		if (!"view".equalsIgnoreCase(linkType)) {
			getLogger().error("Der Type '" + linkType + "' wird nicht unterstützt");
			return false;
		}

		if (value.isEmpty()) {
			getLogger().error("Das angegebene Value ist leer");
			return false;
		}
		if (!"loginlayer".equalsIgnoreCase(value)) {
			return false;
		}

		if (isShown) {
			this.hide();
		} else {
			if (!GlobalState.getInstance().isOnline()) {
				OfflineUserFeedback.show(getContext());
			} else {
				this.show();
			}
		}

		return true;
	}

	public void informAboutLogState(boolean isLoggedIn)
	{
		// Without a registered callback the state is only logged at debug level.
		if (loginCallback == null) {
			getLogger().debug("Kein Login-Callback registriert.");
			return;
		}

		loginCallback.notify(Boolean.valueOf(isLoggedIn));
	}

	protected Context getContext()
	{
		return act;
	}

	/**
	 * Gibt den Layout-Container für die Login-Inhalte zurück
	 *
	 * @return Container-View für die Login-Inhalte
	 */
	public ViewGroup getLoginContent()
	{
		return loginContent;
	}

	public void setLoginCallback(ICallback loginCallback)
	{
		this.loginCallback = loginCallback;
	}


	public void checkLoginState()
	{
		// The third argument, true, makes this a status-only fetch: the result reaches
		// informAboutLogState, but no screen is shown.
		new ThreadFactory().trigger(() -> new SessionWebService(new LoginOpenCheck(act, LoginLayerHandler.this, true)).fetch());
	}
}
