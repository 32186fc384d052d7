/*
 * Runs the phone-side Samsung Accessory agent service that talks to a connected watch. onCreate
 * stores the running service in a static field, and onDestroy clears it. The static helpers
 * sendRequest, sendFile and sendRichNotification all go through that instance. Requests are sent
 * over the socket from the latest service connection. Files are copied to a temp folder and sent
 * with SAFileTransfer to the stored peer agent; without a peer, the copy waits as pendingFile
 * while peer discovery runs. Notifications are pushed to the watch with a Redeem action.
 */
package com.dalverix.freedomdeals.sap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.objects.MemberProfile;
import com.dalverix.freedomdeals.utils.AppSetup;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;
import com.samsung.android.sdk.richnotification.Srn;
import com.samsung.android.sdk.richnotification.SrnAction;
import com.samsung.android.sdk.richnotification.SrnImageAsset;
import com.samsung.android.sdk.richnotification.SrnRichNotification;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;
import com.samsung.android.sdk.richnotification.actions.SrnHostAction;
import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileChannel;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SAPProvider extends SAAgent implements
		SrnRichNotificationManager.EventListener {

	/**
	 * Null whenever the service is not running, so every static helper depends on onCreate having
	 * run.
	 */
	private static SAPProvider instance = null;

	/**
	 * Only the newest connection is kept; onServiceConnectionResponse closes the previous socket
	 * before replacing it.
	 */
	SapProviderSocket mConnectionHandler = null;
	private final IBinder mBinder = new ProviderBinder(this);
	SAFileTransfer fileTransfer;
	private SAPeerAgent peerAgent = null;
	/**
	 * Temp copy waiting for a peer agent; onFindPeerAgentResponse sends it once both a peer and
	 * fileTransfer exist.
	 */
	private File pendingFile = null;

	public MemberProfile memberProfile = null;
	public float latitude = 0.0F;
	public float longitude = 0.0F;

	private SrnRichNotificationManager notificationManager;

	public SAPProvider() 
	{
		// The framework creates SapProviderSocket instances for the connections of this agent.
		super("SAPProvider", SapProviderSocket.class);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before SDK setup so the static helpers can reach this service as soon as possible.
		instance = this;

		Srn sdkRichNotification = new Srn();
		// If rich notification setup fails, the error is only printed and the manager is still
		// created and started.
		try {
			sdkRichNotification.initialize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notificationManager = new SrnRichNotificationManager(this);
		notificationManager.start();
		
		AppSetup.init(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mConnectionHandler != null) {
			mConnectionHandler.close();
			mConnectionHandler = null;
		}
		
		notificationManager.stop();
		
		AppSetup.release();
		
		instance = null;
	}

	/**
	 * Returns instance of provider, from this you can call
	 * {@link SAPProvider#sendRequest(int, Object)}
	 * 
	 * @return Service instance. Null if its not up.
	 */
	public static SAPProvider getInstance() {
		return instance;
	}

	/**
	 * Sends a message to connected backend.
	 * 
	 * @param requestType
	 *            request type code
	 * @param param
	 *            Object or null
	 * @return success
	 */
	public static synchronized boolean sendRequest(int requestType, Object param) {
		
		// Any failure, including a null instance or socket, ends in the catch and returns false.
		try {
			if (param != null) {
				if (param instanceof String) {
					// A String is wrapped in JSON, e.g. sendRequest(3, "x") sends an object with
					// requestType 3 and data "x" as bytes.
					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("requestType", requestType);
						jsonData.put("data", param);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					instance.mConnectionHandler.send(104, jsonData.toString()
							.getBytes());
				} 
				else if(param instanceof File) 
				{
					Log.e("", "SENDING FILE: " + ((File)param).exists());
				}
				else 
				{
					// Other objects are Java-serialized with the request type written first, and
					// sent as those bytes.
					ByteArrayOutputStream bo = new ByteArrayOutputStream();
					ObjectOutputStream oo = new ObjectOutputStream(bo);
					oo.writeInt(requestType);
					oo.writeObject(param);
					oo.flush();
					instance.mConnectionHandler.send(104, bo.toByteArray());
					oo.close();
					bo.close();
				}
			} else {
				// With no parameter, only the request type is sent.
				JSONObject jsonData = new JSONObject();
				try {
					jsonData.put("requestType", requestType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				instance.mConnectionHandler.send(104, jsonData.toString()
						.getBytes());
			}
			// Each successful send blocks the caller for two seconds, and because the method is
			// synchronized, other senders wait too.
			Thread.sleep(2000);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void sendFile(File file) 
	{
		// The transfer object is created lazily with the shared listener; TransferListener clears
		// it after each transfer, so the next call builds a new one.
		if(instance != null && instance.fileTransfer == null)
			instance.fileTransfer = new SAFileTransfer(instance, instance.transferListener);
		
		File newFile = null;
		try 
		{
			File tempDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/temp/");
			if(!tempDir.exists())tempDir.mkdirs();
			
			// Keeps only the last path segment after mapping '$' to '/', e.g. "a$b$c.txt" becomes
			// "c.txt"; a name with neither character is kept whole.
			String fileName = file.getName().replace("$", "/");
			fileName = fileName.substring(fileName.lastIndexOf('/')+1);
			newFile = new File(tempDir, fileName);
			
			// Copies the source byte for byte into the temp folder; any exception leaves newFile
			// null, so nothing is sent.
			FileOutputStream fos = new FileOutputStream(newFile);

			FileInputStream fis = new FileInputStream(file);

			FileChannel outChannel = fos.getChannel();

			FileChannel inChannel = fis.getChannel();

			outChannel.transferFrom(inChannel, 0, inChannel.size());

			outChannel.close();
			inChannel.close();
			fos.close();
			fis.close();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			newFile = null;
		}
		
		if(newFile == null)
			Log.e("", "FILE TRANSFER FAILED: FILE IS NULL");
		else if(instance == null || instance.peerAgent == null || instance.fileTransfer == null)
		{
			Log.e("", "FILE TRANSFER FAILED: PEER AGENT OR BACKEND NULL");
			if(instance != null)
			{
				// Keep the file and send it once a peer agent is found
				instance.pendingFile = newFile;
				instance.findPeerAgents();
			}
		}
		else
			instance.fileTransfer.send(instance.peerAgent, newFile.getAbsolutePath());
	}

	SAFileTransfer.EventListener transferListener = new TransferListener(this);


	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}


	@Override
	protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket connection, int result) {
		// A null connection is ignored and leaves the current socket and peer unchanged.
		if (connection != null) {
			SapProviderSocket newPeerSocket = (SapProviderSocket) connection;
			
			if (mConnectionHandler != null) 
				mConnectionHandler.close();
			
			mConnectionHandler = newPeerSocket;
			this.peerAgent = peerAgent;
		}
	}
	
	@Override
	protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
		if(peerAgent != null)
		{
			Log.e("", "PEER AGENT FOUND");
			// Requests a socket connection; it arrives later in onServiceConnectionResponse.
			requestServiceConnection(peerAgent);
			this.peerAgent = peerAgent;
			SAft myFileTransfer = new SAft();
			try {
				myFileTransfer.initialize(this);
			} catch (SsdkUnsupportedException e) 
			{
				e.printStackTrace();
			}
			
			// Sends the parked copy only if sendFile already created fileTransfer.
			if(pendingFile != null && fileTransfer != null)
				fileTransfer.send(this.peerAgent, pendingFile.getAbsolutePath());
		}
	}
	
	@Override
	protected void onPeerAgentUpdated(SAPeerAgent peerAgent, int result) {
		super.onPeerAgentUpdated(peerAgent, result);
		// Keeps the latest peer agent so later file transfers target it.
		this.peerAgent = peerAgent;
	}

	@Override
	protected void onError(String errorMessage, int errorCode) {
		Log.e("", "ERROR: "+errorMessage+" Code: "+errorCode);
	}

	@Override
	public void onError(UUID id, SrnRichNotificationManager.ErrorType error) {
		
	}

	@Override
	public void onRead(UUID id) {
		
	}

	@Override
	public void onRemoved(UUID id) {

	}
	
	public static void sendRichNotification(Bundle info) {
		Log.e("SAPProvider", "sendRichNotification");
		// Without a running service, the notification is dropped after logging.
		if (instance == null) {
			Log.e("SAPProvider", "Backend Service is null");
		} else {
			// Create the notification:
			String title = info.getString("title");
			String body = info.getString("alert");

			Bitmap appIconBitmap = BitmapFactory.decodeResource(instance.getResources(), R.drawable.icon);

			SrnRichNotification notification = new SrnRichNotification(instance);
			notification.setIcon(new SrnImageAsset(instance, "app_icon", appIconBitmap));
			notification.setTitle(title);
			
			/**
			 * Standard template without buttons.
			 */
			SrnStandardTemplate basicContent = new SrnStandardTemplate(SrnStandardTemplate.HeaderSizeType.MEDIUM);
			basicContent.setBackgroundColor(instance.getResources().getColor(android.R.color.black));
			basicContent.setBody(body);
			notification.setPrimaryTemplate(basicContent);
			
			/**
			 * Addition of the redeem action to the notification.
			 */
			 SrnHostAction action = new SrnHostAction("Redeem");
			 Bitmap redeemBmp = BitmapFactory.decodeResource(instance.getResources(), R.drawable.watch_redeem);
			 action.setIcon(new SrnImageAsset(instance, "watch_redeem", redeemBmp));
			 // Redeem opens AccessActivity with the VIEW action, carrying the full bundle given to
			 // this method, including title and alert.
			 action.setCallbackIntent(SrnAction.CallbackIntent.getActivityCallback(new Intent(instance, AccessActivity.class)
			              .setAction("android.intent.action.VIEW").putExtras(info)));
			 notification.addAction(action);

			// Notification is created, publish it to the watch:
			instance.notificationManager.notify(notification);
		}
	}
};
