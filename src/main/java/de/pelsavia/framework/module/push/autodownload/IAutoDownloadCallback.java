package de.pelsavia.framework.module.push.autodownload;

import de.pelsavia.framework.utility.web.FcmsWebservice;

/**
 * Gets the answer of an auto-download request (AutoDownloadWebService).
 */
public interface IAutoDownloadCallback extends FcmsWebservice.IWebserviceCallback {
}
