package com.dalverix.freedomdeals.shadows;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Android system's part around the app: a stack of activities started from the launcher,
 * each started activity built and resumed on top, finished ones destroyed with their result sent
 * back, and the main thread's queue run while the app's own threads and timers work.
 */
public final class Host {
	private static final class Record {
		ActivityController<? extends Activity> controller;
		Activity starter;
		int requestCode;
		boolean resumed;
	}

	private static final List<Record> stack = new ArrayList<>();
	private static final List<Object[]> finishRequests = new ArrayList<>();
	private static final Map<Intent, Activity> starters = new IdentityHashMap<>();

	private Host() {
	}

	/** Starts the manifest's launcher activity as a tap on the app's icon does. */
	public static Activity launch() {
		// What an earlier launch left ends with its process.
		for (int i = stack.size() - 1; i >= 0; i--) {
			try {
				stack.get(i).controller.pause().stop().destroy();
			} catch (Throwable ended) {
			}
		}
		stack.clear();
		starters.clear();
		synchronized (finishRequests) {
			finishRequests.clear();
		}
		Context app = RuntimeEnvironment.getApplication();
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
		return top();
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The screen a person sees: the top activity, or inside a tab host the current tab's. */
	public static Activity screen() {
		Activity top = top();
		if (top instanceof android.app.ActivityGroup) {
			Activity tab = ((android.app.ActivityGroup) top).getLocalActivityManager().getCurrentActivity();
			return tab != null ? tab : top;
		}
		return top;
	}

	/** A tab's activity starts others itself, and gets their results. */
	static void noteStarter(Intent intent, Activity starter) {
		starters.put(intent, starter);
	}

	static void finishActivity(Activity starter, int requestCode) {
		synchronized (finishRequests) {
			finishRequests.add(new Object[] { starter, requestCode });
		}
	}

	/** Lets the app run for the given time. */
	public static void settle(long millis) {
		settleUntil(() -> false, millis);
	}

	/** Lets the app run until the condition holds or the time is up; returns the condition. */
	public static boolean settleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idle();
		synchronized (finishRequests) {
			for (Object[] request : finishRequests) {
				for (Record record : stack) {
					if (record.starter == request[0] && record.requestCode == (Integer) request[1]) {
						record.controller.get().finish();
					}
				}
			}
			finishRequests.clear();
		}
		for (Record record : new ArrayList<>(stack)) {
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(record.controller.get()).getNextStartedActivityForResult()) != null) {
				Activity starter = starters.remove(next.intent);
				start(next.intent, starter != null ? starter : record.controller.get(), next.requestCode);
			}
		}
		for (Record record : new ArrayList<>(stack)) {
			Activity activity = record.controller.get();
			if (activity.isFinishing()) {
				boolean wasTop = activity == top();
				if (record.resumed) {
					record.controller.pause();
				}
				record.controller.stop().destroy();
				stack.remove(record);
				if (record.starter != null && record.requestCode >= 0 && !record.starter.isDestroyed()) {
					shadowOf(record.starter).callOnActivityResult(record.requestCode,
							shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				}
				Record below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				if (wasTop && below != null && !below.resumed) {
					below.controller.restart().resume();
					below.resumed = true;
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void start(Intent intent, Activity starter, int requestCode) {
		if (intent == null || intent.getComponent() == null) {
			System.out.println("host: no activity of this app for " + intent);
			return;
		}
		if (!stack.isEmpty()) {
			Record below = stack.get(stack.size() - 1);
			if (below.resumed) {
				below.controller.pause().stop();
				below.resumed = false;
			}
		}
		Record record = new Record();
		record.starter = starter;
		record.requestCode = requestCode;
		try {
			record.controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		stack.add(record);
		record.controller.setup();
		record.resumed = true;
	}

	/** The dialog in front, if one is showing. */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The texts a person can see on the screen and on a dialog in front of it. */
	public static List<String> visibleTexts() {
		List<String> texts = new ArrayList<>();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), texts);
		}
		if (dialog() != null) {
			collect(dialog().getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Saves what the screen shows, a dialog in front included, as a PNG. */
	public static void screenshot(File file) throws Exception {
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog() != null) {
			View front = dialog().getWindow().getDecorView();
			canvas.translate((decor.getWidth() - front.getWidth()) / 2f, (decor.getHeight() - front.getHeight()) / 2f);
			front.draw(canvas);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
