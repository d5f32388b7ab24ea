/*
 * Shows the terms of service in a WebView and, once the agreement box is ticked, sends the service
 * request through the network service, then shows the message the server returns. The request is
 * rebuilt from the JSON extra passed by the form screen. Submitting shows a loading dialog (an
 * AlertDialog with a custom layout on API 21 and later, a ProgressDialog below that), registers
 * this activity for the success and failure events, and starts the network call. handleEvent hands
 * its outcome to the main looper, where the dialog is dismissed and either the completion child
 * (index 1) of the ViewFlipper or a warning is shown. The listeners are removed again in
 * onDestroy.
 */
package com.milalio.cbwmobile;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.milalio.cbwmobile.application.service.network.CBWNetworkService;
import com.milalio.cbwmobile.application.service.persistence.dao.PetDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.ServiceRequest;
import com.milalio.cbwmobile.application.service.persistence.helpers.ServiceRequestHelper;
import com.milalio.cbwmobile.core.IEvent;
import com.milalio.cbwmobile.core.IEventListener;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;
import com.milalio.cbwmobile.swivel.service.network.NetworkEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CBWServiceRequestSendActivity extends AbstractCBWActivity implements IEventListener {

	protected static final String TAG = "CBWSrvRequestSendAct";

	protected String uxPath;
	protected PetDAO petDAO;
	protected ServiceRequest serviceRequest;
	protected ViewFlipper viewFlipper;

	/**
	 * Loading dialog used below API 21; each callback checks the same SDK level as
	 * submitServiceRequest, so it dismisses the dialog that was actually shown.
	 */
	ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cbwservice_request_send);
		setTitle("Terms of Service");

		IPersistentService persistService = (IPersistentService) framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
		petDAO = (PetDAO)persistService.getDAO("PetDAO");

		Bundle extras = getIntent().getExtras();
		if(extras != null){
			uxPath = extras.getString("ExtraUxPath");
			serviceRequest = ServiceRequestHelper.fromJSON(extras.getString("ExtraRequestData"), petDAO);
		}

		viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);


        // The shouldOverrideUrlLoading overload taking a WebResourceRequest exists only from API
        // 21, so older devices get the String overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			WebView webView = (WebView)findViewById(R.id.webView);
            // keep link navigation inside the WebView
            webView.setWebViewClient(new WebViewClient() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    view.loadUrl(request.getUrl().toString());
                    return false;
                }
            });
            // this will load the url of the website
			webView.loadUrl("https://www.petcare.example/MOBILEAPP/Terms_of_service_page.html");

        }
        else {
			WebView webView = (WebView)findViewById(R.id.webView);
            // keep link navigation inside the WebView
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }
            });
            // this will load the url of the website
			webView.loadUrl("https://www.petcare.example/MOBILEAPP/Terms_of_service_page.html");

        }

		// Declared final because the click listener below reads it.
		final CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox);
		Button btnSubmit = (Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without the ticked box nothing is sent and only a warning appears.
				if(checkBox.isChecked() == true) {
					submitServiceRequest();
				}
				else {
					showWarning("You must agree to the terms of service before submitting your request.");
				}
			}
		});

		Button btnHome = (Button)findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHome();
			}
		});

		trackView("Request - Agree To Terms");
	}

	/**
	 * Loading dialog used on API 21 and later.
	 */
	AlertDialog progress_dialog;

	protected void submitServiceRequest() {


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, so it stays until the success or failure callback
			// dismisses it.
			dialog.setCancelable(false);
			dialog.setView(R.layout.activity_layout_loading_dialog);
			progress_dialog = dialog.create();

			progress_dialog.show();

		}
		else
		{
			progress = new ProgressDialog(this);
			progress.setTitle("Loading");
			progress.setMessage("Wait while loading...");
			progress.show();
		}

		// The network service is found by role; the cast fails if another type is registered under
		// it.
		CBWNetworkService networkService = (CBWNetworkService)framework.getFirstServicesByRole("SERVICE_NETWORK");
		// Removing the listeners before adding them keeps repeated submits from registering this
		// activity more than once.
		networkService.removeEventListener("EVENT_REQUEST_SUCCESSFUL", this);
		networkService.addEventListener("EVENT_REQUEST_SUCCESSFUL", this);
		networkService.removeEventListener("EVENT_REQUEST_FAILED", this);
		networkService.addEventListener("EVENT_REQUEST_FAILED", this);
		networkService.submitServiceRequest(serviceRequest);
	}

	protected void onSubmissionSuccessful(String message) {


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// A missing dialog means nothing was submitted from this activity, and then the
			// success is not shown.
			if(progress_dialog != null)
			{
				progress_dialog.dismiss();
				TextView txtMessage = (TextView)findViewById(R.id.txtMessage);
				txtMessage.setText(message);
				// Child 1 is the completion view; onBackPressed checks the same index to send Back
				// to the home screen.
				viewFlipper.setDisplayedChild(1);
				setTitle("Thank you!");
				trackView("Request - Complete");
			}
		}
		else
		{
			if(progress != null)
			{
				progress.dismiss();
				TextView txtMessage = (TextView)findViewById(R.id.txtMessage);
				txtMessage.setText(message);
				viewFlipper.setDisplayedChild(1);
				setTitle("Thank you!");
				trackView("Request - Complete");
			}
		}



	}

	/** Dismisses the dialog that submitServiceRequest showed and warns, on the main looper. */
	protected void onSubmissionFailed(final String message) {
		// Posted to the main looper so the dialog and warning are handled on the UI thread
		// whatever thread reports the failure.
		new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (progress_dialog != null) progress_dialog.dismiss();
				} else if (progress != null) {
					progress.dismiss();
				}
				showWarning(message);
			}
		});
	}

    @Override
    public void handleEvent(final IEvent event) {
        // Only events tagged service-request are handled; others with the same event name are
        // ignored.
        if(event instanceof NetworkEvent && event.isEvent("EVENT_REQUEST_SUCCESSFUL")){

            NetworkEvent networkEvent = (NetworkEvent)event;
            if(networkEvent.getTag().equalsIgnoreCase("service-request")){

                // The payload is read as {"data":[{"message":...}]} and the first element's
                // message is shown; any missing key or wrong type raises JSONException and takes
                // the failure path with the exception's message.
                JSONObject json = (JSONObject)networkEvent.getPayload();
                JSONObject data;
                final String finalMessage;
                try {
                    JSONArray jsonArray = json.getJSONArray("data");
                    data = jsonArray.getJSONObject(0);
                    finalMessage = data.getString("message");
                } catch (JSONException e) {
                	onSubmissionFailed(e.getMessage());

                    Log.e(TAG, "");
                    return;
                }

                // The success view is updated on the main looper for the same reason as the
                // failure path.
                Handler handler = new Handler(getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSubmissionSuccessful(finalMessage);
                    }
                });
            }
         }else if(event.isEvent("EVENT_REQUEST_FAILED") && "service-request".equalsIgnoreCase(((NetworkEvent)event).getTag())){
		onSubmissionFailed("!!!!failed!!!!");
	}
    }

	@Override
	protected void onDestroy() {
		// The shared network service lets go of this screen once it is gone.
		CBWNetworkService networkService = (CBWNetworkService)framework.getFirstServicesByRole("SERVICE_NETWORK");
		networkService.removeEventListener("EVENT_REQUEST_SUCCESSFUL", this);
		networkService.removeEventListener("EVENT_REQUEST_FAILED", this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// After a completed submission, Back returns to the home screen.
		if (viewFlipper.getDisplayedChild() == 1) {
			showHome();
		} else {
			super.onBackPressed();
		}
	}
}
