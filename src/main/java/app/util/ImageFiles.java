/*
 * Moves images between content URIs, the app cache and the app's external Pictures folder.
 * copyUriToTempFile streams the bytes behind a URI into a new temp file in the cache directory.
 * createImageFile returns a timestamped JPEG path inside getPicturesDirectory without creating the
 * file. getPathFromUri maps a URI to a file path through the media DATA column. The instance
 * methods use the Context given to the constructor, and the date and time formats come from
 * TripHelper's shared instance.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import app.api.TripHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import production.easy.customer.R;

public class ImageFiles {

    private static final String TAG = "ImageFiles";
    private final Context context;
    private final TripHelper dateTimeFormatter = TripHelper.getInstance();

    public ImageFiles(Context context) {
        this.context = context;
    }

    /**
     * Closes the stream and discards any error, so cleanup in the finally block cannot replace the
     * outcome of the copy.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns null for a null URI, and also when opening or copying fails; the failure is logged
     * first.
     */
    public static File copyUriToTempFile(Context context, ContentResolver contentResolver, Uri uri) {
        ParcelFileDescriptor filedsc = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        File result = null;

        if(uri == null)
            return null;

        try {
            filedsc = contentResolver.openFileDescriptor(uri, "r");
            FileDescriptor fd = filedsc.getFileDescriptor();
            inputStream = new FileInputStream(fd);
            String path = createTempImageFile(context);
            outputStream = new FileOutputStream(path);
            // Copies in 4 KB chunks until read returns -1, writing only the bytes actually read in
            // each pass.
            byte[] buffer = new byte[4*1024];
            int read;
            while((read = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, read);
            result = new File(path);

        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            // The streams are closed before the descriptor they were built on.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            closeQuietly(filedsc);
        }

        return result;
    }
    private static String createTempImageFile(Context context) throws IOException {
        // createTempFile puts a random part between the prefix and the suffix, and the suffix has
        // no dot, so names look like image<digits>tmp.
        File image = File.createTempFile("image", "tmp", context.getCacheDir());
        return image.getAbsolutePath();
    }
    public File createImageFile()  {

        Date date = new Date();
        // Produces names like IMG_<date>_<time>.jpg, using whatever patterns TripHelper's
        // formatters hold.
        String imageFileName = "IMG_" + dateTimeFormatter.dateFormat.format(date) + "_" + dateTimeFormatter.timeFormat.format(date) + ".jpg";
        File albumFile = getPicturesDirectory();
        return new File(albumFile, imageFileName);
    }

    public File getPicturesDirectory()
    {
        File albumFile = null;
        String externalStorageState = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            albumFile = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // mkdirs also returns false when the folder already exists, so only a false result
            // with no folder on disk counts as failure. The method also returns null when storage
            // is not mounted or no external files directory is available.
            if (albumFile != null && !albumFile.mkdirs()) {
                if (!albumFile.exists()) {
                    Log.d("ImageFiles", "failed to create directory");
                    return null;
                }
            }
        } else {
            Log.v(context.getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return albumFile;
    }

    public String getPathFromUri(Uri uri)
    {
        String result;
        // With no cursor, the URI's own path is returned. Otherwise the first row's DATA column is
        // read. A missing column or an empty cursor makes getString throw, which is logged, shown
        // as a toast, and gives "".
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null)
            result = uri.getPath();
        else
        {
            cursor.moveToFirst();
            try
            {
                result = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            }
            catch (Exception exception)
            {
                Logger.logException(ImageFiles.class.getName(), exception);
                result = "";
                Toast.makeText(context, context.getResources().getString(R.string.error_get_image), Toast.LENGTH_SHORT).show();
            }
            cursor.close();
        }
        return result;
    }
}
