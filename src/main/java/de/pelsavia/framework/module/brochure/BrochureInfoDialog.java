/*
 * Shows a brochure selection dialog before an epaper is opened, or passes straight on to the
 * auto-download dialog. open() opens a locally stored epaper directly; otherwise it fetches the
 * Android config, decodes it into the shared map field and branches on whether related brochures
 * exist and whether the edition is already subscribed. The brochure path inflates the layout,
 * picks the download button label, loads the cover thumb and one preview per related issue, and
 * adds each preview as a row with a switch. Switches fill issuesToDownload, which the download
 * button passes to AutoDownloadInfoDialog before this dialog dismisses itself. UI work from
 * webservice callbacks is posted to the main looper.
 */
package de.pelsavia.framework.module.brochure;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.pelsavia.framework.module.mainbrowser.utilities.MainBrowserJavaScriptInterface;
import de.pelsavia.framework.module.push.autodownload.AutoDownloadInfoDialog;
import de.pelsavia.framework.module.push.autodownload.AutoDownloadWebService;
import de.pelsavia.framework.module.push.autodownload.EpaperPreviewMaker;
import de.pelsavia.framework.module.push.autodownload.IAutoDownloadCallback;
import de.pelsavia.framework.module.settings.BrochureSettingsActivity;
import de.pelsavia.framework.utility.Json;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.framework.utility.UtilsSet;
import de.pelsavia.framework.utility.ui.BaseInfoDialog;
import de.pelsavia.framework.utility.ui.BaseProgressDialog;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;
import de.pelsavia.webapp.oon.R;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BrochureInfoDialog extends BaseInfoDialog implements BrochurePreviewMaker.IBrochurePreviewCallback {

    private MainBrowserJavaScriptInterface jsCallback = null;
    private BaseProgressDialog progressDialog = null;
    /**
     * Decoded config response, shared by all later steps; stays null until the config request
     * answers.
     */
    private Map<String, Object> map = null;
    /**
     * Issue ids whose row switch is on; a set, so toggling the same id twice adds it only once.
     */
    private Set<String> issuesToDownload = null;

    public BrochureInfoDialog(Context context, MainBrowserJavaScriptInterface jsCallback, String epaperId, int initPage) {
        super(context, epaperId, initPage);
        this.jsCallback = jsCallback;
        progressDialog = new BaseProgressDialog(context, "Bitte warten", "Loading...");
        issuesToDownload = new HashSet<>();
    }

    public void open() {
        // Integer.parseInt throws NumberFormatException if the epaper id is not numeric.
        if (isEpaperOnFileSystem(Integer.parseInt(getEpaperId()))) {
            openEpaper(jsCallback, null);
        } else {
            progressDialog.showProgressDialog();
            BrochureWebService brochureWebService = new BrochureWebService(new IBrochureCallback() {
                @Override
                public void webServiceResponse(WebserviceResponse response) {
                    // A null response or null data ends the opening, with no dialog and no hand-over.
                    if (response == null || response.getData() == null) {
                        abortEpaperOpening(jsCallback);
                        progressDialog.hideProgressDialog();
                    }
                    // After an abort these nested checks fail too, so nothing else runs for a bad
                    // response.
                    if (response != null) {
                        if (response.getData() != null) {
                            JSONObject androidConfig = response.getData();
                            // Must be assigned before any step below, because the label lookup, UI
                            // setup and checkbox listener all read this field.
                            map = new Json().decode(androidConfig.toString());

                            if (hasBrochure(map)) {
                                Integer editionId = UtilsMap.getInt("data", "editionId", map);
                                // A subscribed edition skips the selection dialog and goes
                                // straight to the auto-download dialog.
                                if (BrochureSettingsActivity.isBrochureSubscribed(editionId)) {
                                    showAutoDownloadDialog();
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Inflating comes first, since every later lookup
                                            // through getDialogRootView needs the inflated views.
                                            inflateDialogLayout(R.layout.brochure_info_dialog_smartphone, R.layout.brochure_info_dialog_tablet);
                                            getLabelingDownloadButton();
                                            String originalUrlPng = UtilsMap.getString("data", "pageList", "1", "previewUrl", map);
                                            new EpaperPreviewMaker().downloadThumb(getContext(), getDialogRootView(), R.id.brochure_info_dialog_preview_background, R.id.brochure_info_dialog_preview_background_gradient, originalUrlPng, BrochureInfoDialog.this);
                                            // Each preview arrives later through finished(), which
                                            // adds one row per brochure.
                                            new BrochurePreviewMaker(getContext(), BrochureInfoDialog.this).start(getBrochureIds(map));
                                        }
                                    });
                                }
                            } else {
                                showAutoDownloadDialog();
                            }
                        }
                    }
                }
            });

            brochureWebService.getAndroidConfig(getEpaperId());
        }
    }

    /**
     * Returns the values of data.relatedIssueIds as a list, or null if the map is null or empty or
     * has no such entry.
     */
    public static List<String> getBrochureIds(Map<String, Object> map) {
        if (checkMap(map) && getMappedIds(map) != null) {
            return UtilsMap.getMapValuesAsList(getMappedIds(map));
        }
        return null;
    }

    /**
     * True only when data.relatedIssueIds exists and is non-empty; for example
     * {"data":{"relatedIssueIds":{}}} gives false.
     */
    public static boolean hasBrochure(Map<String, Object> map) {
        boolean brochure = false;
        if (checkMap(map) && getMappedIds(map) != null) {
            Map result = getMappedIds(map);
            if (result != null) {
                if (!result.isEmpty()) {
                    brochure = true;
                }
            }
        }
        return brochure;
    }

    public static boolean checkMap(Map<String, Object> map) {
        return (map != null && !map.isEmpty());
    }

    public static Map getMappedIds(Map<String, Object> map) {
        return UtilsMap.getMap("data", "relatedIssueIds", map);
    }

    private void getLabelingDownloadButton() {
        // If the prerequisites fail, no server lookup is made and the auto-download label is used
        // directly.
        if (AutoDownloadInfoDialog.checkPrequisites(Integer.parseInt(getEpaperId()))) {
            final Integer editionId = UtilsMap.getInt("data", "editionId", map);

            AutoDownloadWebService webservice = new AutoDownloadWebService(new IAutoDownloadCallback() {
                @Override
                public void webServiceResponse(WebserviceResponse response) {
                    if (response != null && response.getData() != null) {
                        Map<String, Object> fetchAndSearchResult = new Json().decode(response.getData().toString());

                        // This second instance has no callback and is used only for the aboId
                        // lookup in the fetched result.
                        AutoDownloadWebService webservice = new AutoDownloadWebService(null);
                        Integer aboId = webservice.getAboId(fetchAndSearchResult, editionId);
                        // A matching aboId for this edition picks the auto-download label;
                        // otherwise the brochure label is used.
                        if (aboId != null) {
                            initUiElements(getContext().getResources().getString(R.string.auto_download_info_dialog_download_button));
                        } else {
                            initUiElements(getContext().getResources().getString(R.string.brochure_info_dialog_download_button_label));
                        }
                    } else {
                        // initUiElements is not reached, so the dialog is not shown and the opening ends.
                        getLogger().error("Die WS Antwort war korrupt");
                        abortEpaperOpening(jsCallback);
                        progressDialog.hideProgressDialog();
                    }
                }
            });

            webservice.searchAndFetch(getContext());
        } else {
            initUiElements(getContext().getResources().getString(R.string.auto_download_info_dialog_download_button));
        }
    }

    /**
     * Posted to the main looper because it is reached from a webservice callback; the progress
     * dialog is hidden only just before the dialog is shown.
     */
    private void initUiElements(final String labelingDownloadButton) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initCloseEvent();
                initDownloadButton(labelingDownloadButton);
                // The views stored here are read back through getVersion and getDataSize, so they
                // must be set before the two fill calls below.
                setVersion((TextView) getDialogRootView().findViewById(R.id.brochure_info_dialog_versionname));
                setDataSize((TextView) getDialogRootView().findViewById(R.id.brochure_info_dialog_date_size));
                // The box is unchecked before its listener is attached, so this reset does not
                // call setBrochure.
                initCheckBox();
                setOnCheckedChangeListener();
                setVersionName(getVersion(), map);
                setDateAndSize(getDataSize(), map);
                progressDialog.hideProgressDialog();
                showDialog();
            }
        });
    }

    private void setOnCheckedChangeListener() {
        final Integer editionId = UtilsMap.getInt("data", "editionId", map);
        CheckBox checkbox = getDialogRootView().findViewById(R.id.brochure_info_dialog_checkbox_all);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box subscribes the edition, so the next open() takes the subscribed
                // branch and skips this dialog.
                BrochureSettingsActivity.setBrochure(editionId, isChecked);
            }
        });
    }

    private void initCheckBox() {
        CheckBox checkBox = getDialogRootView().findViewById(R.id.brochure_info_dialog_checkbox_all);
        checkBox.setChecked(false);
    }

    private void initCloseEvent() {
        TextView close = getDialogRootView().findViewById(R.id.brochure_info_dialog_header_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing ends the opening: the epaper is not handed over and the dialog goes
                // away.
                abortEpaperOpening(jsCallback);
                progressDialog.hideProgressDialog();
                dismiss();
            }
        });
    }

    private void initDownloadButton(final String labelingDownloadButton) {
        Button openEpaper = getDialogRootView().findViewById(R.id.brochure_info_dialog_download_button);
        openEpaper.setText(labelingDownloadButton);
        openEpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoDownloadDialog();
            }
        });
    }

    /**
     * Also reached before any layout is inflated, from the no-brochure and subscribed branches;
     * there the version and size views may be null, which the checks below handle, and no issues
     * are selected.
     */
    private void showAutoDownloadDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AutoDownloadInfoDialog autoInfo = new AutoDownloadInfoDialog(getContext(), jsCallback, getEpaperId(), initPage);

                if (getDataSize() != null) {
                    autoInfo.setDataSizeValue(String.valueOf(getDataSize().getText()));
                }

                if (getVersion() != null) {
                    autoInfo.setVersionValue(String.valueOf(getVersion().getText()));
                }

                autoInfo.setBackground(getBackground());
                autoInfo.setGradient(getGradient());
                // The set has no fixed order, so the list order of the selected issues is not
                // defined.
                autoInfo.setBrochureList(UtilsSet.getSetValuesAsList(issuesToDownload));
                // The follow-up dialog is started before this one is dismissed and its progress
                // dialog hidden.
                autoInfo.check();
                progressDialog.hideProgressDialog();
                dismiss();
            }
        });
    }

    @Override
    public void finished(Brochure brochure) {
        // A null brochure shows a short error toast and adds no row.
        if (brochure == null) {
            SystemInterface.showToast(getContext(), getContext().getResources().getString(R.string.brochure_info_dialog_error_loading_list), Toast.LENGTH_SHORT);
        } else {
            integrateInLayout(brochure);
        }
    }

    @Override
    public void notifyUser() {

    }


    private void integrateInLayout(final Brochure data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LinearLayout wrapper = getDialogRootView().findViewById(R.id.brochure_content_wrapper);

                RelativeLayout elem = new RelativeLayout(getContext());
                // Each row wraps its content so it takes only the size of the inflated entry.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                elem.setLayoutParams(params);

                SystemInterface.inflateLayout(getContext(), R.layout.brochure_element_entry, elem);

                ImageView image = elem.findViewById(R.id.brochure_element_image);
                image.setImageBitmap(data.getPreview());

                TextView name = elem.findViewById(R.id.brochure_element_infos_name);
                name.setText(data.getEdition());

                TextView dateAndSize = elem.findViewById(R.id.brochure_element_infos_date_size);
                // For example, a data size of 4.2 appears as the date followed by " | 4.2 MB".
                dateAndSize.setText(data.getDate() + " | " + data.getDataSize() + " MB");

                Switch toogle = elem.findViewById(R.id.brochure_element_infos_toogle);
                // The switch is reset before its listener is attached, so each row starts outside
                // issuesToDownload.
                toogle.setChecked(false);
                setOnChangeListener(toogle, data.getIssueId());

                wrapper.addView(elem);
            }
        });
    }

    private void setOnChangeListener(Switch s, final String issueId) {
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Removing an id that was never added does nothing.
                if (isChecked) {
                    issuesToDownload.add(issueId);
                } else {
                    issuesToDownload.remove(issueId);
                }
            }
        });
    }
}
