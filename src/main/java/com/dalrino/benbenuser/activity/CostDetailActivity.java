package com.dalrino.benbenuser.activity;

import com.dalrino.benbenuser.base.BaseActivity;

// Filled by a later issue.
public class CostDetailActivity extends BaseActivity {
}
