/*
 * Collects the client's contact details, chosen pets and free-text notes for one service request,
 * then passes the request on to the terms-of-service step. The request arrives as JSON in the
 * launching intent, is rebuilt into serviceRequest, and every screen action reads or writes that
 * one object. Before the pet picker or the next step is opened, updateServiceRequest copies the
 * edit fields into it and the request is serialized back to JSON. A ViewFlipper switches between
 * the form (child 0) and a notes editor (child 1), and currentView records which one is showing so
 * Back can leave the notes editor. Pet choices return through onActivityResult as ids and are
 * resolved into Pet objects.
 */
package com.milalio.cbwmobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.milalio.cbwmobile.application.service.persistence.dao.PetDAO;
import com.milalio.cbwmobile.application.service.persistence.dao.UserProfileDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Brand;
import com.milalio.cbwmobile.application.service.persistence.entities.Pet;
import com.milalio.cbwmobile.application.service.persistence.entities.ServiceRequest;
import com.milalio.cbwmobile.application.service.persistence.entities.UserProfile;
import com.milalio.cbwmobile.application.service.persistence.helpers.ServiceRequestHelper;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;

public class CBWServiceRequestFormActivity extends AbstractCBWActivity {

	protected ViewFlipper viewFlipper;

	protected String uxPath;
	protected String locationId;
	protected ServiceRequest serviceRequest;
	protected UserProfileDAO userProfileDAO;
	protected Pet[] pets;

	/**
	 * Request code for the pet picker started in showPets; onActivityResult acts only on results
	 * carrying this code.
	 */
	public static final int INTENT_RESULT_CODE_PETS = 1;

	/**
	 * Index of the form child in the ViewFlipper; it is passed straight to setDisplayedChild.
	 */
	public static final int VIEW_FORM = 0;
	/**
	 * Index of the notes editor child, also passed straight to setDisplayedChild, so the flipper's
	 * child order must match these two values.
	 */
	public static final int VIEW_NOTES = 1;

