/*
 * Shows the user's stored profile and active pets on a two-page ViewFlipper, and switches to an
 * edit form when any of the four profile fields is empty or the edit icon is tapped. onCreate gets
 * both DAOs from the framework's persistence service, loads the single profile and the active
 * pets, wires the buttons, then calls showProfile. Save checks the form fields, copies them into
 * the in-memory profile and upserts it, while Cancel reloads the profile from the DAO. Tapping a
 * pet or the add button opens the pets activity for a result, and a RESULT_OK return reloads the
 * pet list from the DAO.
 */
package com.milalio.cbwmobile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.milalio.cbwmobile.application.service.persistence.dao.PetDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.UserProfileDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Pet;
import com.milalio.cbwmobile.application.service.persistence.entities.UserProfile;
import com.milalio.cbwmobile.core.service.persistent.entities.BaseEntity;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;

import java.util.ArrayList;

public class CBWProfileActivity extends AbstractCBWActivity {

    /**
     * Child positions passed to viewFlipper.setDisplayedChild: page 0 is the read-only profile and
     * page 1 the edit form, so they must match the child order in the layout.
     */
    final public static int             VIEW_INDEX_PROFILE      = 0;
    final public static int             VIEW_INDEX_FORM              = 1;

    /**
     * Request codes given to startActivityForResult; onActivityResult ignores the request code and
     * reacts only to the result code.
     */
    final public static int             INTENT_RESULT_CODE_ADD_PET  = 1;
    final public static int             INTENT_RESULT_CODE_EDIT_PET  = 2;

    protected ViewFlipper               viewFlipper;

    protected UserProfileDAO            userProfileDAO;
    /**
     * Single profile shared by the display, the form and the save; save writes into this object
     * field by field before calling upsert.
     */
    protected UserProfile               userProfile;

