// Stand-in for RxFFmpeg's RxFFmpegSubscriber (io.microshow.rxffmpeg), not served by the registry:
// turns the stream of RxFFmpegInvoke.runCommandRxJava into the four callbacks its subclasses get.
package io.microshow.rxffmpeg;

import io.reactivex.subscribers.DisposableSubscriber;

public abstract class RxFFmpegSubscriber extends DisposableSubscriber<RxFFmpegInvoke.Progress> {
    public abstract void onFinish();

    /** progress: percent done; progressTime: output time encoded so far, in microseconds. */
    public abstract void onProgress(int progress, long progressTime);

    /**
     * Never called in this stub, unlike RxFFmpeg, which calls it when a run is cancelled.
     */
    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onNext(RxFFmpegInvoke.Progress progress) {
        onProgress(progress.progress, progress.progressTime);
    }

    @Override
    public void onError(Throwable error) {
        onError(error.getMessage());
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}
