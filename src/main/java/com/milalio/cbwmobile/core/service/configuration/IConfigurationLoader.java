/*
 * Contract for loading configuration into a given service, with a parser attachable per key.
 */
package com.milalio.cbwmobile.core.service.configuration;

import com.milalio.cbwmobile.core.service.configuration.parsers.IConfigurationParser;

public interface IConfigurationLoader {
	public void setConfiguraitonService(IConfigurationService ecs);
	public void load() throws Exception;
	public void addKeyParser(String key, IConfigurationParser parser);
}
