/*
 * Reads the boolean breakingNews entry of FcmsProperties to decide whether push is offered.
 */
package de.pelsavia.framework.module.push.utils;

import de.pelsavia.framework.core.config.FcmsProperties;

/**
 * Whether the app offers push at all (config breakingNews), and with it the push settings.
 */
public class PushServicesHelper {

	public boolean arePushServicesEnabled() {
		return FcmsProperties.getInstance().getBool("breakingNews");
	}
}
