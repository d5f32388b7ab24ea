/*
 * Renders the mixed list built by LocationHelper.organizeLocationsAndStates. String entries become
 * state header rows and Location entries become location rows. getView picks the row kind by the
 * entry's type, and each row builder reuses convertView only when its root id matches that kind.
 */
package com.milalio.cbwmobile.application.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milalio.cbwmobile.R;
import com.milalio.cbwmobile.application.service.persistence.entities.Location;
import com.milalio.cbwmobile.application.service.persistence.helpers.LocationHelper;

import java.util.ArrayList;

/**
 *
 * Shows locations and the state headers between them.
 *
 */
public class LocationArrayAdapter extends ArrayAdapter
{
    private static final String TAG = "LocationArrayAdapter";
    private int headerResource;
    private int locationResource;
    /**
     * Mixed String and Location entries; getCount and getView read this field rather than the
     * superclass's own list.
     */
    private ArrayList entites;
    private LayoutInflater inflater;

    /**
     * Creates a new LocationArrayAdapter instance
     */
    public LocationArrayAdapter(Context context, int locationResource, int headerResource, ArrayList entities)
    {
        super(context, 0 , entities);
        this.locationResource   = locationResource;
        this.headerResource     = headerResource;
        this.entites            = entities;
        // Requires the context to be an Activity; any other context throws ClassCastException
        // here.
        this.inflater           =  ((Activity)context).getLayoutInflater();
    }

    /**
     * Sets the current array of entities to show
     */
    public void setEntites(ArrayList entites)
    {
        // Only this adapter's field is replaced; getCount reads the same field, so the count
        // follows the new list.
        this.entites = entites;
    }

    @Override
    public int getCount()
    {
        return entites.size();
    }

    /**
     * An entry that is neither a Location nor a String yields a null view.
     */
    public View getView(int index, View convertView, ViewGroup parent)
    {
        Log.i(TAG, "List View Position: " + index);

        View localView = null;
        Object obj = entites.get(index);

        if(obj instanceof  Location) //location
        {
            localView = getLocationView(index, convertView, parent, (Location)obj);
        }
        else if(obj instanceof String)
        {
            localView = getHeaderView(index, convertView, parent, (String)obj);
        }

        return localView;
    }

    public View getHeaderView(int index, View convertView, ViewGroup parent, String state)
    {
        View localView = null;

        if(convertView != null)
            Log.i(TAG,"Testing " + index + " state " + state + " convertView: " + convertView.getId() + " != " + R.id.itemHeader);
        // ListView can hand back a row of either kind, since only one view type is declared, so a
        // location row is never reused for a header. A mismatched or absent convertView is
        // replaced by a fresh inflate.
        if(convertView != null && convertView.getId() == R.id.itemHeader)
            localView = (LinearLayout)convertView;
        else
            localView = inflater.inflate(headerResource, parent, false);

        TextView txtTitle = (TextView)localView.findViewById(R.id.txtTitle);
        txtTitle.setText(state);

        // Row 0 is always the "Favorites" header, which gets the accent colour. Other headers
        // get the header colour back, since a recycled row may have been row 0.
        if(index == 0)
        {
            localView.setBackgroundResource(R.color.colorAccent);
        }
        else
        {
            localView.setBackgroundResource(R.color.cbwBlueGray);
        }

        return localView;
    }

    public View getLocationView(int index, View convertView, ViewGroup parent, Location location)
    {
        View localView = null;

        // Only a view whose root id is itemLocation is reused here, so location fields are never
        // written into a header row.
        if(convertView != null && convertView.getId() == R.id.itemLocation)
            localView = (LinearLayout)convertView;
        else
            localView = inflater.inflate(locationResource, parent, false);

        TextView txtTitle = (TextView)localView.findViewById(R.id.txtTitle);
        txtTitle.setText(location.getName());

        TextView txtSubtitle = (TextView)localView.findViewById(R.id.txtSubtitle);
        // The subtitle shows city and postal code; the state is left out because it may have been
        // overwritten with "Favorites".
        txtSubtitle.setText(LocationHelper.getSubtitle(location));

        ImageView imgFavorites = (ImageView)localView.findViewById(R.id.imgFavorite);
        // modifyStateToFavorite writes a state of "Favorites", so favorites get the red paw and
        // all other locations the gray one. The icon is set on both branches because the row may
        // be recycled.
        if(location.getState().equalsIgnoreCase("Favorites"))
            imgFavorites.setImageResource(R.drawable.paw_icon_red);
        else
            imgFavorites.setImageResource(R.drawable.paw_icon_gray);

        return localView;
    }
}
