/*
 * Holds a ResourceRestService, a Long, a CompositeConsumer, an l.a, a String and a long, and
 * replays them into _lambda$getRemoteDirectoryMetadata$31 when run. Creation only stores the
 * values. The call waits for run().
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.CompositeConsumer;

final class ResourceRestServiceLambda12 implements Runnable {
  private final ResourceRestService arg$1;

  /**
   * A boxed Long, so it can hold null; a null here reaches the target method unchanged.
   */
  private final Long arg$2;

  private final CompositeConsumer arg$3;

  private final l.a arg$4;

  private final String arg$5;

  /**
   * A primitive long, unlike arg$2, so it always carries a number and is never null.
   */
  private final long arg$6;

  private ResourceRestServiceLambda12(ResourceRestService arg$1, Long arg$2,
      CompositeConsumer arg$3, l.a arg$4, String arg$5, long arg$6) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
    this.arg$3 = arg$3;
    this.arg$4 = arg$4;
    this.arg$5 = arg$5;
    this.arg$6 = arg$6;
  }

  private static Runnable getLambda(ResourceRestService arg$1, Long arg$2,
      CompositeConsumer arg$3, l.a arg$4, String arg$5, long arg$6) {
    return (Runnable) new ResourceRestServiceLambda12(arg$1, arg$2, arg$3, arg$4, arg$5, arg$6);
  }

  public static Runnable lambdaFactory$(ResourceRestService arg$1, Long arg$2,
      CompositeConsumer arg$3, l.a arg$4, String arg$5, long arg$6) {
    return getLambda(arg$1, arg$2, arg$3, arg$4, arg$5, arg$6);
  }

  @Override
  public void run() {
    this.arg$1._lambda$getRemoteDirectoryMetadata$31(this.arg$2, this.arg$3, this.arg$4, this.arg$5,
        this.arg$6);
  }
}
