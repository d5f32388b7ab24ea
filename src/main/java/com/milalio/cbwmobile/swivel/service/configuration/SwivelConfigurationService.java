/*
 * A hash-map-backed configuration service that passes NAME to its base class and leaves its
 * framework start, resume, pause and stop hooks empty.
 */
package com.milalio.cbwmobile.swivel.service.configuration;

import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.service.configuration.AbstractHashMapConfigurationService;

public class SwivelConfigurationService extends AbstractHashMapConfigurationService
{
    private static final String TAG = "SwivelConfigurationService";
    /**
     * Passed to the base constructor as this service's name.
     */
    public static final String NAME = "SwivelConfigurationService";

    public SwivelConfigurationService()
    {
        super(NAME);
    }

    @Override
    protected void onFrameworkStart(IEvent event)
    {

    }

    @Override
    protected void onFrameworkResume(IEvent event)
    {

    }

    @Override
    protected void onFrameworkPause(IEvent event)
    {

    }

    @Override
    protected void onFrameworkStop(IEvent event)
    {

    }
}
