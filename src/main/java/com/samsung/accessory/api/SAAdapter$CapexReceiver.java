package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives the capability exchange result started by findPeerAgents and reports the matching peers
 * to the listener.
 */
class SAAdapter$CapexReceiver extends ResultReceiver {
  private final SAServiceDescription description;
  private final SAAdapter$PeerListListener listener;
  private SAAdapter adapter;

  public SAAdapter$CapexReceiver(SAAdapter adapter, SAServiceDescription descr, SAAdapter$PeerListListener listener)
  {
    super(null);
    this.adapter = adapter;
    this.description = descr;
    this.listener = listener;
  }

  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData)
  {
    switch (resultCode) {
      case 102:
    	synchronized(this) {
	        int count = resultData.getInt("Size");
	        List<SAPeerAgent> peerAgentList = new ArrayList<SAPeerAgent>();
	        // Count 0 from the framework reports 1793, the same code as when no devices are
	        // listed.
	        if (count == 0) {
	          this.listener.onSearchResult(1793, peerAgentList);
	        }
	        else {
	          List accessories = null;

	          VersionInfo versionInfo = SAAdapter.instance.frameworkInfo;
	          int framework_version = VersionInfo.getFrameworkVersion();
	          if (framework_version < 2) {
	            accessories = adapter.getSupportedDevices2();
	          } else {
	            accessories = new ArrayList();
	            List accessoryv2 = adapter.getSupportedDevicesV22();

	            if ((accessoryv2 != null) && (!accessoryv2.isEmpty())) {
	              for (SAAccessoryV2 accessory : (List<SAAccessoryV2>) accessoryv2) {
	                accessories.add(accessory.getAccessory());
	              }
	            }
	          }

	          if ((accessories != null) && (!accessories.isEmpty())) {

	            Iterator<SAAccessory> ita = accessories.iterator();

	            while (ita.hasNext()) {
	              SAAccessory accessory = ita.next();
	              Iterator<SAServiceDescription> itd = accessory.getServices().iterator();
	              while (itd.hasNext()) {
	                SAServiceDescription advertized_service = itd.next();
	                Log.d("SAAdapter", "Advertised: " + advertized_service.getCapabilityFlags() + advertized_service.getProfileId() +
	                  " desired: " + description.getCapabilityFlags() + description.getProfileId());

	                // A service matches only if it shares a capability bit, has the same trimmed
	                // profile ID ignoring case, and has the opposite role.
	                if (((advertized_service.getCapabilityFlags() & description.getCapabilityFlags()) == 0) ||
	                  (!advertized_service.getProfileId().trim().equalsIgnoreCase(description.getProfileId())) ||
	                  (advertized_service.getRole() == description.getRole())) {
	                  continue;
	                }

	                Log.v("SAAdapter", "Matched a service:" + advertized_service.getName() + "in Attached Device:" + accessory.getName());
	                SAPeerAgent peerAgent = PeerAgentManager.getInstance().createPeerAgent(advertized_service.getComponentId(), accessory, advertized_service.getAppName(), advertized_service.getName(), advertized_service.getVersion());

	                peerAgentList.add(peerAgent);
	              }

	            }

	            // Devices were found but none offered a matching service, so 1794 is reported with
	            // an empty list.
	            if (peerAgentList.size() == 0)
	              this.listener.onSearchResult(1794, peerAgentList);
	            else
	              this.listener.onSearchResult(0, peerAgentList);
	          }
	          else {
	            this.listener.onSearchResult(1793, peerAgentList);
	          }
	       }
    	  }
          break;
        default:
          Log.i("SAAdapter", "Unknown result code");
    }
  }
}
