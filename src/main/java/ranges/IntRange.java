package ranges;

/**
 * Closed range of ints from first to last; printed as "first..last".
 */
public final class IntRange {
    public final int first;
    public final int last;

    public IntRange(int first, int last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public String toString() {
        // Both ends are inclusive: new IntRange(1, 3) prints "1..3".
        return first + ".." + last;
    }
}
