/*
 * Binder returned from the service's onBind, holding a reference to that provider.
 */
package com.dalverix.freedomdeals.sap;

import android.os.Binder;

public final class ProviderBinder extends Binder {
	
	final SAPProvider provider;
	
	public ProviderBinder(SAPProvider provider) 
	{
		this.provider = provider;
	}
}
