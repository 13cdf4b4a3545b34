/*
 * A dialog shown before an ePaper opens. It offers the automatic download of the ePaper's edition.
 * check() chains web calls: it fetches the Android config for the ePaper, and if the prerequisites
 * hold and the item is not a brochure, it searches the existing subscriptions. When one already
 * matches the edition, or any response is missing, the ePaper opens directly. Otherwise the dialog
 * is built on the main looper with a preview, version and size. The map decoded from the first
 * response is shared by the later steps, so check() must run before the UI is built. The static
 * subscribe path registers with GCM first when no registration ID is stored.
 */
package de.pelsavia.framework.module.push.autodownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.utilities.MainBrowserJavaScriptInterface;
import de.pelsavia.framework.module.push.GoogleApi;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.ICallback;
import de.pelsavia.framework.utility.Json;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.framework.utility.ui.BaseInfoDialog;
import de.pelsavia.framework.utility.ui.BaseProgressDialog;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;
import de.pelsavia.webapp.oon.R;

import java.util.List;
import java.util.Map;

public class AutoDownloadInfoDialog extends BaseInfoDialog {
	/**
	 * Both bitmaps can be preloaded through the setters; together with the version and size
	 * strings they let the dialog skip downloading.
	 */
	private Bitmap background;
	private Bitmap gradient;
	private MainBrowserJavaScriptInterface jsCallback = null;
	/**
	 * Set from the config response in check() and read later by the preview, version, size and
	 * download-switch code.
	 */
	private Map<String, Object> map = null;
	/**
	 * Non-null means the edition already has a subscription, so the dialog is not shown.
	 */
	private Integer aboId = null;
	private BaseProgressDialog progressDialog = null;
	/**
	 * An empty string means no value was preloaded; see dataAvailable().
	 */
	private String dataSizeValue = "";
	private String versionValue = "";
	/**
	 * Raw list, passed unchanged to openEpaper on every path that opens the ePaper.
	 */
	private List brochureToDownload = null;

	public AutoDownloadInfoDialog(Context context,	MainBrowserJavaScriptInterface jsCallback, String ePaperId, int currentPage) {
		super(context, ePaperId, currentPage);
		this.jsCallback = jsCallback;
		progressDialog = 	new BaseProgressDialog(context, "Bitte warten", "Loading...");
	}

	public void check()
	{		
		progressDialog.showProgressDialog();
		new AutoDownloadWebService(new IAutoDownloadCallback(){
			public void webServiceResponse(WebserviceResponse response) {
				// Hidden as soon as the first response arrives, before the second web call, which
				// runs without a progress dialog.
				progressDialog.hideProgressDialog();
				if(response != null && response.getData() != null)
				{
					map = new Json().decode(response.getData().toString());
					// The ePaper id must be numeric text; Integer.parseInt throws
					// NumberFormatException otherwise.
					if(checkPrequisites(Integer.parseInt(getEpaperId())) && !isBrochure(UtilsMap.getString("data", "type", map)))
					{
							// Captured by the nested callback; getAboId matches subscriptions from
							// the second response against it.
							Integer editionId = UtilsMap.getInt("data", "editionId", map);
		
							new  AutoDownloadWebService(new IAutoDownloadCallback(){
								public void webServiceResponse(WebserviceResponse response) {
									if(response != null && response.getData() != null)
									{
										Map<String, Object>  fetchAndSearchResult = new Json().decode(response.getData().toString());
										// An instance with a null callback is created only to
										// reach getAboId's parsing of the search result.
										aboId = new AutoDownloadWebService(null).getAboId(fetchAndSearchResult, editionId);
										if(aboId != null)
											openEpaper(jsCallback, brochureToDownload);
										else	
											new Handler(Looper.getMainLooper()).post(new Runnable(){
												public void run()
												{
													initUiElements();
						
													// Only preloaded data avoids the preview download; a
													// dialog without preloaded data always loads it.
													if(!dataAvailable())
														loadAndShowData();
													else
														showData();
												}
											});	
									}
									else
										openEpaper(jsCallback, brochureToDownload);
								}	
							})
							.searchAndFetch(getContext());	
						}	
					else
						openEpaper(jsCallback, brochureToDownload);
					}
				else 
					openEpaper(jsCallback, brochureToDownload);				
			}
		})
		.getAndroidConfig(getEpaperId());
	}
	
	private boolean isBrochure(String type)
	{
		// Null or empty types count as not a brochure; only the exact string "Prospekt" matches.
		return type != null && !type.isEmpty() ? "Prospekt".equals(type) : false;
	}

	private boolean dataAvailable()
	{
		return !versionValue.isEmpty() && !dataSizeValue.isEmpty() && background != null && gradient != null;
	}
	