	protected int currentView = VIEW_FORM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cbwservice_request_form);

		// The persistence service is found by role and each DAO by name; the casts fail if other
		// types are registered under those names.
		IPersistentService persistService = (IPersistentService) framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
		userProfileDAO = (UserProfileDAO)persistService.getDAO("UserProfileDAO");
		PetDAO petDAO = (PetDAO)persistService.getDAO("PetDAO");

		Bundle extras = getIntent().getExtras();
		if(extras != null){
			uxPath = extras.getString("ExtraUxPath");
			locationId = extras.getString("locationId");
			// The pet DAO is handed to the helper along with the JSON from the previous step.
			serviceRequest = ServiceRequestHelper.fromJSON(extras.getString("ExtraRequestData"), petDAO);
		}
		// Relies on the extras above having set serviceRequest.
		setTitle(Brand.getNameOfService(serviceRequest.getService()));

		viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);

		UserProfile userProfile = userProfileDAO.getEntity();
		// populateFields skips null or empty profile values, so those fields keep whatever the
		// layout gives them.
		populateFields(userProfile);

		Button btnAddPet = (Button)findViewById(R.id.btnPet);
		btnAddPet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPets();
			}
		});


		TextView txtNotes =(TextView)findViewById(R.id.txtNotes);
		// Guarded because findViewById returns null when the layout has no view with this id.
		if(txtNotes != null) {
			txtNotes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNotesEdit();
				}
			});
		}

		TextView txtRequestNotes = (TextView)findViewById(R.id.txtRequestNotes);
		txtRequestNotes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNotesEdit();
			}
		});


		Button btnDone = (Button)findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Done button belongs to the notes editor: the trimmed text is stored on the
				// request and showForm then shows it in the form's notes summary.
				EditText edtNotes = (EditText)findViewById(R.id.editTextNotes);
				String notes = edtNotes.getText().toString();
				if(notes == null)
					serviceRequest.setNotes("");
				else {
					notes = notes.trim();
					serviceRequest.setNotes(notes);
				}
				showForm();
			}
		});

		Button btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTermsOfService();
			}
		});

		// Starts on the form and fills the notes summary from any notes already in the incoming
		// request.
		showForm();
		trackView("Request - Profile");
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == INTENT_RESULT_CODE_PETS) {
			// A cancelled pet picker leaves the current pet selection unchanged.
			if(resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				// If the picker returns no ExtraPets array, ids is null and onPetSelect clears the
				// request's pets.
				String ids[] = extras.getStringArray("ExtraPets");
				onPetSelect(ids);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Populate the fields
	 */
	protected void populateFields(UserProfile profile) {

		EditText edtFirstName = (EditText)findViewById(R.id.editTextFirstName);
		setEditText(edtFirstName, profile.getFirstName());

		EditText edtLastName = (EditText)findViewById(R.id.editTextLastName);
		setEditText(edtLastName, profile.getLastName());

		EditText edtEmail = (EditText)findViewById(R.id.editTextEmail);;
		setEditText(edtEmail, profile.getEmailAddress());

		EditText edtPhone = (EditText)findViewById(R.id.editTextPhone);
		setEditText(edtPhone, profile.getPhoneNumber());

	}


	/**
	 * Update user profile
	 */
	protected void updateUserProfile() {

		// The profile is only ever filled in, never overwritten: with a profile first name of ""
		// and "Ann" on the request it becomes "Ann", but a stored "Bo" is kept.
		UserProfile profile = userProfileDAO.getEntity();

		String firstName = profile.getFirstName();
		String lastName = profile.getLastName();
		String emailAddress =  profile.getEmailAddress();
		String phoneNumber = profile.getPhoneNumber();


		String clientFirstName = serviceRequest.getClientFirstName();
		boolean update = false;
		if(isEmpty(firstName) && !isEmpty(clientFirstName)){
			profile.setFirstName(clientFirstName);
			update = true;
		}

		String clientLastName = serviceRequest.getClientLastName();
		if(isEmpty(lastName) && !isEmpty(clientLastName)){
			profile.setLastName(clientLastName);
			update = true;
		}

		String clientEmail = serviceRequest.getClientEmail();
		if(isEmpty(emailAddress) && !isEmpty(clientEmail)){
			profile.setEmailAddress(clientEmail);
			update = true;
		}

		String clientPhone = serviceRequest.getClientPhone();
		if(isEmpty(phoneNumber) && !isEmpty(clientPhone)){
			profile.setPhoneNumber(clientPhone);
			update = true;
		}

		// The profile is written only when at least one of the four fields was filled.
		if(update)
			userProfileDAO.upsert(profile);
	}



	/**
	 * Handle setting an text field
	 * @param edtText - EditText object
	 * @param value - value
	 */
	protected void setEditText(EditText edtText, String value) {
		// Null or empty values are skipped so text already in the field is not cleared.
		if(value != null && !value.isEmpty())
			edtText.setText(value);
	}

	/**
	 * Copies the four contact fields from the screen into the request as typed, untrimmed, storing
	 * "" for an empty field so validateForm can test them.
	 */
	protected void updateServiceRequest() {
		EditText edtFirstName = (EditText)findViewById(R.id.editTextFirstName);
		String firstName = edtFirstName.getText().toString();
		if(firstName!= null && !firstName.isEmpty())
			serviceRequest.setClientFirstName(firstName);
		else
			serviceRequest.setClientFirstName("");

		EditText edtLastName = (EditText)findViewById(R.id.editTextLastName);
		String lastName = edtLastName.getText().toString();
		if(lastName != null && !lastName.isEmpty())
			serviceRequest.setClientLastName(lastName);
		else
			serviceRequest.setClientLastName("");

		EditText edtEmail = (EditText)findViewById(R.id.editTextEmail);
		String email = edtEmail.getText().toString();
		if(email != null && !email.isEmpty())
			serviceRequest.setClientEmail(email);
		else
			serviceRequest.setClientEmail("");

		EditText edtPhone = (EditText)findViewById(R.id.editTextPhone);
		String phone = edtPhone.getText().toString();
		if(phone != null && !phone.isEmpty())
			serviceRequest.setClientPhone(phone);
		else
			serviceRequest.setClientPhone("");
	}

	protected void updatePetList() {

		LinearLayout petsLayout = (LinearLayout)findViewById(R.id.layoutPets);
		View btnPet = findViewById(R.id.btnPet);
		// Rows are rebuilt from scratch on each call so repeated selections never add duplicates.
		petsLayout.removeAllViews();

		Pet[] pets = serviceRequest.getPets();
		// With at least one pet the add button is hidden, because each pet row reopens the picker
		// on its own.
		if(pets != null && pets.length > 0) {
			btnPet.setVisibility(View.GONE);
			for(int index = 0; index < pets.length; index++) {
				addSelectedPet(pets[index], petsLayout);
			}
		}
		else {
			btnPet.setVisibility(View.VISIBLE);
		}

	}

	protected void addSelectedPet(Pet pet, LinearLayout layout) {
		LayoutInflater inflater = getLayoutInflater();

		// The pet's notes must be non-null, since length() is called on them below.
		String notes = pet.getNotes();
		View view = inflater.inflate(R.layout.listview_item_pet, null);
		TextView txtName = (TextView)view.findViewById(R.id.txtName);
		txtName.setText(pet.getName());

		TextView txtNotes = (TextView)view.findViewById(R.id.txtNotes);
		// A pet without notes shows only its name.
		if(notes.length() > 0)
			txtNotes.setText(pet.getNotes());
		else
			txtNotes.setVisibility(View.GONE);

		ImageView imgAccessory = (ImageView)view.findViewById(R.id.imgAccessory);
		imgAccessory.setImageResource(R.drawable.pet_selection_icons_red);
		imgAccessory.setVisibility(View.VISIBLE);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPets();
			}
		});


		layout.addView(view);
	}

	protected void showTermsOfService() {
		// Fields are copied into the request first, so validation sees what is on screen; the
		// profile is updated and the next screen started only after every check passes.
		updateServiceRequest();

		// validate
		String message = validateForm();
		if(!TextUtils.isEmpty(message)) {
			// On a failed check the user stays on the form and sees the warning.
			showWarning(message);
			return;
		}

		updateUserProfile(); // update user profile

		String data = ServiceRequestHelper.toJSON(serviceRequest);
		Intent intent = new Intent(this, CBWServiceRequestSendActivity.class);
		intent.putExtra("ExtraUxPath", "PathReservation");
		intent.putExtra("ExtraRequestData", data);
		startActivity(intent);
	}

	protected String validateForm() {
		String firstName = serviceRequest.getClientFirstName();
		if(TextUtils.isEmpty(firstName))
			return "Please enter a first name.";

		String lastName = serviceRequest.getClientLastName();
		if(TextUtils.isEmpty(lastName))
			return "Please enter a last name.";

		String email = serviceRequest.getClientEmail();
		if(TextUtils.isEmpty(email))
			return "Please enter an email address.";
		else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches())
			return "Please enter a valid email address.";

		String phone = serviceRequest.getClientPhone();
		if(TextUtils.isEmpty(phone))
			return "Please enter a phone number.";
		else if(!Patterns.PHONE.matcher(phone).matches())
			return "Please enter a valid phone number.";

		Pet pets[] = serviceRequest.getPets();
		if(pets == null || pets.length < 1)
			return "Please select at least one pet.";

		return null;
	}

	protected void showNotesEdit(){
		// Recorded so onBackPressed returns to the form instead of closing the activity.
		currentView = VIEW_NOTES;
		EditText edtText = (EditText)findViewById(R.id.editTextNotes);
		String notes = serviceRequest.getNotes();
		if(notes == null || notes.isEmpty())
			edtText.setText("");
		else
			edtText.setText(notes);

		viewFlipper.setDisplayedChild(VIEW_NOTES);
		trackView("Request - Add Notes");
	}

	protected void showForm(){
		currentView = VIEW_FORM;
		TextView txtRequestNotes = (TextView)findViewById(R.id.txtRequestNotes);
		String notes = serviceRequest.getNotes();
		// An empty request notes value shows the hint string in place of the notes.
		if(notes == null || notes.isEmpty())
			txtRequestNotes.setText(getString(R.string.request_notes_hint));
		else
			txtRequestNotes.setText(notes);
		txtRequestNotes.invalidate();

		viewFlipper.setDisplayedChild(VIEW_FORM);
	}

	protected void showPets() {
		// The form values are copied in first so the JSON handed to the picker carries the typed
		// contact details.
		updateServiceRequest();

		String data = ServiceRequestHelper.toJSON(serviceRequest);
		Intent intent = new Intent(this, CBWPetsActivity.class);
		intent.putExtra("ExtraUxPath", "PathReservation");
		intent.putExtra("ExtraRequestData", data);
		intent.putExtra("ExtraMode", CBWPetsActivity.MODE_SELECT);
		startActivityForResult(intent, INTENT_RESULT_CODE_PETS);
	}

	protected void onPetSelect(String[] ids) {

		// Looks the pet DAO up again by role and name, since onCreate keeps it only in a local
		// variable.
		IPersistentService persistService = (IPersistentService)framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
		PetDAO petDAO = (PetDAO)persistService.getDAO("PetDAO");

		Pet pets[] = null;
		if(ids != null)
			pets = petDAO.getByIds(ids);

		// A null ids array stores null pets, which updatePetList treats as no pets and shows the
		// add button again.
		serviceRequest.setPets(pets);
		updatePetList();
	}

	@Override
	public void onBackPressed() {
		// If the user is currently looking at the first step, allow the system to handle the
		// Back button. This calls finish() on this activity and pops the back stack.
		if (currentView != VIEW_NOTES) {
			// Any view other than the notes editor lets the system finish the activity.
			super.onBackPressed();
		} else {
			// Otherwise, select the previous step.
			showForm();
		}
	}

}
