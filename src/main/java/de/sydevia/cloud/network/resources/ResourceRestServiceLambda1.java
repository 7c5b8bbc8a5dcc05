/*
 * Turns a ResourceRestService, a ReSTFSResource, a String, a Consumer and an l.a into a Runnable
 * that calls _lambda$createNewFolder$18 with them when run. lambdaFactory$ goes through getLambda
 * to the private constructor, and nothing runs at that point. The call happens only when run() is
 * invoked, on whatever thread invokes it.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestServiceLambda1 implements Runnable {
  private final ResourceRestService arg$1;

  private final ReSTFSResource arg$2;

  private final String arg$3;

  private final Consumer arg$4;

  private final l.a arg$5;

  private ResourceRestServiceLambda1(ResourceRestService arg$1, ReSTFSResource arg$2, String arg$3,
      Consumer arg$4, l.a arg$5) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
    this.arg$3 = arg$3;
    this.arg$4 = arg$4;
    this.arg$5 = arg$5;
  }

  private static Runnable getLambda(ResourceRestService arg$1, ReSTFSResource arg$2, String arg$3,
      Consumer arg$4, l.a arg$5) {
    return (Runnable) new ResourceRestServiceLambda1(arg$1, arg$2, arg$3, arg$4, arg$5);
  }

  public static Runnable lambdaFactory$(ResourceRestService arg$1, ReSTFSResource arg$2,
      String arg$3, Consumer arg$4, l.a arg$5) {
    return getLambda(arg$1, arg$2, arg$3, arg$4, arg$5);
  }

  @Override
  public void run() {
    // The stored values go on in the order they came into lambdaFactory$. Callers must supply them
    // in the target method's parameter order.
    this.arg$1._lambda$createNewFolder$18(this.arg$2, this.arg$3, this.arg$4, this.arg$5);
  }
}
