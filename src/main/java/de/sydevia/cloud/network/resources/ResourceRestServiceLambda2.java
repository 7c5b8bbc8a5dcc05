/*
 * Packs a ResourceRestService, a String, a Consumer and an l.a into a Runnable that calls
 * _lambda$createTrashAlbumFolder$20 when run. lambdaFactory$ routes through getLambda to the
 * private constructor. No request work happens before run().
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestServiceLambda2 implements Runnable {
  private final ResourceRestService arg$1;

  private final String arg$2;

  private final Consumer arg$3;

  private final l.a arg$4;

  private ResourceRestServiceLambda2(ResourceRestService arg$1, String arg$2, Consumer arg$3,
      l.a arg$4) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
    this.arg$3 = arg$3;
    this.arg$4 = arg$4;
  }

  private static Runnable getLambda(ResourceRestService arg$1, String arg$2, Consumer arg$3,
      l.a arg$4) {
    return (Runnable) new ResourceRestServiceLambda2(arg$1, arg$2, arg$3, arg$4);
  }

  public static Runnable lambdaFactory$(ResourceRestService arg$1, String arg$2, Consumer arg$3,
      l.a arg$4) {
    return getLambda(arg$1, arg$2, arg$3, arg$4);
  }

  @Override
  public void run() {
    // Arguments follow capture order: String, Consumer, then l.a.
    this.arg$1._lambda$createTrashAlbumFolder$20(this.arg$2, this.arg$3, this.arg$4);
  }
}
