/*
 * Handles taps on the e-reader drawer rows. Each row gets its own listener that holds that row's
 * view holder, and onClick picks an action by comparing the row's current text with resource
 * strings. Saving as PDF checks the storage permission and then either starts the full download or
 * asks for the permission first. Every other entry closes the drawer and then opens the search
 * dialog, the index or the preview slider, starts a bookmark screen, or leaves the reader. The
 * work itself is passed on to EreaderFlipController, its EpaperController and the Epaper.
 */
package de.pelsavia.framework.module.ereader.navigation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.brochure.presenter.InitValues;
import de.pelsavia.framework.module.ereader.activity.EreaderActivity;
import de.pelsavia.framework.module.ereader.data.Epaper;
import de.pelsavia.framework.module.ereader.ui.EreaderFlipController;
import de.pelsavia.framework.module.mainbrowser.navigation.Holder;
import de.pelsavia.framework.utility.DateConverter;
import de.pelsavia.framework.utility.StringUtilities;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.ui.AlertDialogHandler;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Diese Klasse verwaltet alle onclick-Events für den eReader.
 * 
 */
public class EreaderOnClickListener implements View.OnClickListener {

	private EreaderFlipController controller = null;
	
	private Holder.ViewHolder viewHolder = null;
	
	private EreaderDrawer drawer = null;
	
	public EreaderOnClickListener(EreaderFlipController controller, Holder.ViewHolder viewHolder, EreaderDrawer drawer) {
		this.controller = controller;
		this.viewHolder = viewHolder;
		this.drawer = drawer;
	}

	/**
	 * Methode zu Steuerung des Menü-Controllers für den eReader.
	 */
	@Override
	public void onClick(final View v) {
		Context context = controller.getContext();
		if (context == null) {
			getLogger().panic("Context ist null");
		} else {
			final String bibString = StringUtilities.replaceStringPattern(context.getResources().getString(R.string.meineAusgaben), "bibliothek_reg",
					context.getResources().getString(R.string.final_name_bibliothek));
			if (viewHolder.text.getText().equals(context.getResources().getString(R.string.als_pdf_speichern))) {
				// Das ganze PDF herunterladen
				// Prüfe ob die WRITE_EXTERNAL_STORAGE permission gegeben ist
				if (BaseActivity.isPermissionGranted(controller.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					downloadPDF();
				} else {
					// Info-Alert ausgeben
					// Bei "Ok" die Permission-Abfrage auslösen
					BaseActivity.requestPermission((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE,
							AlertDialogHandler.getSimpleAlertDialog(context, context.getResources().getString(R.string.label_name) + " informiert:",
									"Sie wollen die PDF-Datei der Ausgabe speichern, dafür braucht die App im nächsten Schritt Ihre Erlaubnis.", "OK",
									new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog, final int whichButton) {
											dialog.dismiss();
											// Runs only after the user taps OK on the info alert;
											// the same request code 1001 is passed here and to
											// requestPermission.
											BaseActivity.doPermissionRequest((Activity) context, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
													1001);
										}
									}), 1001);
				}
			} else {
				// Every entry except saving as PDF closes the drawer before its action runs.
				drawer.hide();

				// The first matching text wins. A row that matches none of them, such as the
				// interactive-layer entry, only closes the drawer.
				if (viewHolder.text.getText().equals(context.getResources().getString(R.string.suche))) {
					showSearchDialog();
				} else if (viewHolder.text.getText().equals(context.getResources().getString(R.string.index_anzeigen))) {
					showIndex();
				} else if (viewHolder.text.getText().equals(context.getResources().getString(R.string.vorschau_oeffnen))) {
					controller.closeLayers();
					controller.openCloseSlider();
				} else if (viewHolder.text.getText().equals(bibString)) {
					// The library entry hands the configured epaper URL to the activity, while
					// closing the reader passes an empty string. Both cast the context to
					// EreaderActivity.
					String urlToLoad = FcmsProperties.getInstance().getString("offlineCache.urls.epaper");
					((EreaderActivity) context).getBackToParentActivity(urlToLoad);
				} else if (viewHolder.text.getText().equals(
						StringUtilities.replaceStringPattern(context.getResources().getString(R.string.eReaderSchliessen), "final_name_epaper",
								context.getResources().getString(R.string.final_name_epaper)))) {
					((EreaderActivity) context).getBackToParentActivity("");
					// oeffne Bookmark
				} else if (viewHolder.text.getText().equals(context.getResources().getString(R.string.bookmark_navi_entry))) {
					// The description joins the edition, the converted date and, after "Seite",
					// getEpaperPage of the current page. initValues serialises the same id and
					// page through InitValues.
					Map<String, String> data = new HashMap<String, String>();
					data.put("ePaperId", String.valueOf(controller.getEcontroller().getEpaper().getId()));
					data.put("page", String.valueOf(controller.getCurrentPage()));
					data.put("initValues", new InitValues().setePaperId(data.get("ePaperId")).setInitPage(data.get("page")).toJsonString());
					data.put(
							"description",
							controller.getEcontroller().getEpaper().getEpaperData().getEdition()
									+ ", "
									+ new DateConverter().convert(controller.getEcontroller().getEpaper().getEpaperData().getDate()) + ", Seite "
									+ controller.getEcontroller().getEpaper().getEpaperData().getEpaperPage(controller.getCurrentPage()));

					BaseActivity.startActivity(controller.getContext(), 2003, 2004, data);
				} else if (viewHolder.text.getText().equals(context.getResources().getString(R.string.reload_page))) {
					reloadPdfPage();
				}
			}
		}
	}

