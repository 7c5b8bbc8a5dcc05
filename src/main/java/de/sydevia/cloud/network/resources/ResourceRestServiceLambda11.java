/*
 * Captures the same five values in the same order as ResourceRestServiceLambda10, but its run()
 * targets _lambda$getBaseFolderInternalParallel$29 instead. The values are fixed in final fields
 * when lambdaFactory$ builds the instance. No work happens until run() is called.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.CompositeConsumer;

final class ResourceRestServiceLambda11 implements Runnable {
  private final ResourceRestService arg$1;

  private final boolean arg$2;

  private final CompositeConsumer arg$3;

  private final boolean arg$4;

  private final l.a arg$5;

  private ResourceRestServiceLambda11(ResourceRestService arg$1, boolean arg$2,
      CompositeConsumer arg$3, boolean arg$4, l.a arg$5) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
    this.arg$3 = arg$3;
    this.arg$4 = arg$4;
    this.arg$5 = arg$5;
  }

  private static Runnable getLambda(ResourceRestService arg$1, boolean arg$2,
      CompositeConsumer arg$3, boolean arg$4, l.a arg$5) {
    return (Runnable) new ResourceRestServiceLambda11(arg$1, arg$2, arg$3, arg$4, arg$5);
  }

  public static Runnable lambdaFactory$(ResourceRestService arg$1, boolean arg$2,
      CompositeConsumer arg$3, boolean arg$4, l.a arg$5) {
    return getLambda(arg$1, arg$2, arg$3, arg$4, arg$5);
  }

  @Override
  public void run() {
    // Both booleans are forwarded unchanged, with the flag from position two before the one from
    // position four, matching the target's parameter order.
    this.arg$1._lambda$getBaseFolderInternalParallel$29(this.arg$2, this.arg$3, this.arg$4,
        this.arg$5);
  }
}
