/*
 * Groups independent static helpers that share no state: packing an audio header with two long
 * values, span and URI checks, an RTP data spec, file text reading, character and radix checks,
 * and resuming a continuation with a finished task's result.
 */
package app.media;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import ranges.IntRange;

import runtime.Intrinsics;
import runtime.Result;

import coroutines.CancellableContinuation;
import coroutines.ContextSupport;
import coroutines.DisposableHandle;

import dispatch.DispatchedContinuation;
import dispatch.ThreadContext;

import coroutines.Continuation;
import coroutines.CoroutineContext;

import platform.SuppressStrategy;

public class MediaUtils {
    public static ArrayList<String> isFreeList;
    public static ArrayList<String> imageList;
    public static ArrayList<String> nameList;
    public static ArrayList<String> sizeList;
    public static ArrayList<String> zipList;

    public static List<byte[]> buildAudioChunks(byte[] header) {
        // Header bytes 10..11 hold a sample count at 48 kHz, converted here to nanoseconds.
        int sampleCount = ((header[11] & 0xFF) << 8) | (header[10] & 0xFF);
        // Multiplying by 1e9 as a long before dividing keeps precision. For example, a count of
        // 312 gives 312000000000 / 48000 = 6500000 ns.
        long durationNs = sampleCount * 1000000000L / 48000L;
        List<byte[]> chunks = new ArrayList<>(3);
        chunks.add(header);
        chunks.add(longToBytes(durationNs));
        chunks.add(longToBytes(80000000));
        return chunks;
    }

    /**
     * Writes the eight bytes in the device's native byte order.
     */
    public static byte[] longToBytes(long value) {
        return ByteBuffer.allocate(Long.SIZE / Byte.SIZE)
                .order(ByteOrder.nativeOrder()).putLong(value).array();
    }

    public static void setUniqueSpan(Spannable spannable, Object what, int start, int end, int flags) {
        // Only an existing span of the same class with exactly the same start, end and flags is
        // removed first. Repeated calls therefore leave one such span instead of stacking copies.
        for (Object existing : spannable.getSpans(start, end, what.getClass())) {
            if (spannable.getSpanStart(existing) == start
                    && spannable.getSpanEnd(existing) == end
                    && spannable.getSpanFlags(existing) == flags) {
                spannable.removeSpan(existing);
            }
        }
        spannable.setSpan(what, start, end, flags);
    }

    public static boolean isMediaStoreUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    public static DataSpec createRtpSource(int port) {
        Uri uri = Uri.parse(Util.formatInvariant("%s:%d", "rtp://0.0.0.0", port));
        return new DataSpec(uri);
    }

    public static String readFileText(String path) {
        try {
            FileInputStream inputStream = new FileInputStream(new File(path));
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String readLine;
            // Line breaks are dropped, so the lines are joined with nothing between them. Any
            // error, including a missing file, returns an empty string.
            while ((readLine = reader.readLine()) != null) {
                stringBuilder.append(readLine);
            }
            inputStream.close();
            return stringBuilder.toString();
        } catch (Throwable ex) {
            return "";
        }
    }

    public static final void addSuppressed(Throwable e, Throwable exception) {
        Intrinsics.checkNotNullParameter(e, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // Throwable.addSuppressed rejects self-suppression, so the same object is skipped rather
        // than throwing.
        if (e != exception) {
            SuppressStrategy.current.addSuppressed(e, exception);
        }
    }

    public static final boolean isOneOrTwo(int value) {
        return value == 1 || value == 2;
    }

    public static boolean isValidSize(int w, int h) {
        // Integer.MIN_VALUE in either dimension is rejected. Otherwise a width up to 512 and a
        // height up to 384 pass, with no lower bound.
        return w != Integer.MIN_VALUE && h != Integer.MIN_VALUE && w <= 512 && h <= 384;
    }

    public static final boolean isWhitespaceChar(char c) {
        // isSpaceChar adds Unicode space separators such as U+00A0, which isWhitespace excludes.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    public static final int positiveMod(int value, int d) {
        int remainder = value % d;
        // Java's % keeps the dividend's sign, so -7 mod 3 gives -1, which is shifted to 2. For a
        // positive d the result lies in 0..d-1.
        return remainder < 0 ? remainder + d : remainder;
    }

    public static final int checkRadix(int radix) {
        IntRange range = new IntRange(2, 36);
        // Only 2 through 36 inclusive pass, the radix range of Character digit conversion;
        // anything else throws IllegalArgumentException.
        if (!(2 <= radix && radix < 37)) {
            StringBuilder message = new StringBuilder("radix ").append(radix).append(" was not in valid range ");
            message.append(range);
            throw new IllegalArgumentException(message.toString());
        }
        return radix;
    }

    public static final boolean charsEqualIgnoreCase(char charAtIndex1, char charAtIndex2, boolean ignoreCase) {
        if (charAtIndex1 == charAtIndex2) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upper1 = Character.toUpperCase(charAtIndex1);
        char upper2 = Character.toUpperCase(charAtIndex2);
        // Comparing the lowercase of both uppercase forms also matches characters whose uppercase
        // forms differ but whose lowercase forms agree.
        return upper1 == upper2 || Character.toLowerCase(upper1) == Character.toLowerCase(upper2);
    }

    // Resumes the delegate with the task's result; when requested, inside the delegate's thread context.
    public static final <T> void dispatchResume(CancellableContinuation<? super T> continuation,
                                                Continuation<? super T> delegate, boolean undispatched) {
        Object state = continuation.takeState();
        Throwable exception = continuation.getExceptionalResult(state);
        // A stored exception is delivered as a Result.Failure; otherwise the decoded success value
        // is passed unchanged.
        Object result = exception != null ?
                new Result.Failure(exception) : continuation.getSuccessfulResult(state);
        if (undispatched) {
            // The undispatched path requires a DispatchedContinuation; any other delegate fails
            // this cast.
            DispatchedContinuation dispatched = (DispatchedContinuation) delegate;
            Continuation wrapped = dispatched.continuation;
            Object countOrElement = dispatched.countOrElement;
            CoroutineContext context = wrapped.getContext();
            Object oldValue = ThreadContext.updateThreadContext(context, countOrElement);
            // NO_THREAD_ELEMENTS means the context changed no thread state, so no
            // undispatched-completion handle is created.
            DisposableHandle cleanup = oldValue != ThreadContext.NO_THREAD_ELEMENTS
                    ? ContextSupport.updateUndispatchedCompletion(wrapped, context, oldValue) : null;
            try {
                dispatched.continuation.resumeWith(result);
                return;
            } finally {
                // Restoring runs even when resuming throws, whenever there is no handle or its
                // clearThreadContext returns true.
                if (cleanup == null || cleanup.clearThreadContext()) {
                    ThreadContext.restoreThreadContext(context, oldValue);
                }
            }
        } else {
            delegate.resumeWith(result);
        }
    }

}
