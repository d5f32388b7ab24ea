/*
 * Converts a ServiceRequest to and from JSON. toJSONObject writes the client fields, writes dates
 * as hydrator timestamps or "" when absent, and packs the pets into one string through
 * serializePets. fromJSON reverses this and resolves each pet by name through the given PetDAO via
 * deserializePets. Both directions log and return null instead of throwing when conversion fails.
 */
package com.milalio.cbwmobile.application.service.persistence.helpers;

import android.util.Log;

import com.milalio.cbwmobile.application.service.persistence.dao.PetDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Pet;
import com.milalio.cbwmobile.application.service.persistence.entities.ServiceRequest;
import com.milalio.cbwmobile.core.service.persistent.dao.BasicHydrator;
import com.milalio.cbwmobile.core.service.persistent.dao.IHydrator;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRequestHelper
{
    /**
     * Separates pets in the packed string; it is a regex metacharacter, so splitting on it must
     * quote it.
     */
    public static final String DELIM_PETS = "|";
    /**
     * Separates a pet's name from its notes inside one packed entry. Names must not contain either
     * delimiter, or the split on read yields the wrong name.
     */
    public static final String DELIM_PET_DATA  = "::";

    public static String toJSON(ServiceRequest req)
    {
        return toJSONObject(req).toString();
    }

    public static JSONObject toJSONObject(ServiceRequest req)
    {
        JSONObject jsonObject = new JSONObject();
        IHydrator hydrator = new BasicHydrator();

        try
        {
            jsonObject.put("locationId",        req.getLocationId());
            jsonObject.put("service",           req.getService());
            jsonObject.put("firstName",         req.getClientFirstName());
            jsonObject.put("lastName",          req.getClientLastName());
            jsonObject.put("email",             req.getClientEmail());
            jsonObject.put("phone",             req.getClientPhone());
            jsonObject.put("notes",             req.getNotes());

            Date date = req.getStartDate();
            // A missing date is written as "", which fromJSON treats as not set.
            if(date != null)
                jsonObject.put("dateStart",     hydrator.convertDateToTimestamp(date));
            else
                jsonObject.put("dateStart",     "");

            date = req.getEndDate();
            if(date != null)
                jsonObject.put("dateEnd",       hydrator.convertDateToTimestamp(date));
            else
                jsonObject.put("dateEnd",       "");

            Pet pets[] = req.getPets();
            String petString = null;
            if(pets != null)
            {
                StringBuilder sb = new StringBuilder();
                // Example: pets Rex with notes "shy" and Max with null notes pack into
                // "Rex::shy|Max::null"; the delimiter goes only between entries.
                for (int i = 0; i < pets.length; i++)
                {
                    Pet pet = pets[i];
                    sb.append(serializePets(pet));
                    if (i < pets.length - 1)
                        sb.append(DELIM_PETS);
                }
                petString = sb.toString();

                jsonObject.put("pets", petString);
            }
            else
            {
                jsonObject.put("pets", "");
            }


        }
        catch (JSONException ex)
        {
            Log.e("IJsonable", "Error converting service request to json", ex);
            // Any put failure discards the partly built object, so callers must handle a null
            // result.
            jsonObject = null;
        }

        return jsonObject;
    }

    public static ServiceRequest fromJSON(String jsonString, PetDAO petDAO)
    {
        IHydrator hydrator = new BasicHydrator();
        ServiceRequest req = new ServiceRequest();
        try
        {
            JSONObject jsonObject = new JSONObject(jsonString);

            req.setLocationId       (jsonObject.getString("locationId"));
            // service is read as an int; a missing key or a non-numeric value throws, and the
            // whole request becomes null.
            req.setService          (jsonObject.getInt("service"));
            req.setClientFirstName  (jsonObject.getString("firstName"));
            req.setClientLastName   (jsonObject.getString("lastName"));
            req.setClientEmail      (jsonObject.getString("email"));
            req.setClientPhone      (jsonObject.getString("phone"));
            req.setNotes            (jsonObject.getString("notes"));

            String datestr = jsonObject.getString("dateStart");
            // The stored text must parse as a decimal Long; otherwise NumberFormatException
            // reaches the general catch below and the result is null.
            if(datestr != null && datestr.isEmpty() == false)
                req.setStartDate(hydrator.convertToDate(new Long(datestr)));

            datestr = jsonObject.getString("dateEnd");
            if(datestr != null && datestr.isEmpty() == false)
                req.setEndDate(hydrator.convertToDate(new Long(datestr)));

            datestr = jsonObject.getString("pets");
            Pet[] pets = null;
            if(datestr != null && datestr.isEmpty() == false)
            {
                pets = deserializePets(datestr, petDAO);
            }

            // pets stays null when the packed string is empty.
            req.setPets(pets);

        }
        catch (JSONException ex)
        {
            Log.e("IJsonable", "Error converting service request to json", ex);
            req = null;
        }
        catch (Exception ex)
        {
            Log.e("IJsonable", "Error deserializing", ex);
            req = null;
        }

        return req;
    }

    /**
     * Notes are written after the name but ignored on read, so they do not round-trip.
     */
    protected static String serializePets(Pet pet)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(pet.getName());
        sb.append(DELIM_PET_DATA);
        sb.append(pet.getNotes());
        return sb.toString();
    }

    protected static Pet[] deserializePets(String petsDatas, PetDAO petDAO)
    {
        ArrayList<Pet> pets = null;

        // Pattern.quote makes "|" literal; unquoted it is an empty alternation and would split
        // between every character.
        String[] petsStrs = petsDatas.split(Pattern.quote(DELIM_PETS));
        pets = new ArrayList<Pet>(petsStrs.length);
        for(int i = 0; i < petsStrs.length; i++)
        {
            //serialized pet name and notes
            String[] petStr = petsStrs[i].split(DELIM_PET_DATA);

            //find pet with name
            Pet pet = petDAO.getByName(petStr[0]);
            // Only the name is used for lookup; a pet the DAO cannot find is dropped, so the
            // result can be shorter than the packed list, or empty.
            if(pet != null)
            {
                pets.add(pet);
            }
        }

        return pets.toArray(new Pet[pets.size()]);
    }

}
