/*
 * Identity parser that returns its input unchanged, including null.
 */
package com.milalio.cbwmobile.core.service.configuration.parsers;

public class DefaultParser implements IConfigurationParser {

	@Override
	public Object parse(Object data) {
		return data;
	}

}
