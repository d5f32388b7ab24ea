/*
 * Role names for services. The framework compares roles case-insensitively, so a service
 * registered with differently cased text still matches.
 */
package com.milalio.cbwmobile.core;

/**
 * A list of predefined service roles
 */
public class ServiceRoles
{	
    public static final String SERVICE_CONFIGURATION = "SERVICE_CONFIGURATION";
    public static final String SERVICE_HEARTBEAT = "SERVICE_HEARTBEAT";
    public static final String SERVICE_NETWORK = "SERVICE_NETWORK";	
	public static final String SERVICE_PERSISTENCE = "SERVICE_PERSISTENCE";
	public static final String SERVICE_DATA = "SERVICE_DATA";
    public static final String SERVICE_DATE = "SERVICE_DATE";
}
