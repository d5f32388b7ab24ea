package com.milalio.cbwmobile.application.service.persistence.entities;

import com.milalio.cbwmobile.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Brand represents a collection of services. Each brand provides
 * services for particular type(s) of pets.
 *
 * This entity has merely a name, some notes, and a service mask.
 */
public class Brand {
    public static final int UNKNOWN         = 0x0000;

    /**
     * Each brand is the OR of its service bits. CBW 0x0007 is DAY_CAMP|OVERNIGHT_CAMP|CAMP_SHOWER.
     * HOME_BUDDIES 0x0038 is DOG_WALKS|HOME_PET_SIT|OVERNIGHT_PET_SIT. BEHAVIOR_BUDDIES 0x01C0 is
     * the three lesson and training bits. No two brands share a bit.
     */
    public static final int CBW             = 0x0007;
    public static final int HOME_BUDDIES    = 0x0038;
    public static final int BEHAVIOR_BUDDIES= 0x01C0;

    protected String    name;               // user-facing brand name
    protected String    notes;              // notes on the type of pets brand services can provide
    protected int       serviceMask;        // OR'ed bit mask of all brand pet service types
    protected int       imageResource;      // resource id of an image to use for this brand

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getServiceMask() {
        return serviceMask;
    }

    public void setServiceMask(int serviceMask) {
        this.serviceMask = serviceMask;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    /**
     * The id also becomes the service mask. An unmatched id gives the name "Unknown", image 0 and
     * null notes.
     */
    public static Brand getBrandById(int id) {
        Brand b = new Brand();
        b.setName(getNameOfBrand(id));
        b.setServiceMask(id);

        switch (id) {
            case CBW:
                b.setImageResource(R.drawable.services_cbw_logo);
                b.setNotes("Dogs Only");
            break;
            case HOME_BUDDIES:
                b.setImageResource(R.drawable.services_home_buddies_logo);
                b.setNotes("All Pets");
                break;
            case BEHAVIOR_BUDDIES:
                b.setImageResource(R.drawable.services_behavior_buddies_logo);
                b.setNotes("All Pets");
                break;
            default:
                // An unknown brand!
        }
        return b;
    }

    /**
     * Returns an empty array when no bits match. For example, 0x0009 touches both CBW and
     * HOME_BUDDIES and yields both.
     */
    public static int[] getBrandsWithService(int serviceMask) {
        ArrayList<Integer> brands = new ArrayList<Integer>(4);

        // every brand whose bits match the mask is returned.
        if ((serviceMask & CBW) > 0) {
            brands.add(new Integer(CBW));
        }
        if ((serviceMask & HOME_BUDDIES) > 0) {
            brands.add(new Integer(HOME_BUDDIES));
        }
        if ((serviceMask & BEHAVIOR_BUDDIES) > 0) {
            brands.add(new Integer(BEHAVIOR_BUDDIES));
        }

        return buildIntArray(brands);
    }

    /**
     * Returns an array of unique service ids from a service mask.
     *
     * @param serviceMask a service mask to query.
     * @return array of service ids.
     */
    public static int[] getServicesInBrand(int serviceMask) {
        int[] options = new int[] {
                Brand.Service.DAY_CAMP,
                Brand.Service.OVERNIGHT_CAMP,
                Brand.Service.CAMP_SHOWER,
                Brand.Service.DOG_WALKS,
                Brand.Service.HOME_PET_SIT,
                Brand.Service.OVERNIGHT_PET_SIT,
                Brand.Service.PRIVATE_LESSONS,
                Brand.Service.GROUP_LESSONS,
                Brand.Service.BOARD_PLAY_TRAIN
        };

        ArrayList<Integer> serviceIds = new ArrayList<Integer>(16);
        // Results follow the order of options, lowest bit first. Bits outside options are ignored.
        // Example: 0x0038 gives DOG_WALKS, HOME_PET_SIT, OVERNIGHT_PET_SIT.
        for (int i = 0; i < options.length; ++i) {
            if ((options[i] & serviceMask) > 0) {
                // check bit and if we have a match then add ID to the array
                serviceIds.add(new Integer(options[i]));
            }
        }
        return buildIntArray(serviceIds);
    }

    public String[] getServiceNames() {
        int[] services = getServicesInBrand(this.serviceMask);
        String[] names = new String[services.length];
        for (int i = 0; i < services.length; ++i) {
            // Every id here comes from options, so each one has a name.
            names[i] = getNameOfService(services[i]);
        }
        return names;
    }

    protected static int[] buildIntArray(List<Integer> ids) {
        int[] result = new int[ids.size()];
        Iterator<Integer> iterator = ids.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            result[i] = iterator.next().intValue();
            i++;
        }
        return result;
    }

