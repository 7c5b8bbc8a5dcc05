/*
 * Adapts _lambda$getAllRemoteMusic$47 to RequestPager.PageRequestRunner. Only the service and the
 * l.a are fixed at creation. start, limit and the page Consumer arrive fresh with every runRequest
 * call, so one instance can serve many pages.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.network.RequestPager;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestServiceLambda20 implements RequestPager.PageRequestRunner {
  private final ResourceRestService arg$1;

  private final l.a arg$2;

  private ResourceRestServiceLambda20(ResourceRestService arg$1, l.a arg$2) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
  }

  private static RequestPager.PageRequestRunner getLambda(ResourceRestService arg$1, l.a arg$2) {
    return (RequestPager.PageRequestRunner) new ResourceRestServiceLambda20(arg$1, arg$2);
  }

  public static RequestPager.PageRequestRunner lambdaFactory$(ResourceRestService arg$1,
      l.a arg$2) {
    return getLambda(arg$1, arg$2);
  }

  @Override
  public void runRequest(int start, int limit, Consumer consumer) {
    // The captured l.a goes first, ahead of the per-page start, limit and consumer.
    this.arg$1._lambda$getAllRemoteMusic$47(this.arg$2, start, limit, consumer);
  }
}
