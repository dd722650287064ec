/*
 * Shows charging rules in four tabs, each a CarRuleFragment given a URL built from baseUrl, a type
 * number and the stored area code. All tabs share one container and are found again by tag, so a
 * fragment made once is reused when its tab is picked again. Each click recolors the labels
 * through setNavBg and replaces the container's fragment; every switch after the first goes on the
 * back stack, and a back stack listener recolors the label of whichever fragment then fills the
 * container.
 */
package com.dalrino.benbenuser.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.fragment.CarRuleFragment;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.ViewID;

import java.util.Arrays;

/*
 * 计费规则
 * */
public class AccountingRulesActivity extends BaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounting_rules);
        // initViews runs before init, because init opens the first tab, and setNavBg there reads
        // the label fields.
        initViews();
        init();
        initEvents();
    }
    @ViewID(id = R.id.tv_special_car)
    private TextView tv_special_car;
    @ViewID(id = R.id.tv_womain_special_car)
    private TextView tv_womain_special_car;
    @ViewID(id = R.id.tv_taxi)
    private TextView tv_taxi;
    @ViewID(id = R.id.tv_hitching_ride)
    private TextView tv_hitching_ride;
    /**
     * One container for all four tabs; replaceFragment also tests it to decide whether to push a
     * back stack entry.
     */
    private final static int CONTAINER = R.id.navigate_car_rule;
    private final static String TAG_SPECIAL_CAR = "special_car";
    private final static String TAG_WOMAN_SPECIAL_CAR = "womain_special_car";
    private final static String TAG_TAXI = "taxi";
    private final static String TAG_HITCHING_RIDE = "hitching_ride";
    /**
     * Each tab URL is this base plus the charging rule path, a type number and the area code.
     */
    private String baseUrl = "http://rides.example/benben/rest/";
    private  String adCode;
    @Override protected void init() {
        super.init();
        setDefaultTitle("计费规则", R.mipmap.back_btn,null);
        // Read once here; a fragment keeps the URL it was created with, so a later change to the
        // stored area code does not reach tabs already built.
        adCode = GlobalData.getInstance().getAdCode();
        // Back shows an earlier tab again, and its label is marked with it.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // List order maps a tag to the position setNavBg takes: special car 0, taxi 1,
                // hitching 2, woman special car 3, matching the positions each navigate method
                // passes; an unknown tag gives indexOf -1, which leaves every label grey.
                String tag = getSupportFragmentManager().findFragmentById(CONTAINER).getTag();
                setNavBg(Arrays.asList(TAG_SPECIAL_CAR, TAG_TAXI, TAG_HITCHING_RIDE, TAG_WOMAN_SPECIAL_CAR).indexOf(tag));
            }
        });
        // The container is still empty here, so this first tab is committed without a back stack
        // entry.
        navigateToSpecialCar();
    }

    @Override protected void initEvents() {
        super.initEvents();
        tv_special_car.setOnClickListener(this);
        tv_womain_special_car.setOnClickListener(this);
        tv_taxi.setOnClickListener(this);
        tv_hitching_ride.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_special_car:
                navigateToSpecialCar();
                break;
            case R.id.tv_womain_special_car:
                navigateToWomanSpecialCar();
                break;
            case R.id.tv_taxi:
                navigateToTaxi();
                break;
            case R.id.tv_hitching_ride:
                navigateToHitching();
                break;
        }
    }
    /*
    * 出租车
    * */
    private void navigateToTaxi() {

       // Taxi uses type=6 in its URL; hitching uses 2, the women's special car 5 and the special
       // car 3.
       setNavBg(1);
        String tag = TAG_TAXI;
        FragmentManager fm = getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        // A fragment found under the tag is reused as it is, keeping its original arguments; a new
        // one is created only when the manager holds none with that tag.
        if (frg == null) {
            frg = new CarRuleFragment();
            Bundle bundle = new Bundle();
            // Example: with adCode 100000 the URL ends in getChargRule?type=6&areaCode=100000; a
            // null adCode is concatenated as the text "null".
            bundle.putString("url",baseUrl+"app/commonApp/getChargRule?type=6&areaCode="+adCode);
            frg.setArguments(bundle);
        }
        replaceFragment(fm, frg, tag);
    }
    /*
    * 搭车
    * */
    private void navigateToHitching() {

        setNavBg(2);
        String tag = TAG_HITCHING_RIDE;
        FragmentManager fm = getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new CarRuleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url",baseUrl+"app/commonApp/getChargRule?type=2&areaCode="+adCode);
            frg.setArguments(bundle);
        }
        replaceFragment(fm, frg, tag);
    }

    /*
    * 女性专车
    * */
    private void navigateToWomanSpecialCar() {
        setNavBg(3);
        String tag = TAG_WOMAN_SPECIAL_CAR;
        FragmentManager fm = getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new CarRuleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url",baseUrl+"app/commonApp/getChargRule?type=5&areaCode="+adCode);
            frg.setArguments(bundle);
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 专车
     */
    private void navigateToSpecialCar() {
        setNavBg(0);
        String tag = TAG_SPECIAL_CAR;
        FragmentManager fm = getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new CarRuleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url",baseUrl+"app/commonApp/getChargRule?type=3&areaCode="+adCode);
            frg.setArguments(bundle);
        }
        replaceFragment(fm, frg, tag);
    }

    private void replaceFragment(FragmentManager fm, Fragment fragment, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(CONTAINER, fragment, tag);
        // Every tab switch pushes a back stack entry, so back steps through earlier tabs before
        // leaving the activity. The first tab shown is not pushed, so back never empties the page.
        if (fm.findFragmentById(CONTAINER) != null) {
            ft.addToBackStack(tag);
        }
        // commit schedules the transaction; the back stack listener runs once it has been applied.
        ft.commit();
    }

    /**
     * First turns all four labels grey, then the switch turns the label at position to the theme
     * color; any position outside 0 to 3, such as -1, leaves them all grey.
     */
    private void setNavBg(int position) {
        tv_special_car.setTextColor(getResources().getColor(R.color.color_txt_9));
        tv_taxi.setTextColor(getResources().getColor(R.color.color_txt_9));
        tv_hitching_ride.setTextColor(getResources().getColor(R.color.color_txt_9));
        tv_womain_special_car.setTextColor(getResources().getColor(R.color.color_txt_9));

        switch (position) {
            case 0:
                tv_special_car.setTextColor(getResources().getColor(R.color.color_theme));
                tv_taxi.setTextColor(getResources().getColor(R.color.color_txt_9));
                tv_hitching_ride.setTextColor(getResources().getColor(R.color.color_txt_9));
                tv_womain_special_car.setTextColor(getResources().getColor(R.color.color_txt_9));
                break;

            case 1:
                tv_special_car.setTextColor(getResources().getColor(R.color.color_txt_9));
                tv_taxi.setTextColor(getResources().getColor(R.color.color_theme));
                tv_hitching_ride.setTextColor(getResources().getColor(R.color.color_txt_9));
                tv_womain_special_car.setTextColor(getResources().getColor(R.color.color_txt_9));
                break;
            case 2:
                tv_special_car.setTextColor(getResources().getColor(R.color.color_txt_9));
                tv_taxi.setTextColor(getResources().getColor(R.color.color_txt_9));
                tv_hitching_ride.setTextColor(getResources().getColor(R.color.color_theme));
                tv_womain_special_car.setTextColor(getResources().getColor(R.color.color_txt_9));
                break;
            case 3:
                tv_special_car.setTextColor(getResources().getColor(R.color.color_txt_9));
                tv_taxi.setTextColor(getResources().getColor(R.color.color_txt_9));
                tv_hitching_ride.setTextColor(getResources().getColor(R.color.color_txt_9));
                tv_womain_special_car.setTextColor(getResources().getColor(R.color.color_theme));
                break;
        }
    }
}
