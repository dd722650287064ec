/*
 * Two entries of the 顺风车 tab, both of which need a logged-in user. A click with no stored user id
 * opens the login screen. Otherwise it opens the trip screen or the pending-order screen and tells
 * it whether the user is a car owner.
 */
package com.dalrino.benbenuser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.activity.LoginActivity;
import com.dalrino.benbenuser.base.BaseFragment;
import com.dalrino.benbenuser.ridemodule.activity.PendingOrderActivity;
import com.dalrino.benbenuser.ridemodule.activity.ReleaseStrokeActivity;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.ViewID;

/**
 * 顺风车: publish a trip and the pending orders; a car owner (role "1") does both as the owner.
 */
public class HitchRideFragment extends BaseFragment {

    @ViewID(id = R.id.tv_release)
    private TextView tv_release;
    @ViewID(id = R.id.tv_pending)
    private TextView tv_pending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hitch_ride, container, false);
        // Fills the annotated fields, so it must come before the listeners below are set.
        initViews(view);
        tv_release.setOnClickListener(this);
        tv_pending.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The login screen is the default; it is replaced only when a user id is stored.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        if (!TextUtils.isEmpty(GlobalData.getInstance().getUserId())) {
            // role is read from the login map; any value other than the string "1", or none at
            // all, gives false.
            boolean isIdentity = "1".equals(GlobalData.getInstance().getLoginMessage().get("role"));
            intent = new Intent(getActivity(), v.getId() == R.id.tv_release ? ReleaseStrokeActivity.class
                    : PendingOrderActivity.class).putExtra("isIdentity", isIdentity);
        }
        startActivity(intent);
        startSlideRightInAnim();
    }
}
