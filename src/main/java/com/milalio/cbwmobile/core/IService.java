package com.milalio.cbwmobile.core;

/**
 * Interface of registered services
 */
public interface IService extends IEventDispatcher
{
	/**
	 * @param framework, a reference to framework
	 */
	public void setFramework(IFramework framework);

	/**
	 * @return the name of the service
	 */
	public abstract String getName();
	
	/**
	 * @return the role of the service
	 */
	public abstract String getRole();
}
