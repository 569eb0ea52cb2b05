/*
 * Replaces Robolectric's showDialog(int, Bundle) on every Activity with a direct call into the
 * real Android method. This way, the managed-dialog path of create, prepare and show runs
 * GameActivity's onCreateDialog(int, Bundle).
 */
package com.brivitor.piratesjourney;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's showDialog asks only onCreateDialog(int), where Android asks onCreateDialog(int,
 * Bundle), which GameActivity overrides: this runs Android's own showDialog. Named in
 * robolectric.properties.
 */
@Implements(Activity.class)
public class ManagedDialogsShadow extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		// @Direct skips the shadow and runs Activity's own code; calling activity.showDialog here
		// would land back in this method.
		return reflector(ActivityDialogs.class, activity).showDialog(id, args);
	}

	/**
	 * The reflector interface that names the real method to reach.
	 */
	@ForType(Activity.class)
	interface ActivityDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
