// Stand-in for the accessory SDK's lookup of an app's accessory agents: the services its package
// declares whose class is an SAAgent.
package com.samsung.accessory.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.samsung.android.sdk.accessory.AgentRecord;
import com.samsung.android.sdk.accessory.SAAgent;

import java.util.ArrayList;
import java.util.List;

class AgentLookup {
	private static final AgentLookup instance = new AgentLookup();

	static AgentLookup getInstance() {
		return instance;
	}

	AgentRecord findAgent(Context context) {
		List<String> agents = new ArrayList<String>();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
			if (info.services != null)
				for (ServiceInfo service : info.services) {
					try {
						if (SAAgent.class.isAssignableFrom(Class.forName(service.name, false, context.getClassLoader())))
							agents.add(service.name);
					} catch (ClassNotFoundException e) {
						// a declared service without its class is no agent
					}
				}
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		return new AgentRecord(context.getPackageName(), agents);
	}

	List getAgentClassNames(AgentRecord record) {
		return record != null ? record.agentClassNames : new ArrayList<String>();
	}
}
