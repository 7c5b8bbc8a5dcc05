/*
 * Tests RequestPager with a fetch that records each offset and answers at once. With page size 2,
 * full pages of two items move the offset on by the count received, and a page with fewer items
 * than the size ends paging. A failure on the first call ends paging straight away and is
 * delivered as the last page, carrying its state and error code.
 */
package de.sydevia.cloud.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class RequestPagerTest {

    @Test
    public void pagesByReceivedCountUntilAShortPage() {
        List<Integer> offsets = new ArrayList<>();
        List<PagedResult<Collection<String>>> pages = new ArrayList<>();
        RequestPager.<String>start(pages::add, 2, (size, offset, consumer) -> {
            offsets.add(offset);
            // Offsets 0 and 2 get two items each; offset 4 gets one, fewer than the size of 2, so
            // it is the last page: offsets 0, 2, 4 and three pages.
            consumer.consume(Result.success(offset < 4 ? Arrays.asList("a", "b") : Arrays.asList("c")));
        });
        assertEquals(Arrays.asList(0, 2, 4), offsets);
        assertEquals(3, pages.size());
        assertTrue(pages.get(2).lastPage);
        assertEquals(false, pages.get(0).lastPage);
    }

    @Test
    public void aFailureEndsPagingAsTheLastPage() {
        List<PagedResult<Collection<String>>> pages = new ArrayList<>();
        RequestPager.<String>start(pages::add, 2, (size, offset, consumer) -> consumer.consume(Result.failure(401, "no")));
        assertEquals(1, pages.size());
        assertEquals(Result.State.Failure, pages.get(0).state);
        assertEquals(401, pages.get(0).errorCode);
        assertTrue(pages.get(0).lastPage);
    }
}
