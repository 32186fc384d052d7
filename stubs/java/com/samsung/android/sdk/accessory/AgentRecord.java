// Stand-in for the accessory SDK's record of an app's accessory agents: the package and the
// SAAgent service classes it declares.
package com.samsung.android.sdk.accessory;

import java.util.List;

public final class AgentRecord {
	public final String packageName;
	public final List<String> agentClassNames;

	public AgentRecord(String packageName, List<String> agentClassNames) {
		this.packageName = packageName;
		this.agentClassNames = agentClassNames;
	}
}
