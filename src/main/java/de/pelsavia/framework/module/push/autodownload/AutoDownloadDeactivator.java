package de.pelsavia.framework.module.push.autodownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.Json;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;
import de.pelsavia.webapp.oon.R;


/**
 * Ends the auto-download of an issue's edition (after a download push was opened): finds the edition
 * through the config, the device's subscription of it, and unsubscribes it; a toast tells the
 * result.
 */
public class AutoDownloadDeactivator extends BasicClass {

	public void deactivate(final Context context, String ePaperId) {
		new AutoDownloadWebService(new IAutoDownloadCallback() {
			@Override
			public void webServiceResponse(WebserviceResponse config) {
				final Integer editionId = config.getData() == null ? null
						: UtilsMap.getInt("data", "editionId", new Json().decode(config.getData().toString()));
				if (editionId == null) {
					failed(context, null);
					return;
				}
				deactivate(context, editionId, null);
			}
		}).getAndroidConfig(ePaperId);
	}

	/** Ends the edition's auto-download; on failure, after the toast, onFailure (if any) runs on the UI thread. */
	public void deactivate(final Context context, final int editionId, final Runnable onFailure) {
		new AutoDownloadWebService(new IAutoDownloadCallback() {
			@Override
			public void webServiceResponse(WebserviceResponse abos) {
				Integer aboId = abos.getData() == null ? null
						: new AutoDownloadWebService(null).getAboId(new Json().decode(abos.getData().toString()), editionId);
				if (aboId == null) {
					failed(context, onFailure);
					return;
				}
				new AutoDownloadWebService(new IAutoDownloadCallback() {
					@Override
					public void webServiceResponse(WebserviceResponse response) {
						if (response.getData() != null && response.getData().optInt("status") == 1) {
							SystemInterface.showToast(context, context.getString(R.string.auto_download_success_message_unsubscribe), Toast.LENGTH_LONG);
						} else {
							failed(context, onFailure);
						}
					}
				}).unSubscribe(context, String.valueOf(aboId));
			}
		}).searchAndFetch(context);
	}

	private void failed(Context context, Runnable onFailure) {
		SystemInterface.showToast(context, context.getString(R.string.auto_download_error_message_unsubscribe), Toast.LENGTH_LONG);
		if (onFailure != null) {
			new Handler(Looper.getMainLooper()).post(onFailure);
		}
	}
}
