/*
 * Hashes a double by XOR-folding the high and low halves of its bit pattern into an int.
 */
package java8.primitives;

public final class Doubles
{
    public static int hashCode( double value )
    {
        long bits = Double.doubleToLongBits( value );
        return (int) (bits ^ bits >>> 32);
    }
}
