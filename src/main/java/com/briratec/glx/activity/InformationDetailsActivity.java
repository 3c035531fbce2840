/*
 * Details page using the information layout, WebView and title bar; DetailsActivity loads and
 * shows it.
 */
package com.briratec.glx.activity;

import com.briratec.glx.R;

/**
 * Details page of the information list.
 */
public class InformationDetailsActivity extends DetailsActivity {

    public InformationDetailsActivity() {
        super(R.layout.activity_information_details, R.id.wv_information_details, R.id.view_information_details_title);
    }
}
