/*
 * Holds, immutably, what the brochure dialog shows for one brochure. BrochurePreviewMaker builds
 * it from the issue's stored config and its first thumbnail.
 */
package de.pelsavia.framework.module.brochure;

import android.graphics.Bitmap;

/**
 * A brochure (an issue related to another one) as the brochure dialog lists it: the preview of its first
 * page, edition, date, download size in MB and its issue id.
 */
public class Brochure {

	private final String issueId;
	private final Bitmap preview;
	private final String edition;
	private final String date;
	/**
	 * Megabytes, as NumberUtils.getDownloadSizeInMB reports them; 0 bytes when the config gives no
	 * downloadSize.
	 */
	private final double dataSize;

	public Brochure(String issueId, Bitmap preview, String edition, String date, double dataSize) {
		this.issueId = issueId;
		this.preview = preview;
		this.edition = edition;
		this.date = date;
		this.dataSize = dataSize;
	}

	public Bitmap getPreview() {
		return preview;
	}

	public String getEdition() {
		return edition;
	}

	/** dd.MM.yyyy */
	public String getDate() {
		return date;
	}

	public double getDataSize() {
		return dataSize;
	}

	public String getIssueId() {
		return issueId;
	}
}
