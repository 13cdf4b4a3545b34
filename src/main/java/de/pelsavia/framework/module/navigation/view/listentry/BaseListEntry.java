/*
 * Menu entry that holds display data (title, icon URLs, pixels) and renders it into its inflated
 * root view by state and menu type. inflateLayout first loads the type's active and inactive
 * colors. evalState then writes the title and applies the colors and icon that match the current
 * state. A click hands the action value to the presenter. An entry whose action value is version
 * shows the app version label as its title.
 */
package de.pelsavia.framework.module.navigation.view.listentry;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.pelsavia.framework.module.navigation.presenter.general.IPresenter;
import de.pelsavia.framework.module.navigation.view.general.AppInformation;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.web.ImageDownloader;
import de.pelsavia.webapp.oon.R;

public class BaseListEntry extends AbstractListEntry {

	private String title;
	private String iconUrl;
	private String iconUrlActive;
	private String pixel;
	private String gaPixel;

	/**
	 * Placeholders until inflateLayout runs initColors, which fills all four for the three known
	 * menu types.
	 */
	private int backgroundColorActive = -1;
	private int backgroundColorInActive = -1;
	private int textColorActive = -1;
	private int textColorInActive = -1;

	public BaseListEntry(IPresenter presenter) {
		super(presenter);
		this.pixel = null;
	}

	public String getIconUrlActive() {
		return iconUrlActive;
	}

	public void setIconUrlActive(String iconUrlActive) {
		this.iconUrlActive = iconUrlActive;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getTitle() {
		// The version entry ignores the stored title and shows AppInformation.version, which needs
		// the root view for its context.
		String title = this.title;
		if (this.isVersionEntry()) {
			title = AppInformation.version(this.getRoot().getContext());
		}

		return title;
	}

	public boolean isVersionEntry() {
		String link = this.getAction().getValue();
		// Matches the action value version in any letter case, e.g. Version.
		return link != null && "version".equalsIgnoreCase(link);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void onClick() {
		// Steuerung geht an den Presenter
		this.getPresenter().triggerAction(this, this.getAction().getValue());

	}

	@Override
	public String toString() {
		try {
			return "Title: " + this.title + ", Type: " + this.getType() + ", ActionType: " + this.getAction().getType() + ", ActionValue: " + this.getAction().getValue();
		} catch (Exception e) {
			this.getLogger().error(e);
			return "";
		}
	}

	public void evalState() {
		// Does nothing before a root view exists. Subclasses extend the title step by overriding
		// doOnEvalState.
		if (this.getRoot() != null) {
			this.doOnEvalState();
			this.setLayout();
		}

	}

	private void setLayout() {
		int backgroundColor;
		int textColor;
		String iconUrl = this.iconUrl;
		Context context = this.getRoot().getContext();
		// ACTIVE uses the active colors and the active icon URL. DISABLE uses fixed offline
		// resource colors with the inactive icon. Every other state uses the inactive colors and
		// icon.
		switch (this.getState()) {
			case ACTIVE:
				backgroundColor = this.backgroundColorActive;
				textColor = this.textColorActive;
				iconUrl = this.iconUrlActive;
				break;
			case DISABLE:
				backgroundColor = this.uiHelperClass.getColor(context, R.color.listViewEntry_background_offline_color);
				textColor = this.uiHelperClass.getColor(context, R.color.listViewEntry_text_offline_color);
				break;
			default:
				backgroundColor = this.backgroundColorInActive;
				textColor = this.textColorInActive;
				break;
		}

		ImageView iconImage = this.getIconView();
		this.getRoot().setBackgroundColor(backgroundColor);

		this.getTitleTextView().setTextColor(textColor);
		// The icon URL passes through BaseClass.buildBaseUrlHttps before the image is loaded into
		// the icon view.
		new ImageDownloader().load(context, BaseClass.getInstance().buildBaseUrlHttps(iconUrl), iconImage, null);
	}

	protected void doOnEvalState() {
		this.getTitleTextView().setText(this.getTitle());
	}

	private TextView getTitleTextView() {
		return this.getRoot().findViewById(R.id.list_entry_text);
	}

	public ImageView getIconView() {
		return this.getRoot().findViewById(R.id.list_entry_icon);
	}

	@Override
	public View inflateLayout(Context context, int layoutFile, boolean attachToRoot) {
		// Colors are set before inflation, so the first evalState after inflating already has
		// them.
		this.initColors(context);
		return super.inflateLayout(context, layoutFile, attachToRoot);
	}

	private void initColors(Context context) {
		switch (this.getType()) {
			case menuBottom:
				this.backgroundColorActive = this.uiHelperClass.getColor(context, R.color.menu_bottom_active_backgroundColor);
				this.backgroundColorInActive = this.uiHelperClass.getColor(context, R.color.menu_bottom_inactive_backgroundColor);
				this.textColorActive = this.uiHelperClass.getColor(context, R.color.menu_bottom_active_textColor);
				this.textColorInActive = this.uiHelperClass.getColor(context, R.color.menu_bottom_inactive_textColor);
				break;
			case menuSideways:
				this.backgroundColorActive = this.uiHelperClass.getColor(context, R.color.sideways_active_backgroundColor);
				this.backgroundColorInActive = this.uiHelperClass.getColor(context, R.color.sideways_inactive_backgroundColor);
				this.textColorActive = this.uiHelperClass.getColor(context, R.color.sideways_active_textColor);
				this.textColorInActive = this.uiHelperClass.getColor(context, R.color.sideways_inactive_textColor);
				break;
			case overflow:
				this.backgroundColorActive = this.uiHelperClass.getColor(context, R.color.overflow_active_backgroundColor);
				this.backgroundColorInActive = this.uiHelperClass.getColor(context, R.color.overflow_inactive_backgroundColor);
				this.textColorActive = this.uiHelperClass.getColor(context, R.color.overflow_active_textColor);
				this.textColorInActive = this.uiHelperClass.getColor(context, R.color.overflow_inactive_textColor);
				break;
			default:
				// Any other menu type is logged as a panic, and the colors keep their -1
				// placeholders.
				this.getLogger().panic("Der MenuTyp " + this.getType() + " konnte keinem Wert zugewiesen werden.");
		}

	}

	public String getPixel() {
		return pixel;
	}

	public boolean hasPixel() {
		// True only for a non-null, non-empty pixel value. hasGaPixel applies the same rule to
		// gaPixel.
		return !TextUtils.isEmpty(this.pixel);
	}

	public void setPixel(String pixel) {
		this.pixel = pixel;
	}

	public String getGaPixel() {
		return gaPixel;
	}

	public void setGaPixel(String gaPixel) {
		this.gaPixel = gaPixel;
	}

	public boolean hasGaPixel() {
		return !TextUtils.isEmpty(this.gaPixel);
	}
}
