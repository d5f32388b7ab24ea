/*
 * Pins the Brand bit rules without launching screens: each brand mask holds three service bits,
 * the three masks split 0x1FF between them, lookups by mask behave for mixed or unknown bits, and
 * only the two pet-sitting services accept pets other than dogs.
 */
package com.milalio.cbwmobile;

import com.milalio.cbwmobile.application.service.persistence.entities.Brand;
import com.milalio.cbwmobile.application.service.persistence.entities.Brand.Service;
import com.milalio.cbwmobile.application.service.persistence.entities.Pet;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The service masks that the location, selection and learn-more screens rest on. */
public class BrandRulesTest extends AppTestBase {

    @Test
    public void brandMasksSplitTheServiceBitsWithoutOverlap() {
        assertArrayEquals(new int[]{Service.DAY_CAMP, Service.OVERNIGHT_CAMP, Service.CAMP_SHOWER}, Brand.getServicesInBrand(Brand.CBW));
        assertArrayEquals(new int[]{Service.DOG_WALKS, Service.HOME_PET_SIT, Service.OVERNIGHT_PET_SIT}, Brand.getServicesInBrand(Brand.HOME_BUDDIES));
        assertArrayEquals(new int[]{Service.PRIVATE_LESSONS, Service.GROUP_LESSONS, Service.BOARD_PLAY_TRAIN}, Brand.getServicesInBrand(Brand.BEHAVIOR_BUDDIES));
        // & binds tighter than |, so this ORs the three pairwise intersections, and any shared bit
        // would make it nonzero.
        assertEquals(0, Brand.CBW & Brand.HOME_BUDDIES | Brand.CBW & Brand.BEHAVIOR_BUDDIES | Brand.HOME_BUDDIES & Brand.BEHAVIOR_BUDDIES);
        // Nine service bits in all, 0x001 to 0x100, three per brand.
        assertEquals(0x1FF, Brand.CBW | Brand.HOME_BUDDIES | Brand.BEHAVIOR_BUDDIES);

        // A location mask (Atlanta, 0x47) yields its services in bit order; bits above 0x100 are ignored.
        assertArrayEquals(new int[]{1, 2, 4, 64}, Brand.getServicesInBrand(0x47 | 0x200));
        assertEquals("Board/Play & Train", Brand.getNameOfService(Service.BOARD_PLAY_TRAIN));
        // A mask of two bits is not a single service, so it has no name.
        assertNull(Brand.getNameOfService(Service.DAY_CAMP | Service.OVERNIGHT_CAMP));
        // 0x3 equals no brand id, so the brand that comes back is named Unknown.
        assertEquals("Unknown", Brand.getBrandById(0x3).getName());
        // A mask with bits of two brands yields both.
        assertArrayEquals(new int[]{Brand.CBW, Brand.HOME_BUDDIES}, Brand.getBrandsWithService(Service.DAY_CAMP | Service.DOG_WALKS));
    }

    @Test
    public void onlyPetSittingTakesPetsOtherThanDogs() {
        // 0x1FF lists all nine services, so every service is checked.
        for (int service : Brand.getServicesInBrand(0x1FF)) {
            boolean sitting = service == Service.HOME_PET_SIT || service == Service.OVERNIGHT_PET_SIT;
            // The sitting services allow DOG|CAT|FISH|OTHER as one mask, and every other service
            // allows DOG alone.
            assertEquals(sitting ? Pet.DOG | Pet.CAT | Pet.FISH | Pet.OTHER : Pet.DOG, Brand.petTypesAllowedByService(service));
            assertTrue(Brand.serviceAcceptsPetType(service, Pet.DOG));
            for (int other : new int[]{Pet.CAT, Pet.FISH, Pet.OTHER}) {
                // The service's name is the failure message, so a failure tells which service
                // broke the rule.
                assertEquals(Brand.getNameOfService(service), sitting, Brand.serviceAcceptsPetType(service, other));
            }
        }
        // An unknown service allows nothing by type list, yet still accepts a dog for selection.
        assertEquals(0, Brand.petTypesAllowedByService(0x200));
        assertTrue(Brand.serviceAcceptsPetType(0x200, Pet.DOG));
        assertFalse(Brand.serviceAcceptsPetType(0x200, Pet.CAT));
    }
}
