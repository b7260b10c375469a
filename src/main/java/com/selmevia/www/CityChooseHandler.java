/*
 * Passes a resolved city back to one address row, on the main thread. A message with what 2
 * carries a bundle holding the chosen city text, the city id and the full address, and these are
 * handed to the screen's fillAddressFromPlace for the stored row. Other messages are ignored, as
 * are messages that arrive after the screen is destroyed or that carry no city.
 */
package com.selmevia.www;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class CityChooseHandler extends Handler {
    public final PlaceFetchSuccessListener successListener;
    @Override
    public void handleMessage(Message msg) {
        if (successListener.clickListener.activity.destroyed)
            return;
        super.handleMessage(msg);
        if (msg.what == 2) {
            Bundle bundle = msg.getData();
            String cityCode = bundle.getString("chooseCity");
            String cityCodeId = bundle.getString("chooseCityId");
            String fullAddress = bundle.getString("chooseAddress");
            if (cityCode != null) {
                successListener.clickListener.activity.fillAddressFromPlace(fullAddress, cityCode, cityCodeId, successListener.clickListener.row);
            }
        }
    }
    public CityChooseHandler(PlaceFetchSuccessListener successListener) {
        this.successListener=successListener;
    }
}
