/*
 * Lets the user pick a check-in date and, for most services, a check-out date for a service
 * request passed in as JSON, then forwards the updated request as JSON to the request form
 * activity. onCreate decodes the request and stops setting up if it is missing, sets check-in to
 * one day and check-out to two days after the date service's now, and gives each field a
 * DatePickerDialog. One shared date listener uses the state and selectedEditText fields, set by
 * whichever field was tapped, to decide which label and date to update. adjustMode chooses single
 * or dual date mode from the service type, and setupByMode hides the check-out controls in single
 * mode.
 */
package com.milalio.cbwmobile;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.milalio.cbwmobile.application.service.persistence.dao.PetDAO;
import com.milalio.cbwmobile.application.service.persistence.entities.Brand;
import com.milalio.cbwmobile.application.service.persistence.entities.ServiceRequest;
import com.milalio.cbwmobile.application.service.persistence.helpers.ServiceRequestHelper;
import com.milalio.cbwmobile.core.service.date.IDateService;
import com.milalio.cbwmobile.core.service.persistent.IPersistentService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CBWServiceRequestDatesActivity extends AbstractCBWActivity {

    /**
     * Which date field the open picker will write to; STATE_INIT means no pick is pending.
     */
    final public static int   STATE_INIT            = 0;
    final public static int   STATE_UPDATE_CHECKIN  = 1;
    final public static int   STATE_UPDATE_CHECKOUT = 2;

    protected int             state                 = STATE_INIT;

    /**
     * MODE_CHECKIN uses only a start date, while MODE_CHECKINOUT uses both a start and an end
     * date.
     */
    final public static int             MODE_CHECKIN          = 1;
    final public static int             MODE_CHECKINOUT       = 2;
    protected int mode = MODE_CHECKINOUT;

    final public static String DATE_FORMAT = "MM/dd/yy";

    /**
     * Days added to the date service's now: check-in defaults to the next day and check-out to the
     * day after that.
     */
    final public static int  DEFAULT_CHECKIN_ADJUSTMENT  = 1;
    final public static int  DEFAULT_CHECKOUT_ADJUSTMENT = 2;

    protected String          uxPath;
    protected String          locationId;
    protected EditText        selectedEditText;
    protected Date            selectedCheckinDate;
    protected Date            selectedCheckoutDate;
    protected ServiceRequest  serviceRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbwservice_request_dates);

        IPersistentService persistence = (IPersistentService) framework.getFirstServicesByRole("SERVICE_PERSISTENCE");
        IDateService dateService = (IDateService) this.framework.getFirstServicesByRole("SERVICE_DATE");

        PetDAO petDAO = (PetDAO) persistence.getDAO("PetDAO");

        // get the extras from the calling activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            uxPath  = extras.getString("ExtraUxPath");
            locationId  = extras.getString("locationId");
            // The request is rebuilt from the JSON extra, using petDAO to look up its pets.
            serviceRequest = ServiceRequestHelper.fromJSON(extras.getString("ExtraRequestData"), petDAO);
        }

        // With no request the method returns right after setContentView, so no listeners are
        // attached and the fields keep their layout text.
        if (serviceRequest == null) {
            return;
        }

        setTitle(Brand.getNameOfService(serviceRequest.getService()));

        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Ignores a date callback when no field is waiting for one.
                if (selectedEditText == null) {
                    return;
                }

                // The calendar starts at the current clock time and only year, month and day are
                // replaced, so the chosen date keeps the time of day of the pick.
                Calendar dateCalendar = Calendar.getInstance();

                dateCalendar.set(dateCalendar.YEAR, year);
                dateCalendar.set(dateCalendar.MONTH, monthOfYear);
                dateCalendar.set(dateCalendar.DAY_OF_MONTH, dayOfMonth);
                Date selectedDate = dateCalendar.getTime();

                // test the input date to make sure it's after now
                if (!isValidDate(selectedDate)) {
                    showWarning("Please enter a date after today");
                    // State and the pending field are kept after a rejected pick, so the next pick
                    // still goes to the same field.
                    return;
                }

                // The label and the matching date field change only for an accepted date.
                updateLabel(dateCalendar, selectedEditText);
                if (state == STATE_UPDATE_CHECKIN) {
                    selectedCheckinDate = selectedDate;
                } else if (state == STATE_UPDATE_CHECKOUT) {
                    selectedCheckoutDate = selectedDate;
                }

                selectedEditText = null;
                // Resetting both fields makes any further callback a no-op until a date field is
                // tapped again.
                state = STATE_INIT;
            }
        };

        // checkin
        Date today = dateService.getNow();
        final Calendar checkinCalendar = Calendar.getInstance();
        checkinCalendar.setTime(today);
        // If now is on day D, check-in becomes day D+1 at the same clock time.
        checkinCalendar.add(Calendar.DATE, DEFAULT_CHECKIN_ADJUSTMENT);

        final EditText txtCheckin = (EditText) findViewById(R.id.txtCheckin);
        selectedCheckinDate = checkinCalendar.getTime();
        updateLabel(selectedCheckinDate, txtCheckin);
        txtCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedEditText = txtCheckin;
                state = STATE_UPDATE_CHECKIN;
                DatePickerDialog d = new DatePickerDialog(
                        CBWServiceRequestDatesActivity.this, dateListener,
                        checkinCalendar.get(Calendar.YEAR),
                        checkinCalendar.get(Calendar.MONTH),
                        checkinCalendar.get(Calendar.DAY_OF_MONTH));
                // The picker always opens on the default date, and its minimum is also that date,
                // because checkinCalendar is never changed by later picks.
                d.getDatePicker().setMinDate(checkinCalendar.getTime().getTime());
                d.show();
            }
        });

        // checkout
        final Calendar checkoutCalendar = Calendar.getInstance();
        checkoutCalendar.setTime(today);
        checkoutCalendar.add(Calendar.DATE, DEFAULT_CHECKOUT_ADJUSTMENT);
        final EditText txtCheckout = (EditText) findViewById(R.id.txtCheckout);

        selectedCheckoutDate = checkoutCalendar.getTime();
        updateLabel(selectedCheckoutDate, txtCheckout);

        txtCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedEditText = txtCheckout;
                state = STATE_UPDATE_CHECKOUT;
                DatePickerDialog d = new DatePickerDialog(
                        CBWServiceRequestDatesActivity.this, dateListener,
                        checkoutCalendar.get(Calendar.YEAR),
                        checkoutCalendar.get(Calendar.MONTH),
                        checkoutCalendar.get(Calendar.DAY_OF_MONTH));
                // The check-out minimum is the two-day default, so check-out can't be the next day
                // even when check-in is.
                d.getDatePicker().setMinDate(checkoutCalendar.getTime().getTime());
                d.show();
            }
        });

        // add buttons
        Button btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRequestForm();
            }
        });

        // adjustMode must run before setupByMode and the tracking below, because both read the
        // mode it sets.
        adjustMode();
        setupByMode(mode);

        if (mode == MODE_CHECKINOUT) {
            trackView("Request - Select Dates");
        } else {
            trackView("Request - Select Date");
        }
    }

    protected void adjustMode() {
        // some services only use a single date mode
        int service = serviceRequest.getService();
        switch (service) {
            // These services book a single day, so they use check-in only.
            case Brand.Service.DAY_CAMP:
            case Brand.Service.CAMP_SHOWER:
            case Brand.Service.DOG_WALKS:
            case Brand.Service.HOME_PET_SIT:
            case Brand.Service.PRIVATE_LESSONS:
            case Brand.Service.GROUP_LESSONS:
            case Brand.Service.BOARD_PLAY_TRAIN:
                mode = MODE_CHECKIN;
                break;

            default:
                // Every other service needs both check-in and check-out.
                mode = MODE_CHECKINOUT;

        }
    }

    protected void setupByMode(int mode) {
        final EditText txtCheckin = (EditText) findViewById(R.id.txtCheckin);
        final EditText txtCheckout = (EditText) findViewById(R.id.txtCheckout);
        final TextView txtTitleCheckin = (TextView) findViewById(R.id.txtTitleCheckin);
        final TextView txtTitleCheckout = (TextView) findViewById(R.id.txtTitleCheckout);

        // The mode parameter hides the field member of the same name; check-in is always shown,
        // and check-out is shown only in dual mode.
        if (mode == MODE_CHECKIN) {
            txtCheckin.setVisibility(View.VISIBLE);
            txtTitleCheckin.setVisibility(View.VISIBLE);
            txtCheckout.setVisibility(View.GONE);
            txtTitleCheckout.setVisibility(View.GONE);
        } else {
            txtCheckin.setVisibility(View.VISIBLE);
            txtTitleCheckin.setVisibility(View.VISIBLE);
            txtCheckout.setVisibility(View.VISIBLE);
            txtTitleCheckout.setVisibility(View.VISIBLE);
        }
    }

    protected void updateLabel(Date date, EditText editText) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        updateLabel(calendar, editText);
    }

    /**
     * Labels use the full US English month name, a two-digit day and a four-digit year.
     */
    protected void updateLabel(Calendar calendar, EditText editText) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy",
                Locale.US);
        editText.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Zeroes the same hour, minute and second fields on now and on the input, then returns true
     * only when the input is later. A date on a later calendar day passes and one on an earlier
     * day fails.
     */
    protected boolean isValidDate(Date inputDate) {
        // test the required date - it needs to be in the future
        IDateService dateService = (IDateService) framework.getFirstServicesByRole("SERVICE_DATE");

        // this is now
        Date now = dateService.getNow();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);

        // clear the hour, minute and second of now
        calendar.set(calendar.HOUR, 0);
        calendar.set(calendar.MINUTE, 0);
        calendar.set(calendar.SECOND, 0);
        Date firstHour = calendar.getTime();

        // clear the hour, minute and second of the input date
        Calendar testDate = Calendar.getInstance();
        testDate.setTime(inputDate);
        testDate.set(calendar.HOUR, 0);
        testDate.set(calendar.MINUTE, 0);
        testDate.set(calendar.SECOND, 0);

        // A negative compareTo means the zeroed now comes before the zeroed input.
        if (firstHour.compareTo(testDate.getTime()) < 0) {
            return true;
        }

        return false;
    }

    protected void showRequestForm() {
        // minimally, the start date cannot be greater than the end date
        if (mode == MODE_CHECKINOUT && selectedCheckinDate.compareTo(selectedCheckoutDate) > 0) {
            showWarning("Please select a check out date after the check in date.");
            return;
        }

        serviceRequest.setStartDate(selectedCheckinDate);
        if (mode == MODE_CHECKINOUT) {
            serviceRequest.setEndDate(selectedCheckoutDate);
        } else {
            // In single mode any end date on the incoming request is cleared.
            serviceRequest.setEndDate(null);
        }

        // The request goes on as JSON in the same ExtraRequestData key this activity read it from.
        String requestData = ServiceRequestHelper.toJSON(serviceRequest);
        Intent intent = new Intent(CBWServiceRequestDatesActivity.this, CBWServiceRequestFormActivity.class);
        intent.putExtra("ExtraUxPath", "PathReservation");
        intent.putExtra("ExtraRequestData", requestData);
        startActivity(intent);
    }

}
