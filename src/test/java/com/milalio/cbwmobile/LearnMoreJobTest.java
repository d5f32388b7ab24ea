/*
 * Opens Learn More from the home screen's Information button and checks its header and its three
 * brand rows. Each row is checked for its name, its notes lines joined by "\n", and a visible logo
 * built from the expected drawable resource.
 */
package com.milalio.cbwmobile;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milalio.cbwmobile.application.service.persistence.entities.Brand;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the Learn More screen that Information opens. */
public class LearnMoreJobTest extends JobSteps {

    @Test
    public void informationShowsTheThreeBrandsWithLogosNotesAndServices() throws Exception {
        CBWHomeActivity home = launch(CBWHomeActivity.class);
        click(home, R.id.btnInformation);
        CBWLearnMoreActivity learnMore = follow(home, CBWLearnMoreActivity.class);
        assertEquals("LEARN MORE", text(learnMore, R.id.txtGlobalHeader));

        LinearLayout brands = learnMore.findViewById(R.id.layoutBrands);
        // Exactly three brand rows, in the order of the expected arrays.
        assertEquals(3, brands.getChildCount());
        // Names and notes pair by index with the logos below, so row i must show expected[i] and
        // logos[i].
        String[][] expected = {
                {Brand.getNameOfBrand(Brand.CBW), "Dogs Only\nDog Day Camp\nDog Boarding\nCamp Shower"},
                {"IN-HOME PET CARE", "All Pets\nDog Walking\nIn-Home Pet Sit\nOvernight Pet Sit"},
                {"TRAINING", "All Pets\nPrivate Lesson\nGroup Lesson\nBoard/Play & Train"},
        };
        int[] logos = {R.drawable.services_cbw_logo, R.drawable.services_home_buddies_logo, R.drawable.services_behavior_buddies_logo};
        for (int i = 0; i < 3; i++) {
            View brand = brands.getChildAt(i);
            assertEquals(expected[i][0], ((TextView) brand.findViewById(R.id.txtName)).getText().toString());
            assertEquals(expected[i][1], ((TextView) brand.findViewById(R.id.txtNotes)).getText().toString());
            ImageView logo = brand.findViewById(R.id.imgAccessory);
            assertEquals(View.VISIBLE, logo.getVisibility());
            // getCreatedFromResId confirms the logo was built from that resource, not merely that
            // an image is set.
            assertEquals(logos[i], shadowOf(logo.getDrawable()).getCreatedFromResId());
        }
    }
}
