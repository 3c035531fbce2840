/*
 * Details page using the illustrated layout, WebView and title bar; DetailsActivity loads and
 * shows it.
 */
package com.briratec.glx.activity;

import com.briratec.glx.R;

/**
 * Details page of the illustrated list.
 */
public class IllustratedDetailsActivity extends DetailsActivity {

    public IllustratedDetailsActivity() {
        super(R.layout.activity_illustrated_details, R.id.wv_illustrated_details, R.id.view_illustrated_details_title);
    }
}
