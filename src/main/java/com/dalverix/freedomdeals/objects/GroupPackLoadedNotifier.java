/*
 * Runnable posted to the UI thread to tell owner's listener that pack loaded with no error.
 */
package com.dalverix.freedomdeals.objects;

final class GroupPackLoadedNotifier implements Runnable {

	final GroupPack owner;
	final GroupPack pack;
	
	GroupPackLoadedNotifier(GroupPack owner, GroupPack pack){
		this.owner = owner;
		this.pack = pack;
	}
	
	@Override
	public final void run() {
		owner.listener.onLoadFinished(pack, null);

	}

}
