/*
 * Stores a ResourceRestService, a Long, a Consumer, an l.a, a String and a long, then calls
 * _lambda$getRemoteFileMetadata$33 with them when run. It has the same shape as
 * ResourceRestServiceLambda12, except that it takes a plain Consumer rather than a
 * CompositeConsumer.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestServiceLambda13 implements Runnable {
  private final ResourceRestService arg$1;

  private final Long arg$2;

  private final Consumer arg$3;

  private final l.a arg$4;

  private final String arg$5;

  private final long arg$6;

  private ResourceRestServiceLambda13(ResourceRestService arg$1, Long arg$2, Consumer arg$3,
      l.a arg$4, String arg$5, long arg$6) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
    this.arg$3 = arg$3;
    this.arg$4 = arg$4;
    this.arg$5 = arg$5;
    this.arg$6 = arg$6;
  }

  private static Runnable getLambda(ResourceRestService arg$1, Long arg$2, Consumer arg$3,
      l.a arg$4, String arg$5, long arg$6) {
    return (Runnable) new ResourceRestServiceLambda13(arg$1, arg$2, arg$3, arg$4, arg$5, arg$6);
  }

  public static Runnable lambdaFactory$(ResourceRestService arg$1, Long arg$2, Consumer arg$3,
      l.a arg$4, String arg$5, long arg$6) {
    return getLambda(arg$1, arg$2, arg$3, arg$4, arg$5, arg$6);
  }

  @Override
  public void run() {
    // arg$2 may be null because it is a Long. arg$6 is a primitive and always has a value.
    this.arg$1._lambda$getRemoteFileMetadata$33(this.arg$2, this.arg$3, this.arg$4, this.arg$5,
        this.arg$6);
  }
}
