/*
 * Lists the service brands a location offers and starts a new service request for the service the
 * user picks. The location id comes from the intent extras, the location is loaded through the
 * location DAO, and its services-offered bit mask is tested against three Brand constants to build
 * the list. The adapter raises "eventServiceSelect" with the chosen service as an Integer.
 * handleEvent passes it to showDateSelection, which serializes a fresh request and opens the date
 * screen.
 */
package com.milalio.cbwmobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.milalio.cbwmobile.application.service.persistence.dao.LocationDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Brand;
import com.milalio.cbwmobile.application.service.persistence.entities.Location;
import com.milalio.cbwmobile.application.service.persistence.entities.ServiceRequest;
import com.milalio.cbwmobile.application.service.persistence.helpers.ServiceRequestHelper;
import com.milalio.cbwmobile.application.view.BrandServiceArrayAdapter;
import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventListener;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;

import java.util.ArrayList;

public class CBWServiceSelectionActivity extends AbstractCBWActivity implements IEventListener {
	public static final String TAG = "CBWServiceSelectionAct";

	protected String uxPath;

	protected Location location;
	protected String locationId;
	protected BrandServiceArrayAdapter adapter;
	ListView listView;
	ArrayList<Brand> entites;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cbwservice_selection);
		setTitle("Select Service");

		Bundle extras = getIntent().getExtras();

		if(extras != null){
			uxPath = extras.getString("ExtraUxPath");
			locationId = extras.getString("locationId");
		}

		IPersistentService persistService = (IPersistentService) framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
		LocationDAO locationDAO = (LocationDAO)persistService.getDAO("LocationDAO");
		// A location must exist for locationId, since the next line reads its services.
		location = locationDAO.getById(locationId);

		int serviceFlags = location.getServicesOffered();

		// each brand groups a range of bits of the offered services
		entites = new ArrayList<Brand>();
		// A brand is listed when the mask shares any bit with its constant, and the list order is
		// always CBW, BEHAVIOR_BUDDIES, HOME_BUDDIES.
		if((serviceFlags & Brand.CBW) > 0) {
			entites.add(Brand.getBrandById(Brand.CBW));
		}
		if((serviceFlags & Brand.BEHAVIOR_BUDDIES) > 0) {
			entites.add(Brand.getBrandById(Brand.BEHAVIOR_BUDDIES));
		}
		if((serviceFlags & Brand.HOME_BUDDIES) > 0) {
			entites.add(Brand.getBrandById(Brand.HOME_BUDDIES));
		}

		// The adapter gets the full services mask as well as the filtered brand list.
		adapter = new BrandServiceArrayAdapter(this, R.layout.listview_item_brandservices, entites, location.getServicesOffered());

		listView = (ListView)findViewById(R.id.lvBrands);
		listView.setAdapter(adapter);
		listView.setDivider(null);

		// Links a selection in the adapter to handleEvent below.
		adapter.addEventListener("eventServiceSelect", this);

		trackView("Request - Select Service");
	}

	@Override
	public void handleEvent(IEvent event) {
		Log.d(TAG, "Handle Service Selection");
		// The event object must be an Integer service value; any other type makes the cast throw.
		showDateSelection((Integer)event.getObject());
	}

	public void showDateSelection(Integer service) {
		// The new request carries only the location and the service; later screens add dates,
		// pets, contact details and notes.
		ServiceRequest serviceRequest = new ServiceRequest();
		serviceRequest.setLocationId(locationId);
		serviceRequest.setService(service);

		String data = ServiceRequestHelper.toJSON(serviceRequest);
		Intent intent = new Intent(this, CBWServiceRequestDatesActivity.class);
		intent.putExtra("ExtraUxPath", "PathReservation");
		intent.putExtra("ExtraRequestData", data);
		startActivity(intent);
	}
}
