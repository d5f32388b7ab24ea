/*
 * Contract for turning one raw configuration value into another object.
 */
package com.milalio.cbwmobile.core.service.configuration.parsers;

public interface IConfigurationParser {
	public Object parse(Object data);
}
