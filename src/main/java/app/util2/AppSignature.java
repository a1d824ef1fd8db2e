/*
 * Verifies the running app's signing certificate. It fetches the first signature of its own
 * package and hashes it into lowercase hex through DigestUtil. It ends the process when the hash
 * is missing or lacks the expected prefix and suffix.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import app.StringDecoder;

import com.cyrovia.md5.APP;

public class AppSignature {

  public static void trackOne(String app, String secret) {}
  public static void trackTwo(String app, String secret) {}
  public static void trackThree(String app, String secret) {}
  public static void trackFour(String app, String secret) {}

  public static void checkSignature() {
    String packageName = APP.context.getPackageName();
    Signature signature = getSignature(APP.context, packageName);
    String digest = DigestUtil.hexDigest(signature.toByteArray());
    // The check passes only if both the start and the end match; a null digest or any mismatch
    // calls System.exit(0).
    if (digest == null || !digest.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
            || !digest.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{})))
            System.exit(0);
  }


  public static Signature getSignature(Context context, String pkgName) {
    PackageInfo packInfo = null;
    try {
      packInfo = context.getPackageManager().getPackageInfo(pkgName,
              PackageManager.GET_SIGNATURES);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
    if (packInfo == null) return null;
    Signature[] signs = packInfo.signatures;
    // Only the first certificate is used; a null or empty array yields null, as does an unknown
    // package name.
    if (signs == null || signs.length <= 0) return null;
    return signs[0];
  }
}