    // Static Helper Functions ###############################
    public interface Service {
        public static final int DAY_CAMP            = 0x0001;           // Dog Day Camp
        public static final int OVERNIGHT_CAMP      = 0x0002;           // Dog Boarding
        public static final int CAMP_SHOWER         = 0x0004;           // Camp Shower
        public static final int DOG_WALKS           = 0x0008;           // Dog Walks
        public static final int HOME_PET_SIT        = 0x0010;           // Pet Sitting
        public static final int OVERNIGHT_PET_SIT   = 0x0020;           // Overnight Pet Sitting
        public static final int PRIVATE_LESSONS     = 0x0040;           // Private Lessons
        public static final int GROUP_LESSONS       = 0x0080;           // Group Lessons
        public static final int BOARD_PLAY_TRAIN    = 0x0100;           // Board/Play & Train
    }

    public static String getNameOfBrand(int brand) {
        switch (brand) {
            case CBW:
                return "CAMP BOW WOW\u00AE";
            case HOME_BUDDIES:
                return "IN-HOME PET CARE";
            case BEHAVIOR_BUDDIES:
                return "TRAINING";
            default:
                return "Unknown";
        }
    }

    /**
     * Returns null for an unknown value or for a mask with more than one bit set.
     */
    public static String getNameOfService(int service) {
        switch (service) {
            case Service.DAY_CAMP:
                return "Dog Day Camp";
            case Service.OVERNIGHT_CAMP:
                return "Dog Boarding";
            case Service.CAMP_SHOWER:
                return "Camp Shower";
            case Service.DOG_WALKS:
                return "Dog Walking";
            case Service.HOME_PET_SIT:
                return "In-Home Pet Sit";
            case Service.OVERNIGHT_PET_SIT:
                return "Overnight Pet Sit";
            case Service.PRIVATE_LESSONS:
                return "Private Lesson";
            case Service.GROUP_LESSONS:
                return "Group Lesson";
            case Service.BOARD_PLAY_TRAIN:
                return "Board/Play & Train";
            default:
                return null;
        }
    }

    /**
     * Dog-only services return Pet.DOG. Pet sitting returns the other pet constants OR'ed
     * together. Unknown services return 0.
     */
    public static int petTypesAllowedByService(int serviceType) {
        switch (serviceType) {
            case Service.DAY_CAMP:
            case Service.OVERNIGHT_CAMP:
            case Service.CAMP_SHOWER:
            case Service.DOG_WALKS:
            case Service.PRIVATE_LESSONS:
            case Service.GROUP_LESSONS:
            case Service.BOARD_PLAY_TRAIN:
                return Pet.DOG;
            case Service.HOME_PET_SIT:
            case Service.OVERNIGHT_PET_SIT:
                return Pet.DOG | Pet.CAT | Pet.FISH | Pet.OTHER;
            default:
                return 0;
        }
    }

    /**
     * Unlike petTypesAllowedByService, an unknown service type still accepts dogs.
     */
    public static boolean serviceAcceptsPetType(int serviceType, int petType) {
        switch (serviceType) {
            case Service.DAY_CAMP:
            case Service.OVERNIGHT_CAMP:
            case Service.CAMP_SHOWER:
            case Service.DOG_WALKS:
            case Service.PRIVATE_LESSONS:
            case Service.GROUP_LESSONS:
            case Service.BOARD_PLAY_TRAIN:
                return (Pet.DOG == petType);
            case Service.HOME_PET_SIT:
            case Service.OVERNIGHT_PET_SIT:
                return true;
            default:
                return (Pet.DOG == petType);
        }
    }
}
