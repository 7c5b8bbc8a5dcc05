/*
 * Adapts _lambda$performOnConfigDir$53 to the Consumer interface. It binds the service and a
 * Consumer at creation, then feeds each consumed object to the target as a RootResult.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.resources.data.RootResult;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestServiceLambda22 implements Consumer {
  private final ResourceRestService arg$1;

  private final Consumer arg$2;

  private ResourceRestServiceLambda22(ResourceRestService arg$1, Consumer arg$2) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
  }

  private static Consumer getLambda(ResourceRestService arg$1, Consumer arg$2) {
    return new ResourceRestServiceLambda22(arg$1, arg$2);
  }

  public static Consumer lambdaFactory$(ResourceRestService arg$1, Consumer arg$2) {
    return getLambda(arg$1, arg$2);
  }

  @Override
  public void consume(Object object) {
    // A non-RootResult argument throws ClassCastException before the target runs. A null passes
    // through as null.
    this.arg$1._lambda$performOnConfigDir$53(this.arg$2,
        (RootResult) object);
  }
}
