package com.milalio.cbwmobile.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * An event dispatcher implementation - IEventDispatcher
 */
public class EventDispatcher implements IEventDispatcher
{
	private static final String TAG = "EventDispatcher";
	
	protected static final boolean DEBUG = false;
	
	/**
	 * Plain HashMap and LinkedList, guarded by this dispatcher's lock; a dispatch walks a copy, so
	 * listeners may be added or removed while another thread dispatches.
	 */
	protected HashMap<String, LinkedList<EventListenerWrapper>> listeners = new HashMap<String, LinkedList<EventListenerWrapper>>();

	public EventDispatcher()
	{
	}

	@Override
	public void addEventListener(final String eventName, final IEventListener listener)
	{
		// Default priority is the maximum, so these listeners run after all prioritised ones.
		addEventListener(eventName, listener, Integer.MAX_VALUE);
	}
	
	@Override
	public synchronized void addEventListener(final String eventName, final IEventListener listener, int priority)
	{	
		EventListenerWrapper wrapper = new EventListenerWrapper(eventName, listener, priority);
		
		LinkedList<EventListenerWrapper> taskListeners = listeners.get(eventName);
		if(taskListeners == null)
		{
			taskListeners = new LinkedList<EventListenerWrapper>();
			taskListeners.add(wrapper);
			listeners.put(eventName, taskListeners);
		}
		else
		{
			boolean added = false;
			
			ListIterator<EventListenerWrapper> iterator = taskListeners.listIterator();
			// Inserts before the first entry with a strictly greater priority, so equal priorities
			// keep registration order. Example: priorities 1,5,5 plus a new 5 gives 1,5,5,5new.
			while(iterator.hasNext())
			{
				EventListenerWrapper entry = iterator.next();
				if(priority < entry.getPriority())
				{
					// ListIterator.add inserts after the element just returned by next, so the
					// iterator steps back first and the new wrapper lands before that entry.
					iterator.previous();
					iterator.add(wrapper);
					added = true;
					break;
				}
			}
			
			if(added == false)
				iterator.add(wrapper);
		}
	}
	
	@Override
	public void dispatchEvent(IEvent event)
	{
		// Only this overload checks for a missing name; the two-argument form uses the name
		// directly as a key.
		if(event.getName() == null || event.getName().isEmpty())
		{
			Log.w(TAG, "Cannot dispatch event without a name");
			return;
		}
		
		dispatchEvent(event, false);
	}
	
	@Override
	public synchronized void dispatchEvent(final IEvent thatEvent, boolean onMainThread)
	{
		String eventName = thatEvent.getName();
		final LinkedList<EventListenerWrapper> list = listeners.get(eventName);
		
		// With no listeners the call returns at once, and nothing is posted or started.
		if(list == null || list.size() == 0)
			return;
		
		if(onMainThread)
		{
			// Listeners run later on the UI thread; the caller does not wait for them.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			
			Runnable action = new Runnable()
			{
				public void run()
				{
					processListeners(thatEvent, list);
				}
			};
			
			mainHandler.post(action);
		}
		else
		{
			Runnable runnable = new Runnable()
			{
				public void run()
				{								
					processListeners(thatEvent, list);
				}
			};
			// Every background dispatch starts a new thread, and listeners run off the caller's
			// thread.
			new Thread(runnable).start();
		}
	}
	
	@Override
	public synchronized void removeEventListener(String eventName, IEventListener listener)
	{
		
		LinkedList<EventListenerWrapper> taskListeners = listeners.get(eventName);
		if(taskListeners == null)
			return;
		
		ListIterator<EventListenerWrapper> iterator = taskListeners.listIterator();
		while(iterator.hasNext()) 
		{
		   EventListenerWrapper et = iterator.next();
		   
		   // Matching is by listener instance, so other listeners of the same class stay.
		   if (et.getListener() == listener) 
			   iterator.remove();
		}
	}
	
	/**
	 * Returns number of listeners for an event
	 * @param eventName, name of the event
	 * @return int
	 */
	public synchronized int countEventListeners(String eventName)
	{
		LinkedList<EventListenerWrapper> taskListeners = listeners.get(eventName);
		if(taskListeners == null)
			return 0;
		
		return taskListeners.size();
	}
	
	/**
	 * Process event listeners - may be overridden by a subclass to control processing
	 *  @param event, event to pass to the listeners
	 *  @param taskListeners, list of task listener wrappers
	 */
	protected void processListeners(IEvent event, LinkedList<EventListenerWrapper> taskListeners)
	{
		if(taskListeners == null)
		{
			Log.e(TAG, "List of event taskListener wrapper is null");
			return;
		}
		
		// The listeners are walked in a copy taken under the lock, so a listener added or removed
		// meanwhile takes effect from the next dispatch.
		ListIterator<EventListenerWrapper> iterator;
		synchronized (this) {
			iterator = new LinkedList<EventListenerWrapper>(taskListeners).listIterator();
		}
		
		while(iterator.hasNext())
		{
			EventListenerWrapper wrapper = iterator.next();
			IEventListener listener = wrapper.getListener();
			
			// An exception from one listener stops the listeners after it for this dispatch.
			listener.handleEvent(event);
		}
	}
}
