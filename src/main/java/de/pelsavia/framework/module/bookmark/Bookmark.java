/*
 * A bookmark as it moves between the database row and the list on screen. The constructor takes
 * the stored content, and BookmarkDbContract.select fills id, deleted and syncedId from the row.
 * checked, attached and root hold only the list row's UI state, and insertBookmark never writes
 * them to the database.
 */
package de.pelsavia.framework.module.bookmark;

import android.view.ViewGroup;

/**
 * Ein Lesezeichen: eine Seite einer E-Paper-Ausgabe mit Bezeichnung. Lokal eine Zeile der Tabelle
 * von BookmarkDbContract (id = ep_bo_id); syncedId ist die Id auf dem Server (null bis zum Upload).
 */
public class Bookmark {

	/**
	 * Null until the bookmark is read from the table; insertBookmark does not write it, because
	 * the database assigns it.
	 */
	private String id;
	private final String ePaperId;
	private final String page;
	private final String time;
	private final String description;
	/** "1" = geloescht, sonst "0" */
	private String deleted = "0";
	private String syncedId;

	/** Zustand der Zeile in der Liste */
	private boolean checked;
	private boolean attached;
	private ViewGroup root;

	/**
	 * @param ePaperId Die Ausgabe
	 * @param page Die Seite
	 * @param time Zeitpunkt der Erstellung (BookmarkTime), null wenn noch nicht gespeichert
	 * @param description Die Bezeichnung
	 */
	public Bookmark(String ePaperId, String page, String time, String description) {
		this.ePaperId = ePaperId;
		this.page = page;
		this.time = time;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEpaperId() {
		return ePaperId;
	}

	public String getEpaperPage() {
		return page;
	}

	public String getTime() {
		return time;
	}

	public String getDescription() {
		return description;
	}

	public String getDeleted() {
		return deleted;
	}

	/**
	 * Kept as the text "0" or "1" to match the TEXT column and the NOT_DELETED condition, so
	 * compare it with equals.
	 */
	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public String getSyncedId() {
		return syncedId;
	}

	public void setSyncedId(String syncedId) {
		this.syncedId = syncedId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setIsChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isAttached() {
		return attached;
	}

	public void setIsAttached(boolean attached) {
		this.attached = attached;
	}

	public ViewGroup getRoot() {
		return root;
	}

	public void setRoot(ViewGroup root) {
		this.root = root;
	}

	@Override
	public String toString() {
		// Leaves out the creation time and the UI state.
		return "Bookmark " + id + " (ePaper " + ePaperId + ", Seite " + page + ", " + description + ", synced "
				+ syncedId + ", deleted " + deleted + ")";
	}
}
