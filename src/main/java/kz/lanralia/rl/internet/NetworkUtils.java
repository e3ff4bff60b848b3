package kz.lanralia.rl.internet;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Вспомогательный класс для выполнения сетевых запросов.
 * Этот класс использует OkHttp для выполнения HTTP-запросов и получения ответов.
 */
public class NetworkUtils {

    /**
     * Выполняет HTTP GET запрос к заданному URL и возвращает тело ответа в виде строки.
     *
     * Этот метод использует ресурс AutoCloseable для автоматического закрытия HTTP-ответа.
     *
     * @param url URL для выполнения запроса.
     * @return Тело ответа в виде строки или пустая строка, если тело ответа равно null.
     * @throws IOException В случае ошибки при выполнении запроса или если код ответа не успешный.
     */
    public static String fetchData(String url) throws IOException {
        // Создаем клиент OkHttp для выполнения запроса
        OkHttpClient client = new OkHttpClient();

        // Создаем объект запроса с заданным URL
        Request request = new Request.Builder()
                .url(url)
                .build();

        // Выполняем запрос синхронно и получаем объект ответа
        // Используем ресурс AutoCloseable для автоматического закрытия ответа
        try (Response response = client.newCall(request).execute()) {
            // Проверяем успешность запроса (код ответа >= 200 и < 300)
            if (!response.isSuccessful()) {
                // Если код ответа не успешный, выбрасываем исключение
                throw new IOException("Қате код: " + response.code());
            }

            // Получаем тело ответа
            ResponseBody responseBody = response.body();

            // Возвращаем тело ответа в виде строки или пустую строку, если тело ответа равно null
            return responseBody != null ? responseBody.string().trim() : "";
        }
    }
}
