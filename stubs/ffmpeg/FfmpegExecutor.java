// Stand-in for the app's ffmpeg wrapper (ffmpeg.FfmpegExecutor), whose native ffmpeg library is not
// among the libraries the build can have: runs the machine's ffmpeg program instead.
package ffmpeg;

import java.util.Arrays;
import java.util.List;

public class FfmpegExecutor {
    /**
     * Runs ffmpeg with args (the command line without a leading "ffmpeg", split on spaces) on a
     * background thread. Every callback comes on that thread: progress as the encoded time over
     * durationUs, then onSuccess() or onFailure() from ffmpeg's exit status.
     */
    public static void execute(String args, final long durationUs, final FfmpegCallback callback) {
        execute(args.split(" "), durationUs, callback);
    }

    /** The same with the command line given word by word, so a word (a path) may hold spaces. */
    public static void execute(String[] args, final long durationUs, final FfmpegCallback callback) {
        final List<String> argList = Arrays.asList(args);
        Thread thread = new Thread(() -> {
            int status;
            try {
                status = FfmpegProcess.follow(FfmpegProcess.start(argList), (timeUs, inputUs) -> {
                    if (durationUs > 0) {
                        callback.onProgress(Math.min(1f, Math.max(0f, (float) timeUs / durationUs)));
                    }
                });
            } catch (Exception e) {
                status = -1;
            }
            if (status == 0) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }, "ffmpeg");
        thread.setDaemon(true);
        thread.start();
    }
}
