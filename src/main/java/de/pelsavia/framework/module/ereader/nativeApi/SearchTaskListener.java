package de.pelsavia.framework.module.ereader.nativeApi;

import java.util.ArrayList;

/**
 * Gets a search's results on the main thread.
 */
public interface SearchTaskListener {

	/** @param isMultiple whether more than one PDF was searched */
	void onResult(ArrayList<SearchTaskResult> results, boolean isMultiple);
}
