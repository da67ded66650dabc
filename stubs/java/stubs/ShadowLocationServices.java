/*
 * Stand-in for Google Play services' fused location provider, which does not exist on the JVM host.
 * Robolectric puts this shadow in place of LocationServices.getFusedLocationProviderClient (see
 * src/test/resources/robolectric.properties): the client it hands out relays the fixes that
 * Android's LocationManager reports for the GPS provider (fed by Robolectric's
 * ShadowLocationManager), and answers only the members the app calls.
 */
package stubs;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class ShadowLocationServices {

  @Implementation
  public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
    LocationManager manager = context.getSystemService(LocationManager.class);
    Map<LocationCallback, LocationListener> listeners = new HashMap<>();
    return (FusedLocationProviderClient) Proxy.newProxyInstance(
        FusedLocationProviderClient.class.getClassLoader(),
        new Class<?>[] {FusedLocationProviderClient.class},
        (proxy, method, args) -> {
          switch (method.getName() + "/" + (args == null ? 0 : args.length)) {
            case "requestLocationUpdates/3": {
              LocationCallback callback = (LocationCallback) args[1];
              LocationListener listener = location ->
                  callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
              listeners.put(callback, listener);
              manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                  ((LocationRequest) args[0]).getIntervalMillis(), 0f, listener, (Looper) args[2]);
              return Tasks.forResult(null);
            }
            case "removeLocationUpdates/1": {
              LocationListener listener = listeners.remove((LocationCallback) args[0]);
              if (listener != null) manager.removeUpdates(listener);
              return Tasks.forResult(null);
            }
            case "getLastLocation/0":
              return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            case "hashCode/0":
              return System.identityHashCode(proxy);
            case "equals/1":
              return proxy == args[0];
            case "toString/0":
              return "FusedLocationProviderClient(LocationManager relay)";
            default:
              throw new UnsupportedOperationException(method.getName() + " is not part of the stand-in");
          }
        });
  }
}
