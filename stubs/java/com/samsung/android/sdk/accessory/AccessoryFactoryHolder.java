// Stand-in for the accessory SDK's hook through which its public classes reach the internal
// accessory records (com.samsung.accessory.api.SAAccessory installs its factory here when loaded).
package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.AccessoryFactory;

public final class AccessoryFactoryHolder {
	public static AccessoryFactory factory;

	private AccessoryFactoryHolder() {
	}
}
