/*
 * Adapts _lambda$performOnConfigDirParallel$58 to Consumer. It holds the service and a Consumer,
 * and forwards each consumed value cast to RootResult. Apart from the target, it matches
 * ResourceRestServiceLambda22.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.resources.data.RootResult;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestServiceLambda23 implements Consumer {
  private final ResourceRestService arg$1;

  private final Consumer arg$2;

  private ResourceRestServiceLambda23(ResourceRestService arg$1, Consumer arg$2) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
  }

  private static Consumer getLambda(ResourceRestService arg$1, Consumer arg$2) {
    return new ResourceRestServiceLambda23(arg$1, arg$2);
  }

  public static Consumer lambdaFactory$(ResourceRestService arg$1, Consumer arg$2) {
    return getLambda(arg$1, arg$2);
  }

  @Override
  public void consume(Object object) {
    // The cast fails with ClassCastException for anything but a RootResult or null.
    this.arg$1._lambda$performOnConfigDirParallel$58(this.arg$2,
        (RootResult) object);
  }
}
