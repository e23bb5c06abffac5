package com.renvator.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvator.sdk.AdInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Receives the install referrer broadcast and reports the install only when the referrer names the
 * expected source and carries a campaign.
 */
public class RenvatorInstallReceiver extends BroadcastReceiver
{

    /** The connection and read timeout used by Renvator */
    private static int timeout = 15000;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String referralData = intent.getStringExtra("referrer");

        // A missing or empty referrer ends processing without any network call.
        if (referralData == null || referralData.length() <= 0)
        {
            return;
        }

        // Decoding happens before splitting, so encoded separators count. Example:
        // "utm_source%3DX%26utm_campaign%3D7" becomes "utm_source=X&utm_campaign=7".
        referralData = URLDecoder.decode(referralData);

        HashMap<String, String> nameValuePairs = new HashMap<String, String>();
        String[] paramArray = referralData.split("&");

        for (String param : paramArray)
        {
            String[] nameValuePair = param.split("=");

            // Parameters without exactly one '=' are dropped, such as "flag" or "a=b=c"; a
            // repeated name keeps its last value.
            if (nameValuePair.length == 2)
            {
                nameValuePairs.put(nameValuePair[0], nameValuePair[1]);
            }
        }

        String source = nameValuePairs.get("utm_source");
        String appId = nameValuePairs.get("utm_campaign");

        // Both null checks are evaluated before the &&, so equalsIgnoreCase only runs on a
        // non-null source; the match ignores case.
        if ((source != null) & (appId != null) && source.equalsIgnoreCase("Renvator"))
        {
            this.recordInstall(appId);
        }
    }

    /**
     * Once we've determined our referral campaign ID, perform a GET request from this broadcast
     * receiver so Renvator and the appropriate data services can record the installation of this
     * client application.
     * 
     * @param appId
     *            The appId of the Renvator ad which initiated the application install
     */
    private void recordInstall(final String appId)
    {
        // onReceive runs on the main thread, where network I/O is not allowed, so the request is
        // sent from a separate thread.
        Thread installRecorder = new Thread()
            {

                public void run()
                {
                    String requestString = "http://www.renvator.com/ad/installed";
                    InputStream in    = null;
                    HttpURLConnection connection = null;

                    try
                    {
                        URL url = new URL(requestString);

                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        // The 15 s limit applies separately to connecting and to reading.
                        connection.setConnectTimeout(RenvatorInstallReceiver.timeout);
                        connection.setReadTimeout(RenvatorInstallReceiver.timeout);

                        // set the X-Renvator-AppId header so we can associate this install to a
                        // particular advertising campaign
                        connection.addRequestProperty("X-Renvator-AppId", appId);

                        // connect and read the response, if any
                        connection.connect();

                        in = connection.getInputStream();

                        // no response to the GET request, could have failed
                        if (in == null)
                        {
                            Log.w(AdInfo.LOG, "Attempted to record app install, however Renvator did not respond");
                        }
                    }
                    catch (Exception e)
                    {
                        Log.w(AdInfo.LOG, "Could not record the install, Renvator server unreachable");
                    }
                    finally
                    {
                        // Stream and connection are released whether the request succeeded or
                        // threw.
                        if (in != null)
                        {
                            try
                            {
                                in.close();
                            }
                            catch(IOException e) {}
                            
                        }

                        if (connection != null)
                        {
                            connection.disconnect();
                        }
                    }
                }
            };

        // spawn the new thread
        installRecorder.start();
    }

}
