/*
 * Click handler for a tab button. A plain switch goes straight to tabIndex, while tapping the
 * current tab first resets or logs that tab and switches to tab 4 before coming back.
 */
package com.dalverix.freedomdeals;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import com.dalverix.freedomdeals.utils.Analytics;

final class TabClickListener implements View.OnClickListener {
	final AccessActivity activity;
	final int tabIndex;
	
	TabClickListener(AccessActivity activity, int tabIndex) {
		this.activity = activity;
		this.tabIndex = tabIndex;
	}
	
	@Override
	public final void onClick(View v) {
		// Only a reselection triggers this; tabs 1 to 3 reset state through each tab activity's
		// static instance.
		if (activity.getTabHost().getCurrentTab() == tabIndex) {
			switch (tabIndex) {
				case 1:
					FavoritesTabActivity.instance.resetState();
					break;
					
				case 2:
					MessagesTabActivity.instance.resetState();
					break;
					
				case 3:
					SavedTabActivity.instance.resetState();
					break;
					
				case 0:
					Analytics.getInstance();
					int radius = activity.radius;
					Map<String,String> parameters = new HashMap<String,String>();
					parameters.put("Radius", radius + "");
					// The current radius is sent as a string, so a radius of 5 logs Radius="5".
					com.flurry.android.FlurryAgent.logEvent("View_Category_List", parameters);
					
					// restoring is set on the static instance, not on the stored activity.
					AccessActivity.instance.restoring = true;
					break;
			}
			
			// Leave the reselected tab so that switching back to it shows it anew
			if (activity.getTabHost().getCurrentTab() != 4) {
				activity.getTabHost().setCurrentTab(4);
			}
		}
		
		// Runs on every click; after the switch to tab 4 this selects tabIndex again.
		activity.getTabHost().setCurrentTab(tabIndex);
	}
}
