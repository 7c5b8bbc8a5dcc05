/*
 * Adapts _lambda$getImagesInSpecialFolder$48 to RequestPager.PageRequestRunner. It holds only the
 * service and an l.a. Each runRequest supplies its own start, limit and Consumer, so the same
 * instance can be called again for successive pages.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.network.RequestPager;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestServiceLambda21 implements RequestPager.PageRequestRunner {
  private final ResourceRestService arg$1;

  private final l.a arg$2;

  private ResourceRestServiceLambda21(ResourceRestService arg$1, l.a arg$2) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
  }

  private static RequestPager.PageRequestRunner getLambda(ResourceRestService arg$1, l.a arg$2) {
    return (RequestPager.PageRequestRunner) new ResourceRestServiceLambda21(arg$1, arg$2);
  }

  public static RequestPager.PageRequestRunner lambdaFactory$(ResourceRestService arg$1,
      l.a arg$2) {
    return getLambda(arg$1, arg$2);
  }

  @Override
  public void runRequest(int start, int limit, Consumer consumer) {
    // The stored l.a precedes the page window. start and limit pass through unchanged, with no
    // range check here.
    this.arg$1._lambda$getImagesInSpecialFolder$48(this.arg$2, start, limit, consumer);
  }
}
