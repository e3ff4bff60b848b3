/*
 * Fetches the person list from the server on a background thread, loads it into Family and then
 * updates whichever screen started it. onPreExecute shows a progress bar on a LoginActivity or
 * Main context. doInBackground requests rl_get_persons.php and parses the JSON, returning an empty
 * string on success or a message otherwise. onPostExecute acts on that result. A supplied callback
 * replaces all post-execution screen handling, including hiding the progress bar, and silent skips
 * saving the owner and Main's follow-up actions.
 */
package kz.lanralia.rl.internet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.LoginActivity;
import kz.lanralia.rl.Main;
import kz.lanralia.rl.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPersons extends AsyncTask<String, Void, String> {
    /**
     * Held weakly so a finished activity can be collected; context may be null after get(), or
     * from the start when the caller gives none.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Optional; when non-null, onPostExecute only calls it and ignores the response text.
     */
    private final TaskCallback callback;
    /**
     * When true, Family is still loaded, but DB_OWNER is not stored and Main gets no follow-up;
     * the LoginActivity branch ignores this flag.
     */
    boolean silent;

    // Конструктор, принимающий контекст
    public DownloadPersons(Context context, TaskCallback callback, boolean silent) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
        this.silent = silent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Context context = contextRef.get();
        // Any other context type, or one already collected (null fails instanceof), gets no
        // progress indicator.
        if (context instanceof LoginActivity) {
            ((LoginActivity) context).showProgressBar(true);
        } else if (context instanceof Main) {
            ((Main) context).showProgressBar();
        }
    }

    @Override
    protected String doInBackground(String... main_json) {
        Context context = contextRef.get();

        String resp = "";

        // main_json[0] is appended as it is, so it must start with ? for its parameters to form
        // the query.
        String url = Main.mainURL +"rl/rl_get_persons.php" +
                main_json[0];

        Log.d("myLogs", "url=" + url);

        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient();

        try {
            Response response = client.newCall(request).execute();

            ResponseBody body = response.body();
            if (body != null) {
                // Trimmed so that a body of only whitespace counts as empty.
                resp = body.string().trim();
                if (!resp.isEmpty()) {
                    JSONObject j_obj = new JSONObject(resp);

                    JSONArray j_persons = j_obj.getJSONArray("persons");
                    // An empty persons array is reported with msg_empty_list instead of loading
                    // anything; onPostExecute compares against that exact text.
                    if (j_persons.length() > 0) {
                        // Family is loaded before the preference check, so silent runs still pass
                        // the data on.
                        Family.loadPersons(j_obj);

                        if (!silent && context != null) {
                            SharedPreferences sharedPref = context.getSharedPreferences("RELATIVES", Context.MODE_PRIVATE);

                            SharedPreferences.Editor ed = sharedPref.edit();
                            // Saves whatever Main.dbOwner holds at this moment; apply writes
                            // asynchronously.
                            ed.putInt("DB_OWNER", Main.dbOwner);
                            ed.apply();

                        }

                        // The empty string is the success signal that onPostExecute checks.
                        return "";
                    }
                    else
                        return text(context, R.string.msg_empty_list);
                }
                else
                    return text(context, R.string.msg_empty_response_returned);
            }
            else
                return text(context, R.string.msg_empty_response_returned);

        } catch (JSONException e) {
            // Covers a missing persons key or malformed body; the parser's message is appended to
            // the localized prefix.
            return text(context, R.string.msg_wrong_json) + e.getMessage();
        } catch (Exception e){
            // Any other failure, such as a network IOException, gets the connection-error prefix.
            return text(context, R.string.msg_connection_error) + e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        Context context = contextRef.get();

        // Вызов метода обратного вызова
        if (callback != null) {
            callback.onTaskCompleted();
        } else {
            // Without a callback, a LoginActivity closes itself on success and shows any error as
            // a toast.
            if (context instanceof LoginActivity) {
                ((LoginActivity) context).showProgressBar(false);
                if (response.isEmpty())
                    ((LoginActivity) context).finish();
                else
                    Toast.makeText(context, response, Toast.LENGTH_LONG).show();
            }
            else if (context instanceof Main) {
                ((Main) context).hideProgressBar();

                if (!silent) {
                    if (response.isEmpty())
                        ((Main) context).doAfterDownload();
                    else if (response.equals(context.getString(R.string.msg_empty_list))) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                    else {
                        // Any other error appears in a dialog whose only button closes every
                        // activity of the task via finishAffinity.
                        final AlertDialog.Builder AD = new AlertDialog.Builder(context);

                        AD.setTitle(R.string.msg_attention)
                                .setMessage(response)
                                .setNegativeButton(context.getString(R.string.ttl_close), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        ((Main) context).finishAffinity();
                                    }
                                }).show();

                    }
                }
            }
        }
    }

    /** The text of that string, or only its id when there is no context left to show it in. */
    private static String text(Context context, int id) {
        return context == null ? String.valueOf(id) : context.getString(id);
    }
}
