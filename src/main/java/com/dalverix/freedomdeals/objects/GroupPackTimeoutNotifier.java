/*
 * Runnable posted to the UI thread that hands owner's listener the pack and an exception once the
 * retries run out.
 */
package com.dalverix.freedomdeals.objects;

final class GroupPackTimeoutNotifier implements Runnable {

	final GroupPack owner;
	final GroupPack pack;
	
	GroupPackTimeoutNotifier(GroupPack owner, GroupPack pack){
		this.owner = owner;
		this.pack = pack;
	}
	
	@Override
	public final void run() {
		owner.listener.onLoadFinished(pack, new Exception("Loading GroupPack data timed out!") );
		
	}

}
