/*
 * Presents a form for reporting a problem with a camera, pre-filled with the user's name and phone
 * from the stored profile. onCreate reads the camera and location ids from the extras, wires the
 * submit button and fills the fields. submitReport checks that name, phone and comments are
 * non-empty, shows a blocking dialog, subscribes to the network service's request events and sends
 * a CameraReport. handleEvent reacts only to events tagged "camera-report" and, on the main
 * looper, dismisses the dialog and shows a message, closing the screen only on success. The dialog
 * field used depends on the same SDK check in both submitReport and handleEvent, so the dialog
 * dismissed is the one that was created.
 */
package com.milalio.cbwmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.milalio.cbwmobile.application.service.network.CBWNetworkService;
import com.milalio.cbwmobile.application.service.persistence.dao.CameraDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.UserProfileDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Camera;
import com.milalio.cbwmobile.application.service.persistence.entities.CameraReport;
import com.milalio.cbwmobile.application.service.persistence.entities.UserProfile;
import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventListener;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;
import com.milalio.cbwmobile.swivel.service.network.NetworkEvent;

public class CBWCameraReportActivity extends AbstractCBWActivity implements IEventListener {

    protected String uxPath;

    protected String cameraId;
    protected String locationId;

    /**
     * Used only below API 21; progress_dialog is used from API 21 on, so at most one of the two is
     * ever set.
     */
    ProgressDialog progressDialog;
    AlertDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbwcamera_report);

        Bundle extras = this.getIntent().getExtras();
        if( extras != null )
        {
            uxPath = extras.getString("ExtraUxPath");
            cameraId = extras.getString("cameraId");
            locationId = extras.getString("locationId");
        }

        Button sbmt_btn = findViewById(R.id.btnSubmit);
        sbmt_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });

        populateFields();

        setTitle("Report Cam Issue");

        IPersistentService s = (IPersistentService) framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
        CameraDAO dao = (CameraDAO)s.getDAO(CameraDAO.class.getSimpleName());
        Camera camera = dao.getById(cameraId);
        // The camera is loaded only to build the tracked view name.
        trackView(String.format("Camera Report - %s",camera.getName()));
    }

    protected void populateFields(){
        IPersistentService s = (IPersistentService) framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
        UserProfileDAO dao = (UserProfileDAO) s.getDAO(UserProfileDAO.class.getSimpleName());

        UserProfile up = dao.getEntity();

        String first = up.getFirstName();
        String last = up.getLastName();
        String phone = up.getPhoneNumber();
        // Joins the names with one space, e.g. "Ann" and "Lee" give "Ann Lee"; an empty last name
        // still gives a non-empty "Ann ", which passes the name check.
        String name = new StringBuilder(first).append(" ").append(last).toString();

        EditText txtName = findViewById(R.id.editTextName);
        txtName.setText(name);

        EditText txtPhone = findViewById(R.id.editTextPhone);
        txtPhone.setText(phone);
    }

    /**
     * Returns false with a warning at the first empty field, checked in the order name, phone,
     * comments, so only one missing field is reported per tap; true means the request was handed
     * to the network service, not that it arrived.
     */
    protected boolean submitReport(){

        String name = ((EditText) findViewById(R.id.editTextName)).getText().toString();
        String phone = ((EditText) findViewById(R.id.editTextPhone)).getText().toString();
        String comments = ((EditText) findViewById(R.id.editTextComments)).getText().toString();

        // TextUtils.isEmpty tests only for zero length, so a value made of spaces passes.
        if(TextUtils.isEmpty(name)){
            showWarning("Please enter a name.");
            return false;
        }
        if(TextUtils.isEmpty(phone)){
            showWarning("Please enter a phone number.");
            return false;
        }
        if(TextUtils.isEmpty(comments)){
            showWarning("Please add comments to the report.");
            return false;
        }

        CameraReport r = new CameraReport();
        r.setName(name);
        r.setPhone(phone);
        r.setComments(comments);
        // The ids come from the intent extras read in onCreate.
        r.setCameraId(cameraId);
        r.setLocationId(locationId);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            // Not cancelable, so back does not close it; only handleEvent dismisses it once the
            // request ends.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setView(R.layout.camerareport_layout_loading_dialog);
            progress_dialog = dialogBuilder.create();
            progress_dialog.show();
        }
        else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Sending");
            progressDialog.setMessage("Please wait while we send the report...");
            progressDialog.show();
        }

        CBWNetworkService service = (CBWNetworkService) framework.getFirstServicesByRole("SERVICE_NETWORK");
        // Removing the listeners before adding them keeps a resubmit from registering this
        // activity twice; onDestroy removes them. The tag check in handleEvent filters out
        // responses to other requests.
        service.removeEventListener("EVENT_REQUEST_SUCCESSFUL", this);
        service.addEventListener("EVENT_REQUEST_SUCCESSFUL", this);
        service.removeEventListener("EVENT_REQUEST_FAILED", this);
        service.addEventListener("EVENT_REQUEST_FAILED", this);
        // Sends asynchronously; the outcome comes back only through handleEvent.
        service.submitCameraReport(r);

        return true;
    }

    protected void returnToCamera(){
        // finish returns the user to the screen beneath this one on the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The shared network service lets go of this screen once it is gone.
        CBWNetworkService service = (CBWNetworkService) framework.getFirstServicesByRole("SERVICE_NETWORK");
        service.removeEventListener("EVENT_REQUEST_SUCCESSFUL", this);
        service.removeEventListener("EVENT_REQUEST_FAILED", this);
        super.onDestroy();
    }

    @Override
    public void handleEvent(final IEvent event) {

        // Event names are compared ignoring case, and both branches cast to NetworkEvent to read
        // the tag that ties the response to this request.
        if(event.getName().equalsIgnoreCase("EVENT_REQUEST_SUCCESSFUL")){
            NetworkEvent networkEvent = (NetworkEvent)event;
            String tag = networkEvent.getTag();
            if(tag != null && tag.equalsIgnoreCase("camera-report")) {
                // Dialogs and views must be touched on the main thread, while the network service
                // may deliver the event on another.
                Handler h = new Handler(getApplicationContext().getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before returnToCamera finishes the activity, so
                        // its window does not outlive it.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            progress_dialog.dismiss();
                        }
                        else {
                            progressDialog.dismiss();
                        }
                        // The confirmation is shown before finish so the user sees it as the
                        // screen closes.
                        showWarning("The camera report has been sent.");
                        returnToCamera();
                    }
                });
            }
        }
        else if(event.getName().equalsIgnoreCase("EVENT_REQUEST_FAILED")){
            NetworkEvent networkEvent = (NetworkEvent)event;
            String tag = networkEvent.getTag();
            if(tag != null && tag.equalsIgnoreCase("camera-report")) {
                Handler h = new Handler(getApplicationContext().getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // After failure the dialog is dismissed. The user stays on the form
                            // and can submit again, which creates a new dialog.
                            progress_dialog.dismiss();
                        }
                        else {
                            progressDialog.dismiss();
                        }

                        // Unlike success, failure leaves the form and its contents in place.
                        showWarning("System error. Failed to send report.");
                    }
                });
            }
        }
    }
}
