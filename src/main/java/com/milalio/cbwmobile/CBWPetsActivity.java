/*
 * Lets the user choose pets for a service request, or add, edit and delete pets, on a ViewFlipper
 * whose children are the pet list, a pet type picker and a pet form. The "ExtraMode" extra picks
 * the flow. MODE_SELECT parses the request from "ExtraRequestData" and shows the list, where taps
 * toggle selections. MODE_EDIT opens the form for "ExtraPetID", or opens the type picker when no
 * id is given. currentPet is shared by the type picker, form, save and delete handlers, and
 * currentView drives back navigation. onDone returns RESULT_OK, adding the selected pet ids under
 * "ExtraPets" in select mode, and finishes.
 */
package com.milalio.cbwmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.milalio.cbwmobile.application.service.persistence.dao.PetDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Brand;
import com.milalio.cbwmobile.application.service.persistence.entities.Pet;
import com.milalio.cbwmobile.application.service.persistence.entities.ServiceRequest;
import com.milalio.cbwmobile.application.service.persistence.helpers.PetHelper;
import com.milalio.cbwmobile.application.service.persistence.helpers.ServiceRequestHelper;
import com.milalio.cbwmobile.application.view.PetArrayAdapter;
import com.milalio.cbwmobile.core.service.date.IDateService;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;
import com.milalio.cbwmobile.core.service.persistent.entities.BaseEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class CBWPetsActivity extends AbstractCBWActivity {

    public static final int MODE_SELECT = 1;
    public static final int MODE_EDIT = 2;

    protected ServiceRequest serviceRequest;
    protected String uxPath;

    protected int mode;
    protected Pet currentPet;

    /**
     * These are ViewFlipper child indexes passed straight to setDisplayedChild, so they must match
     * the child order in the layout.
     */
    public static final int VIEW_PET_LIST = 0;
    public static final int VIEW_ADD_PET_SELECT = 1;
    public static final int VIEW_PET_FORM = 2;

    protected int currentView = VIEW_PET_LIST;

    protected ViewFlipper viewFlipper;
    protected PetDAO petDAO;

    /**
     * Pets chosen for the request; togglePetSelected adds and removes entries by id, and onDone
     * turns it into an id array.
     */
    protected ArrayList<Pet> selectedEntities;
    ArrayList<Pet> pets;

    /**
     * Starts in select mode; onCreate overwrites the mode from the "ExtraMode" extra when extras
     * are present.
     */
    public CBWPetsActivity() {
        this.mode = MODE_SELECT;
        this.currentPet = null;
        this.pets = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pets);
        setTitle("Pets");

        IPersistentService dataService = (IPersistentService)framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
        this.petDAO = (PetDAO)dataService.getDAO("PetDAO");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.uxPath = extras.getString("ExtraUxPath");
            // A missing "ExtraMode" key reads as 0, which matches neither case of the switch
            // below, so no child view is set up.
            this.mode = extras.getInt("ExtraMode");
        }

        viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);

        switch (mode) {
            case MODE_SELECT:
                this.serviceRequest = ServiceRequestHelper.fromJSON(extras.getString("ExtraRequestData"), this.petDAO);
                if (this.serviceRequest.getPets() != null) {
                    // Copying into an ArrayList gives a resizable list; the fixed-size list from
                    // Arrays.asList alone could not take the adds and removes made by
                    // togglePetSelected.
                    selectedEntities = new ArrayList<Pet>(Arrays.asList(this.serviceRequest.getPets()));
                } else {
                    selectedEntities = new ArrayList<Pet>(4);
                }
                // Show list of selected pets to toggle selections
                showPetList();
                break;
            case MODE_EDIT:
                String pet_id = extras.getString("ExtraPetID");
                if(!isEmpty(pet_id)) {
                    // Edit pet form
                    this.currentPet = (Pet) this.petDAO.getById(pet_id);
                    showPetForm(this.currentPet);
                } else {
                    // Show pet type selection
                    showPetSelect();
                }
                break;
        }
    }

    protected void showPetList() {
        showView(VIEW_PET_LIST);
        // The type picker and the pet form set their own titles, so the list sets its own back.
        setTitle("Pets");

        ListView lv = (ListView)findViewById(R.id.listView);
        pets = getActivePets();

        // Collapses mode to one of the two known values before handing it to the adapter.
        int petModState = mode == MODE_EDIT ? MODE_EDIT : MODE_SELECT;
        int service_mask = serviceRequest.getServiceMask();
        final PetArrayAdapter adapter = new PetArrayAdapter(CBWPetsActivity.this, R.layout.listview_item_pet, pets, selectedEntities, petModState, service_mask);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // pets is reloaded on each showPetList call, and the click reads the same list
                // given to the adapter, so positions match.
                Pet pet = pets.get(position);
                if (mode == MODE_SELECT) {
                    // Tapping a pet whose type the request's service does not accept changes
                    // nothing; otherwise the toggled list is pushed to the adapter and redrawn.
                    if (Brand.serviceAcceptsPetType(serviceRequest.getServiceMask(), pet.getType())) {
                        selectedEntities = togglePetSelected(selectedEntities, pet);
                        adapter.setSelectedEntities(selectedEntities);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        Button btnAdd = (Button)findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing currentPet makes the type picker begin a fresh pet instead of editing
                // the last one.
                currentPet = null;
                showPetSelect();
            }
        });

        Button btnDone = (Button)findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });

        String trackViewName;
        switch (uxPath) {
            case "PathReservation":
                trackViewName = "Request - Select Pets";
                break;
            default:
                trackViewName = "Pet List";
                break;
        }

        trackView(trackViewName);
    }

    protected void showPetSelect() {
        showView(VIEW_ADD_PET_SELECT);
        Button b = (Button)findViewById(R.id.btnDog);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSelectNewPetType stores the new pet in currentPet before the form opens, which
                // is the object the Save handler writes into.
                Pet pet = onSelectNewPetType(Pet.DOG);
                showPetForm(pet);
            }
        });

        b = (Button)findViewById(R.id.btnCat);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pet pet = onSelectNewPetType(Pet.CAT);
                showPetForm(pet);
            }
        });

        b = (Button)findViewById(R.id.btnFish);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pet pet = onSelectNewPetType(Pet.FISH);
                showPetForm(pet);
            }
        });

        setTitle("Select pet type");
        trackView("Select Pet Type");
    }

    protected void showPetForm(Pet pet) {
        showView(VIEW_PET_FORM);
        // For a type outside the four cases, -1 and the empty header are kept and applied to the
        // header view.
        int backgroundColor = -1;
        String header = "";

        // 1 = dog, 2 = cat, 3 and 4 = other pets
        switch (pet.getType()) {
            case Pet.DOG:
                backgroundColor = R.color.colorPrimaryDark;
                header = "DOG'S NAME";
                break;
            case Pet.CAT:
                backgroundColor = R.color.cbwGreen;
                header = "CAT'S NAME";
                break;
            case Pet.FISH:
            case Pet.OTHER:
                backgroundColor = R.color.cbwRed;
                header = "PET'S NAME";
                break;
        }

        TextView formHeader = (TextView) findViewById(R.id.petFormHeader);
        formHeader.setBackgroundResource(backgroundColor);
        formHeader.setText(header);

        final EditText editTextName = (EditText)findViewById(R.id.editTextName);
        final EditText editTextNotes = (EditText)findViewById(R.id.editTextNotes);

        Button btnDelete = (Button)findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmation();
            }
        });

        Button btnSave = (Button)findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editTextName.getText().toString();
                // Writes into currentPet, not the pet argument; both entry paths make them the
                // same object, since edit loads it into currentPet and add sets it in
                // onSelectNewPetType.
                currentPet.setName(name);

                String notes = editTextNotes.getText().toString();
                if (notes != null) {
                    currentPet.setNotes(notes);
                }
                else {
                    currentPet.setNotes("");
                }

                // A failed save, such as an empty name, leaves the form open; on success, select
                // mode returns to the rebuilt list and edit mode ends the activity.
                if (onPetSave(currentPet)) {
                    if (mode == MODE_SELECT) {
                        showPetList();
                    } else {
                        onDone();
                    }
                }
            }
        });

        String trackViewName;

        // An empty or missing name marks a new pet, which gets blank fields and no Delete button;
        // a named pet is treated as existing.
        if ((pet.getName() == null) || pet.getName().isEmpty()) {
            // new pet
            editTextName.setText("");
            editTextNotes.setText("");
            btnDelete.setVisibility(View.GONE);
            trackViewName = "Add Pet";
        }
        else {
            // existing pet
            editTextName.setText(pet.getName());
            editTextNotes.setText(pet.getNotes());
            btnDelete.setVisibility(View.VISIBLE);
            trackViewName = "Modify Pet";
        }

        // Set the correct viewname based on add or modify form
        setTitle(trackViewName);
        trackView(trackViewName);
    }

    protected void showView(int viewIndex) {
        viewFlipper.setDisplayedChild(viewIndex);
        // Recording the shown child lets onBackPressed tell which screen to step back from.
        currentView = viewIndex;
    }

    protected void showDeleteConfirmation() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Only "Yes" acts; "No" falls through the switch and the dialog simply closes.
                    case DialogInterface.BUTTON_POSITIVE:
                        onPetDelete(currentPet);

                        if (mode == MODE_SELECT) {
                            CBWPetsActivity.this.showPetList();
                        } else {
                            onDone();
                        }

                        break;
                }
            }
        };

        new AlertDialog.Builder(this).setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    protected boolean onPetSave(Pet pet) {
        // Rejects an empty or null name before anything is written.
        if ((pet.getName() == null) || pet.getName().isEmpty()) {
            // alert that name is required
            showWarning("Please enter a name.");
            return false;
        }

        IDateService dateService = (IDateService)framework.getFirstServicesByRole("SERVICE_DATE");
        Date now = dateService.getNow();
        // Only the update time is stamped here; the creation time was set when the type was
        // picked.
        pet.setDateUpdated(now);

        petDAO.upsert(pet);

        // Clearing currentPet after the upsert means a later Add starts from nothing.
        currentPet = null;
        return true;
    }

    protected void onPetDelete(Pet pet) {
        petDAO.remove(pet);
        currentPet = null;
    }

    protected void onDone() {
        Bundle extras = new Bundle();

        if (mode == MODE_SELECT) {
            // Only select mode returns ids; in edit mode the result carries an empty bundle.
            String[] ids = PetHelper.getIdArray(this.selectedEntities);
            extras.putStringArray("ExtraPets", ids);
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtras(extras);
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    @Override
    public void onBackPressed() {
        // In select mode, Back from the type picker or the form returns to the list instead of
        // leaving; edit mode always leaves directly.
        if (mode == MODE_SELECT) {
            switch(currentView) {
                case VIEW_PET_LIST:
                    super.onBackPressed();
                    break;
                case VIEW_ADD_PET_SELECT:
                    showPetList();
                    break;
                case VIEW_PET_FORM:
                    showPetList();
                    break;
            }
        } else {
            super.onBackPressed();
        }
    }

    protected Pet onSelectNewPetType(int petType) {
        IDateService dateService = (IDateService)framework.getFirstServicesByRole("SERVICE_DATE");
        Date now = dateService.getNow();

        Pet pet = new Pet();
        pet.setType(petType);
        pet.setDateCreated(now);
        // New pets are marked active with 1 when they are created.
        pet.setIsActive(new Integer(1));

        this.currentPet = pet;

        return pet;
    }

    protected ArrayList<Pet> getActivePets() {
        // Each entity is cast to Pet, and Collections.sort then orders the list by Pet's natural
        // ordering.
        ArrayList<BaseEntity> petEntities = petDAO.getActive();
        ArrayList<Pet> pets = new ArrayList<>(petEntities.size());

        for (BaseEntity petEntity : petEntities) {
            pets.add((Pet) petEntity);
        }

        // sort the pets
        Collections.sort(pets);

        return pets;
    }

    /**
     * Mutates and returns the given list, matching ids case-insensitively: toggling B on [A, B]
     * gives [A], and toggling C gives [A, C]; the list must be resizable.
     */
    protected ArrayList<Pet> togglePetSelected(ArrayList<Pet> pets, Pet pet) {
        Pet found = null;

        for(Pet p : pets) {
            if (p.getId().compareToIgnoreCase(pet.getId()) == 0) {
                found = p;
                break;
            }
        }

        if (found != null) {
            pets.remove(found);
        }
        else {
            pets.add(pet);
        }

        return pets;
    }
}
