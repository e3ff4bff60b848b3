package kz.lanralia.rl.internet;

import java.io.IOException;

import kz.lanralia.rl.Main;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends GET Main.mainURL + path + ".php" + params off the main thread; the callback runs on
 * OkHttp's thread with the reply body or the error.
 */
public class WebService {
    public interface Callback {
        void onSuccess(String response);
        void onError(String error);
    }

    public static void sendRequest(String path, String params, Callback callback) {
        // params is appended as it stands, so a query must bring its own leading "?" and its own
        // escaping. A new client is built for each call.
        Request request = new Request.Builder().url(Main.mainURL + path + ".php" + params).build();
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport failures land here, and the message can be null.
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse for any HTTP reply, so error pages also reach onSuccess.
                // The try block closes the body, and a missing body is passed on as "".
                try (ResponseBody body = response.body()) {
                    callback.onSuccess(body != null ? body.string() : "");
                }
            }
        });
    }
}
