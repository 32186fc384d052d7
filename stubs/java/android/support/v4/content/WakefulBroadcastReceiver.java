// Stand-in for the support library's WakefulBroadcastReceiver (android.support.v4.content): starts
// a service while holding a wake lock, which the service releases with completeWakefulIntent.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
	private static final String EXTRA_WAKE_LOCK_ID = "android.support.v4.content.WakefulBroadcastReceiver.id";
	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int nextId = 1;

	public static ComponentName startWakefulService(Context context, Intent intent) {
		synchronized (wakeLocks) {
			int id = nextId++;
			intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
			ComponentName service = context.startService(intent);
			if (service == null)
				return null;
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful:" + service.flattenToShortString());
			lock.setReferenceCounted(false);
			lock.acquire(60 * 1000);
			wakeLocks.put(id, lock);
			return service;
		}
	}

	/** Releases the wake lock taken for this intent; false when it holds none. */
	public static boolean completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		if (id == 0)
			return false;
		synchronized (wakeLocks) {
			PowerManager.WakeLock lock = wakeLocks.get(id);
			if (lock == null)
				return false;
			lock.release();
			wakeLocks.remove(id);
			return true;
		}
	}
}
