/*
 * The side menu shows the logged-in user's picture and nickname and opens the user's screens from
 * its rows. Every row and the picture share one click handler, which sends a user with no stored
 * id to the login screen instead. The picture and the name are read again from the shared login
 * map each time the fragment resumes.
 */
package com.dalrino.benbenuser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.activity.AccountingRulesActivity;
import com.dalrino.benbenuser.activity.AdviceFeedback;
import com.dalrino.benbenuser.activity.LoginActivity;
import com.dalrino.benbenuser.activity.MyOrderActivity;
import com.dalrino.benbenuser.activity.MyWalletActivity;
import com.dalrino.benbenuser.activity.PersonalInfoActivity;
import com.dalrino.benbenuser.base.BaseFragment;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.ImgTools;
import com.dalrino.benbenuser.util.ViewID;

import java.util.Map;

/**
 * The sliding menu: the user's head picture and nickname, and the rows to the user's screens.
 */
public class MenuLeftFragment extends BaseFragment {

    @ViewID(id = R.id.iv_head)
    private ImageView iv_head;
    @ViewID(id = R.id.tv_nickname)
    private TextView tv_nickname;
    @ViewID(id = R.id.tv_personal_info)
    private TextView tv_personal_info;
    @ViewID(id = R.id.tv_my_order)
    private TextView tv_my_order;
    @ViewID(id = R.id.tv_my_wallet)
    private TextView tv_my_wallet;
    @ViewID(id = R.id.tv_accounting_rules)
    private TextView tv_accounting_rules;
    @ViewID(id = R.id.tv_advice_feedback)
    private TextView tv_advice_feedback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_left, container, false);
        // The fields must be filled before initEvents sets their listeners, so this order matters.
        initViews(view);
        initEvents(view);
        return view;
    }

    @Override
    protected void initEvents(View view) {
        // Keeps the base class's events; all six views here then send their clicks to onClick.
        super.initEvents(view);
        iv_head.setOnClickListener(this);
        tv_personal_info.setOnClickListener(this);
        tv_my_order.setOnClickListener(this);
        tv_my_wallet.setOnClickListener(this);
        tv_accounting_rules.setOnClickListener(this);
        tv_advice_feedback.setOnClickListener(this);
    }

    /**
     * The home screen resumes when the login or profile screen closes, so the menu shows the
     * current user.
     */
    @Override
    public void onResume() {
        super.onResume();
        Map<String, Object> loginMessage = GlobalData.getInstance().getLoginMessage();
        // Both values are cast to String, so the login map must hold strings, or nothing, under
        // headUrl and nickname.
        ImgTools.getInstance().getImgFromNetByUrl((String) loginMessage.get("headUrl"), iv_head, R.mipmap.icon_default);
        tv_nickname.setText((String) loginMessage.get("nickname"));
    }

    @Override
    public void onClick(View v) {
        // Login is the target for a user without an id and for any view not listed in the switch.
        Class<?> target = LoginActivity.class;
        if (!TextUtils.isEmpty(GlobalData.getInstance().getUserId())) {
            switch (v.getId()) {
                // The picture and tv_personal_info open the same screen.
                case R.id.iv_head:
                case R.id.tv_personal_info:
                    target = PersonalInfoActivity.class;
                    break;
                case R.id.tv_my_order:
                    target = MyOrderActivity.class;
                    break;
                case R.id.tv_my_wallet:
                    target = MyWalletActivity.class;
                    break;
                case R.id.tv_accounting_rules:
                    target = AccountingRulesActivity.class;
                    break;
                case R.id.tv_advice_feedback:
                    target = AdviceFeedback.class;
                    break;
            }
        }
        startActivity(new Intent(getActivity(), target));
        startSlideRightInAnim();
    }
}
