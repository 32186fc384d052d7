/*
 * Keeps one process-wide adapter that binds to the accessory framework service, waits for the
 * binding to come up, and then forwards agent requests (service registration, peer search, peer
 * authentication, connection setup, writes, closes) to the framework manager, always passing the
 * session id. Agents join through getDefaultAdapter and leave through unregisterAgent, and the
 * binding is torn down when the last registered agent leaves. Most remote calls catch
 * RemoteException, log it, call notifyFrameworkDied and fall back to an empty, null, false or zero
 * result; writeToChannel rethrows instead. Asynchronous answers from the framework arrive on the
 * nested ResultReceiver subclasses, which turn result bundles into calls on the listener
 * interfaces.
 */
package com.samsung.accessory.api;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAException;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SAAdapter {
	/**
	 * Shared singleton, null until the first getDefaultAdapter call; the static helpers
	 * getFrameworkInfo and deliverReadBytes read it directly.
	 */
	static SAAdapter instance;

	static SAAdapter getInstance() {
		return SAAdapter.instance;
	}

	/**
	 * Session proxy to the framework; it is null while not connected and is reset to null by
	 * disconnectFramework, so most methods check it before any remote call.
	 */
	FrameworkSession framework;
	VersionInfo frameworkInfo;
	ResultReceiver dataReceiver;
	Context context;

	/**
	 * Zero means no live connection; getDefaultAdapter waits while it is zero, and
	 * disconnectFramework resets it so the next caller binds again.
	 */
	long serviceHandle = 0;
	/**
	 * Maps a key built from a profile id plus a role suffix to the listener of the latest search
	 * for it; IncrUpdateReceiver looks listeners up here, and disconnectFramework clears it.
	 */
	final Map peerListeners = new HashMap();
	/**
	 * Agents currently holding the adapter; emptying this set in unregisterAgent ends the
	 * framework connection, and adding the same agent twice has no effect.
	 */
	private final Set registeredAgents = new HashSet();
	/**
	 * The same object must be passed to both bindService and unbindService for the unbind to match
	 * the binding.
	 */
	private ServiceConnection serviceConnection = new FrameworkServiceConnection(this);

	static {
		// Installs the adapter accessor used by the SDK package.
		com.samsung.android.sdk.accessory.AdapterBridge.accessor = new AdapterAccessor();
	}

	private SAAdapter() {
	}

	/**
	 * Static synchronized, so it shares the class lock with unregisterAgent. Binding happens only
	 * while framework is null; later callers skip straight to being added to registeredAgents.
	 */
	static synchronized SAAdapter getDefaultAdapter(SAAgent agent)
			throws SAException {
		if (instance == null) {
			instance = new SAAdapter();
		}
		if (instance.framework == null) {
			instance.context = agent.getApplicationContext();
			try {
				// A failure to read the framework version is reported as error 2048, the same code
				// as a failed bind.
				instance.frameworkInfo = new VersionInfo(
						agent.getApplicationContext());
			} catch (SAException acce) {
				Log.e("SAAdapter",
						"getDefaultAdapter: Service Connection Failed");
				throw new SAException(
						2048,
						"Is the Samsung Accessory Service Framework installed?!");
			}
			// wait() needs the instance monitor, and the loop below relies on a notify on this
			// same monitor or on the timeout to wake up.
			synchronized (instance) {
				try {
					if (!instance.context.bindService(new Intent(
							ISAFrameworkManager.class.getName()),
							instance.serviceConnection,
							Context.BIND_AUTO_CREATE)) {
						Log.e("SAAdapter",
								"getDefaultAdapter: Binding to Accessory service failed!");
						throw new SAException(
								2048,
								"Is the Samsung Accessory Service Framework installed?!");
					}
					try {
						Log.i("SAAdapter",
								"getDefaultAdapter: About start waiting");
						// Spurious or early wakeups re-check serviceHandle. For example, woken at
						// 3 s with the handle still zero, it waits again with a fresh 10 s
						// timeout, so the total can exceed 10 s; the loop ends once 10 s have
						// passed or the handle is nonzero.
						long startTime = System.currentTimeMillis(), endTime = startTime;
						while (instance.serviceHandle == 0
								&& endTime - startTime < 10000L) {
							instance.wait(10000L);
							endTime = System.currentTimeMillis();
						}
					} catch (InterruptedException e) {
						throw new SAException(e);
					}
					// Success is judged by framework being set, not by serviceHandle; on timeout
					// the pending binding is released before the exception is thrown.
					if (instance.framework == null) {
						Log.e("SAAdapter",
								"getDefaultAdapter: Service Connection proxy is null - Timer Expired!");
						instance.context.unbindService(instance.serviceConnection);
						throw new SAException(
								2048,
								"Unable to bind to Samsung Accessory Service!");
					}
					Log.i("SAAdapter",
							"getDefaultAdapter: Woken up , Service Connected");
				} catch (SecurityException ex) {
					// Separates two cases: the manifest declares the framework permission (2305)
					// or it does not (2304).
					Log.e("SAAdapter",
							"getDefaultAdapter: Permission denied! Binding to Accessory service failed!");
					if (hasAccessoryPermission(instance.context))
						throw new SAException(
								2305,
								"Permission validation failed to bind to Samsung Accessory Service! Please re-install the application and try again.");
					throw new SAException(
							2304,
							"Permission denied to bind to Samsung Accessory Service! Please add permission and try again.");
				}
			}
		}
		// Reached both on the first call and on calls that reuse an existing connection.
		instance.registeredAgents.add(agent);
		return instance;
	}

	/**
	 * Registers through the version-2 call; returns an empty string when not connected or when the
	 * remote call fails.
	 */
	private String registerExt(SAServiceDescriptionV2 newService) {
		try {
			if (framework != null) {
				return framework.getManager().registerComponentExt(
						framework.getSessionId(), newService);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			notifyFrameworkDied();
		}
		return "";
	}

	/**
	 * Sends the bytes with result code 0 under the READ_BYTES key; they are silently dropped when
	 * there is no adapter or no dataReceiver.
	 */
	static void deliverReadBytes(byte[] bytes) {
		if (SAAdapter.instance != null
				&& SAAdapter.instance.dataReceiver != null) {
			Bundle params = new Bundle();
			params.putByteArray("com.samsung.accessory.adapter.extra.READ_BYTES", bytes);
			SAAdapter.instance.dataReceiver.send(0, params);
		}
	}

	/**
	 * Checks only whether the manifest requests the permission, not whether it was granted; a
	 * missing package manager, package info or permission list all give false.
	 */
	private static boolean hasAccessoryPermission(Context context) {
		String packageName = context.getPackageName();
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager == null) {
				Log.w("SAAdapter", "Package Manager is null");
			} else {
				PackageInfo packageInfo = packageManager.getPackageInfo(
						packageName, PackageManager.GET_PERMISSIONS);
				if (packageInfo == null) {
					Log.w("SAAdapter", "PackageInfo is null");
				} else {
					String[] requestedPermissions = packageInfo.requestedPermissions;
					if (requestedPermissions != null) {
						int i = 0;
						for (i = 0; i < requestedPermissions.length; i++) {
							if ("com.samsung.accessory.permission.ACCESSORY_FRAMEWORK"
									.equals(requestedPermissions[i])) {
								break;
							}
						}
						// The loop leaves i equal to the array length only when no entry matched.
						if (i == requestedPermissions.length) {
							Log.w("SAAdapter"
									,
									"Accessory service permission not granted for Package"
											+ packageName);
						} else {
							Log.i("SAAdapter",
									"Accessory service permission available for Package"
											+ packageName);
							return true;
						}
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SAAdapter",
					"Admin Permission check failed for Package" + packageName);
		}
		return false;
	}

	/**
	 * Needs getDefaultAdapter to have run first; with instance null this dereference throws
	 * NullPointerException.
	 */
	static VersionInfo getFrameworkInfo() {
		return SAAdapter.instance.frameworkInfo;
	}

	/**
	 * Legacy device list; null when not connected or when the remote call fails.
	 */
	final List getSupportedDevices() {
		try {
			if (framework != null) {
				return framework.getManager().getSupportedDevices(
						framework.getSessionId());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			notifyFrameworkDied();
		}
		return null;
	}

	/**
	 * Version-2 device list, with the same null fallback as getSupportedDevices.
	 */
	final List getSupportedDevicesV2() {
		try {
			if (framework != null) {
				return framework.getManager().getSupportedDevicesV2(
						framework.getSessionId());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			notifyFrameworkDied();
		}
		return null;
	}

	/**
	 * Returns the framework's teardown result, or false when there is no manager or the call
	 * failed; the local cleanup below runs either way.
	 */
	private synchronized boolean disconnectFramework() {
		boolean success = false;
		try {
			if ((framework != null) && (framework.getManager() != null)) {
				success = framework.getManager().tearFrameworkConnection(
						framework.getSessionId());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			notifyFrameworkDied();
		}
		// Unbinds even when the remote teardown failed, then clears framework, listeners and
		// serviceHandle so a later getDefaultAdapter binds afresh.
		SAAdapter.instance.context.unbindService(serviceConnection);
		SAAdapter.instance.framework = null;
		peerListeners.clear();
		serviceHandle = 0;
		return success;
	}

	/**
	 * Looks up the agent record for this context and starts each of its agent classes as a service
	 * with the FRAMEWORK_DIED action, using an explicit component name for each class.
	 */
	final void notifyFrameworkDied() {
		AgentLookup agentSearch = AgentLookup.getInstance();
		com.samsung.android.sdk.accessory.AgentRecord matchedAgent = agentSearch
				.findAgent(context);
		List matchedAgentClasses = AgentLookup.getInstance().getAgentClassNames(
				matchedAgent);
		Iterator iterator = matchedAgentClasses.iterator();
		while (iterator.hasNext()) {
			String agentClassName = (String) iterator.next();
			Intent i = new Intent("com.samsung.accessory.action.FRAMEWORK_DIED");
			i.setClassName(context, agentClassName);
			context.getApplicationContext().startService(i);
		}
	}

	/**
	 * Chooses the path by framework version: 2 or higher wraps the description as version 2 and
	 * uses registerExt, while 1 uses the legacy registerComponent. Returns an empty string on
	 * failure.
	 */
	final String registerService(SAServiceDescription service) {
		VersionInfo versionInfo = SAAdapter.instance.frameworkInfo;
		int framework_version = VersionInfo.getFrameworkVersion();
		if (framework_version >= 2) {
			Log.i(
					"SAAdapter",
					new StringBuilder(
							"register('").append(service.getName())
							.append("') :  on NEW Accessory Framework")
							.toString());

			SAServiceDescriptionV2 descriptionV2 = new SAServiceDescriptionV2(
					service);
			return registerExt(descriptionV2);
		}
		Log.i(
				"SAAdapter",
				new StringBuilder("register('").append(service.getName())
						.append("') :  on LEGACY Accessory Framework")
						.toString());
		try {
			if (framework != null) {
				return framework.getManager().registerComponent(
						framework.getSessionId(), service);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			notifyFrameworkDied();
		}
		return "";
	}

	/**
	 * Returns the connection id from the framework; an empty or null id is logged with both keys
	 * and the peer, and null is returned.
	 */
	final String sendConnectionResponse(SAPeerAgent peerAgent,
			String publiCertificate, String chPublicCertificate,
			boolean userResponse, List channelIDs,
			List remoteChannelIDS, ResultReceiver receiver) {
		try {
			if (framework != null && framework.getManager() != null) {
				String connID = getFrameworkProxy()
						.getManager().serviceConnectionResponse(
								getFrameworkProxy().getSessionId(),
								PeerAgentManager.getInstance().toPeerInfo(peerAgent),
								publiCertificate, chPublicCertificate,
								userResponse, channelIDs, remoteChannelIDS,
								receiver);

				if (connID != null && connID.length() != 0)
					return connID;
				Log.e("SAAdapter", new StringBuilder(
						"Connection failed for local key:").append(
						publiCertificate).append(" Remote Key:").append(
						chPublicCertificate).append("for device:").append(
						PeerAgentManager.getInstance()
								.toPeerInfo(peerAgent)).toString());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			notifyFrameworkDied();
		}

		return null;
	}

	/**
	 * With a null service or no framework, the listener gets 2048 and an empty list at once.
	 * Otherwise the listener replaces any earlier one under its key, for example profile "/p" with
	 * role 1 giving "/p_0", and the result later arrives on CapexReceiver.
	 */
	final synchronized void findPeerAgents(SAServiceDescription service,
			PeerListListener peerListListener) {
		Log.d("SAAdapter", "in getListOfPeerAgents()");
		if (service == null || framework == null)
			peerListListener.onSearchResult(2048, new ArrayList());
		else {
			String key = service.getProfileId();
			if (service.getRole() == 1)
				key += "_0";
			else
				key += "_1";
			if (peerListeners.containsKey(key)) {
				peerListeners.remove(key);
			}
			peerListeners.put(key, peerListListener);
			Log.d("SAAdapter", new StringBuilder("Desired: ")
					.append(service.getCapabilityFlags()).append(service.getProfileId()).toString());
			CapexReceiver receiver = new CapexReceiver(this, service,
					peerListListener);

			try {
				framework.getManager().initiateCapabilityExchange(
						framework.getSessionId(), service, -1, receiver);
			} catch (RemoteException e) {
				e.printStackTrace();
				notifyFrameworkDied();
			}
		}
	}

	/**
	 * Returns without calling the listener when not connected. If the framework refuses the
	 * request, the listener gets 1547 and error 1546 at once; otherwise PeerAuthenticationReceiver
	 * reports the outcome.
	 */
	final void requestPeerAuthentication(SAPeerAgent peerAgent,
			String publicCertificate, String peerKey,
			PeerAuthListener peerAuthListener) {
		Log.d("SAAdapter", "requestPeerAuthentication()");
		try {
			PeerAuthenticationReceiver peerAuthReceiver = new PeerAuthenticationReceiver(
					peerAgent, peerAuthListener);

			if ((instance == null) || (framework == null)
					|| (framework.getManager() == null))
				return;
			boolean sent = instance.framework
					.getManager().sendAppAuthenticateRequest(
							instance.framework.getSessionId(),
							publicCertificate, peerAgent.getPeerId(), peerKey,
							peerAgent.getAccessoryId(), peerAuthReceiver);

			if (!sent)
				peerAuthListener.onPeerAuthenticated(peerAgent,
						1547, null,
						1546);
		} catch (RemoteException e) {
			e.printStackTrace();
			notifyFrameworkDied();
		}
	}

	/**
	 * The boolean only says whether the framework accepted the request; the connection id arrives
	 * later through ConnectionReceiver.
	 */
	final boolean createServiceConnection(SAAccessory accessory,
			String publicCertificate, String remotePublicCertificate,
			List channelIds, List authContainer,
			ResultReceiver eventReceiver,
			ConnectionIdListener connectionIdListener) {
		try {
			ConnectionReceiver connectionIdReceiver = new ConnectionReceiver(
					connectionIdListener);
			if (framework != null && (framework.getManager() != null))
				return getFrameworkProxy().getManager()
						.createServiceConnection(
								getFrameworkProxy().getSessionId(),
								accessory.getAccessoryId(), publicCertificate,
								remotePublicCertificate, connectionIdReceiver,
								channelIds, authContainer, eventReceiver);
		} catch (RemoteException e) {
			e.printStackTrace();
			notifyFrameworkDied();
		}

		return false;
	}

	/**
	 * Returns false when not connected or when the remote call fails.
	 */
	final boolean closeConnection(String connectionId) {
		if ((instance != null) && (framework != null)
				&& (framework.getManager() != null)) {
			try {
				return instance.framework
						.getManager().closeServiceConnection(
								instance.framework.getSessionId(), connectionId);
			} catch (RemoteException e) {
				e.printStackTrace();
				notifyFrameworkDied();
			}
		}
		return false;
	}

	/**
	 * Unlike the other methods, this throws when not connected and rethrows after
	 * notifyFrameworkDied, so SAServiceChannel.write can turn the failure into an IOException.
	 */
	final boolean writeToChannel(String connectionId, long channelId,
			byte[] data, int dataLength, int offset) throws RemoteException {
		if ((SAAdapter.instance == null) || (framework == null)
				|| (framework.getManager() == null)) {
			throw new RemoteException(
					"Write Failed.Samsung Accessory Framework is not connected/has died.");
		}

		try {
			return SAAdapter.instance.framework
					.getManager().write(SAAdapter.instance.framework.getSessionId(),
							channelId, connectionId, data, dataLength, offset);
		} catch (RemoteException e) {
			e.printStackTrace();
			notifyFrameworkDied();
			throw e;
		}
	}

	/**
	 * Returns 0 when not connected or when the remote call fails.
	 */
	final int getLastError() {
		int errorCode = 0;
		try {
			if ((framework != null) && (framework.getManager() != null))
				return framework.getManager().getLastError(
						framework.getSessionId());
		} catch (RemoteException e) {
			e.printStackTrace();
			notifyFrameworkDied();
		}
		return errorCode;
	}

	/**
	 * Holds the class lock, the same one getDefaultAdapter uses, so joining and leaving cannot
	 * interleave. An agent that was never registered changes nothing, and only the removal that
	 * empties the set disconnects.
	 */
	final void unregisterAgent(SAAgent agent) {
		synchronized (SAAdapter.class) {
			boolean isRegistered = SAAdapter.instance.registeredAgents
					.remove(agent);
			if ((isRegistered)
					&& (SAAdapter.instance.registeredAgents.isEmpty())) {
				Log.i(
						"SAAdapter",
						"Ending Framework connection & unbinding from Accessory Frameowrk");
				disconnectFramework();
			}
		}
	}

	/**
	 * Returns null while not connected.
	 */
	final FrameworkSession getFrameworkProxy() {
		return framework == null ? null : framework;
	}

	/**
	 * onSearchResult answers a findPeerAgents call; onPeerUpdate carries later peer found or lost
	 * updates from IncrUpdateReceiver.
	 */
	public interface PeerListListener
	{
	  public abstract void onSearchResult(int result, List peerAgents);

	  public abstract void onPeerUpdate(int status, List peerAgents);
	}

	public interface PeerAuthListener
	{
	  public abstract void onPeerAuthenticated(SAPeerAgent peerAgent, int result, byte[] peerKey, int errorCode);
	}

	public interface ConnectionIdListener
	{
	  public abstract void onConnectionId(String connectionId);
	}

	/**
	 * Built with a null handler, so onReceiveResult runs on whichever thread delivers the result.
	 */
	static class CapexReceiver extends ResultReceiver {
	  private final SAServiceDescription description;
	  private final PeerListListener listener;
	  private SAAdapter adapter;

	  public CapexReceiver(SAAdapter adapter, SAServiceDescription descr, PeerListListener listener)
	  {
	    super(null);
	    this.adapter = adapter;
	    this.description = descr;
	    this.listener = listener;
	  }

	  @Override
	  protected void onReceiveResult(int resultCode, Bundle resultData)
	  {
	    // Only code 102 is handled; any other code is just logged.
	    switch (resultCode) {
	      case 102:
	    	synchronized(this) {
		        // A size of zero reports 1793 with an empty list, without querying the device
		        // list.
		        int count = resultData.getInt("Size");
		        List<SAPeerAgent> peerAgentList = new ArrayList<SAPeerAgent>();
		        if (count == 0) {
		          this.listener.onSearchResult(1793, peerAgentList);
		        }
		        else {
		          List accessories = null;

		          VersionInfo versionInfo = SAAdapter.instance.frameworkInfo;
		          int framework_version = VersionInfo.getFrameworkVersion();
		          // Below version 2 the legacy list is used directly; otherwise each version-2
		          // entry is unwrapped to its accessory.
		          if (framework_version < 2) {
		            accessories = adapter.getSupportedDevices();
		          } else {
		            accessories = new ArrayList();
		            List accessoryv2 = adapter.getSupportedDevicesV2();

		            if ((accessoryv2 != null) && (!accessoryv2.isEmpty())) {
		              for (SAAccessoryV2 accessory : (List<SAAccessoryV2>) accessoryv2) {
		                accessories.add(accessory.getAccessory());
		              }
		            }
		          }

		          // No devices gives 1793, devices with no matching service give 1794, and at
		          // least one match gives 0.
		          if ((accessories != null) && (!accessories.isEmpty())) {

		            Iterator<SAAccessory> ita = accessories.iterator();

		            while (ita.hasNext()) {
		              SAAccessory accessory = ita.next();
		              Iterator<SAServiceDescription> itd = accessory.getServices().iterator();
		              while (itd.hasNext()) {
		                SAServiceDescription advertized_service = itd.next();
		                Log.d("SAAdapter", "Advertised: " + advertized_service.getCapabilityFlags() + advertized_service.getProfileId() +
		                  " desired: " + description.getCapabilityFlags() + description.getProfileId());

		                // A service matches when the capability flags share a bit, the trimmed
		                // advertised profile id equals the desired one ignoring case, and the
		                // roles differ. Example: advertised flags 0b0101 and desired 0b0100 give
		                // 0b0100, which is nonzero, so the flags pass.
		                if (((advertized_service.getCapabilityFlags() & description.getCapabilityFlags()) == 0) ||
		                  (!advertized_service.getProfileId().trim().equalsIgnoreCase(description.getProfileId())) ||
		                  (advertized_service.getRole() == description.getRole())) {
		                  continue;
		                }

		                Log.v("SAAdapter", "Matched a service:" + advertized_service.getName() + "in Attached Device:" + accessory.getName());
		                // Each matching service becomes one peer agent, so one accessory can add
		                // several entries.
		                SAPeerAgent peerAgent = PeerAgentManager.getInstance().createPeerAgent(advertized_service.getComponentId(), accessory, advertized_service.getAppName(), advertized_service.getName(), advertized_service.getVersion());

		                peerAgentList.add(peerAgent);
		              }

		            }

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

	/**
	 * Rebuilds one accessory from marshalled parcel bytes, makes a peer agent from its first
	 * service, and passes it to the listener stored under that service's key, with status 1 for
	 * code 105, 2 for 106 and -1 for any other code.
	 */
	static class IncrUpdateReceiver extends ResultReceiver
	{
	  private SAAdapter adapter;

	  public IncrUpdateReceiver(SAAdapter adapter)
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
	        // The read position must be reset to 0 after unmarshall before the creator reads; the
	        // finally block recycles the parcel even if creation throws.
	        parcel.unmarshall(updatedAccessory, 0, updatedAccessory.length);
	        parcel.setDataPosition(0);

	        accessoryv2 = (SAAccessoryV2)SAAccessoryV2.CREATOR.createFromParcel(parcel);
	      } finally {
	        if (parcel != null) {
	          parcel.recycle();
	        }
	      }

	      if ((accessoryv2 != null) && (accessoryv2.getAccessory() != null)) {
	        // Only the first service is used, and get(0) throws if the accessory lists none.
	        SAServiceDescription service = (SAServiceDescription)accessoryv2.getAccessory().getServices().get(0);

	        SAPeerAgent peerAgent = PeerAgentManager.getInstance().createPeerAgent(service.getComponentId(), accessoryv2.getAccessory(), service.getAppName(), service.getName(), service.getVersion());

	        incrAgent.add(peerAgent);

	        profileKey = service.getProfileId();
	        if (service.getRole() == 1)
	          profileKey = profileKey + "_1";
	        else {
	          profileKey = profileKey + "_0";
	        }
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

	        // With no listener under this key, the update is dropped.
	        PeerListListener listener = (PeerListListener)adapter.peerListeners.get(profileKey);
	        if (listener != null) {
	          listener.onPeerUpdate(peerStatus, incrAgent);
	        }
	      }
	      else
	        Log.i("SAAdapter", "Accessory  from framework is null ");
	    }
	  }
	}

	/**
	 * The result code is ignored; CERT_TYPE 1 maps to 1548 and anything else to 1547, and the
	 * error code passed on is 0.
	 */
	static class PeerAuthenticationReceiver extends ResultReceiver
	{
	  private final PeerAuthListener listener;
	  private final SAPeerAgent peerAgent;

	  public PeerAuthenticationReceiver(SAPeerAgent peerAgent, PeerAuthListener listener)
	  {
	    super(null);
	    this.peerAgent = peerAgent;
	    this.listener = listener;
	  }

	  @Override
	  protected void onReceiveResult(int resultCode, Bundle resultData)
	  {
	    int result = 1547;
	    byte[] peerKey = resultData.getByteArray("PEER_AGENT_KEY");
	    switch (resultData.getInt("CERT_TYPE")) {
	      case 1:
	        result = 1548;
	        break;
	    }

	    this.listener.onPeerAuthenticated(this.peerAgent, result, peerKey, 0);
	  }
	}

	/**
	 * Code 100 passes the connection id to the listener, 101 passes null, and any other code is
	 * only logged.
	 */
	static class ConnectionReceiver extends ResultReceiver
	{
	  private final ConnectionIdListener listener;

	  public ConnectionReceiver(ConnectionIdListener connectionIdListener)
	  {
	    super(null);
	    this.listener = connectionIdListener;
	  }

	  @Override
	  protected void onReceiveResult(int resultCode, Bundle resultData)
	  {
	    switch (resultCode) {
	      case 100:
	        String connectionId = resultData.getString("android.accessory.consumer.ServiceConnectionId");

	        Log.i("SAAdapter", "ConnectionID reeived is " + connectionId);
	        synchronized (this) {
	          this.listener.onConnectionId(connectionId);
	        }
	        break;
	      case 101:
	        Log.i("SAAdapter", "Service Conection Failed");
	        synchronized (this) {
	          this.listener.onConnectionId(null);
	        }

	        break;
	      default:
	        Log.i("SAAdapter", "Unknown result code");
	    }
	  }
	}
}
