/*
 * Shows one row per brand, each with its own nested list of the brand's services that the current
 * location also offers. getView builds the title and the nested list on every call. A tap on a
 * service dispatches an EVENT_SERVICE_SELECT UIEvent carrying that service's value through the
 * adapter's EventDispatcher. Listeners subscribe through the adapter's addEventListener methods,
 * which forward to the same dispatcher.
 */
package com.milalio.cbwmobile.application.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milalio.cbwmobile.R;
import com.milalio.cbwmobile.application.service.persistence.entities.Brand;
import com.milalio.cbwmobile.core.EventDispatcher;
import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventDispatcher;
import com.milalio.cbwmobile.core.IEventListener;
import com.milalio.cbwmobile.core.UIEvent;

import java.util.ArrayList;

public class BrandServiceArrayAdapter extends ArrayAdapter<Brand> implements IEventDispatcher
{
    public static final String EVENT_SERVICE_SELECT = "eventServiceSelect";

    protected EventDispatcher eventDispatcher = new EventDispatcher();
    /**
     * Same list as the one passed to the superclass; getView reads rows from it by index and casts
     * each one to Brand.
     */
    private ArrayList entites;
    /**
     * Bitmask of the services the location offers; a brand's service is listed only if its bits
     * overlap this mask.
     */
    protected int locationServiceMask;
    private int brandLayoutResource;
    private Context context;

    public BrandServiceArrayAdapter(Context context, int brandLayoutResource, ArrayList entities, int locationServices)
    {
        // Resource 0 is passed because getView inflates brandLayoutResource itself. The context
        // must be an Activity, since getView casts it to get a layout inflater.
        super(context, 0 , entities);
        this.context    = context;
        this.brandLayoutResource = brandLayoutResource;
        this.entites            = entities;
        this.locationServiceMask = locationServices;
    }



    public View getView(int index, View convertView, ViewGroup parent)
    {
        final Brand brand = (Brand) entites.get(index);

        //inflates a fresh view for every row
        View localView = ((Activity)context).getLayoutInflater().inflate(brandLayoutResource, parent, false);

        //Get the title   text view and set it
        TextView txtTitle = (TextView)localView.findViewById(R.id.txtTitle);
        String brandName = brand.getName().toUpperCase();
        // Uppercasing first leaves the registered-trademark sign unchanged, and the sup and small
        // tags render it raised and smaller. The name is then parsed as HTML, so any markup in it
        // is interpreted too.
        brandName = brandName.replace("\u00AE", "<sup><small>\u00AE</small></sup>");

        // The two-argument fromHtml exists from API level N; older versions use the one-argument
        // form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            txtTitle.setText(Html.fromHtml(brandName, Html.FROM_HTML_MODE_LEGACY));
        else
            txtTitle.setText(Html.fromHtml(brandName));

        //header colour by brand service mask
        switch (brand.getServiceMask())
        {
            // Only these exact brand masks get a header colour; any other mask keeps the
            // layout's default background.
            case Brand.CBW:
                txtTitle.setBackgroundResource(R.color.cbwBlueGrayDark);
                break;
            case Brand.HOME_BUDDIES:
                txtTitle.setBackgroundResource(R.color.cbwGreen);
                break;
            case Brand.BEHAVIOR_BUDDIES:
                txtTitle.setBackgroundResource(R.color.cbwBlueGray);
                break;
        }

        int serviceMask[] = Brand.getServicesInBrand(brand.getServiceMask());
        ArrayList<String> listStrs = new ArrayList<>();
        //services shown in the list, in the same order as their names
        final ArrayList<Integer> listServices = new ArrayList<>();
        // Keeps the services whose bits overlap the location mask. Example: brand services 1, 2
        // and 4 with location mask 5 list services 1 and 4.
        for(int i = 0; i < serviceMask.length; i++)
            if((serviceMask[i] & this.locationServiceMask) > 0)
            {
                listStrs.add( Brand.getNameOfService(serviceMask[i]) );
                listServices.add(serviceMask[i]);
            }

        String names[] = listStrs.toArray(new String[listStrs.size()]);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.listview_item_servicename, names);
        ListView lvServices = (ListView)localView.findViewById(R.id.lvServices);
        lvServices.setAdapter(arrayAdapter);
        lvServices.setDivider(null);
        lvServices.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // listStrs and listServices were filled together in the same order, so the tapped
                // position i indexes the matching service value.
                UIEvent event = new UIEvent(BrandServiceArrayAdapter.EVENT_SERVICE_SELECT, listServices.get(i));
                dispatchEvent(event);
            }
        });

        return localView;
    }

    /**
     * Dispatch and listener registration all forward to the single eventDispatcher created with
     * the adapter.
     */
    @Override
    public void dispatchEvent(IEvent evt)
    {
        eventDispatcher.dispatchEvent(evt);
    }

    @Override
    public void dispatchEvent(IEvent event, boolean captureMode)
    {
        eventDispatcher.dispatchEvent(event, captureMode);
    }

    @Override
    public void addEventListener(String eventType, IEventListener listener)
    {
        eventDispatcher.addEventListener(eventType, listener);
    }

    @Override
    public void addEventListener(String eventType, IEventListener listener, int priority)
    {
        eventDispatcher.addEventListener(eventType, listener, priority);
    }

    @Override
    public void removeEventListener(String eventType, IEventListener listener)
    {
        eventDispatcher.removeEventListener(eventType, listener);
    }
}
