package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

/**
 * Copies the file at the given path into a new file in the app's cache dir, off the main thread,
 * and hands the copy's path to the listener on the main thread. A failed copy hands over null.
 */
public class FileCopyTask extends AsyncTask<String, Void, String> {

    private final Context context;
    private Listener listener;

    public FileCopyTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public FileCopyTask setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected String doInBackground(String... paths) {
        File copy = ImageFiles.copyUriToTempFile(context, context.getContentResolver(), Uri.fromFile(new File(paths[0])));
        return copy == null ? null : copy.getAbsolutePath();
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
