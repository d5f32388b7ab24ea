/*
 * Base for network event handlers: fixes the data key constant and gives each handler its own
 * BasicHydrator instance, leaving event handling to subclasses.
 */
package com.milalio.cbwmobile.core.control.action.handler;

import com.milalio.cbwmobile.core.service.persistent.dao.BasicHydrator;
import com.milalio.cbwmobile.core.service.persistent.dao.IHydrator;
import com.milalio.cbwmobile.swivel.service.network.NetworkEvent;

public abstract class AbstractNetworkHandler implements INetworkHandler {
	public static final String KEY_DATA = "data";
	protected IHydrator hydrator = new BasicHydrator();
	
	@Override
	public abstract void handleNetworkEvent(NetworkEvent event);

}
