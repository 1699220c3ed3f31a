// Stand-in for the app's ffmpeg wrapper's callback (ffmpeg.FfmpegCallback), whose native library
// is not among the libraries the build can have: told the progress and the end of one ffmpeg run.
package ffmpeg;

public interface FfmpegCallback {
    void onSuccess();

    /** The fraction, 0 to 1, of the expected duration that has been encoded. */
    void onProgress(float fraction);

    void onFailure();
}
