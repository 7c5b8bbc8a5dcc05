/*
 * Packs a ResourceRestService, a Long, a Consumer and an l.a into a Runnable. When run, that
 * Runnable calls _lambda$getDownloadUri$35 with the last three. Building the instance through
 * lambdaFactory$ only stores the references.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestServiceLambda14 implements Runnable {
  private final ResourceRestService arg$1;

  private final Long arg$2;

  private final Consumer arg$3;

  private final l.a arg$4;

  private ResourceRestServiceLambda14(ResourceRestService arg$1, Long arg$2, Consumer arg$3,
      l.a arg$4) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
    this.arg$3 = arg$3;
    this.arg$4 = arg$4;
  }

  private static Runnable getLambda(ResourceRestService arg$1, Long arg$2, Consumer arg$3,
      l.a arg$4) {
    return (Runnable) new ResourceRestServiceLambda14(arg$1, arg$2, arg$3, arg$4);
  }

  public static Runnable lambdaFactory$(ResourceRestService arg$1, Long arg$2, Consumer arg$3,
      l.a arg$4) {
    return getLambda(arg$1, arg$2, arg$3, arg$4);
  }

  @Override
  public void run() {
    // A null Long captured in arg$2 is passed through as null, not unboxed.
    this.arg$1._lambda$getDownloadUri$35(this.arg$2, this.arg$3, this.arg$4);
  }
}
