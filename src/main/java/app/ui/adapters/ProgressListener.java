/*
 * Implementers get four callbacks: progress values arrive as floats, and mode changes as a
 * boolean.
 */
package app.ui.adapters;

/**
 * Hears CustomCircularProgressView's animation events.
 */
public interface ProgressListener {

    void onStart();

    void onIndeterminateChanged(boolean indeterminate);

    void onProgressComplete(float progress);

    void onProgress(float progress);
}
