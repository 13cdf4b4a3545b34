// Stand-in for INFOnline's IOMB view event, which can't be had here: keeps what it is given.
package de.infonline.lib.iomb;

public class IOLViewEvent {

	public enum IOLViewEventType {
		/**
		 * Only Appeared; the library has more types.
		 */
		Appeared
	}

	private final IOLViewEventType type;
	private final String category;

	public IOLViewEvent(IOLViewEventType type, String category) {
		this.type = type;
		this.category = category;
	}

	public IOLViewEventType getType() {
		return type;
	}

	public String getCategory() {
		return category;
	}
}
