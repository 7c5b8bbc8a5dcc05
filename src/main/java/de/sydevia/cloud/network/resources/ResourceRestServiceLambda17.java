/*
 * Wraps a ResourceRestService, a Consumer, a String and an l.a into a Runnable that calls
 * _lambda$getMD5FromDownloadURI$39 when run. lambdaFactory$ only stores the arguments. The call
 * runs on whichever thread executes the Runnable.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestServiceLambda17 implements Runnable {
  private final ResourceRestService arg$1;

  private final Consumer arg$2;

  private final String arg$3;

  private final l.a arg$4;

  private ResourceRestServiceLambda17(ResourceRestService arg$1, Consumer arg$2,
      String arg$3, l.a arg$4) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
    this.arg$3 = arg$3;
    this.arg$4 = arg$4;
  }

  private static Runnable getLambda(ResourceRestService arg$1, Consumer arg$2,
      String arg$3, l.a arg$4) {
    return (Runnable) new ResourceRestServiceLambda17(arg$1, arg$2, arg$3, arg$4);
  }

  public static Runnable lambdaFactory$(ResourceRestService arg$1, Consumer arg$2,
      String arg$3, l.a arg$4) {
    return getLambda(arg$1, arg$2, arg$3, arg$4);
  }

  @Override
  public void run() {
    // Here the Consumer precedes the String, so lambdaFactory$ arguments must follow that order
    // too.
    this.arg$1._lambda$getMD5FromDownloadURI$39(this.arg$2, this.arg$3, this.arg$4);
  }
}
