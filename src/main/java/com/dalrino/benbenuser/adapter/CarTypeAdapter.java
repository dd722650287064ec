/*
 * Binds each CarType to an item_car_type_view row, filling tv_content with the brand name and then
 * the type name.
 */
package com.dalrino.benbenuser.adapter;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseRecyclerAdapter;
import com.dalrino.benbenuser.base.util.ViewHolder;
import com.dalrino.benbenuser.bean.CarType;

import java.util.List;

/**
 * 汽车类型
 */

public class CarTypeAdapter extends BaseRecyclerAdapter<CarType> {

    public CarTypeAdapter(List<CarType> data) {
        super(data, R.layout.item_car_type_view);
    }

    @Override
    public void onBind(int position, CarType carType, ViewHolder holder) {
        // The two names are joined with no separator between them.
        holder.setText(R.id.tv_content, carType.getBrandName() + carType.getTypeName());
    }
}
