/*
 * Keeps a name-keyed registry of services and one event dispatcher, plus plain state, context and
 * debug fields. Registering a service hands it this framework and replaces any service of that
 * name. Lookups go by exact name or by a case-insensitive role scan. Listener methods and
 * lifecycle hooks delegate to the framework's own dispatcher, which is separate from each
 * service's, so listeners added here hear only events dispatched through the framework.
 */
package com.milalio.cbwmobile.core;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An abstract implementation of a framework 
 */
public abstract class AbstractFramework implements IFramework, IEventDispatcher
{
	private static final String TAG = "AbstractFramework";
	protected static final int DEFAULT_CAPACITY = 10;
	
	/**
	 * setState stores any int unchecked, and nothing shown here moves the framework between these
	 * values on its own.
	 */
	public static final int STATE_INIT = 0;
	public static final int STATE_UNLOADED = 1;
	public static final int STATE_LOADED = 2;
	public static final int STATE_READY = 3;
	
	// Framework's context
    protected Context context;
	
	// State of the framework
	protected int state = STATE_INIT;
	
	// Debugging
	protected boolean isDebug = false;
	
	// The services
	protected ConcurrentHashMap<String, IService> services = new ConcurrentHashMap<String, IService>();
	
	// The event dispatcher
	protected EventDispatcher eventDispatcher = new EventDispatcher();
	
	/**
	 * Constructor
	 * @param context, context used by the framework
	 */
	protected AbstractFramework(Context context)
	{
		setContext(context);
	}
	
	@Override
	public int getState()
	{
		return state;
	}
	
	@Override
	public void setState(int state)
	{
		this.state = state;
	}
	
	/* (non-Javadoc)
     * @see com.milalio.cbwmobile.core.IFramework#setContext(android.content.Context)
     */
    @Override
    public void setContext(Context context)
    {
        this.context = context;
    }

    /* (non-Javadoc)
     * @see com.milalio.cbwmobile.core.IFramework#getContext()
     */
    @Override
    public Context getContext()
    {
        return context;
    }
	
	@Override
	public boolean isDebug()
	{
		return isDebug;
	}

	@Override
	public void setIsDebug(boolean isDebug)
	{
		this.isDebug = isDebug;
	}
	
	@Override
	public IService getServiceByName(String name)
	{
		// A null name makes ConcurrentHashMap.get throw NullPointerException; a miss logs a
		// warning and returns null.
		IService service = services.get(name);		
		
		if(service == null)
			Log.w(TAG, "Could not find service " + name + ".");
				
		return service;
	}
	
	@Override
	public IService[] getServicesByRole(String role)
	{
		// Walks the registry field; the local list declared below shadows it. Order follows map
		// iteration, not registration, and the iterator tolerates concurrent additions.
		Iterator<Map.Entry<String, IService>> iter = services.entrySet().iterator();
		ArrayList<IService> services = new ArrayList<IService>();
		
		while(iter.hasNext())
		{
			Map.Entry<String, IService> entry = iter.next();
			IService service = entry.getValue();
			
			// A null role argument never matches, while a service whose role is null throws
			// NullPointerException here.
			if(service.getRole().equalsIgnoreCase(role))
				services.add(service);
		}
		
		IService[] serviceArray = new IService[services.size()];
		return services.toArray(serviceArray);
	}

	@Override
	public IService getFirstServicesByRole(String role)
	{
		// First means first in map iteration order, not registration order; null is returned when
		// nothing matches.
		IService services[] = getServicesByRole(role);
		
		if(services.length > 0)
			return services[0];
		else
			return null;
	}
	
	@Override
	public IService setService(IService service)
	{
		service.setFramework(this);
		String name = service.getName();
		// Reading before put lets the caller get back the replaced service, or null if there was
		// none. The key is fixed at this moment, so a later rename leaves the service under its
		// old name.
		IService previous = services.get(name);
		services.put(name, service);		
		return previous;
	}
	
	@Override
	public IService[] getServices()
	{
		return services.values().toArray(new IService[0]);
	}

	@Override
	public void dispatchEvent(IEvent event)
	{
		// Via EventDispatcher, this form drops events with a null or empty name and runs listeners
		// on a new thread, so it returns before they finish.
		eventDispatcher.dispatchEvent(event);
	}
	
	@Override
	public void dispatchEvent(final IEvent event, boolean isMainThread)
	{
		eventDispatcher.dispatchEvent(event, isMainThread);
	}

	@Override
	public void addEventListener(final String eventName, final IEventListener listener)
	{
		eventDispatcher.addEventListener(eventName, listener);
	}
	
	@Override
	public void addEventListener(String eventName, IEventListener listener, int priority)
	{
		eventDispatcher.addEventListener(eventName, listener, priority);
	}

	@Override
	public void removeEventListener(String eventName, IEventListener listener)
	{
		eventDispatcher.removeEventListener(eventName, listener);
	}
	
	/* (non-Javadoc)
	 * @see com.milalio.cbwmobile.core.IFramework#onFrameworkStart()
	 */
	@Override
	public void onFrameworkStart()
	{
		// Reaches listeners added to the framework under EVENT_START, which run on a separate
		// thread.
		dispatchEvent(new FrameworkEvent(FrameworkEvent.EVENT_START));

	}
	
	/* (non-Javadoc)
	 * @see com.milalio.cbwmobile.core.IFramework#onFrameworkResume()
	 */
	@Override
	public void onFrameworkResume()
	{
		dispatchEvent(new FrameworkEvent(FrameworkEvent.EVENT_RESUME));
	
	}
	
	/* (non-Javadoc)
	 * @see com.milalio.cbwmobile.core.IFramework#onFrameworkPause()
	 */
	@Override
	public void onFrameworkPause()
	{
		dispatchEvent(new FrameworkEvent(FrameworkEvent.EVENT_PAUSE));

	}
	
	/* (non-Javadoc)
	 * @see com.milalio.cbwmobile.core.IFramework#onFrameworkStop()
	 */
	@Override
	public void onFrameworkStop()
	{
		dispatchEvent(new FrameworkEvent(FrameworkEvent.EVENT_STOP));
		
	}

    public String toOutput()
    {
        // Builds the default Object string, then the map's toString, then each key with its
        // service's name, with no separators between entries.
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append(services.toString());
        builder.append("-------- SERVICES --------");
        Iterator<String> iter = services.keySet().iterator();

        while (iter.hasNext())
        {
            String key = iter.next();
            IService service = services.get(key);
            builder.append("Key: ");
            builder.append(key);
            builder.append(" Srv: ");
            builder.append(service.getName());
        }
        builder.append("-------- END --------");
        return builder.toString();
    }
}
