/*
 * Downloads a page in the background, reduces it to plain text and shows it in a scrollable
 * dialog. The dialog's buttons either open the login screen or close the app's task.
 * loadAndShowDialog does the network work on a private single-thread executor and hands the text
 * to showTextDialog through a main-thread Handler, because the dialog has to be built on the UI
 * thread. The context given to the constructor must be an Activity, because the close button casts
 * it to one.
 */
package kz.lanralia.rl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HtmlTextDialogLoader {
    private final Context context;
    /**
     * There is one worker thread, so repeated calls run one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HtmlTextDialogLoader(Context context) {
        this.context = context;
    }

    public void loadAndShowDialog(String url) {
        executor.execute(() -> {
            try {
                StringBuilder result = new StringBuilder();
                URL urlObj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                conn.setRequestMethod("GET");
                // Connecting and reading each give up after 5 seconds, which lands in the catch
                // below.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line).append("\n");
                }

                reader.close();
                conn.disconnect();

                // убираем HTML-теги
                String text = result.toString()
                        .replaceAll("<[^>]*>", "")
                        .replaceAll("Untitled", "")
                        .trim();

                // Tags were stripped by a simple pattern, so "<b>Hi</b>" becomes "Hi". The word
                // Untitled was dropped wherever it appears, and the surrounding whitespace
                // trimmed.
                mainHandler.post(() -> showTextDialog(text));
            } catch (Exception e) {
                Log.e("HtmlTextDialogLoader", "Error loading HTML", e);
                // On failure the dialog still opens, showing the connection error text followed by
                // the exception message.
                mainHandler.post(() -> showTextDialog(context.getString(R.string.msg_connection_error) + e.getMessage()));
            }
        });
    }

    private void showTextDialog(String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(16f);
        textView.setPadding(16, 30, 16, 30);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(textView);

        new AlertDialog.Builder(context)
                .setTitle(R.string.lbl_pp)
                .setView(scrollView)
                .setPositiveButton(R.string.lbl_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Accepting opens LoginActivity on top, and the screen that showed the
                        // dialog is not finished.
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.ttl_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Activity activity = (Activity) context;
                        activity.finishAffinity();
                    }
                })
                .show();
    }
}
