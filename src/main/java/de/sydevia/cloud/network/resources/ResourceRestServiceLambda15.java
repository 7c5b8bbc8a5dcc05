/*
 * Adapts a static method to the Consumer interface. consume(Object) casts its argument to Result
 * and passes it, together with the captured e, to ResourceRestService._lambda$getThumbnailUri$36.
 * No service instance is held.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.toolbox.e;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestServiceLambda15 implements Consumer {
  private final e arg$1;

  private ResourceRestServiceLambda15(e arg$1) {
    this.arg$1 = arg$1;
  }

  private static Consumer getLambda(e arg$1) {
    return new ResourceRestServiceLambda15(arg$1);
  }

  public static Consumer lambdaFactory$(e arg$1) {
    return getLambda(arg$1);
  }

  @Override
  public void consume(Object object) {
    // A non-Result argument throws ClassCastException here. A null passes the cast and reaches the
    // method as null.
    ResourceRestService._lambda$getThumbnailUri$36(this.arg$1,
        (Result) object);
  }
}
