package com.milalio.cbwmobile.core.control.action;

import android.content.Context;

import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventListener;
import com.milalio.cbwmobile.core.IFramework;

/**
 * An abstract implementation of an action
 */
public abstract class AbstractAction implements IAction, IEventListener
{
	/**
	 * Package-private, so only subclasses in this package can read the context and framework
	 * directly.
	 */
	Context context;
	IFramework framework;
	
	/**
	 * Constructor
	 * 	@param framework, framework reference
	 * 	@param context, context used by the action
	 */
	public AbstractAction(IFramework framework, Context context)
	{
		this.framework = framework;
		this.context = context;
	}
	
	/**
	 * Execute action
	 */
	public abstract void execute();
	
	/**
	 * Event listener to handle event
	 */
	public abstract void handleEvent(IEvent event);
}
