/*
 * Replaces LocalActivityManager under Robolectric with a map from tab id to an activity
 * controller, plus the id of the tab being shown. startActivity builds a tab's activity the first
 * time its id is asked for, running create, start, postCreate and resume. On later switches it
 * pauses the tab being left and resumes the chosen one. The getters read the same map and id. The
 * dispatch methods are empty, so calls meant to carry the group's lifecycle to its tabs change
 * nothing.
 */
package com.dalverix.freedomdeals.shadows;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of an ActivityGroup: starts each tab's activity once, pauses the one left and
 * resumes the one shown, and answers which one is current.
 */
@Implements(LocalActivityManager.class)
public class ShadowHostLocalActivityManager {
	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// Asking again for the current id neither pauses nor resumes, so a repeated switch to the
		// same tab leaves its activity resumed.
		if (currentId != null && !currentId.equals(id)) {
			started.get(currentId).pause();
		}
		ActivityController<? extends Activity> controller = started.get(id);
		if (controller == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
			started.put(id, controller);
		} else if (!id.equals(currentId)) {
			controller.resume();
		}
		currentId = id;
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : started.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		return started.containsKey(id) ? started.get(id).get() : null;
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected void dispatchResume() {
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
	}

	@Implementation
	protected void dispatchStop() {
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
	}
}
