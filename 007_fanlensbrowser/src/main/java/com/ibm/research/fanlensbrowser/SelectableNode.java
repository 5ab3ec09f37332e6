/*
 * Input handler with the inherited tracking flag turned on. It records the object the mouse enters
 * and fires Integer 0 to its notifier's observers. Leaving the object clears the record but fires
 * nothing.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.event.MouseEvent;

public final class SelectableNode extends InputAdapter
{

	public ChangeNotifier notifier;
	public Object target;

	public SelectableNode()
	{
		notifier = new ChangeNotifier();
		target = null;
		tracking = true;
	}

	@Override
	public final void onEnter(Object target, MouseEvent e)
	{
		// target is set before firing, so observers reading it during notification see the newly
		// entered object.
		this.target = target;
		notifyChange(Integer.valueOf(0));
		super.onEnter(target, e);
	}

	public final void notifyChange(Object object)
	{
		notifier.fire(object);
	}

	@Override
	public final void onExit(Object target, MouseEvent e)
	{
		// Leaving clears target, so observers see it set only right after an enter.
		this.target = null;
		super.onExit(target, e);
	}
}
