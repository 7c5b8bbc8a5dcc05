/*
 * Fetches a collection page by page through a caller-supplied PageRequestRunner and forwards each
 * page as a PagedResult. After a full page, the next request is issued from inside the previous
 * page's callback. Its offset is advanced by the number of items received, so page requests run
 * strictly one after another. A failure is delivered as a last page and ends the paging.
 */
package de.sydevia.cloud.network;

import de.sydevia.cloud.utilities.Consumer;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestPager<T> {
    private final int pageSize;
    private final Consumer<PagedResult<Collection<T>>> pagedResultConsumer;
    /**
     * Running total of items received so far, used as the offset of the next page. It starts at 0.
     */
    private final AtomicInteger currentOffset = new AtomicInteger(0);
    private final PageRequestRunner<Collection<T>> pageRequestRunner;

    private RequestPager(int pageSize, Consumer<PagedResult<Collection<T>>> pagedResultConsumer, PageRequestRunner<Collection<T>> pageRequestRunner) {
        this.pageSize = pageSize;
        this.pagedResultConsumer = pagedResultConsumer;
        this.pageRequestRunner = pageRequestRunner;
    }

    /**
     * The consumer is called on whatever thread the runner calls its callback; the pager does no
     * thread switching.
     */
    public static <T> void start(final Consumer<PagedResult<Collection<T>>> mainThreadConsumer, int pageSize, PageRequestRunner<Collection<T>> pageRequestRunner) {
        (new RequestPager(pageSize, mainThreadConsumer, pageRequestRunner)).startRequests();
    }

    private void startRequests() {
        this.runRequest(this.currentOffset.get());
    }

    private void runRequest(int offset) {
        this.pageRequestRunner.runRequest(this.pageSize, offset, new Consumer<Result<Collection<T>>>() {
            public void consume(Result<Collection<T>> result) {
                if(Result.State.Success == result.state) {
                    // Example with pageSize 20. Pages of 20, 20 and 7 items are requested at
                    // offsets 0, 20 and 40, and the page of 7 is marked last. With exactly 40
                    // items, the third request at offset 40 returns 0 items and is delivered as an
                    // empty last page.
                    int receivedItems = result.data.size();
                    // a page shorter than the page size is the last one
                    boolean lastPage = receivedItems < RequestPager.this.pageSize;
                    RequestPager.this.pagedResultConsumer.consume(PagedResult.fromResult(result, lastPage));
                    if(!lastPage) {
                        RequestPager.this.runRequest(RequestPager.this.currentOffset.addAndGet(receivedItems));
                    }
                } else {
                    RequestPager.this.pagedResultConsumer.consume(PagedResult.fromResult(result, true));
                }

            }
        });
    }

    /**
     * Each call of the consumer is treated as one page and may start the next request, so the
     * runner should call it once per runRequest.
     */
    public interface PageRequestRunner<T> {
        void runRequest(int pageSize, int offset, Consumer<Result<T>> consumer);
    }
}
