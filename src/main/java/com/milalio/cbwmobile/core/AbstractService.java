/*
 * Base service that stores a name and role and owns its own event dispatcher. Every listener
 * method delegates to that dispatcher, so events dispatched on one service reach only listeners
 * added to that same service.
 */
package com.milalio.cbwmobile.core;

public abstract class AbstractService implements IService
{
	protected String name;
	protected String role;
	protected IEventDispatcher eventDispatcher = new EventDispatcher();
	
	public AbstractService(String name, String role)
	{
		this.name = name;
		this.role = role;
	}
	
	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * Changing the name after registration does not rekey the framework's map, which keeps the
	 * service under its old name.
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	@Override
	public String getRole()
	{
		return role;
	}

	public void setRole(String role)
	{
		this.role = role;
	}

	/**
	 * Discards the framework reference, so a subclass that needs it must override this.
	 */
	@Override
	public void setFramework(IFramework framework)
	{
	}
	
	@Override
	public void dispatchEvent(IEvent event)
	{
		eventDispatcher.dispatchEvent(event);
		
	}
	
	@Override
	public void dispatchEvent(IEvent event, boolean onMainThread)
	{
		eventDispatcher.dispatchEvent(event, onMainThread);
	}

	@Override
	public void addEventListener(String eventName, IEventListener listener)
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
}
