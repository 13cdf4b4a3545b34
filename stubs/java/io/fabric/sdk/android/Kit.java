// Stand-in for Fabric's Kit (a crash-reporting SDK, which can't be had here): the type Fabric.with takes.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

	/** Called once by Fabric.with. */
	protected abstract void onStart(Context context);
}
