/*
 * Observable whose fire first marks itself changed, which notifyObservers needs in order to notify
 * at all, then hands the object to every observer.
 */
package com.ibm.research.fanlensbrowser;

import java.util.Observable;

public final class ChangeNotifier extends Observable
{

	public final void fire(Object object)
	{
		setChanged();
		notifyObservers(object);
	}
}
