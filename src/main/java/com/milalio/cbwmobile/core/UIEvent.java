/*
 * Event pairing a name with an arbitrary object payload, adding nothing beyond AbstractEvent.
 */
package com.milalio.cbwmobile.core;

public class UIEvent extends AbstractEvent
{
	public UIEvent(String name, Object object)
	{
		super(name, object);
	}
}
