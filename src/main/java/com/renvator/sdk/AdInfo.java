package com.renvator.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Static helpers that read device and manifest values for the SDK and cache them process-wide once
 * a read succeeds.
 */
public class AdInfo
{

    /** Log tag for our messages to logcat */
    public static final String LOG = "Renvator SDK " + AdInfo.SDK_VERSION;

    /** The current SDK version */
    public static final String SDK_VERSION = "1.2";

    /**
     * Reads the current Android version of this device
     * 
     * @return The current Android API level
     */
    protected static String getAndroidVersion()
    {
        // The API level as a string; "1" is used when the platform reports none.
        String sdkVersion = Build.VERSION.SDK;

        if (sdkVersion == null)
        {
            sdkVersion = "1";
        }

        return sdkVersion;
    }

    /** The package name for this application, read from AndroidManifest.xml */
    private static String packageName;

    /**
     * (Cached) fetches the package name that is set within AndroidManifest.xml
     * 
     * @param context
     *            The current Android Activity
     * @return A String representing the package name, if found.
     */
    protected static String getPackageName(Context context)
    {
        // The cache is only filled on success, so a failed or null lookup is retried on the next
        // call, and null may be returned.
        if (AdInfo.packageName == null)
        {
            try
            {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

                if (packageInfo != null)
                {
                    AdInfo.packageName = packageInfo.packageName;
                }
            }
            catch (Exception e)
            {
                Log.e(AdInfo.LOG, "Could not read the package name from AndroidManifest.xml");
            }
        }

        return AdInfo.packageName;
    }

    /** This is your companies unique identifier from Renvator */
    private static String developerId;

    /**
     * (Cached) Get your companies unique identifier, defined within AndroidManifest.xml
     * 
     * @param context
     *            The current Android Activity
     * @return A String containing your application specific Developer ID, if found.
     */
    protected static String getDeveloperId(Context context)
    {
        // A missing key caches null and the lookup repeats on every call; any exception, including
        // one from an absent metaData bundle, is logged and null is returned.
        if (AdInfo.developerId == null)
        {
            try
            {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo applicationInfo =
                        pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                if (applicationInfo != null)
                {
                    AdInfo.developerId = applicationInfo.metaData.getString("RENVATOR_DEVELOPER_ID");
                }
            }
            catch (Exception e)
            {
                Log.e(AdInfo.LOG, "Could not find the required RENVATOR_DEVELOPER_ID meta data within AndroidManifest.xml");
            }
        }

        return AdInfo.developerId;
    }

    /**
     * The cached browser User-Agent of this device, read programmatically through a WebView
     */
    private static String userAgent;

    /**
     * (Cached) Get the current device's default browser User-Agent setting
     * 
     * @param context
     *            The current Android Activity
     * @return A String representing this device's default browser User-Agent setting
     */
    protected static String getUserAgent(Context context)
    {
        // A WebView is created just to read the default User-Agent, so this must run on a thread
        // that may create views.
        if (AdInfo.userAgent == null)
        {
            try
            {
                WebView webView = new WebView(context);
                WebSettings ws = webView.getSettings();

                // ensure passwords and form data are not saved, but turn on javascript
                ws.setSavePassword(false);
                ws.setSaveFormData(false);
                ws.setJavaScriptEnabled(true);
                ws.setSupportZoom(false);
                AdInfo.userAgent = ws.getUserAgentString();

                // we use WebView only in order to find the USer-Agent, so destroy it
                // to free up some resources
                webView.destroy();
            }
            catch (Exception e)
            {
                Log.e(AdInfo.LOG, "Cannot determine the User-Agent of this device");
                // On failure nothing is cached and "" is returned, so a later call tries again.
                return "";
            }
        }

        return AdInfo.userAgent;
    }

    /** The cached display density factor, -1 until it is first set */
    private static float displayDensity = -1;

    /**
     * When an Activity is started, we need to cache the scale factor used to resolve one pixel on
     * our device to devicePixels on the current display
     * 
     * @param densityFactor
     *            The current Density Factor assigned to the current Display/Screen
     * @return The cached Density Factor
     */
    protected static float setDisplayDensity(float densityFactor)
    {
        // -1 marks "unset"; only the first call stores a value, and later calls ignore their
        // argument and return the first density.
        if (AdInfo.displayDensity == -1)
        {
            AdInfo.displayDensity = densityFactor;
        }

        return AdInfo.displayDensity;
    }

    /**
     * Reads the size of the current display in screenPixels, using the cached display density
     * 
     * @param context
     *            The current Android Activity
     * @return An Integer array representing the width/height of the display in screenPixels, if
     *         found.
     */
    protected static int[] getDisplayDimensions(Context context)
    {
        // Needs setDisplayDensity to have run first; with the -1 sentinel every result comes out
        // negative. Example: 1080 x 1920 px at density 3.0 gives 360 x 640.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int screenWidth = AdInfo.convertToScreenPixels(display.getWidth());

        @SuppressWarnings("deprecation")
        int screenHeight = AdInfo.convertToScreenPixels(display.getHeight());
        
        return new int[] { screenWidth, screenHeight };
    }

    /**
     * Converts a value in "screenPixels", the abstract unit based on physical density of the screen,
     * to its actual number of pixels on this device based on the current display density setting
     * 
     * @param density
     *            The screenPixels size to convert
     * @return The number of pixels required to relatively map to units of density
     */
    protected static int convertToDevicePixels(int density)
    {
        // Adding 0.5 before the cast rounds half up for non-negative results. Example: 33 * 1.5 =
        // 49.5, which becomes 50.
        return (int) ((density * AdInfo.displayDensity) + 0.5F);
    }

    /**
     * Converts a value in "devicePixels", the abstract unit based on physical density of the screen,
     * to its actual number of pixels on this device based on the current display density setting
     * 
     * @param density
     *            The devicePixels size to convert
     * @return The number of pixels required to relatively map to units of density
     */
    public static int convertToScreenPixels(double density)
    {
        // Example: 1080 / 3.0 + 0.5 = 360.5, which truncates to 360.
        return (int) ((density / AdInfo.displayDensity) + 0.5);
    }

}
