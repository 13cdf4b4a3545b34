package de.pelsavia.framework.core;

import android.content.Intent;

/**
 * An intent entity used as a marker for a pause.
 */
@SuppressWarnings("serial")
public final class PauseIntent extends Intent {
}
