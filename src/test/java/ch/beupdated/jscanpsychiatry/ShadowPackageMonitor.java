/*
 * Robolectric swaps this shadow in for the hidden PackageMonitor class, so register() does nothing
 * and returns; other methods of that class are not shadowed here.
 */
package ch.beupdated.jscanpsychiatry;

import android.content.Context;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's package manager can't register package monitors, which ShareActionProvider's
 * history asks for; on the host there are no package changes to watch.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {
	@Implementation
	protected void register(Context context, Looper thread, boolean externalStorage) {
	}
}
