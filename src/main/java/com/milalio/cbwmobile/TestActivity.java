/*
 * Runs a test screen that starts the shared CBWFramework and fires sample requests against its
 * network service. onCreate gets the process-wide framework and, if it is not yet ready, builds it
 * with CBWFrameworkLoader. The activity's start, resume, pause and stop callbacks are passed on to
 * the framework. runTests and the request helpers look up services by role string at each call, so
 * they need onCreate to have built the framework. Each helper reads an endpoint URL from the
 * configuration service, builds a request object and hands it to jsonNetworkRequest, printing any
 * exception instead of rethrowing it.
 */
package com.milalio.cbwmobile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.milalio.cbwmobile.application.action.CameraReportNetworkRequest;
import com.milalio.cbwmobile.application.action.ServiceRequestNetworkRequest;
import com.milalio.cbwmobile.application.CBWFramework;
import com.milalio.cbwmobile.application.CBWFrameworkLoader;
import com.milalio.cbwmobile.application.service.persistence.entities.Brand;
import com.milalio.cbwmobile.application.service.persistence.entities.CameraReport;
import com.milalio.cbwmobile.application.service.persistence.entities.Pet;
import com.milalio.cbwmobile.application.service.persistence.entities.ServiceRequest;
import com.milalio.cbwmobile.core.AbstractFramework;
import com.milalio.cbwmobile.core.IFramework;
import com.milalio.cbwmobile.core.service.configuration.IConfigurationService;
import com.milalio.cbwmobile.core.service.date.IDateService;
import com.milalio.cbwmobile.core.service.network.INetworkService;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;
import com.milalio.cbwmobile.swivel.service.network.SwivelNetworkRequest;

import java.util.Date;
import java.util.UUID;

public class TestActivity extends AppCompatActivity {

