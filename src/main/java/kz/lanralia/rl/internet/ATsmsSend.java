/*
 * Sends a GET request to the SMS send endpoint on a background thread, appending the first
 * argument to the fixed query, and returns the response body; any exception leaves the default
 * string as the result.
 */
package kz.lanralia.rl.internet;

import android.os.AsyncTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ATsmsSend extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... try_sms) {
        String resp = "{response:0}";

        // The URL already has a query, so the argument must begin with & for its parameters to
        // join the charset one.
        String url = "https://smsc.kz/sys/send.php?charset=utf-8" +
                try_sms[0];

        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient();

        try {
            Response response = client.newCall(request).execute();
            resp = response.body().string();
        }
        catch (Exception e){}

        return resp;
    }
}
