/*
 * Long helpers for hashing, for signed and unsigned comparison, and for unsigned division. In the
 * unsigned forms, the 64 bits count as a value from 0 to 2^64 - 1.
 */
package java8.primitives;

import java.math.BigInteger;

public final class Longs
{
    public static int hashCode( long value )
    {
        return (int) (value ^ value >>> 32);
    }

    public static long divideUnsigned( long dividend, long divisor )
    {
        // A negative divisor is at least 2^63 as unsigned, so the quotient can only be 0 or 1.
        if ( divisor < 0L )
        {
            return compareUnsigned( dividend, divisor ) < 0 ? 0L : 1L;
        }
        if ( dividend > 0L )
        {
            return dividend / divisor;
        }
        // Reached for zero or negative dividends. toBigInteger adds 2^64 to negatives, so -1
        // becomes 18446744073709551615.
        return (toBigInteger( dividend ).divide( toBigInteger( divisor ) )).longValue();
    }

    private static BigInteger toBigInteger( long value )
    {
        if ( value >= 0L )
        {
            return BigInteger.valueOf( value );
        }
        int high = (int) (value >>> 32);
        int low = (int) value;

        return
                (BigInteger.valueOf( Ints.toUnsignedLong( high ) )).shiftLeft( 32 )
                        .add( BigInteger.valueOf( Ints.toUnsignedLong( low ) ) );
    }

    public static int compare( long x, long y )
    {
        return x < y ? -1 : x == y ? 0 : 1;
    }

    public static int compareUnsigned( long x, long y )
    {
        // Adding Long.MIN_VALUE flips the sign bit, turning unsigned order into signed order. For
        // -1 and 1 the operands become MAX_VALUE and MIN_VALUE + 1, so -1 ranks higher.
        return compare( x + Long.MIN_VALUE, y + Long.MIN_VALUE );
    }

    public static long add( long x, long y )
    {
        return x + y;
    }
}
