/*
 * Forwards version and Android-config requests to a new AutoDownloadWebService built with the
 * stored callback, so each response reaches that callback; every call creates a fresh service
 * instance and keeps no other state.
 */
package de.pelsavia.framework.module.brochure;

import de.pelsavia.framework.module.push.autodownload.AutoDownloadWebService;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.web.FcmsWebservice;

public class BrochureWebService extends BasicClass {

    FcmsWebservice.IWebserviceCallback callback = null;

    public BrochureWebService(FcmsWebservice.IWebserviceCallback callback) {
        this.callback = callback;
    }

    public void getVersions() {
        new AutoDownloadWebService(callback).getVersions();
    }

    public void getAndroidConfig(String ePaperId) {
        new AutoDownloadWebService(callback).getAndroidConfig(ePaperId);
    }
}
