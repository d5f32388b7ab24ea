package com.milalio.cbwmobile.application.service.persistence.dao;

import com.milalio.cbwmobile.application.service.persistence.entities.Camera;
import com.milalio.cbwmobile.core.service.persistent.dao.AbstractTransientDAO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * In-memory camera store keyed by camera id. Nothing is written to the database, so entries last
 * only as long as this DAO instance.
 */
public class CameraDAO extends AbstractTransientDAO
{
    //--------------------------------------------------------------------------
    // Constants
    
    static private final String TAG  = "CameraDAO";
    static public  final String NAME = "CameraDAO";
    
    //--------------------------------------------------------------------------
    // Constructor
    
    public CameraDAO()
    {
        data = new HashMap<String, Object>(100);
    }

    //--------------------------------------------------------------------------
    // AbstractDatabaseDAO Getters

    @Override
    public String[] getFields()
    {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("id");
        fields.add("dateCreated");
        fields.add("dateUpdated");
        fields.add("name");
        fields.add("source");
        fields.add("sourceType");
        fields.add("locationId");
        fields.add("subtitle");
        fields.add("hashedPassword");

        return fields.toArray(new String[fields.size()]);
    }

    /**
     * Maps each Camera field name to itself, then maps "subtitle" to "subTitle". The subtitle
     * field is therefore filled from the source key spelled "subTitle".
     */
    public HashMap<String, String> getFieldMapping()
    {
        // Get all camera fields
        LinkedList<Field> enfields = new LinkedList<Field>();
        hydrator.getAllFields(enfields, Camera.class);
        ListIterator<Field> enit = enfields.listIterator();
        
        // Convert these fields to a map
        HashMap<String, String> mapping = new HashMap<String, String>();
        while (enit.hasNext())
        {
            String fname = enit.next().getName();
            mapping.put(fname, fname);
        }
        
        // Add the alternate mapping
        mapping.put("subtitle", "subTitle");
        
        // Return the mapping
        return mapping;
    }

    /**
     * A second upsert with the same id replaces the earlier camera, and no event is dispatched.
     */
    @Override
    public void upsert(Object entity)
    {
        // Store the camera by its id
        Camera camera = (Camera) entity;
        this.data.put(camera.getId(), entity);
    }

    @Override
    public void remove(Object entity)
    {
        // Remove the data
        Camera camera = (Camera) entity;
        this.data.remove(camera.getId());
    }
    
    @Override
    public Camera getById(String id)
    {
        // Narrows the stored object to Camera. A missing id gives null.
        return (Camera) super.getById(id);
    }

    //--------------------------------------------------------------------------
    // Instance Methods
    
    /**
     * Gets all of the cameras for a location.
     * @param locationId  The id of the location.
     * @return            The cameras found.
     */
    public ArrayList getByLocationId(String locationId)
    {
        // Matching ignores case, so "ABC" finds cameras whose location id is "abc". A null
        // locationId throws, and every stored value must be a Camera or the cast fails.
        ArrayList cameraList = new ArrayList(data.size());
        for (String key : data.keySet())
        {
            if (locationId.equalsIgnoreCase(((Camera) data.get(key)).getLocationId()))
                cameraList.add(data.get(key));
        }
        return cameraList;
    }
}
