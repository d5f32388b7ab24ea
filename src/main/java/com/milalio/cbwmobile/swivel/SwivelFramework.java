/*
 * A framework built from an Android context whose start hook adds nothing beyond the base class's
 * start behaviour.
 */
package com.milalio.cbwmobile.swivel;

import android.content.Context;

import com.milalio.cbwmobile.core.AbstractFramework;

public class SwivelFramework extends AbstractFramework {

    private static final String TAG = "SwivelFramework";

    public SwivelFramework(Context context) { 
        super(context);
    }

    @Override
    public void onFrameworkStart() {
        super.onFrameworkStart();
    }

}
