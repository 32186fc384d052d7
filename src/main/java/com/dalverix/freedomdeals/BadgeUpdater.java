package com.dalverix.freedomdeals;

import android.view.View;
import android.widget.TextView;

import com.dalverix.freedomdeals.objects.Deal;

/**
 * Runnable that recounts unread messages and shows the count on the badge of tab 2.
 */
final class BadgeUpdater implements Runnable {
	final AccessActivity activity;
	
	BadgeUpdater(AccessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// Only messages whose read flag is false are counted; a null list counts as zero.
		int unreadCount = 0;
		if (activity.messages != null) {
			for (int index = 0; index < activity.messages.size(); index++) {
				if (((Deal) activity.messages.get(index)).read == false) {
					unreadCount++;
				}
			}
		}
		
		// Assumes a tab view exists at index 2; the badge view inside it may be absent and is
		// checked each time.
		View tabView = activity.getTabHost().getTabWidget().getChildTabViewAt(2);
		if (unreadCount > 0) {
			if (tabView.findViewById(R.id.badge_textview) != null) {
				// Counts above 99 are capped in the text, e.g. 150 shows "99+".
				String unreadString = "" + ((unreadCount > 99) ? "99+" : unreadCount);
				((TextView)tabView.findViewById(R.id.badge_textview)).setText(unreadString);
				if (tabView.findViewById(R.id.badge_textview).getVisibility() != View.VISIBLE) {
					tabView.findViewById(R.id.badge_textview).setVisibility(View.VISIBLE);
				}
			}
		}
		else if (tabView.findViewById(R.id.badge_textview) != null) {
			// INVISIBLE rather than GONE keeps the badge's space in the tab layout.
			if (tabView.findViewById(R.id.badge_textview).getVisibility() != View.INVISIBLE) {
				tabView.findViewById(R.id.badge_textview).setVisibility(View.INVISIBLE);
			}
		}
	}
}
