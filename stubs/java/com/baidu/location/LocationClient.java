// Stand-in for the Baidu location SDK's LocationClient, written from this project's callers. The
// device's position comes from the system properties location.latitude, location.longitude,
// location.city and location.address (default: Shenzhen civic centre). start() delivers one fix
// to every registered listener, later, on the main thread; stop() before then cancels it. start()
// on a started client does nothing, so a new fix needs stop() and start().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = currentLocation();
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            mainHandler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(deliver);
    }

    private BDLocation currentLocation() {
        double latitude = Double.parseDouble(System.getProperty("location.latitude", "22.5431"));
        double longitude = Double.parseDouble(System.getProperty("location.longitude", "114.0579"));
        String city = System.getProperty("location.city", "深圳市");
        String address = System.getProperty("location.address", "中国广东省深圳市福田区福中三路");
        return new BDLocation(latitude, longitude, BDLocation.TypeNetWorkLocation,
                option.isNeedAddress ? city : null,
                option.isNeedAddress ? address : null,
                option.isNeedLocationDescribe ? "在" + address + "附近" : null);
    }
}
