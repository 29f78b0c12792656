/*
 * Stand-in for Google Play Services, the app on a phone that answers
 * AdvertisingIdClient.getAdvertisingIdInfo: Robolectric has no such host, so this shadow answers
 * as the service does, with one random advertising id for the device, the same on every call, and
 * limit-ad-tracking off.
 */
package stubs;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {

    private static final String DEVICE_ADVERTISING_ID = UUID.randomUUID().toString();

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        return new AdvertisingIdClient.Info(DEVICE_ADVERTISING_ID, false);
    }
}
