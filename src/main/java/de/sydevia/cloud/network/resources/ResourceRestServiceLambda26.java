/*
 * Packs a ResourceRestService, two ints, a Consumer and an l.a into a Runnable that calls
 * _lambda$getRemoteMusic$63 when run. The ints are fixed at creation, so each instance stands for
 * one set of those two numbers.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestServiceLambda26 implements Runnable {
  private final ResourceRestService arg$1;

  private final int arg$2;

  private final int arg$3;

  private final Consumer arg$4;

  private final l.a arg$5;

  private ResourceRestServiceLambda26(ResourceRestService arg$1, int arg$2, int arg$3,
      Consumer arg$4, l.a arg$5) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
    this.arg$3 = arg$3;
    this.arg$4 = arg$4;
    this.arg$5 = arg$5;
  }

  private static Runnable getLambda(ResourceRestService arg$1, int arg$2, int arg$3,
      Consumer arg$4, l.a arg$5) {
    return (Runnable) new ResourceRestServiceLambda26(arg$1, arg$2, arg$3, arg$4, arg$5);
  }

  public static Runnable lambdaFactory$(ResourceRestService arg$1, int arg$2, int arg$3,
      Consumer arg$4, l.a arg$5) {
    return getLambda(arg$1, arg$2, arg$3, arg$4, arg$5);
  }

  @Override
  public void run() {
    // The two ints keep their order; swapping them in lambdaFactory$ would compile but change the
    // request.
    this.arg$1._lambda$getRemoteMusic$63(this.arg$2, this.arg$3, this.arg$4, this.arg$5);
  }
}
