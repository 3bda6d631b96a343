/*
 * The host's part that Robolectric leaves out: on a device every installed package has a signing
 * certificate, which PackageManager.getPackageInfo(..., GET_SIGNATURES) hands back. Robolectric's package
 * has none, so this shadow gives the app's package one (its own name as the certificate bytes).
 * Registered for every run in src/test/resources/robolectric.properties.
 */
package standin;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SignedPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        // Only GET_SIGNATURES is handled; on a device, GET_SIGNING_CERTIFICATES also fills
        // signingInfo, but this shadow adds nothing for that flag.
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
            info.signatures = new Signature[] {new Signature(packageName.getBytes(StandardCharsets.UTF_8))};
        }
        return info;
    }
}
