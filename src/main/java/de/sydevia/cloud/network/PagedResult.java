/*
 * Result that also records whether it is the last page of a paged sequence; RequestPager sets the
 * flag.
 */
package de.sydevia.cloud.network;

public class PagedResult<T> extends Result<T> {
    public boolean lastPage;

    protected PagedResult(State state) {
        super(state);
    }

    /**
     * State, error code, message and data are copied by reference. responseHeaders are not copied
     * and stay null on the paged result.
     */
    public static <T> PagedResult<T> fromResult(Result<T> result, boolean lastPage) {
        PagedResult<T> pagedResult = new PagedResult(result.state);
        pagedResult.errorCode = result.errorCode;
        pagedResult.errorMsg = result.errorMsg;
        pagedResult.data = result.data;
        pagedResult.lastPage = lastPage;
        return pagedResult;
    }
}
