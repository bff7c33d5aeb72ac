package app.util;

import android.Manifest;
import android.os.Build;

/**
 * App-wide settings. The two URLs are plain static fields so that the server's settings (and a
 * run against another server) can replace them.
 */
public class AppConfig {

    /**
     * Prefix of every image path the server sends; replaced by the server's image_base_url.
     */
    public static String imageBaseUrl = "";

    /**
     * Base URL of the Google web services (directions, distance matrix).
     */
    public static String MAPS_BASE_URL = "https://maps.googleapis.com/";

    /**
     * Asked together with the camera before a document picture is picked.
     */
    public static final String IMAGE_PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Asked together with the camera before the profile picture is changed.
     */
    public static final String PERMISSION_GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS;
}