    /**
     * The framework set in onCreate; the lifecycle overrides and request helpers all use it, so
     * they rely on onCreate having run first.
     */
    IFramework framework;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbw_home);
        // Built the way AbstractCBWActivity.generateFramework builds it, so the lifecycle
        // forwards below and runTests have a framework.
        framework = CBWFramework.getInstance(getApplicationContext());
        // The framework is a singleton, so a later activity finds it at STATE_READY and skips the
        // rebuild; if a prior postBuild stopped at STATE_LOADED, the whole build is run again
        // here.
        if (framework.getState() != AbstractFramework.STATE_READY) {
            CBWFrameworkLoader frameworkLoader = new CBWFrameworkLoader(framework);
            frameworkLoader.buildFramework();
            // postBuild must follow buildFramework because it reads the persistence and network
            // services that buildFramework attached.
            frameworkLoader.postBuild();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here but triggers nothing.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The framework is told after the activity's own start work, and the same order is used in
        // the three callbacks below.
        framework.onFrameworkStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        framework.onFrameworkResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // CBWFramework overrides this pause hook and looks up the user preferences DAO before
        // passing it on to SwivelFramework.
        framework.onFrameworkPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        framework.onFrameworkStop();
    }

    /**
     * Returns a fixed status string whatever the requests do, because each helper catches its own
     * exceptions.
     */
    protected String runTests() {
        INetworkService networkService = (INetworkService) framework.getFirstServicesByRole("SERVICE_NETWORK");
        IPersistentService persistentService = (IPersistentService) framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
        IDateService dateService = (IDateService) framework.getFirstServicesByRole("SERVICE_DATE");
        IConfigurationService configService = (IConfigurationService) framework.getFirstServicesByRole("SERVICE_CONFIGURATION");

        // The camera report, service request and messages fetch are sent in that order, and a
        // failure in one does not stop the next.
        submitCameraReport();

        submitServiceRequest();

        getMessages();

        return "Running tests";
    }

    /**
     * Builds a request named "GetLocations" for the configured locations endpoint; this method
     * reads no response.
     */
    protected void getLocations() {
        IConfigurationService configService = (IConfigurationService) framework.getFirstServicesByRole("SERVICE_CONFIGURATION");
        String url = configService.getString("service.network.endpoints.locations");

        INetworkService networkService = (INetworkService) framework.getFirstServicesByRole("SERVICE_NETWORK");
        SwivelNetworkRequest req = new SwivelNetworkRequest("GetLocations", url);

        try {
            // Any exception is printed and swallowed, so the caller cannot tell the request
            // failed.
            networkService.jsonNetworkRequest(req);
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as getLocations, with the request named "GetMessages" and the messages endpoint
     * key.
     */
    protected void getMessages() {
        IConfigurationService configService = (IConfigurationService) framework.getFirstServicesByRole("SERVICE_CONFIGURATION");
        String url = configService.getString("service.network.endpoints.messages");

        INetworkService networkService = (INetworkService) framework.getFirstServicesByRole("SERVICE_NETWORK");
        SwivelNetworkRequest req = new SwivelNetworkRequest("GetMessages", url);

        try {
            networkService.jsonNetworkRequest(req);
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a camera report built from fixed test values to the endpoint under the "camera-report"
     * configuration key.
     */
    protected void submitCameraReport() {
        IConfigurationService configService = (IConfigurationService) framework.getFirstServicesByRole("SERVICE_CONFIGURATION");
        String url = configService.getString("service.network.endpoints.camera-report");

        INetworkService networkService = (INetworkService) framework.getFirstServicesByRole("SERVICE_NETWORK");

        CameraReport cameraReport = new CameraReport();
        cameraReport.setCameraId("4b94a59f-0732-43da-a5dc-1eaf44560bd2");
        cameraReport.setLocationId("2c770436-0172-4b50-b993-1e98d54a45fc");
        cameraReport.setName("Test Tester");
        cameraReport.setPhone("555-555-5551");
        cameraReport.setComments("Testing camera report in Android");

        // The request object takes the URL and the entity together; the network service serializes
        // and sends it.
        CameraReportNetworkRequest req = new CameraReportNetworkRequest(url, cameraReport);

        try {
            networkService.jsonNetworkRequest(req);
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a day camp service request with two pets to the endpoint under the "service-request"
     * configuration key.
     */
    protected void submitServiceRequest() {
        IConfigurationService configService = (IConfigurationService) framework.getFirstServicesByRole("SERVICE_CONFIGURATION");
        String url = configService.getString("service.network.endpoints.service-request");

        INetworkService networkService = (INetworkService) framework.getFirstServicesByRole("SERVICE_NETWORK");

        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.setLocationId("2c770436-0172-4b50-b993-1e98d54a45fc");
        serviceRequest.setService(Brand.Service.DAY_CAMP);
        serviceRequest.setClientFirstName("Test");
        serviceRequest.setClientLastName("Tester");
        serviceRequest.setClientEmail("test@test.com");
        serviceRequest.setClientPhone("555-555-5551");
        // Start and end are both set to the current time, so the requested stay has zero or
        // near-zero length.
        serviceRequest.setStartDate(new Date());
        serviceRequest.setEndDate(new Date());
        serviceRequest.setNotes("This is a test request from the android application");
        Pet[] pets = new Pet[2];
        Pet p1 = new Pet();
        // Each pet gets a fresh random UUID, so repeated runs never send the same pet id twice.
        p1.setId(UUID.randomUUID().toString());
        p1.setType(Pet.DOG);
        p1.setName("Test Dog");
        p1.setNotes("This is a test dog");
        p1.setDateCreated(new Date());
        p1.setDateUpdated(new Date());
        Pet p2 = new Pet();
        p2.setId(UUID.randomUUID().toString());
        p2.setType(Pet.DOG);
        p2.setName("Test Another Dog");
        p2.setNotes("This is a second test dog");
        p2.setDateCreated(new Date());
        p2.setDateUpdated(new Date());
        // The array was sized 2 to hold exactly these two pets before it is attached to the
        // request.
        pets[0] = p1;
        pets[1] = p2;
        serviceRequest.setPets(pets);

        ServiceRequestNetworkRequest req = new ServiceRequestNetworkRequest(url, serviceRequest);

        try {
            networkService.jsonNetworkRequest(req);
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }
}
