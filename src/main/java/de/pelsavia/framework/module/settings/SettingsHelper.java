/*
 * Maps config values to settings values: an unset mail address, which may arrive as the text
 * "null", becomes a real null.
 */
package de.pelsavia.framework.module.settings;

import android.text.TextUtils;

/**
 * Values of the settings screens that come from the config.
 */
public class SettingsHelper {

    /**
     * @return the feedback address from the config, null when it is unset (missing, empty or "null")
     */
    public String getMailingAddress(String fromProperties) {
        return TextUtils.isEmpty(fromProperties) || "null".equals(fromProperties) ? null : fromProperties;
    }
}
