/*
 * Adapts a list of Camera entities into list rows, each inflated from the layout resource given at
 * construction. getCount and getItem read the adapter's own entities list, not the base class's
 * item storage, so setEntities swaps that list and asks the view to redraw. The state chosen at
 * construction picks each row's decoration: STATE_LIST shows an arrow, and STATE_SELECT shows a
 * checkmark on the row whose id matches selectedCameraId, ignoring case. Rows are inflated through
 * the context cast to Activity, so the context must be an Activity.
 */
package com.milalio.cbwmobile.application.view.camera;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.milalio.cbwmobile.R;
import com.milalio.cbwmobile.application.service.persistence.entities.Camera;

import java.util.ArrayList;

public class CameraArrayAdapter extends ArrayAdapter<Camera> {

    protected Context context;
    protected int layoutResource;
    public final static int STATE_LIST = 1;
    public final static int STATE_SELECT = 2;
    protected ArrayList<Camera> entities;
    protected String selectedCameraId;
    protected int state;

    public CameraArrayAdapter(Context context, int layoutResource, int state, ArrayList<Camera> items) {
        // The base adapter receives no items, since counting and lookup are both overridden to use
        // entities.
        super(context, layoutResource);
        this.context = context;
        this.layoutResource = layoutResource;
        this.entities = items;
        this.state = state;
    }

    public void setEntities(ArrayList<Camera> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    public String getSelectedCameraId() {
        return selectedCameraId;
    }

    /**
     * Only stores the id; rows show the new selection when they are next drawn, as nothing here
     * triggers a redraw.
     */
    public void setSelectedCameraId(String selectedCameraId) {
        this.selectedCameraId = selectedCameraId;
    }

    @Override
    public int getCount() {
        return this.entities.size();
    }

    @Override
    public Camera getItem(int index) {
        return this.entities.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Camera camera = this.entities.get(position);
        View rowView = ((Activity)context).getLayoutInflater().inflate(layoutResource, parent, false);

        TextView txtTitle = (TextView)rowView.findViewById(R.id.txtTitle);
        txtTitle.setText(camera.getName());
        txtTitle.setTextColor(0xff344957);

        TextView txtSubtitle = (TextView)rowView.findViewById(R.id.txtSubtitle);
        String subtitle = camera.getSubtitle();
        // A null or empty subtitle hides its view and gives the title a weight of 1, so the title
        // takes the space the subtitle would have used.
        if (subtitle != null && !subtitle.isEmpty()) {
            txtSubtitle.setText(camera.getSubtitle());
            txtSubtitle.setVisibility(View.VISIBLE);
        }
        else {
            txtSubtitle.setVisibility(View.GONE);
            txtTitle.setLayoutParams(new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT,
                    TableLayout.LayoutParams.WRAP_CONTENT,
                    1.0f));
        }

        ImageView imgCheckmark = (ImageView)rowView.findViewById(R.id.imgCheckmark);
        // A null or empty selection marks no row; INVISIBLE rather than GONE keeps the icon's
        // space so unmarked rows line up with the marked one.
        if (state == STATE_SELECT && selectedCameraId != null && !selectedCameraId.isEmpty() && camera.getId().equalsIgnoreCase(selectedCameraId)) {
            imgCheckmark.setVisibility(View.VISIBLE);
        }
        else {
            imgCheckmark.setVisibility(View.INVISIBLE);
        }

        ImageView imgArrow = (ImageView)rowView.findViewById(R.id.imgArrow);
        if (state == STATE_LIST) {
            imgArrow.setVisibility(View.VISIBLE);
        }
        else {
            imgArrow.setVisibility(View.INVISIBLE);
        }

        // Only the final row, for example position 4 when the count is 5, gets the last-row
        // background.
        if (position == (getCount() - 1)) {
            rowView.setBackgroundResource(R.drawable.list_view_last_background);
        }

        return rowView;
    }
}
