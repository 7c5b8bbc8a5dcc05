/*
 * Captures a ResourceRestService, a ReSTFSResource, a String, a Consumer and an l.a, and calls
 * _lambda$getUploadUri$44 with them when run. It matches ResourceRestServiceLambda1 field for
 * field, differing only in the target method. Creation stores values and does no work.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestServiceLambda18 implements Runnable {
  private final ResourceRestService arg$1;

  private final ReSTFSResource arg$2;

  private final String arg$3;

  private final Consumer arg$4;

  private final l.a arg$5;

  private ResourceRestServiceLambda18(ResourceRestService arg$1, ReSTFSResource arg$2,
      String arg$3, Consumer arg$4, l.a arg$5) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
    this.arg$3 = arg$3;
    this.arg$4 = arg$4;
    this.arg$5 = arg$5;
  }

  private static Runnable getLambda(ResourceRestService arg$1, ReSTFSResource arg$2,
      String arg$3, Consumer arg$4, l.a arg$5) {
    return (Runnable) new ResourceRestServiceLambda18(arg$1, arg$2, arg$3, arg$4, arg$5);
  }

  public static Runnable lambdaFactory$(ResourceRestService arg$1, ReSTFSResource arg$2,
      String arg$3, Consumer arg$4, l.a arg$5) {
    return getLambda(arg$1, arg$2, arg$3, arg$4, arg$5);
  }

  @Override
  public void run() {
    // Arguments keep their capture order: resource, String, Consumer, then l.a.
    this.arg$1._lambda$getUploadUri$44(this.arg$2, this.arg$3, this.arg$4, this.arg$5);
  }
}
