/*
 * Routes successful network results to a handler chosen by the event's tag. handleEvent passes
 * only EVENT_REQUEST_SUCCESSFUL on to onNetworkSuccessful, which stores the event and its tag and
 * calls execute. execute looks the tag up in the handler map and does nothing when no handler is
 * registered for it. Calling setNetworkEvent and then execute takes the same path without an
 * incoming event.
 */
package com.milalio.cbwmobile.swivel.control.action;

import android.content.Context;
import android.util.Log;

import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IFramework;
import com.milalio.cbwmobile.core.control.action.AbstractAction;
import com.milalio.cbwmobile.core.control.action.handler.INetworkHandler;
import com.milalio.cbwmobile.swivel.service.network.NetworkEvent;

import java.util.HashMap;

public class NetworkEventAction extends AbstractAction
{
	private static final String TAG = "NetworkEventAction";
	
	NetworkEvent networkEvent;
	String networkEventTag = null;
	/**
	 * Holds one handler per tag; adding a second handler for a tag replaces the first. Values are
	 * stored as Object and cast back in execute.
	 */
	HashMap<String, Object> eventHandlers;

	public NetworkEventAction(IFramework framework, Context context)
	{
		super(framework, context);
		this.eventHandlers = new HashMap<String, Object>();
	}

	public NetworkEvent getNetworkEvent()
	{
		return networkEvent;
	}
	
	public void setNetworkEvent(NetworkEvent networkEvent)
	{
		this.networkEvent = networkEvent;
		// The tag is cached here, so a null event fails on getTag.
		this.networkEventTag = networkEvent.getTag();
	}

	public void addHandler(String networkTag, INetworkHandler handler)
	{
		this.eventHandlers.put(networkTag, handler);
	}

	@Override
	public void execute()
	{
		if(networkEvent == null)
		{
			Log.e(TAG, "Cannot execute without a network event.");
			return;
		}

		if(networkEventTag == null)
		{
			Log.e(TAG, "Cannot execute without a network tag.");
			return;
		}

		Log.d(TAG, "EXECUTE " + networkEventTag);
		INetworkHandler h = (INetworkHandler) eventHandlers.get(networkEventTag);
		if(h != null)
		{
			h.handleNetworkEvent(networkEvent);
		}
	}
	
	@Override
	public void handleEvent(IEvent event)
    {
        String name = event.getName();
        // Names other than EVENT_REQUEST_SUCCESSFUL are ignored.
        switch(name)
        {
            case "EVENT_REQUEST_SUCCESSFUL":
                this.onNetworkSuccessful(event);
                break;
        } 
    }

	// Synchronized: each result arrives on its own thread and goes through the shared networkEvent
	// and networkEventTag fields, so two results arriving together must not swap them.
	protected synchronized void onNetworkSuccessful(IEvent event)
	{
		this.networkEvent = (NetworkEvent) event;
		this.networkEventTag = networkEvent.getTag();
		this.execute();
	}

}
