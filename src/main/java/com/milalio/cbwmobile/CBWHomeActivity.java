/*
 * Entry screen that sets up the framework and routes the user to the other screens. onCreate calls
 * generateFramework, hides the title bar, wires four buttons to navigation methods and shows the
 * app version only when the framework is in debug mode. The camera and reservation buttons both
 * open the location list and differ only in the ExtraUxPath extra they pass ("PathCamera" or
 * "PathReservation"). The information button opens the learn-more screen and the CCPA button opens
 * a web page outside the app.
 */
package com.milalio.cbwmobile;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.pm.PackageInfoCompat;

public class CBWHomeActivity extends AbstractCBWActivity {

    private static final String TAG = "CBWHomeActivity";
    private static final String ccpaUrl = "https://www.happytails.example/ccpa/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cbw_home);

        // Has to run before any use of framework below, such as isDebug and trackView.
        generateFramework();

        hideTitleBar();

        // Rig up Camera Button
        ((ImageButton)findViewById(R.id.btnCameras)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { onCameraButton(); }
                });

        // Rig up Reservation Button
        ((ImageButton)findViewById(R.id.btnReservation)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { onReservationButton(); }
                });

        // Rig up Information Button
        ((ImageButton)findViewById(R.id.btnInformation)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { onInformationButton(); }
                });

        //Rig up CCPA button
        ((Button)findViewById(R.id.btnCcpa)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { onCcpaButton(); }
                });

        TextView txtVersion = findViewById(R.id.txtVersion);
        // Outside debug mode the version text is hidden.
        if(framework.isDebug()){
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // PackageInfoCompat gives the long version code on every API level; e.g.
                // versionName "2.1" with code 42 displays "Version: 2.1 (42)".
                long versionNumber = PackageInfoCompat.getLongVersionCode(pInfo);
                txtVersion.setText(String.format("Version: %s (%d)",pInfo.versionName,versionNumber));

            } catch (PackageManager.NameNotFoundException e) {
                // If the package info cannot be read, the text is hidden rather than left partly
                // filled.
                Log.w(TAG,"Failed to show version.",e);
                txtVersion.setVisibility(View.GONE);
            }

        }else{
            txtVersion.setVisibility(View.GONE);
        }

        trackView("Home");
    }


    protected void onCameraButton(){
        Intent intent = new Intent(this, CBWLocationListActivity.class);
        intent.putExtra("ExtraUxPath", "PathCamera");
        startActivity(intent);
    }

    protected void onReservationButton() {
        Intent intent = new Intent(this, CBWLocationListActivity.class);
        intent.putExtra("ExtraUxPath", "PathReservation");
        startActivity(intent);
    }

    protected void onInformationButton(){
        Intent intent = new Intent(this, CBWLearnMoreActivity.class);
        startActivity(intent);
    }

    protected void onCcpaButton(){
        // ACTION_VIEW with the page address lets the system choose which app opens it.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(ccpaUrl));
        startActivity(intent);
    }

}
