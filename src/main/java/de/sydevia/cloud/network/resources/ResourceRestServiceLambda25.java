/*
 * Adapts _lambda$createConfigDir$61 to Consumer. It binds the service and a Consumer, and passes
 * each consumed object to the target cast to Result.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestServiceLambda25 implements Consumer {
  private final ResourceRestService arg$1;

  private final Consumer arg$2;

  private ResourceRestServiceLambda25(ResourceRestService arg$1, Consumer arg$2) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
  }

  private static Consumer getLambda(ResourceRestService arg$1, Consumer arg$2) {
    return new ResourceRestServiceLambda25(arg$1, arg$2);
  }

  public static Consumer lambdaFactory$(ResourceRestService arg$1, Consumer arg$2) {
    return getLambda(arg$1, arg$2);
  }

  @Override
  public void consume(Object object) {
    // An argument that is neither a Result nor null throws ClassCastException at this cast.
    this.arg$1._lambda$createConfigDir$61(this.arg$2,
        (Result) object);
  }
}
