/*
 * Contract for objects converting themselves to and from JSON strings.
 */
package com.milalio.cbwmobile.core.service.data;

public interface IJsonable {
	public Object fromJSON(String jsonString);
	public String toJSON();
	
}
