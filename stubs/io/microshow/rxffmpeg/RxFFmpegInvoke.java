// Stand-in for RxFFmpeg's RxFFmpegInvoke (io.microshow.rxffmpeg), whose native ffmpeg library is
// not served by the registry: runs the machine's ffmpeg program (the same runner as
// ffmpeg.FfmpegExecutor) and hands its progress on as an RxJava 2 Flowable.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ffmpeg.FfmpegProcess;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /**
     * Runs ffmpeg with the command words (a leading "ffmpeg" is skipped) on an io thread. Progress,
     * then completion or the error, arrive on the main looper; cancelling ends the process.
     */
    public Flowable<Progress> runCommandRxJava(String[] command) {
        final List<String> args = new ArrayList<>(Arrays.asList(command));
        if (!args.isEmpty() && args.get(0).equals("ffmpeg")) {
            args.remove(0);
        }
        final long limitUs = lastDurationArg(args);
        return Flowable.<Progress>create(emitter -> {
            Process process = FfmpegProcess.start(args);
            emitter.setCancellable(process::destroy);
            int status = FfmpegProcess.follow(process, (timeUs, inputUs) -> {
                long totalUs = limitUs > 0 ? limitUs : inputUs;
                int percent = totalUs > 0 ? (int) Math.min(100, Math.max(0, timeUs * 100 / totalUs)) : 0;
                emitter.onNext(new Progress(percent, Math.max(0, timeUs)));
            });
            if (status == 0) {
                emitter.onComplete();
            } else {
                emitter.tryOnError(new RuntimeException("ffmpeg exited with status " + status));
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(runnable -> new Handler(Looper.getMainLooper()).post(runnable)));
    }

    /** The output length an "-t seconds" argument sets, in microseconds, or 0 without one. */
    private static long lastDurationArg(List<String> args) {
        long us = 0;
        for (int i = 0; i + 1 < args.size(); i++) {
            if (args.get(i).equals("-t")) {
                try {
                    us = (long) (Double.parseDouble(args.get(i + 1)) * 1_000_000);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return us;
    }

    /** One progress report: percent done, and the output time encoded so far in microseconds. */
    public static final class Progress {
        final int progress;
        final long progressTime;

        Progress(int progress, long progressTime) {
            this.progress = progress;
            this.progressTime = progressTime;
        }
    }
}