	private void showData()
	{
		getLogger().debug("Daten schon vorhanden - nur Anzeigen");
		getVersion().setText(versionValue);
		getDataSize().setText(dataSizeValue);

		new EpaperPreviewMaker().setPreviewToBackground(getContext(), getDialogRootView(), R.id.auto_download_info_dialog_preview_background, background);
		new EpaperPreviewMaker().setPreviewGradient(getContext(), getDialogRootView(), R.id.auto_download_info_dialog_preview_background_gradient, gradient);
	}
	
	private void loadAndShowData()
	{
		getLogger().debug("Daten schon nicht vorhanden - Laden und Anzeigen");
		// Preview herunterladen	
		String originalUrlPng = UtilsMap.getString("data", "pageList", "1", "previewUrl", map);	
		new EpaperPreviewMaker().downloadThumb(getContext(), getDialogRootView(), R.id.auto_download_info_dialog_preview_background, R.id.auto_download_info_dialog_preview_background_gradient, originalUrlPng, null);

		setVersionName(getVersion(), map);
		setDateAndSize(getDataSize(), map);
	}
	
	private void initUiElements()
	{
		// The base class chooses between the smartphone and tablet layout, and the lookups below
		// depend on that view root.
		inflateDialogLayout(R.layout.auto_download_info_dialog_smartphone, R.layout.auto_download_info_dialog_tablet);
		initCloseEvent();
		initOpenEpaperEvent();
		initSwitches();
	
		// The version and size views must be set before showData or loadAndShowData call their
		// getters, which is why initUiElements runs first.
		setVersion((TextView) getDialogRootView().findViewById(R.id.auto_download_info_dialog_versionname));
		setDataSize((TextView) getDialogRootView().findViewById(R.id.auto_download_info_dialog_date_size));
		
		initDownloadCheckBox();
		showDialog();
	}

