package com.valnoto.yyb.framework.model;

import android.content.Context;
import android.os.Build;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valnoto.yyb.App;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;

import org.json.JSONException;

/**
 * Starts a location lookup and uploads the address fields it gets. The upload outcome never
 * reaches the caller.
 */
public class LocationReporter extends HelpUrls {
    private Context context;
    public LocationReporter(Context context) {
        this.context = context;
    }
    private LocationClient locationClient = null;

    private static LocationReporter instance = null;


    private void reportLocation(String cityName,String district,String addrStr) {
        // Falls back to an empty uid when no user is cached, so the upload still runs without a
        // login.
        String uid= "";
        if(UserCache.getUid()!=null){
            uid=UserCache.getUid();
        }
        RetrofitManager.getInstance().getApiService().updateDistribution(uid,cityName,district,addrStr,
                CommonUtils.getVersionName(context),
                Build.MODEL, "android",
                Build.VERSION.RELEASE

        )
                .enqueue(new HttpCallback<org.json.JSONObject>() {
                    @Override
                    public void onSuccess(BaseCallModel callModel) throws JSONException {

                    }

                    @Override
                    public void showError(String error) {

                    }

                    @Override
                    public void onBusinessError(BaseCallModel callModel) {

                    }
                });
    }

    private void startLocating(){
        // Uses the application context rather than the constructor's context. Each start() call
        // builds a new client and listener.
        locationClient = new LocationClient(App.getAppContext());
        AddressListener addressListener = new AddressListener();
        locationClient.registerLocationListener(addressListener);
        configureLocationOption();
        locationClient.start();
    }

    private void configureLocationOption(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setIgnoreKillProcess(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }

    public void start(){
        startLocating();
    }

    public class AddressListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            locationClient.stop();
            // The length checks below need province, city and address to be non-null.
            String province =location.getAddress().province;
            String city=location.getAddress().city;

            String address = location.getAddrStr();
            // Uploads if at least one of the three is non-empty. If all are empty, nothing is
            // sent.
            if(province.length()>0||city.length()>0||address.length()>0){
                reportLocation(province,city,address);
            }
        }

        @Override
        public void onConnectHotSpotMessage(String message, int code) {
        }
    }
}
