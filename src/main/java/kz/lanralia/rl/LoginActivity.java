/*
 * Login screen that asks for a name and a birthday, checks them locally, and then asks the server
 * whether a family database exists for them. The BaseId task sends the request off the UI thread.
 * In onPostExecute, when a database is found, it stores the server's name and the birthday in Main
 * and in the RELATIVES preferences. In both outcomes it then announces the result through a local
 * broadcast and closes the screen. Family.loadPersons later uses those Main values to find the
 * current user. Back and the exit button both close the whole task instead of returning to an
 * earlier screen.
 */
package kz.lanralia.rl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private String questionName, questionBirthDay;
    private EditText etName, etBirthday;
    private SharedPreferences mSettings;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Button btnCreate = findViewById(R.id.button);
        btnCreate.setOnClickListener(this);

        Button btnExit = findViewById(R.id.exit);
        btnExit.setOnClickListener(this);

        etName = findViewById(R.id.etAA);
        etName.addTextChangedListener(nameTextWatcher);

        etBirthday = findViewById(R.id.etBirthDay);
        etBirthday.addTextChangedListener(birthdayTextWatcher);

        this.setTitle(R.string.ttl_enter);
        progressBar = findViewById(R.id.progressBar);

        // LOGIN
        mSettings = getSharedPreferences("RELATIVES", Context.MODE_PRIVATE);
    }
    @Override
    public void onResume() {
        // The fields are cleared and the name field focused on every return to this screen, so
        // nothing typed earlier survives.
        super.onResume();
        etName.setText("");
        etBirthday.setText("");
        etName.requestFocus();
    }
    @Override
    public void onBackPressed() {
        finishAffinity();
    }
    private final TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Validates the whole field on every keystroke. An invalid name keeps its error mark
            // until a later edit passes Utils.checkAA.
            String input = etName.getText().toString();
            if(!Utils.checkAA(input)) {
                etName.setError(getString(R.string.msg_err_name));
                etName.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };
    private final TextWatcher birthdayTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String input = s.toString();
            int length = input.length();

            // Inserts dots after the second and fifth characters as the user types. Example: "123"
            // becomes "12.3" with the cursor at 4, and "12.345" becomes "12.34.5" with the cursor
            // at 7. setText fires this watcher again, but on that second pass the inserted dot
            // makes both checks fail, so it stops.
            if (length >= 3 && input.charAt(2) != '.') {
                String newText = input.substring(0, 2) + "." + input.substring(2);
                etBirthday.setText(newText);
                etBirthday.setSelection(4);
            } else
            if (length >= 6 && input.charAt(5) != '.') {
                String newText = input.substring(0, 5) + "." + input.substring(5);
                etBirthday.setText(newText);
                etBirthday.setSelection(7);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onClick(View v) {
        // The checks run in order, and the first failure marks its field and stops. They are: an
        // empty name, a name shorter than Main.minNameLength, a name that Utils.checkAA rejects,
        // and a birthday that Utils.normalizeDate leaves empty.
        if (v.getId() == R.id.button) {
            questionName = etName.getText().toString().trim();
            // questionBirthDay keeps the normalized form, and only the request below receives it
            // converted by Utils.toYYYYMMDD.
            questionBirthDay = Utils.normalizeDate(etBirthday.getText().toString().trim());
            if (questionName.isEmpty()) {
                etName.setError(getString(R.string.err_name_empty));
                etName.requestFocus();
                return;
            }
            if (questionName.length() < Main.minNameLength) {
                etName.setError(getString(R.string.msg_name_too_short));
                etName.requestFocus();
                return;
            }
            if(!Utils.checkAA(questionName)) {
                etName.setError(getString(R.string.msg_err_name));
                etName.requestFocus();
                return;
            }
            if (questionBirthDay.isEmpty()) {
                etBirthday.setError(getString(R.string.err_birthday_empty));
                etBirthday.requestFocus();
                return;
            }
            // check if the db exists and send the name + birthday
            new BaseId().execute(questionName.trim(), Utils.toYYYYMMDD(questionBirthDay));
        } else
        if (v.getId() == R.id.exit) {
            // Exit closes every activity of the task, as Back does.
            finishAffinity();
        }
    }

    /**
     * Runs the database lookup. doInBackground returns the raw reply, an empty string when the
     * body is missing, or a connection error text. onPostExecute tells these apart by whether the
     * string is empty and whether it contains "{".
     */
    @SuppressLint("StaticFieldLeak")
    private class BaseId extends AsyncTask<String, Void, String> {
        /**
         * These fields keep the parameters, so onPostExecute can store the birthday in the same
         * converted form that was sent.
         */
        String name, birthday;

        @Override
        protected String doInBackground(String... params) {
            name = params[0];
            birthday = params[1];
            // The name and birthday are put into the query string as given.
            String url = Main.mainURL + "rl/rl_get_base2.php?aa=" + name + "&birthday=" + birthday;
            Request request = new Request.Builder().url(url).build();
            OkHttpClient client = new OkHttpClient();
            ResponseBody responseBody = null;
            // This default is always replaced: by the body, by an empty string when there is no
            // body, or by the error text.
            String sResponse = "{response:0}";
            try {
                Response response = client.newCall(request).execute();
                responseBody = response.body();
                if (responseBody != null) sResponse = responseBody.string(); else sResponse = "";
            } catch (Exception e) {
                sResponse = getString(R.string.msg_connection_error) + e.getMessage();
            }
            return sResponse;
        }

        @Override
        protected void onPostExecute(String sResponse) {
            // An empty reply is only logged, and the screen stays as it is with no message to the
            // user.
            if(sResponse.isEmpty()) {
                Log.e("myLogs", "Интернеттен бос жауап келіп жатыр!");
                return;
            }
                Log.d("myLogs", "sResponse="+sResponse);
            if (!sResponse.contains("{")) {
                // no connection, or a reply with no JSON in it
                Toast.makeText(LoginActivity.this, sResponse, Toast.LENGTH_LONG).show();
                return;
            }
            // Everything before the first brace is dropped, so a reply such as "ok{...}" parses as
            // its JSON part.
            String s = sResponse.substring(sResponse.indexOf("{"));
            JSONObject jsonRootObject;
            try {
                jsonRootObject = new JSONObject(s);
                // A database counts as found only when both gid and name are present. Main.aa then
                // takes the name as the server spells it.
                if (jsonRootObject.has("gid") && jsonRootObject.has("name")) {
                    int gid = jsonRootObject.getInt("gid");
                    String name1 = jsonRootObject.getString("name");
                    Log.d("myLogs", "name1="+name1);
                    Main.aa = name1;
                    Main.birthday = birthday;
                    SharedPreferences.Editor ed = mSettings.edit();
                    ed.putString("LOGIN", name1);
                    ed.putString("BIRTHDAY", birthday);
                    ed.apply();
                    // The result goes out as a local broadcast with action
                    // kz.aqan.DATA_FROM_PERSON_FRAGMENT, and only this branch carries BASE_ID.
                    Intent intent = new Intent("kz.aqan.DATA_FROM_PERSON_FRAGMENT");
                    intent.setPackage("kz.lanralia.rl");
                    intent.putExtra("BASE_ID", gid);
                    intent.putExtra("NAME", name1);
                    intent.putExtra("BIRTHDAY", birthday);
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                } else {
                    Log.d("myLogs", "onPostExecute база табылмады");
                    // no database found: pass on the entered name and birthday
                    Intent intent = new Intent("kz.aqan.DATA_FROM_PERSON_FRAGMENT");
                    intent.setPackage("kz.lanralia.rl");
                    // Without a database, the broadcast carries the typed name and the normalized
                    // birthday rather than the converted one, and nothing is saved.
                    intent.putExtra("NAME", questionName);
                    intent.putExtra("BIRTHDAY", questionBirthDay);
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                }
                // Once the JSON has parsed, the screen closes in both branches.
                finish();
            } catch (JSONException e) {
                // A parse failure is logged and leaves the screen open.
                e.printStackTrace();
                Log.e("myLogs", "JSON өңдеуде қате шықты " + e.getMessage());
            }
            super.onPostExecute(s);
        }
    }
    /**
     * INVISIBLE hides the bar but keeps its space in the layout.
     */
    public void showProgressBar(boolean show) {
        if (show)
            progressBar.setVisibility(View.VISIBLE); // Show the progress bar
        else
            progressBar.setVisibility(View.INVISIBLE); // Hide the progress bar
    }
}
