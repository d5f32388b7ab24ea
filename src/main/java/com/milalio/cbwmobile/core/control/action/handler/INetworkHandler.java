/*
 * Contract for objects that react to a single NetworkEvent callback.
 */
package com.milalio.cbwmobile.core.control.action.handler;

import com.milalio.cbwmobile.swivel.service.network.NetworkEvent;

public interface INetworkHandler {
	public void handleNetworkEvent(NetworkEvent event);
}
