// Stand-in for INFOnline's IOMB measurement library, which can't be had here: it makes measurements
// that keep their events (see Measurement) and send nothing.
package de.infonline.lib.iomb;

import de.infonline.lib.iomb.measurements.Measurement;
import de.infonline.lib.iomb.measurements.iomb.IOMBSetup;

public final class IOMB {

	/** A measurement being made; the subscriber receives it. */
	public interface Creation {
		void subscribe(Receiver receiver);
	}

	public interface Receiver {
		void created(Measurement measurement);
	}

	private IOMB() {
	}

	public static Creation create(IOMBSetup setup) {
		// The measurement is delivered at once on the subscribing thread, where the library
		// creates it asynchronously.
		return receiver -> receiver.created(createBlocking(setup));
	}

	public static Measurement createBlocking(IOMBSetup setup) {
		return new Measurement(setup);
	}
}
