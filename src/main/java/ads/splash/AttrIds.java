/*
 * Holds four public constant int arrays of ids, A through D, each in a fixed listed order. final
 * fixes only the array reference, so a change to any element is seen by every user of the class.
 */
package ads.splash;

public final class AttrIds {
    public static final int[] attrIdsA = { 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984 };

    public static final int[] attrIdsB = { 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969444, 2130969558, 2130969559 };

    public static final int[] attrIdsC = { 2130968648, 2130968649 };

    public static final int[] attrIdsD = { 2130968954, 2130969036, 2130969045, 2130969446, 2130969456, 2130969459, 2130969561 };
}
