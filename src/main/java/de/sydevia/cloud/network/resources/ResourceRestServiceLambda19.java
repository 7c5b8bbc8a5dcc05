/*
 * Stores a ResourceRestService, a ReSTFSResource, a Consumer and an l.a, then calls
 * _lambda$getUpdateUri$46 with the last three when run. Unlike ResourceRestServiceLambda18, it
 * carries no String between the resource and the Consumer.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestServiceLambda19 implements Runnable {
  private final ResourceRestService arg$1;

  private final ReSTFSResource arg$2;

  private final Consumer arg$3;

  private final l.a arg$4;

  private ResourceRestServiceLambda19(ResourceRestService arg$1, ReSTFSResource arg$2,
      Consumer arg$3, l.a arg$4) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
    this.arg$3 = arg$3;
    this.arg$4 = arg$4;
  }

  private static Runnable getLambda(ResourceRestService arg$1, ReSTFSResource arg$2,
      Consumer arg$3, l.a arg$4) {
    return (Runnable) new ResourceRestServiceLambda19(arg$1, arg$2, arg$3, arg$4);
  }

  public static Runnable lambdaFactory$(ResourceRestService arg$1, ReSTFSResource arg$2,
      Consumer arg$3, l.a arg$4) {
    return getLambda(arg$1, arg$2, arg$3, arg$4);
  }

  @Override
  public void run() {
    // The same captured references reach the target on every run of this instance.
    this.arg$1._lambda$getUpdateUri$46(this.arg$2, this.arg$3, this.arg$4);
  }
}
