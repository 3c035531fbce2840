package com.briratec.glx.activity;

import com.briratec.glx.R;

/**
 * Details page of the action list.
 */
public class ActionDetailsActivity extends DetailsActivity {

    public ActionDetailsActivity() {
        super(R.layout.activity_action_details, R.id.wv_action_details, R.id.view_action_details_title);
    }
}
