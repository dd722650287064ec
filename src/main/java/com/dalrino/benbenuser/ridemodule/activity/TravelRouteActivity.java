package com.dalrino.benbenuser.ridemodule.activity;

import com.dalrino.benbenuser.base.BaseActivity;

// Filled by a later issue.
public class TravelRouteActivity extends BaseActivity {
}
