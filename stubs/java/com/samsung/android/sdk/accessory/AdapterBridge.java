// Stand-in for the accessory SDK's hook through which its public classes reach the internal
// adapter (com.samsung.accessory.api.SAAdapter installs its accessor here when loaded).
package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.AdapterAccessor;

public final class AdapterBridge {
	public static AdapterAccessor accessor;

	private AdapterBridge() {
	}
}
