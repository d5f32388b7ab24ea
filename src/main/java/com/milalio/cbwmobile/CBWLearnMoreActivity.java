package com.milalio.cbwmobile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milalio.cbwmobile.application.service.persistence.entities.Brand;

/**
 * Information screen: each brand with its logo, name, the pets it serves and its services.
 */
public class CBWLearnMoreActivity extends AbstractCBWActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbwlearn_more);
        setTitle("Learn More");

        LinearLayout layoutBrands = findViewById(R.id.layoutBrands);
        int[] brandIds = {Brand.CBW, Brand.HOME_BUDDIES, Brand.BEHAVIOR_BUDDIES};
        for (int brandId : brandIds) {
            Brand brand = Brand.getBrandById(brandId);
            // The pet row's name, notes and accessory image fit a brand's name, details and logo.
            View item = getLayoutInflater().inflate(R.layout.listview_item_pet, layoutBrands, false);
            ((TextView) item.findViewById(R.id.txtName)).setText(brand.getName());
            ((TextView) item.findViewById(R.id.txtNotes)).setText(brand.getNotes() + "\n" + TextUtils.join("\n", brand.getServiceNames()));
            ImageView imgLogo = item.findViewById(R.id.imgAccessory);
            imgLogo.setImageResource(brand.getImageResource());
            imgLogo.setVisibility(View.VISIBLE);
            layoutBrands.addView(item);
        }

        trackView("Learn More");
    }
}
