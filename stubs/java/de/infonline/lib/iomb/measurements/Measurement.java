// Stand-in for INFOnline's IOMB measurement, which can't be had here: keeps the events it is given
// (readable back) and sends nothing.
package de.infonline.lib.iomb.measurements;

import de.infonline.lib.iomb.IOLViewEvent;
import de.infonline.lib.iomb.measurements.iomb.IOMBSetup;

import java.util.ArrayList;
import java.util.List;

public class Measurement {

	private final IOMBSetup setup;
	private final List<IOLViewEvent> events = new ArrayList<>();

	public Measurement(IOMBSetup setup) {
		this.setup = setup;
	}

	public synchronized void logEvent(IOLViewEvent event) {
		events.add(event);
	}

	public IOMBSetup getSetup() {
		return setup;
	}

	public synchronized List<IOLViewEvent> getEvents() {
		return new ArrayList<>(events);
	}
}
