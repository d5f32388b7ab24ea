/*
 * Shows a list of pets, marking in select mode the ones already chosen and dimming pets whose type
 * the current service does not accept. The adapter keeps its own entities list and overrides
 * getCount and getItem to read it. selectedEntities, compared by id, drives the selection icon.
 * Each row is inflated fresh, so no per-row reset is needed.
 */
package com.milalio.cbwmobile.application.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milalio.cbwmobile.R;
import com.milalio.cbwmobile.application.service.persistence.entities.Brand;
import com.milalio.cbwmobile.application.service.persistence.entities.Pet;

import java.util.ArrayList;

/**
 * Adapts the Pets data in the ArrayList to a proper formatted view
 *
 */
public class PetArrayAdapter extends ArrayAdapter<Pet>
{
    protected Context context;
    protected View currentView;
    /**
     * Either MODE_SELECT, which shows the selection icon, or MODE_EDIT; any other value behaves
     * like MODE_EDIT, because only MODE_SELECT is checked.
     */
    protected int mode;
    protected int serviceMask;
    protected ArrayList<Pet> entities;
    /**
     * Read only in MODE_SELECT, where it must not be null; membership is decided by id ignoring
     * case, not by object identity.
     */
    protected ArrayList<Pet> selectedEntities;
    public static final int MODE_SELECT = 1;
    public static final int MODE_EDIT   = 2;
    public static final float DISABLE_ALPHA  = 0.3f;

    public void setSelectedEntities(ArrayList<Pet> selectedEntities)
    {
        // Rows pick up the new selection only when getView runs for them again.
        this.selectedEntities = selectedEntities;
    }

    private int petLayoutResource;

    public PetArrayAdapter(Context context, int petLayoutResource, ArrayList<Pet> entities, ArrayList<Pet> selected, int mode, int serviceMask)
    {
        // No list goes to the superclass, which is why getCount and getItem are overridden.
        super(context, petLayoutResource);
        this.context            = context;
        this.petLayoutResource  = petLayoutResource;
        this.entities           = entities;
        this.selectedEntities   = selected;
        this.mode               = mode;
        this.serviceMask        = serviceMask;
    }

    @Override
    public int getCount()
    {
        return entities.size();
    }

    @Override
    public Pet getItem(int index)
    {
        return entities.get(index);
    }

    public View getView(int index, View convertView, ViewGroup parent)
    {
        View localView = ((Activity)context).getLayoutInflater().inflate(petLayoutResource, parent, false);
        Pet pet = getItem(index);

        //get name text view and set it
        TextView txtName = (TextView)localView.findViewById(R.id.txtName);
        txtName.setText(pet.getName());

        TextView txtNotes = (TextView)localView.findViewById(R.id.txtNotes);
        String notes = pet.getNotes();
        // Empty or null notes hide the notes line and enlarge the name to 24, which the
        // one-argument setTextSize reads as sp.
        if(notes == null || notes.length() <= 0)
        {
            txtNotes.setVisibility(View.GONE);
            txtName.setTextSize(24);
        }
        else
        {
            txtNotes.setText(pet.getNotes());
            txtNotes.setVisibility(View.VISIBLE);
        }


        ImageView imageView = (ImageView)localView.findViewById(R.id.imgAccessory);
        if(mode == MODE_SELECT) //render selection icon
        {
            imageView.setVisibility(View.VISIBLE);
            boolean petIsSelected = false;
            for(Pet p : selectedEntities)
            {
                // Linear scan per row: drawing all n pets against m selected ones costs n times m
                // comparisons.
                if(p.getId().compareToIgnoreCase(pet.getId()) == 0)
                {
                    petIsSelected = true;
                    break;
                }
            }

            // Both icons are decoded on every row before one of them is chosen.
            Bitmap red      = ViewHelper.decodeSampledBitmapFromResource(context.getResources(),
                    R.drawable.pet_selection_icons_red, 32, 32);
            Bitmap grey     = ViewHelper.decodeSampledBitmapFromResource(context.getResources(),
                    R.drawable.pet_selection_icons_grey, 32, 32);
            if(petIsSelected)
                imageView.setImageBitmap(red);
            else
                imageView.setImageBitmap(grey);
        }
        else //no images if editing
        {
            imageView.setVisibility(View.GONE);
        }

        //set the alpha if this pet can't be used for a request
        if(!Brand.serviceAcceptsPetType(serviceMask, pet.getType()))
        {
            // Alpha is only ever lowered here, never restored, which works because each row view
            // is new.
            localView.setAlpha(PetArrayAdapter.DISABLE_ALPHA);
        }

        return localView;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. Example: at density 1.5, 15 dp
     * gives 22.5 + 0.5 = 23 pixels.
     */
    protected int getPixesFromDps(int dps)
    {
        // Get the screen's density scale
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dps * scale + 0.5f);
    }
}
