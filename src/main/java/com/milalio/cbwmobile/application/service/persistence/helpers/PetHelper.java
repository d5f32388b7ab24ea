/*
 * Collects pet ids, from an array or a list, into a new String array in the same order with one
 * entry per pet. An empty input gives an empty array, and a null pet throws a
 * NullPointerException.
 */
package com.milalio.cbwmobile.application.service.persistence.helpers;

import com.milalio.cbwmobile.application.service.persistence.entities.Pet;

import java.util.ArrayList;

/**
 * Helpful for
 *      dealing with Pets and their stuffs
 *
 */
public class PetHelper
{
    public static String[] getIdArray(Pet[] pets)
    {
        ArrayList<String> array = new ArrayList<String>(pets.length);
        for (Pet pet : pets)
        {
            array.add(pet.getId());
        }
        return array.toArray(new String[array.size()]);
    }

    public static String[] getIdArray(ArrayList<Pet> pets)
    {
        ArrayList<String> array = new ArrayList<String>(pets.size());
        for (Pet pet : pets)
        {
            array.add(pet.getId());
        }
        return array.toArray(new String[array.size()]);
    }


}
