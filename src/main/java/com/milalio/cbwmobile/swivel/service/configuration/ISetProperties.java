/*
 * Contract for objects that take their settings as a map of named values.
 */
package com.milalio.cbwmobile.swivel.service.configuration;

import java.util.Map;

public interface ISetProperties
{
    public void setProperties(Map<String, Object> properties);
}
