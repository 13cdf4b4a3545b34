/*
 * Reports memory figures in MB as strings: the device's total RAM from /proc/meminfo and the heap
 * limit from the runtime.
 */
package de.pelsavia.framework.utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Memory figures for crash reports, in MB.
 */
public class Heap extends BasicClass {

	/** The device's RAM (MemTotal of /proc/meminfo). */
	public String getTotalRamSize() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					// The line's digits are kB, e.g. "MemTotal: 3891200 kB" gives 3800.
					return String.valueOf(Long.parseLong(line.replaceAll("\\D", "")) / 1024);
				}
			}
		} catch (IOException | NumberFormatException e) {
			getLogger().error(e);
		}
		// Returned when the line is missing or unreadable.
		return "unbekannt";
	}

	/** The most heap this app may use. */
	public String getTotalAppRamSize() {
		return String.valueOf(Runtime.getRuntime().maxMemory() / (1024 * 1024));
	}
}
