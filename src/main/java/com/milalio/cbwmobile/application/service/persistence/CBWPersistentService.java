/*
 * Keeps the app's persistence service, which registers one SQLite-backed DAO each for locations,
 * pets and messages when the framework is attached. Each DAO is stored under a string key so other
 * code can reach it through the base service.
 */
package com.milalio.cbwmobile.application.service.persistence;

import com.milalio.cbwmobile.application.service.persistence.dao.LocationDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.MessageDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.PetDAO;
import com.milalio.cbwmobile.core.IFramework;
import com.milalio.cbwmobile.core.service.persistent.AbstractPersistentService;

public class CBWPersistentService extends AbstractPersistentService
{
    /**
     * Keys passed to setDAO in setFramework, one per registered DAO.
     */
    static public final String DAO_LOCATION       = "location";
    static public final String DAO_MESSAGE        = "message";
    static public final String DAO_PET            = "pet";

    static public final String NAME = "CBWPersistentService";

    //--------------------------------------------------------------------------
    // Framework Setters

    @Override
    public void setFramework(IFramework framework)
    {
        // Runs the base setup before any DAO is registered.
        super.setFramework(framework);

        // LocationDAO
        LocationDAO locationDAO = new LocationDAO();
        // Each DAO is built with no arguments and stored under its key.
        setDAO(DAO_LOCATION, locationDAO);

        // PetDAO
        PetDAO petDAO = new PetDAO();
        setDAO(DAO_PET, petDAO);

        // MessageDAO
        MessageDAO messageDAO = new MessageDAO();
        setDAO(DAO_MESSAGE, messageDAO);
    }

    //--------------------------------------------------------------------------
    // AbstractService Getters

    @Override
    public String getName()
    {
        // The service reports the same fixed NAME on every call.
        return NAME;
    }
}
