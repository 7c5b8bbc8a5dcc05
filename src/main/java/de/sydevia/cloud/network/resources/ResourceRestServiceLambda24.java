/*
 * Holds a ResourceRestService, a Long, a CompositeConsumer, a boolean and an l.a, and calls
 * _lambda$getRemoteDirectoryMetadataInternal$60 with the last four when run. Values are fixed at
 * creation in final fields. Nothing runs until run().
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.CompositeConsumer;

final class ResourceRestServiceLambda24 implements Runnable {
  private final ResourceRestService arg$1;

  /**
   * A boxed Long, so null is possible and is forwarded as is.
   */
  private final Long arg$2;

  private final CompositeConsumer arg$3;

  /**
   * A primitive boolean, passed third to the target method.
   */
  private final boolean arg$4;

  private final l.a arg$5;

  private ResourceRestServiceLambda24(ResourceRestService arg$1, Long arg$2,
      CompositeConsumer arg$3, boolean arg$4, l.a arg$5) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
    this.arg$3 = arg$3;
    this.arg$4 = arg$4;
    this.arg$5 = arg$5;
  }

  private static Runnable getLambda(ResourceRestService arg$1, Long arg$2,
      CompositeConsumer arg$3, boolean arg$4, l.a arg$5) {
    return (Runnable) new ResourceRestServiceLambda24(arg$1, arg$2, arg$3, arg$4, arg$5);
  }

  public static Runnable lambdaFactory$(ResourceRestService arg$1, Long arg$2,
      CompositeConsumer arg$3, boolean arg$4, l.a arg$5) {
    return getLambda(arg$1, arg$2, arg$3, arg$4, arg$5);
  }

  @Override
  public void run() {
    this.arg$1._lambda$getRemoteDirectoryMetadataInternal$60(this.arg$2, this.arg$3, this.arg$4,
        this.arg$5);
  }
}
