/*
 * Assembles the Swivel services into a framework in a fixed order, then wires the network data.
 * buildFramework creates and registers the data, configuration, date and heartbeat services one
 * after another, each in its own try block, so a failure is logged and the next service is still
 * attempted. The order carries dependencies: the configuration service finds the data service by
 * name, and the heartbeat service reads its interval from the configuration service found by role.
 * postBuild reads services by role, so it depends on buildFramework having registered them.
 */
package com.milalio.cbwmobile.swivel;

import android.util.Log;

import com.milalio.cbwmobile.application.service.network.CBWNetworkService;
import com.milalio.cbwmobile.core.IFramework;
import com.milalio.cbwmobile.core.service.configuration.IConfigurationLoader;
import com.milalio.cbwmobile.core.service.configuration.IConfigurationService;
import com.milalio.cbwmobile.core.service.data.DataService;
import com.milalio.cbwmobile.core.service.data.IDataService;
import com.milalio.cbwmobile.core.service.date.IDateService;
import com.milalio.cbwmobile.core.service.heartbeat.IHeartbeatService;
import com.milalio.cbwmobile.core.service.heartbeat.TimerHeartbeatService;
import com.milalio.cbwmobile.core.service.network.INetworkService;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;
import com.milalio.cbwmobile.swivel.service.configuration.SwivelConfigurationLoader;
import com.milalio.cbwmobile.swivel.service.configuration.SwivelConfigurationService;
import com.milalio.cbwmobile.swivel.service.configuration.parsers.DogTagConfigurationParser;
import com.milalio.cbwmobile.swivel.service.date.SwivelDateService;
import com.milalio.cbwmobile.swivel.service.heartbeat.parsers.NetworkDataBuilder;

public class SwivelFrameworkLoader
{
    private static final String TAG = "SwivelFrameworkLoader";

    /**
     * Configuration key for the heartbeat interval; DEFAULT_VALUE_INTERVAL (1000) is used when the
     * key is missing or no configuration service is registered.
     */
    public static final String CONFIG_KEY_HEARTBEAT_INTERVAL = "service.heartbeat.interval";
    public static final int DEFAULT_VALUE_INTERVAL = 1000;

    protected IFramework framework;
    
    public SwivelFrameworkLoader(IFramework framework)
    {
        this.framework = framework;
    }

    /**
     * Because each step catches its own exception, a missing data service does not abort the
     * build: the configuration step then throws, is logged and registers nothing, and the
     * heartbeat step falls back to the default interval.
     */
    public void buildFramework()
    {
        // DATA SERVICE
        try
        {
            IDataService service = getDataService();
            this.framework.setService(service);
            Log.d(TAG, "Added the data service");

        }
        catch(Exception e)
        {
            Log.e(TAG, "Error loading the data service.", e);
        }
        
        // CONFIGURATION SERVICE
        try
        {
            IConfigurationService service = getConfiguration();
            this.framework.setService(service);
            Log.d(TAG, "Added the configuration service");

        }
        catch(Exception e)
        {
            Log.e(TAG, "Error loading the configuration service.", e);
        }
        
        // DATE SERVICE
        try
        {
            IDateService service = getDateService();
            this.framework.setService(service);
            Log.d(TAG, "Added the date service");
            
        }
        catch(Exception e)
        {
            Log.e(TAG, "Error loading the date service.", e);
        }
        
        // HEARTBEAT SERVICE
        try
        {
        	IHeartbeatService service = getHeartbeatService();
            this.framework.setService(service);
            Log.d(TAG, "Added the heartbeat service");
        }
        catch(Exception e)
        {
            Log.e(TAG, "Error loading the heartbeat service.", e);
        }
    }

    public void postBuild()
    {
        // Each lookup may yield null when no service holds that role, and that null is passed on;
        // the casts assume the role's service implements the matching interface.
        IConfigurationService configurationService = (IConfigurationService) framework.getFirstServicesByRole("SERVICE_CONFIGURATION");
        INetworkService networkService = (INetworkService) framework.getFirstServicesByRole("SERVICE_NETWORK");
        IHeartbeatService heartbeatService = (IHeartbeatService) framework.getFirstServicesByRole("SERVICE_HEARTBEAT");
        IPersistentService persistenceService = (IPersistentService) framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
        NetworkDataBuilder.loadNetworkData(configurationService, heartbeatService, networkService, persistenceService);
    }
    
    public IDataService getDataService() throws Exception
    {
        return new DataService();
    }

    public IConfigurationService getConfiguration() throws Exception
    {
        String masterConfiguration = "configuration/application-production.json";

        // Debug builds load the dev master file instead of the production one; either path is an
        // asset read through the data service.
        if (this.framework.isDebug())
        {
            masterConfiguration = "configuration/application-dev.json";
        }

        // get needed services
        IDataService dataService = (IDataService) this.framework.getServiceByName("DataService");
        // The exception is caught by buildFramework, so the configuration service is then left
        // unregistered.
        if (dataService == null)
        {
            throw new Exception("Cannot build the configuration service without the data service");
        }

        // create, configure, and load the configuration service
        IConfigurationService configService = new SwivelConfigurationService();
        IConfigurationLoader configLoader = new SwivelConfigurationLoader(masterConfiguration, dataService);
        configLoader.setConfiguraitonService(configService);
        // The loader looks up a parser by the fully qualified key and then by the bare key wrapped
        // in asterisks, so any JSON key named swivel at any depth is turned into an object by
        // DogTagConfigurationParser.
        configLoader.addKeyParser("*swivel*", new DogTagConfigurationParser());
        configLoader.load();

        // spew our metadata to the logs
        DogTag dog = (DogTag) configService.get("framework.swivel");
        // The welcome line is logged only when the swivel entry was present and parsed; the cast
        // assumes it holds a DogTag.
        if (dog != null)
        {
            StringBuilder builder = new StringBuilder("Welcome to swivel ").append(dog.getVersion()).append(" by ").append(dog.getAuthor()).append(". ").append(dog.getDescription());
            Log.i(TAG, builder.toString());
        }

        return configService;
    }

    protected IHeartbeatService getHeartbeatService()
    {
    	IConfigurationService configurationService = (IConfigurationService) framework.getFirstServicesByRole("SERVICE_CONFIGURATION");
    	
    	// Resolved interval: the configured integer when available, otherwise 1000; for example,
    	// no configuration service gives null here, a warning, and an interval of 1000.
    	Integer defaultValue = null;
    	
    	if(configurationService != null)
    		defaultValue = configurationService.getInteger(CONFIG_KEY_HEARTBEAT_INTERVAL);
    	else
    		Log.w(TAG, "The configuration service is null. Using default values.");
    	
    	if(defaultValue == null)
    		defaultValue = new Integer(DEFAULT_VALUE_INTERVAL);

    	TimerHeartbeatService heartbeatService = new TimerHeartbeatService();
    	heartbeatService.setInterval(defaultValue);
        return heartbeatService;
    }
    
    protected INetworkService getNetworkService() throws Exception
    {
    	// Built from the framework's Android context.
    	return new CBWNetworkService(this.framework.getContext());
    }
    
    protected IDateService getDateService() throws Exception
    {
    	return new SwivelDateService();
    }
}
