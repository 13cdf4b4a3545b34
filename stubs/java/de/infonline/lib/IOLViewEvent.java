// Stand-in for INFOnline's view event (see IOLSession), which can't be had here: keeps what it is given.
package de.infonline.lib;

public class IOLViewEvent {

	public enum IOLViewEventType {
		/**
		 * Only Appeared; the library has more, such as Disappeared.
		 */
		Appeared
	}

	private final IOLViewEventType type;
	private final String category;
	private final String comment;

	public IOLViewEvent(IOLViewEventType type, String category, String comment) {
		this.type = type;
		this.category = category;
		this.comment = comment;
	}

	public IOLViewEventType getType() {
		return type;
	}

	public String getCategory() {
		return category;
	}

	public String getComment() {
		return comment;
	}
}