	private void initOpenEpaperEvent()
	{
		Button openEpaper = (Button) getDialogRootView().findViewById(R.id.auto_download_info_dialog_download_button);	
		openEpaper.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				openEpaper(jsCallback, brochureToDownload);
			}	
		});
	}
	
	private void initCloseEvent()
	{
		TextView close = (TextView) getDialogRootView().findViewById(R.id.auto_download_info_dialog_header_close);
		close.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			abortEpaperOpening(jsCallback);
			}
		});
	}
	
	private void initSwitches()
	{
		final Switch downloadSwitch = (Switch) getDialogRootView().findViewById(R.id.auto_download_info_dialog_switch_downloader);	
		Switch wlanSwitch = (Switch) getDialogRootView().findViewById(R.id.auto_download_info_dialog_switch_wlan);
		
		// Switch.setThumbDrawable exists only from API level 16 on, so older devices keep the
		// default thumb.
		if(BaseClass.androidVersion >= 16)
		{
			downloadSwitch.setThumbDrawable(getContext().getResources().getDrawable(R.drawable.epaper_switch_background));
			wlanSwitch.setThumbDrawable(getContext().getResources().getDrawable(R.drawable.epaper_switch_background));
		}
		// The WLAN switch starts from the stored preference, and each change is written straight
		// back.
		setSwitchEvent(wlanSwitch, new AutoDownloadHelper().isWlan(), new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				new AutoDownloadHelper().setWlan(isChecked);
			}
		});
		
		// Starts off, since the dialog is shown only when no subscription for the edition was
		// found.
		setSwitchEvent(downloadSwitch, false, new CompoundButton.OnCheckedChangeListener(){
			// Read once, when the listener is created, from the map present at that moment; if it
			// is null, the switch changes nothing on the server.
			Integer editionId = UtilsMap.getInt("data", "editionId", map);
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(editionId != null)
					if(isChecked)
						subscribe(getContext(), editionId, new Runnable(){
							public void run() {
								downloadSwitch.setChecked(false);
							}
						});
					else 
						new AutoDownloadWebService(new IAutoDownloadCallback(){
							public void webServiceResponse(WebserviceResponse response) {
								if(response != null && response.getData() != null)
								{
									Map<String, Object>  newSearchAndFetchResult = new Json().decode(response.getData().toString());
									Integer aboId = new AutoDownloadWebService(null).getAboId(newSearchAndFetchResult, editionId);
									if(aboId != null)
									{
										new AutoDownloadWebService(new IAutoDownloadCallback(){
											public void webServiceResponse(WebserviceResponse response) {
												// Only failure gives feedback; a successful
												// unsubscribe is silent.
												if(response == null || response.getData() == null)
													SystemInterface.showToast(getContext(), "Fehler beim Deaktivieren des Abonnements.", Toast.LENGTH_SHORT);
											}
										})
										.unSubscribe(getContext(), String.valueOf(aboId));						
									}
									else 
										getLogger().error("Konnte kein aboID zuordnen, obwohl editionid: "+editionId+" in WS-Response vorhanden war.");
								}
								else
								{
									SystemInterface.showToast(getContext(), getContext().getString(R.string.auto_download_error_message_connection), Toast.LENGTH_LONG);		
									getLogger().error("Fehler beim Auswerten der wählbaren Ausgaben: response -> "+response+", response.getData() -> " +(response != null ? response.getData() : null));
								}
							}
						}).searchAndFetch(getContext());
			}
		});

	}
	
	/**
	 * Subscribes the edition's automatic download. Switching on requires Play Services. If no
	 * registration ID is stored yet, GCM registration runs on a new thread, and the subscription
	 * follows only on success. On failure a toast is shown and onFailure runs on the UI thread.
	 */
	public static void subscribe(final Context context, final int editionId, final Runnable onFailure)
	{
		// When the check fails, neither a subscription nor onFailure runs. The check itself may
		// have started a Play Services intervention.
		if(new GoogleApi().checkServicesForPushNotification(context))
		{
			if(new AutoDownloadHelper().getRegistrationId(context).isEmpty())
				new Thread(new AutoDownloadNotification(context, new ICallback(){
					// params[2] is the success flag sent by AutoDownloadNotification.
					public void notify(Object... params) {
						// A null params array also counts as failure.
						if (params != null && (Boolean)params[2])
							makeFcmsRegistration(context, editionId, onFailure);
						else
							failed(context, onFailure);
					}
				}, editionId, null)).start();
			else
				makeFcmsRegistration(context, editionId, onFailure);
		}
	}

	/**
	 * Sends the subscription for the edition id as a string. Success is silent; only failure shows
	 * the toast and runs onFailure.
	 */
	private static void makeFcmsRegistration(final Context context, final int editionId, final Runnable onFailure)
	{
		new AutoDownloadWebService(new IAutoDownloadCallback(){
			public void webServiceResponse(final WebserviceResponse response) {
				// Success is detected only by the raw response text containing "status":1.
				if(response == null || response.getData() == null || !response.getData().toString().contains("\"status\":1"))
					failed(context, onFailure);
			}
		}).subscribe(context, String.valueOf(editionId));
	}

	private static void failed(Context context, Runnable onFailure)
	{
		SystemInterface.showToast(context, context.getString(R.string.auto_download_error_message_connection), Toast.LENGTH_LONG);
		// onFailure is posted to the main looper so that it can change views even when called from
		// the GCM registration thread.
		new Handler(Looper.getMainLooper()).post(onFailure);
	}
	
	private void setSwitchEvent(Switch s, boolean defaultValue, CompoundButton.OnCheckedChangeListener listener)
	{
		// The value is set before the listener is attached, so the initial state does not trigger
		// a subscribe or unsubscribe.
		s.setChecked(defaultValue);
		s.setOnCheckedChangeListener(listener);
	}
	
	private void initDownloadCheckBox()
	{
		final CheckBox cBox = (CheckBox) getDialogRootView().findViewById(R.id.auto_download_info_dialog_checkbox_showSettings);
		cBox.setChecked(false);
		cBox.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The click arrives after the box has toggled, so a checked box means "don't show
				// again" and is stored inverted as the show-dialog flag.
				new AutoDownloadHelper().setDialogSufferedByUser(!cBox.isChecked());
			}
		});
	}

	public static boolean checkPrequisites(Integer ePaperId)
	{
		// The dialog is offered only when auto-download is enabled, the user has not turned the
		// dialog off, and the ePaper is not already stored on the device.
		return FcmsProperties.getInstance().getBool("autodownload") && isDialogSufferedByUser() && !isEpaperOnFileSystem(ePaperId);
	}
	
	private static boolean isDialogSufferedByUser()
	{
		String isDialog = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.SETTINGS_AUTO_DOWNLAD_SHOWDIALOG);
		// A missing preference means the dialog is shown. Any stored value other than "true",
		// ignoring case, turns it off.
		return isDialog == null ? true : Boolean.parseBoolean(isDialog);
	}

	/**
	 * These setters preload data, and showData then uses it instead of downloading; they must be
	 * called before the dialog is built on the main looper.
	 */
	public void setDataSizeValue(String dataSizeValue) {
		this.dataSizeValue = dataSizeValue;
	}
	
	public void setVersionValue(String versionValue) {
		this.versionValue = versionValue;
	}
	
	public void setBackground(Bitmap background) {
		this.background = background;
	}
	
	public void setGradient(Bitmap gradient) {
		this.gradient = gradient;
	}

	public void setBrochureList(List brochureToDownload) {
		this.brochureToDownload = brochureToDownload;	
	}
}
