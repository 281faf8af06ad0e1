/*
 * Keeps distinct listeners in a Vector and delivers each event to a snapshot, so listeners may add
 * or remove themselves during delivery; one listener's exception is printed and does not stop the
 * rest.
 */
package com.zenrelin.util;

import java.util.Iterator;
import java.util.Vector;

public class ListenerManager 
{
	private Vector<SpduEventListener> listeners = null; 
	
	public ListenerManager()
	{
		listeners = new Vector<SpduEventListener>(); 
	}
	
	public void addSpduEventListener(SpduEventListener listener)
	{
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}	
	}
	
	public void deleteSpduEventListener(SpduEventListener listener)
	{
		listeners.remove(listener);
	}

	public void fireSpduEventListener(SpduEvent freeMemEvent) 
	{
		Iterator<SpduEventListener> iterator = new Vector<SpduEventListener>(listeners).iterator();
		while (iterator.hasNext())
		{
			try 
			{
				((SpduEventListener) iterator.next()).eventFromSpdu(freeMemEvent);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
}
