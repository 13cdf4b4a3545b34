/*
 * Checks ResultCode's two-way mapping between request codes and activity classes over the range
 * 2000 to 2022, as well as its check for whether a code is among a list of elements.
 */
package de.pelsavia.framework.utility;

import android.app.Activity;

import de.pelsavia.framework.module.gallery.GalleryActivity;
import de.pelsavia.framework.module.settings.AutoDownloadSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResultCodeTest {

	@Test
	public void eachMappedCodeNamesAnActivityWhoseCodeItIs() {
		ResultCode codes = ResultCode.getInstance();
		// A code with no activity gives null and is skipped. For every other code, the code an
		// instance of its activity reports must map back to the same class, though not always to
		// the same number.
		for (int code = 2000; code <= 2022; code++) {
			Class<? extends Activity> activity = codes.getActivity(code);
			if (activity != null) {
				// a class may have two codes (BookmarkActivity: 2004 and 2008); its code names it again
				assertEquals(activity, codes.getActivity(codes.getResultCode(Robolectric.buildActivity(activity).get())));
			}
		}
		assertEquals(AutoDownloadSettingsActivity.class, codes.getActivity(2005));
		assertEquals(GalleryActivity.class, codes.getActivity(2013));
		// A plain Activity that has no mapping gets 0.
		assertEquals(0, codes.getResultCode(Robolectric.buildActivity(Activity.class).get()));
	}

	@Test
	public void aCodeIsPresentOnlyAmongItsElements() {
		// The arguments after the first are the elements searched, so a code counts as present
		// only when it is one of them.
		assertTrue(ResultCode.getInstance().isResultCodePresentInElements(2000, 2000));
		assertTrue(ResultCode.getInstance().isResultCodePresentInElements(2011, 2000, 2011));
		assertFalse(ResultCode.getInstance().isResultCodePresentInElements(2001, 2000));
	}
}
