// Stand-in for the accessory SDK's hook through which its public classes reach the internal
// service channel (com.samsung.accessory.api.SAServiceChannel installs its accessor here when
// loaded).
package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.ChannelAccessor;

public final class ChannelBridge {
	public static ChannelAccessor accessor;

	private ChannelBridge() {
	}
}
