/*
 * Fires a GET request at a server script on a background thread and discards the response, logging
 * only failures. set_query starts the task with the script name and query, so, as with any
 * AsyncTask, an instance can run only once.
 */
package kz.lanralia.rl.internet;

import android.os.AsyncTask;
import android.util.Log;

import kz.lanralia.rl.Main;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WebDB extends AsyncTask<String, Void, Void> {
  public void set_query(String file, String query) {
    execute(file, query);
  }

  @Override
  protected Void doInBackground(String... params) {
    String url = Main.mainURL + params[0] + ".php" + params[1];

    Log.d("myLogs", "WebDB.url=" + url);

    Request request = new Request.Builder().url(url).build();
    OkHttpClient client = new OkHttpClient();

    try {
      // The body is never read; closing releases the connection.
      client.newCall(request).execute().close();
    } catch (Exception e) {
      Log.e("myLogs", "Error: " + e.getMessage());
    }

    return null;
  }
}
