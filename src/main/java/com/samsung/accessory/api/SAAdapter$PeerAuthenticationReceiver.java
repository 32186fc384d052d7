package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.samsung.android.sdk.accessory.SAPeerAgent;

/**
 * Reports 1548 for certificate type 1 and 1547 for anything else; the last argument is always 0.
 */
class SAAdapter$PeerAuthenticationReceiver extends ResultReceiver
{
  private final SAAdapter$PeerAuthListener listener;
  private final SAPeerAgent peerAgent;

  public SAAdapter$PeerAuthenticationReceiver(SAPeerAgent peerAgent, SAAdapter$PeerAuthListener listener)
  {
    super(null);
    this.peerAgent = peerAgent;
    this.listener = listener;
  }

  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData)
  {
    int result = 1547;
    // resultData is assumed non-null here.
    byte[] pubicCertificate = resultData.getByteArray("PEER_AGENT_KEY");
    switch (resultData.getInt("CERT_TYPE")) {
      case 1:
        result = 1548;
        break;
    }

    this.listener.onPeerAuthenticated(this.peerAgent, result, pubicCertificate, 0);
  }
}
