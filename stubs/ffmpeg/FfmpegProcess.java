// Part of the stand-ins for the app's ffmpeg runners (ffmpeg.FfmpegExecutor and RxFFmpeg), whose
// native ffmpeg library the build cannot have: the one place that starts the machine's ffmpeg
// program and follows its progress.
package ffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FfmpegProcess {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    public interface Listener {
        /** timeUs: output time encoded so far; inputUs: the longest input duration seen, or 0. */
        void onTime(long timeUs, long inputUs);
    }

    private FfmpegProcess() {
    }

    /** Starts ffmpeg with args (no leading "ffmpeg"; empty words dropped), overwriting the output, progress on stdout. */
    public static Process start(List<String> args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-y");
        command.add("-nostdin");
        command.add("-nostats");
        command.add("-progress");
        command.add("pipe:1");
        for (String arg : args) {
            if (!arg.isEmpty()) {
                command.add(arg);
            }
        }
        Log.d("ffmpeg", String.join(" ", command));
        return new ProcessBuilder(command).start();
    }

    /** Reports progress until ffmpeg ends; returns its exit status. */
    public static int follow(final Process process, Listener listener) throws IOException, InterruptedException {
        final AtomicLong inputUs = new AtomicLong();
        final StringBuilder log = new StringBuilder();
        Thread errReader = new Thread(() -> {
            try (BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                for (String line; (line = err.readLine()) != null; ) {
                    Matcher m = DURATION.matcher(line);
                    if (m.find()) {
                        long us = (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                                + Double.parseDouble(m.group(3))) * 1_000_000);
                        inputUs.set(Math.max(inputUs.get(), us));
                    }
                    log.append(line).append('\n');
                }
            } catch (IOException ignored) {
            }
        });
        errReader.start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                if (line.startsWith("out_time_us=")) {
                    try {
                        listener.onTime(Long.parseLong(line.substring("out_time_us=".length())), inputUs.get());
                    } catch (NumberFormatException ignored) {
                        // "N/A" before the first frame
                    }
                }
            }
        }
        int status = process.waitFor();
        errReader.join();
        if (status != 0) {
            Log.e("ffmpeg", "exit " + status + "\n" + log);
        }
        return status;
    }
}
