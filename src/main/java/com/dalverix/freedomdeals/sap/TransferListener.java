/*
 * Listens for file transfer events on the provider's SAFileTransfer. When a transfer completes, it
 * deletes the temp copy and clears the provider's transfer object so a new one is created next
 * time.
 */
package com.dalverix.freedomdeals.sap;

import android.os.Environment;
import android.util.Log;

import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;

import java.io.File;

final class TransferListener implements SAFileTransfer.EventListener {

	final SAPProvider provider;
	
	TransferListener(SAPProvider provider) 
	{
		this.provider = provider;
	}

	@Override
	public void onProgressChanged(int id, int progress) 
	{
		Log.e(getClass().getName(), "PROGRESS: "+progress);
	}

	@Override
	public void onTransferCompleted(int id, String fileName, int error) 
	{
		Log.e("", "FT ERROR: "+error);
		// Uses the same temp folder as sendFile. If deletion fails, the file is removed when the
		// process exits.
		File file = new File(Environment.getExternalStorageDirectory(), "/Android/data/temp/"+fileName);
		if(file.exists() && !file.delete())
			file.deleteOnExit();
		
		provider.fileTransfer = null;
	}

	@Override
	public void onTransferRequested(int id, String fileName) 
	{
		
	}
};
