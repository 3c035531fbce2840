package com.briratec.glx.activity;

import com.briratec.glx.R;

/**
 * Details page of the strategy list.
 */
public class StrategyDetailsActivity extends DetailsActivity {

    public StrategyDetailsActivity() {
        super(R.layout.activity_strategy_details, R.id.wv_strategy_details, R.id.view_strategy_details_title);
    }
}
