package com.milalio.cbwmobile.core;

import android.content.Context;

/**
 * Central registry keyed by service name. It also holds the shared Context, the debug flag and a
 * numeric lifecycle state.
 */
public interface IFramework
{
	/**
	 * Gets state of framework
	 * @return
	 */
	public int getState();
	
	/**
	 * Sets state of framework
	 * @param state
	 */
	public void setState(int state);
	
    /**
     * Sets context to be used by all services
     * @param context
     */
    public void setContext(Context context);
    
    /**
     * Gets context
     */
    public Context getContext();
	
	/**
	 * Checks if framework is in debug mode
	 * @return boolean, true if framework in debug mode
	 */
	public boolean isDebug();

	/**
	 * Sets the framework debug mode
	 * @param isDebug
	 */
	public void setIsDebug(boolean isDebug);
	
	/**
	 * Gets a service by name
	 * @param name of service
	 */
	public IService getServiceByName(String name);
	
	/**
	 * Gets a services by role
	 * @param role of service
	 */
	public IService[] getServicesByRole(String role);
	
	/**
     * Gets a service by role
     * @param role of service
     */
    public IService getFirstServicesByRole(String role);
    
	/**
	 * Sets a service
	 * @param service
	 * @return IService, previous service
	 */
	public IService setService(IService service);
	
	/**
     * Gets an array of services
     */
    public IService[] getServices();
	
	/**
	 * Called by the framework when starting to setup the framework
	 */
	public void onFrameworkStart();
	
	/**
     * Called by the framework when it resumes or starts
     */
    public void onFrameworkResume();
	
	/**
     * Called by the framework when the framework pauses
     */
    public void onFrameworkPause();
	
	/**
	 * Called by the framework when stopping everything
	 */
	public void onFrameworkStop();
}
