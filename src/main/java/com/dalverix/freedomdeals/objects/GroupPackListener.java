/*
 * Receives the pack when loading ends; e is null on success.
 */
package com.dalverix.freedomdeals.objects;

public interface GroupPackListener {
	
	public abstract void onLoadFinished(GroupPack loader, Exception e);
}
