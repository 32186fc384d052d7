package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles peers appearing or disappearing after the initial search, one parceled accessory per
 * callback.
 */
class SAAdapter$IncrUpdateReceiver extends ResultReceiver
{
  private SAAdapter adapter;

  public SAAdapter$IncrUpdateReceiver(SAAdapter adapter)
  {
    super(null);
    this.adapter = adapter;
  }

  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData)
  {
    if (resultData == null) {
      return;
    }
    String profileKey = null;
    List<SAPeerAgent> incrAgent = new ArrayList<SAPeerAgent>();
    byte[] updatedAccessory = resultData.getByteArray("android.accessory.device.extra.Accessory");

    if (updatedAccessory != null) {
      Parcel parcel = null;
      SAAccessoryV2 accessoryv2;
      try
      {
        parcel = Parcel.obtain();
        parcel.unmarshall(updatedAccessory, 0, updatedAccessory.length);
        parcel.setDataPosition(0);

        accessoryv2 = (SAAccessoryV2)SAAccessoryV2.CREATOR.createFromParcel(parcel);
      } finally {
        if (parcel != null) {
          parcel.recycle();
        }
      }

      if ((accessoryv2 != null) && (accessoryv2.getAccessory() != null)) {
        // Only the first service of the accessory is used; an empty service list throws.
        SAServiceDescription service = (SAServiceDescription)accessoryv2.getAccessory().getServices().get(0);

        SAPeerAgent peerAgent = PeerAgentManager.getInstance().createPeerAgent(service.getComponentId(), accessoryv2.getAccessory(), service.getAppName(), service.getName(), service.getVersion());

        incrAgent.add(peerAgent);

        profileKey = service.getProfileId();
        if (service.getRole() == 1)
          profileKey = profileKey + "_1";
        else {
          profileKey = profileKey + "_0";
        }
        // Any code other than 105 or 106 still notifies the listener with status -1.
        int peerStatus = -1;
        switch (resultCode) {
          case 105:
            Log.i("SAAdapter", new StringBuilder("Peer found during Incr Update with profile ID  : ").append(service.getProfileId()).toString());
            peerStatus = 1;
            break;
          case 106:
            Log.i("SAAdapter", new StringBuilder("Peer Lost during Incr Update with profile ID  : ").append(service.getProfileId()).toString());
            peerStatus = 2;
        }

        SAAdapter$PeerListListener listener = (SAAdapter$PeerListListener)adapter.peerListeners.get(profileKey);
        if (listener != null) {
          listener.onPeerUpdate(peerStatus, incrAgent);
        }
      }
      else
        Log.i("SAAdapter", "Accessory  from framework is null ");
    }
  }
}
