/*
 * Vertical LinearLayout that inflates its own children into itself and keeps references to them.
 * The two …ChangeUI methods take the same five driver fields from a RobOrderSuccessRsp or a
 * StartBillingRsp and pass them to showDriver. showDriver asks ImgTools to load the picture, with
 * icon_default passed along, and fills the name, car and score text. changeNotice replaces only
 * the notice line.
 */
package com.dalrino.benbenuser.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.netty.nettybean.RobOrderSuccessRsp;
import com.dalrino.benbenuser.netty.nettybean.StartBillingRsp;
import com.dalrino.benbenuser.util.ImgTools;

import java.util.Locale;

/**
 * The driver panel of the map fragments: a notice, the driver's picture (headportrait, whose clicks
 * the fragment handles), name, car and score.
 */
public class DriverHeadInfo extends LinearLayout {

    private RoundedImageView headportrait;
    private TextView tv_notice;
    private TextView tv_driver_name;
    private TextView tv_car_info;
    private TextView tv_driver_score;

    public DriverHeadInfo(Context context) {
        // Delegates so that both constructors share the same setup.
        this(context, null);
    }

    public DriverHeadInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12dp converted to pixels; at density 3 that gives 36 px of padding on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Passing this as the root attaches the layout's views as children, so the findViewById
        // calls below find them.
        inflate(context, R.layout.layout_driver_head_info, this);
        // The layout's headportrait must be a RoundedImageView, or this cast throws.
        headportrait = (RoundedImageView) findViewById(R.id.headportrait);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_driver_name = (TextView) findViewById(R.id.tv_driver_name);
        tv_car_info = (TextView) findViewById(R.id.tv_car_info);
        tv_driver_score = (TextView) findViewById(R.id.tv_driver_score);
    }

    public void changeNotice(String notice) {
        tv_notice.setText(notice);
    }

    public void robOrderSuccessChangeUI(RobOrderSuccessRsp robOrderSuccessRsp) {
        RobOrderSuccessRsp.ConBean con = robOrderSuccessRsp.getCon();
        // getCon() must not be null; the getters on con would otherwise throw
        // NullPointerException.
        showDriver(con.getHeadUrl(), con.getDname(), con.getCarnum(), con.getCartypename(), con.getScore());
    }

    public void startBillingChangeUI(StartBillingRsp startBillingRsp) {
        StartBillingRsp.ConBean con = startBillingRsp.getCon();
        showDriver(con.getHeadUrl(), con.getDname(), con.getCarnum(), con.getCartypename(), con.getScore());
    }

    private void showDriver(String headUrl, String name, String carnum, String cartypename, double score) {
        ImgTools.getInstance().getImgFromNetByUrl(headUrl, headportrait, R.mipmap.icon_default);
        tv_driver_name.setText(name);
        // Plate and car type are joined by one space: "ABC123" and "Sedan" give "ABC123 Sedan". A
        // null string shows as "null".
        tv_car_info.setText(carnum + " " + cartypename);
        // One decimal place followed by 分, so 4.56 shows as "4.6分". Locale.CHINA keeps the decimal
        // point a '.' whatever the device locale.
        tv_driver_score.setText(String.format(Locale.CHINA, "%.1f分", score));
    }
}