	/**
	 * Laedt die aktuelle PDF-Datei neu.
	 */
	private void reloadPdfPage() {
		controller.reloadPdfPage();
	}
	
	/**
	 * Startet den Download der kompletten PDF-Datei.
	 */
	public void downloadPDF() {
		
		if (controller == null) {
			getLogger().panic("Fehler beim Start des kompletten PDFs: controller -> " + controller);
			return;
		}
		
		Epaper epaper = controller.getEcontroller().getEpaper();
		
		if (epaper == null) {
			getLogger().panic("Fehler beim Start des kompletten PDFs: controller -> " + epaper);
			return;
		}
		
		Context context = controller.getContext();
				
		// A download thread that has not terminated counts as running. Only a finished one lets a
		// new download start.
		if (epaper.getDownloadTask() != null && epaper.getDownloadTask().getState() != Thread.State.TERMINATED) {
			// A thread in the NEW state, created but not started, also counts as running here.
			SystemInterface.showToast(context, "Download-Vorgang läuft bereits", Toast.LENGTH_SHORT);
			return;
		}
		
		// downloadFullPDF gets the row's holder together with the EpaperController, and a false
		// result is reported to the user as a toast.
		if (!epaper.downloadFullPDF(controller.getEcontroller(), viewHolder, context)) {
			SystemInterface.showToast(context, StringUtilities.replaceStringPattern(context.getResources().getString(R.string.open_ePaper_error_not_from_disk), "final_name_epaper",
					context.getString(R.string.final_name_epaper)), Toast.LENGTH_SHORT);
		}
		
		
	}

	/**
	 * Dialog zum Eingeben eines Suchbegriffes für die Volltextsuche.
	 */
	private void showSearchDialog() {
		final Context context = viewHolder.view.getContext();
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View promptsView = layoutInflater.inflate(R.layout.epaper_search_dialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptsView);

		// Eingabefeld für den Suchbegriff
		final EditText userInput = promptsView.findViewById(R.id.userInput);
		// Back and outside touches cannot cancel the dialog. The button labelled Abbrechen is the
		// positive one and only dismisses the dialog; the search runs from the negative button
		// labelled Suchen.
		alertDialogBuilder.setCancelable(false).setPositiveButton("Abbrechen", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}).setNegativeButton("Suchen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String searchtxt = String.valueOf(userInput.getText());
				// Only non-empty input reaches openSearchLayer, and whitespace-only text counts as
				// non-empty.
				if (!searchtxt.isEmpty()) {
					controller.openSearchLayer(searchtxt, -1);
					dialog.dismiss();
					drawer.hide();
				} else {
					SystemInterface.showToast(context, "Es wurde kein Suchbegriff eingegeben. Bitte erneut versuchen.", Toast.LENGTH_SHORT);
					userInput.setText("");
				}
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		UiHelperClass.requestLayoutOnGlobalLayoutEvent(controller.getMainEreaderLayer(), 200);
		alertDialog.show();
	}

	/**
	 * Schließt Layer und Slider und zeigt den Index an.
	 */
	private void showIndex() {
		controller.closeLayers();
		// Here openCloseSlider runs only while the slider is shown, whereas the preview entry
		// calls it unconditionally. Layers are closed first in both cases.
		if (controller.getSlider().isShown()) {
			controller.openCloseSlider();
		}
		controller.showIndex();
	}

	private Logger getLogger() {
		return Logger.getLogger(this);
	}
}
