package app.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the file at the given path into a new file in the app's cache dir, off the main thread,
 * and hands the copy's path to the listener on the main thread. A failed copy hands over null.
 */
public class FileCopyTask extends AsyncTask<String, Void, String> {

    private static final String TAG = FileCopyTask.class.getSimpleName();
    private final File cacheDir;
    private Listener listener;

    public FileCopyTask(Context context) {
        this.cacheDir = context.getCacheDir();
    }

    public FileCopyTask setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected String doInBackground(String... paths) {
        try {
            File copy = File.createTempFile("image", ".jpg", cacheDir);
            try (InputStream in = new FileInputStream(paths[0]);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[4 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            Logger.logException(TAG, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (listener != null) {
            listener.onComplete(path);
        }
    }

    public interface Listener {
        void onComplete(String path);
    }
}