    PetDAO                            petDAO;
    /**
     * Active pets drawn by updatePetList; replaced only in onCreate and after a RESULT_OK return
     * from the pets activity.
     */
    Pet[]                             pets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbwprofile);

        setTitle("Profile");

        IPersistentService persistence = (IPersistentService) framework
                .getFirstServicesByRole("SERVICE_PERSISTENCE");
        userProfileDAO = (UserProfileDAO) persistence.getDAO("UserProfileDAO");
        petDAO = (PetDAO) persistence.getDAO("PetDAO");

        // get the extras from the calling activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            uxPath = extras.getString("ExtraUxPath");
        }

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        userProfile = userProfileDAO.getEntity();

        ArrayList<BaseEntity> allPets = petDAO.getActive();
        // Copies the DAO's BaseEntity list into a typed Pet array, so each element is expected to
        // be a Pet.
        pets = allPets.toArray(new Pet[allPets.size()]);

        // add buttons
        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPet();
            }
        });

        ImageButton editButton = new ImageButton(this);
        // Width and height are 88 pixels each and the third argument is the layout weight.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(88, 88, 21);
        editButton.setLayoutParams(layoutParams);
        editButton.setImageResource(R.drawable.profile_edit_icon);
        editButton.setBackgroundColor(Color.TRANSPARENT);
        editButton.setAdjustViewBounds(true);
        // Scaling draws the icon four times larger around its centre without enlarging the 88 by
        // 88 space it takes in the title layout.
        editButton.setScaleX(4);
        editButton.setScaleY(4);

        addButton(editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditProfile();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits that a failed save left on the profile in memory are dropped.
                userProfile = userProfileDAO.getEntity();
                showProfile();
            }
        });

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean success = saveUserProfile();
                // On a failed check the form stays open so the warning and the typed values
                // remain.
                if (success) {
                    showProfile();
                }
            }
        });

        // When the profile is incomplete, as on first use, showProfile opens the edit form instead
        // of the profile page.
        showProfile();
    }

    protected void updatePetList() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutPets);
        // Rows are cleared first so repeated calls replace the list instead of appending
        // duplicates.
        layout.removeAllViews();
        if (pets != null && pets.length > 0) {
            for (int i = 0; i < pets.length; i++) {
                addSelectedPet(pets[i], layout);
            }
        }
    }

    protected void addSelectedPet(final Pet pet, LinearLayout layout) {
        LayoutInflater inflater = getLayoutInflater();
        View listItem = null;

        String notes = pet.getNotes();
        // Pets with notes use the two-line row and pets with empty notes use the name-only row.
        if (notes.length() > 0) {
            listItem = inflater.inflate(R.layout.listview_item_pet, null);
            ((TextView) listItem.findViewById(R.id.txtName)).setText(pet
                    .getName());
            ((TextView) listItem.findViewById(R.id.txtNotes)).setText(pet
                    .getNotes());
        } else {
            listItem = inflater.inflate(R.layout.listview_item_pet_for_profile, null);
            ((TextView) listItem.findViewById(R.id.txtName)).setText(pet
                    .getName());
        }

        // The id is copied to a final local so the click listener can open the editor for this
        // row's pet.
        final String petId = pet.getId();
        listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditPet(petId);
            }
        });

        layout.addView(listItem);
    }

    /**
     * Checks first name, last name, email and phone in that order; each value is trimmed, and a
     * blank one shows a warning and returns false. Each accepted value is set on userProfile
     * before the next is checked, so a blank email returns false after the names have already
     * changed in memory; upsert runs only when all four pass. Example: "  Ann " is stored as
     * "Ann".
     */
    protected boolean saveUserProfile() {
        String firstName = ((EditText) findViewById(R.id.editTextFirstName))
                .getText().toString();
        firstName = firstName.trim();
        if (!isEmpty(firstName)) {
            userProfile.setFirstName(firstName);
        } else {
            showWarning("Please enter a first name.");
            return false;
        }

        String lastName = ((EditText) findViewById(R.id.editTextLastName))
                .getText().toString();
        lastName = lastName.trim();
        if (!isEmpty(lastName)) {
            userProfile.setLastName(lastName);
        } else {
            showWarning("Please enter a last name.");
            return false;
        }

        String email = ((EditText) findViewById(R.id.editTextEmail)).getText()
                .toString();
        email = email.trim();
        if (!isEmpty(email)) {
            userProfile.setEmailAddress(email);
        } else {
            showWarning("Please enter an email.");
            return false;
        }

        String phone = ((EditText) findViewById(R.id.editTextPhone)).getText()
                .toString();
        phone = phone.trim();
        if (!isEmpty(phone)) {
            userProfile.setPhoneNumber(phone);
        } else {
            showWarning("Please enter a phone.");
            return false;
        }

        userProfileDAO.upsert(userProfile);
        return true;
    }

    protected void showProfile() {
        String firstName = userProfile.getFirstName();
        String lastName = userProfile.getLastName();
        String email = userProfile.getEmailAddress();
        String phoneNumber = userProfile.getPhoneNumber();

        // All four fields must be non-empty to show the profile page; otherwise the prefilled form
        // opens with a prompt.
        if (isEmpty(firstName) || isEmpty(lastName)
                || isEmpty(email) || isEmpty(phoneNumber)) {
            showEditProfile();
            showWarning("Tell us a little bit about yourself.");
        } else {
            ((TextView) findViewById(R.id.txtFirstName)).setText(firstName);
            ((TextView) findViewById(R.id.txtLastName)).setText(lastName);
            ((TextView) findViewById(R.id.txtEmail)).setText(email);
            ((TextView) findViewById(R.id.txtPhone)).setText(phoneNumber);

            // The pet list, title buttons and page are refreshed here, so every return from the
            // form redraws them.
            updatePetList();
            showTitleButtons();
            viewFlipper.setDisplayedChild(VIEW_INDEX_PROFILE);
            setTitle("Profile");
            trackView("Profile");
        }
    }

    protected void showEditProfile() {
        ((EditText) findViewById(R.id.editTextFirstName)).setText(userProfile.getFirstName());
        ((EditText) findViewById(R.id.editTextLastName)).setText(userProfile.getLastName());
        ((EditText) findViewById(R.id.editTextEmail)).setText(userProfile.getEmailAddress());
        ((EditText) findViewById(R.id.editTextPhone)).setText(userProfile.getPhoneNumber());

        // Title buttons are hidden while the form is shown; only the complete branch of
        // showProfile shows them again.
        viewFlipper.setDisplayedChild(VIEW_INDEX_FORM);
        hideTitleButtons();
        setTitle("Edit Profile");
        trackView("Profile Edit");
    }

    protected void showAddPet() {
        Intent petIntent = new Intent(this, CBWPetsActivity.class);
        petIntent.putExtra("ExtraUxPath", "PathReservation");
        // Both the add and edit intents use edit mode; the only difference is that showEditPet
        // also passes the pet's id.
        petIntent.putExtra("ExtraMode", CBWPetsActivity.MODE_EDIT);
        startActivityForResult(petIntent, INTENT_RESULT_CODE_ADD_PET);
    }

    protected void showEditPet(String petId) {
        Intent petIntent = new Intent(this, CBWPetsActivity.class);
        petIntent.putExtra("ExtraUxPath", "PathReservation");
        petIntent.putExtra("ExtraMode", CBWPetsActivity.MODE_EDIT);
        petIntent.putExtra("ExtraPetID", petId);
        startActivityForResult(petIntent, INTENT_RESULT_CODE_ADD_PET);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK return reloads active pets and redraws the rows, while a cancelled return
        // leaves the current list.
        if (resultCode == RESULT_OK) {
            ArrayList<BaseEntity> allPets = petDAO.getActive();
            pets = allPets.toArray(new Pet[allPets.size()]);
            updatePetList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
