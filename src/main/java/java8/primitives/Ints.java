/*
 * Int helpers: unsigned widening (-1 becomes 4294967295), a comparison returning -1, 0 or 1, and
 * plain wrapping addition.
 */
package java8.primitives;

public final class Ints
{
    public static long toUnsignedLong( int value )
    {
        return value & 0xFFFFFFFFL;
    }

    public static int compare( int x, int y )
    {
        return x < y ? -1 : x == y ? 0 : 1;
    }

    public static int add( int x, int y )
    {
        return x + y;
    }
}
