// Stand-in for the Samsung file-transfer SDK's entry class SAft
// (com.samsung.android.sdk.accessoryfiletransfer): the simulated watch supports file transfer, so
// there is nothing to set up.
package com.samsung.android.sdk.accessoryfiletransfer;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SAft {
	public void initialize(Context context) throws SsdkUnsupportedException {
	}
}
