/*
 * Spliterator over an ArrayList that reads the list's internal size, modification count and
 * backing array directly. It uses sun.misc.Unsafe field offsets resolved once when the class
 * loads. Each instance covers the range from index up to fence. The range is bound lazily: the
 * list's size and mod count are captured at the first call that needs them. trySplit hands off the
 * lower half of what remains. Traversal compares the mod count with the captured one and throws
 * ConcurrentModificationException when they differ.
 */
package java8.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.ConcurrentModificationException;

import java8.util.function.Consumer;

import sun.misc.Unsafe;

final class ArrayListSpliterator<E>
        implements Spliterator<E>
{
    private static final Unsafe U;
    private static final long MODCOUNT_OFF;
    private static final long SIZE_OFF;
    private static final long DATA_OFF;
    private final ArrayList<E> list;

    static
    {
        U = UnsafeAccess.unsafe;
        try
        {
            MODCOUNT_OFF = U.objectFieldOffset( AbstractList.class.getDeclaredField( "modCount" ) );
            SIZE_OFF = U.objectFieldOffset( ArrayList.class.getDeclaredField( "size" ) );
            // When Spliterators.IS_HARMONY_ANDROID is set, the array field read is array,
            // otherwise elementData. A missing field fails class initialization with an Error.
            String field = (Spliterators.IS_HARMONY_ANDROID) ? "array" : "elementData";
            DATA_OFF = U.objectFieldOffset( ArrayList.class.getDeclaredField( field ) );
        }
        catch ( Exception _e )
        {
            throw new Error( _e );
        }
    }

    /**
     * fence is exclusive, and -1 means not yet bound.
     */
    private int index;
    private int fence;
    private int expectedModCount;

    private ArrayListSpliterator( ArrayList<E> list, int origin, int fence, int expectedModCount )
    {
        this.list = list;
        this.index = origin;
        this.fence = fence;
        this.expectedModCount = expectedModCount;
    }

    static <T> Spliterator<T> spliterator( ArrayList<T> list )
    {
        return new ArrayListSpliterator<T>( list, 0, -1, 0 );
    }

    @SuppressWarnings( {"unchecked", "rawtypes"} )
    private int getFence()
    {
        int hi;
        if ( (hi = fence) < 0 )
        {
            ArrayList<E> lst = list;
            // A null list is treated as empty.
            if ( lst == null )
                hi = fence = 0;
            else
            {
                expectedModCount = getModCount( lst );
                hi = fence = ArrayListSpliterator.getSize( lst );
            }
        }
        return hi;
    }

    @Override
    public ArrayListSpliterator<E> trySplit()
    {
        // Example: index 0 and fence 10 give mid 5, so the new spliterator covers 0 to 5 and this
        // one continues from 5. With fewer than two elements left, lo >= mid and no split is made.
        int hi = getFence(), lo = index, mid = (lo + hi) >>> 1;
        return (lo >= mid) ? null :
                new ArrayListSpliterator<>( list, lo, index = mid, expectedModCount );
    }

    @Override
    @SuppressWarnings( {"unchecked", "rawtypes"} )
    public boolean tryAdvance( Consumer<? super E> action )
    {
        Objects.requireNonNull( action );
        int hi = getFence(), i = index;
        if ( i < hi )
        {
            index = i + 1;
            Object[] a = ArrayListSpliterator.getData( list );
            action.accept( (E) a[i] );
            // The mod count is checked after each element, so a change made by the action itself
            // is reported on that same step.
            if ( ArrayListSpliterator.getModCount( list ) != expectedModCount )
                throw new ConcurrentModificationException();
            return true;
        }
        return false;
    }

    @Override
    @SuppressWarnings( {"unchecked", "rawtypes"} )
    public void forEachRemaining( Consumer<? super E> action )
    {
        int i, hi, mc;
        ArrayList<E> lst;
        Object[] a;
        Objects.requireNonNull( action );
        if ( (lst = list) != null && (a = ArrayListSpliterator.getData( lst )) != null )
        {
            // An unbound spliterator uses the current size and mod count here without storing them
            // as its fence.
            if ( (hi = fence) < 0 )
            {
                mc = ArrayListSpliterator.getModCount( lst );
                hi = ArrayListSpliterator.getSize( lst );
            }
            else
                mc = expectedModCount;
            // index is moved to the end before the loop, so the spliterator is spent even if the
            // action throws. A range that no longer fits the backing array falls through to the
            // exception.
            if ( (i = index) >= 0 && (index = hi) <= a.length )
            {
                for (; i < hi; ++i)
                {
                    action.accept( (E) a[i] );
                }
                // Modification is checked only once, after every remaining element has been passed
                // on.
                if ( ArrayListSpliterator.getModCount( lst ) == mc )
                    return;
            }
        }
        throw new ConcurrentModificationException();
    }

    @Override
    public long estimateSize()
    {
        // Calling getFence binds the range, so asking for an estimate also fixes the size used
        // later.
        return getFence() - index;
    }

    @Override
    public int characteristics()
    {
        return Spliterator.ORDERED | Spliterator.SIZED | Spliterator.SUBSIZED;
    }

    private static <T> int getSize( ArrayList<T> lst )
    {
        return U.getInt( lst, SIZE_OFF );
    }

    private static <T> int getModCount( ArrayList<T> lst )
    {
        return U.getInt( lst, MODCOUNT_OFF );
    }

    @SuppressWarnings( {"unchecked", "rawtypes"} )
    private static <T> Object[] getData( ArrayList<T> lst )
    {
        return (Object[]) U.getObject( lst, DATA_OFF );
    }

    @Override
    public Comparator<? super E> getComparator()
    {
        return Spliterators.getComparator( this );
    }

    @Override
    public long getExactSizeIfKnown()
    {
        return Spliterators.getExactSizeIfKnown( this );
    }

    @Override
    public boolean hasCharacteristics( int characteristics )
    {
        return Spliterators.hasCharacteristics( this, characteristics );
    }
}
