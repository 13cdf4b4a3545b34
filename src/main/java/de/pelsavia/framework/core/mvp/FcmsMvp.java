/*
 * Lists the calls a presenter makes on its screen; a presenter working on another thread routes
 * screen work through doOnUiThread.
 */
package de.pelsavia.framework.core.mvp;

import java.util.Map;

/**
 * What presenters may ask of the screen they drive.
 */
public interface FcmsMvp {

	interface View {

		void showToast(String msg);

		void doOnUiThread(Runnable runnable);

		/** Starts the activity behind the target code, with the given extras. */
		void startActivity(int targetCode, Map<String, String> params);

		void finishSelf();
	}
}
