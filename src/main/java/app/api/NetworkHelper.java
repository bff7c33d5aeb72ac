package app.api;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import app.util.ApiConfig;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit and Gson for the backend and the Google web services, and the request bodies the
 * ApiService methods take.
 */
public class NetworkHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.parse("text/plain");
    private static final Gson gson = new Gson();
    private static final OkHttpClient client = new OkHttpClient();
    private static String baseUrl = ApiConfig.BASE_URL;
    private static Retrofit retrofit;

    /**
     * Later getRetrofit calls go to this URL.
     */
    public static synchronized void setBaseUrl(String url) {
        if (!url.equals(baseUrl)) {
            baseUrl = url;
            retrofit = null;
        }
    }

    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = createRetrofit(baseUrl);
        }
        return retrofit;
    }

    public static Retrofit createRetrofit(String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    public static Gson getGson() {
        return gson;
    }

    public static RequestBody toJsonBody(JSONObject jsonObject) {
        return RequestBody.create(JSON, jsonObject.toString());
    }

    /**
     * A text part of a multipart request; a null value is sent as an empty text.
     */
    public static RequestBody toTextBody(String value) {
        return RequestBody.create(TEXT, value == null ? "" : value);
    }

    /**
     * The image file at path as the multipart part named partName, typed by its file name.
     */
    public static MultipartBody.Part createImagePart(Context context, String path, String partName) {
        File file = new File(path);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody body = RequestBody.create(MediaType.parse(type == null ? "image/jpeg" : type), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), body);
    }

    public static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
                // Already closed or never opened: nothing left to release.
            }
        }
    }
}
