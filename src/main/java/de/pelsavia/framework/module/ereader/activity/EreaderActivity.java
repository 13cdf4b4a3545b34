package de.pelsavia.framework.module.ereader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.brochure.BrochurePreviewMaker;
import de.pelsavia.framework.module.ereader.data.Epaper;
import de.pelsavia.framework.module.ereader.data.EpaperController;
import de.pelsavia.framework.module.ereader.data.EpaperData;
import de.pelsavia.framework.module.ereader.data.EpaperLoader;
import de.pelsavia.framework.module.ereader.navigation.EreaderAdapter;
import de.pelsavia.framework.module.ereader.navigation.EreaderDrawer;
import de.pelsavia.framework.module.ereader.navigation.EreaderOnClickListener;
import de.pelsavia.framework.module.ereader.ui.EreaderFlipController;
import de.pelsavia.framework.module.mainbrowser.navigation.Holder;
import de.pelsavia.framework.module.mainbrowser.navigation.ListView;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.StringUtilities;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.framework.utility.ui.ActionbarController;
import de.pelsavia.webapp.oon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The e-paper reader (code 2003): opens the issue of the extras ePaperId (at ePaperPage, with the
 * comma-separated brochures to fetch alongside) in the EreaderFlipController, with the EreaderDrawer as
 * its menu, opened from the action bar. The data is loaded off the main thread first.
 */
public class EreaderActivity extends Activity {

	private ActionbarController actionbarController = null;
	private EreaderFlipController controller = null;
	private EreaderDrawer drawer = null;
	private boolean drawerReady = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionbarController = new ActionbarController();
		actionbarController.actionBarOnAppStart(this);
		Device.getInstance().setOrientation(getResources().getConfiguration().orientation);
		setContentView(R.layout.ereader_activity);
		controller = findViewById(R.id.ereader_flip_controller);
		drawer = findViewById(R.id.ereader_drawer);
		open(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		close();
		findViewById(R.id.fragment_dialog_wrapper).setVisibility(View.VISIBLE);
		open(intent);
	}

	private void open(Intent intent) {
		final int epaperId;
		final int page;
		final List<String> brochures = new ArrayList<String>();
		try {
			epaperId = Integer.parseInt(intent.getStringExtra("ePaperId"));
			page = TextUtils.isEmpty(intent.getStringExtra("ePaperPage")) ? 1 : Integer.parseInt(intent.getStringExtra("ePaperPage"));
		} catch (NumberFormatException e) {
			failed("ePaperId -> " + intent.getStringExtra("ePaperId") + ", ePaperPage -> " + intent.getStringExtra("ePaperPage"));
			return;
		}
		if (!TextUtils.isEmpty(intent.getStringExtra("brochures"))) {
			brochures.addAll(Arrays.asList(intent.getStringExtra("brochures").split(",")));
		}
		new ThreadFactory().trigger(new Runnable() {
			@Override
			public void run() {
				final EpaperData data = new EpaperLoader().load(epaperId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						if (data == null) {
							failed("keine Daten zum ePaper " + epaperId);
							return;
						}
						controller.setActivity(EreaderActivity.this);
						controller.setEpaperController(new EpaperController(new Epaper(epaperId, data), EreaderActivity.this));
						controller.setInitPage(page);
						controller.setBrochures(brochures);
						if (!drawerReady) {
							drawer.init(controller);
							drawerReady = true;
						}
						controller.openEreader();
						new BrochurePreviewMaker(EreaderActivity.this, controller).start(brochures);
					}
				});
			}
		});
	}

	private void failed(String why) {
		Logger.getLogger(this).error("ePaper nicht geöffnet: " + why);
		SystemInterface.showToast(this, StringUtilities.replaceStringPattern(getString(R.string.open_ePaper_error_not_from_disk),
				"final_name_epaper", getString(R.string.final_name_epaper)), Toast.LENGTH_LONG);
		finish();
	}

	/** Action bar (android:onClick of actionbar_ereader_view): the menu button opens and closes the drawer. */
	public void clickOnActionbarItem(View view) {
		if (view.getId() == R.id.navi_Container) {
			drawer.triggerMenu();
		}
	}

	@Override
	public void onBackPressed() {
		if (drawer.isOpen()) {
			drawer.hide();
		} else {
			getBackToParentActivity("");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Device.getInstance().setOrientation(newConfig.orientation);
		actionbarController.onOrientationChange(this, newConfig);
		controller.refreshEreader();
	}

	/** Permission 1001 (storage, to save the issue as PDF): granted, the download starts. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != 1001) {
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			new EreaderOnClickListener(controller, pdfEntry(), drawer).downloadPDF();
		} else {
			SystemInterface.showToast(this, getString(R.string.pdf_permission_denied), Toast.LENGTH_LONG);
		}
	}

	/** The drawer's "save as PDF" entry (its progress bar shows the download). */
	private Holder.ViewHolder pdfEntry() {
		ViewGroup wrapper = findViewById(R.id.navigationWrapper);
		for (int i = 0; i < wrapper.getChildCount(); i++) {
			if (wrapper.getChildAt(i) instanceof ListView) {
				for (Holder.ViewHolder entry : ((EreaderAdapter) ((ListView) wrapper.getChildAt(i)).getAdapter()).getItems()) {
					if (entry.text.getText().equals(getString(R.string.als_pdf_speichern))) {
						return entry;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Closes the reader and returns to the main screen (code 2000), which loads the URL (relative to the
	 * site) when one is given.
	 */
	public void getBackToParentActivity(String url) {
		close();
		Map<String, String> data = new HashMap<String, String>();
		if (!TextUtils.isEmpty(url)) {
			data.put("urlFromEreader", BaseClass.getInstance().buildBaseUrl(url));
		}
		BaseActivity.startActivity(this, 2003, 2000, data);
		finish();
	}

	/** Closes the issue if one got open (loading may still be under way). */
	private void close() {
		if (controller.getEcontroller() != null) {
			controller.closeEreader();
		}
	}

	public EreaderFlipController getEreaderController() {
		return controller;
	}
}
