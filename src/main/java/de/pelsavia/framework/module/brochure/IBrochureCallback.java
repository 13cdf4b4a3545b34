package de.pelsavia.framework.module.brochure;

import de.pelsavia.framework.utility.web.FcmsWebservice;

/**
 * Gets the answer of a brochure request (BrochureWebService).
 */
public interface IBrochureCallback extends FcmsWebservice.IWebserviceCallback {
}
