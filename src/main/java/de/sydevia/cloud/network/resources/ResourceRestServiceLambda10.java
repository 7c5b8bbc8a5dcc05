/*
 * Wraps a ResourceRestService, two booleans, a CompositeConsumer and an l.a into a Runnable that
 * calls _lambda$getBaseFolderInternal$28 when run. The captured values sit in final fields.
 * Running one instance more than once repeats the call with the same references and flag values.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.CompositeConsumer;

final class ResourceRestServiceLambda10 implements Runnable {
  private final ResourceRestService arg$1;

  private final boolean arg$2;

  private final CompositeConsumer arg$3;

  private final boolean arg$4;

  private final l.a arg$5;

  private ResourceRestServiceLambda10(ResourceRestService arg$1, boolean arg$2,
      CompositeConsumer arg$3, boolean arg$4, l.a arg$5) {
    this.arg$1 = arg$1;
    this.arg$2 = arg$2;
    this.arg$3 = arg$3;
    this.arg$4 = arg$4;
    this.arg$5 = arg$5;
  }

  private static Runnable getLambda(ResourceRestService arg$1, boolean arg$2,
      CompositeConsumer arg$3, boolean arg$4, l.a arg$5) {
    return (Runnable) new ResourceRestServiceLambda10(arg$1, arg$2, arg$3, arg$4, arg$5);
  }

  public static Runnable lambdaFactory$(ResourceRestService arg$1, boolean arg$2,
      CompositeConsumer arg$3, boolean arg$4, l.a arg$5) {
    return getLambda(arg$1, arg$2, arg$3, arg$4, arg$5);
  }

  @Override
  public void run() {
    // The booleans sit second and fourth. Swapping them in lambdaFactory$ would still compile but
    // would change the call's meaning.
    this.arg$1._lambda$getBaseFolderInternal$28(this.arg$2, this.arg$3, this.arg$4, this.arg$5);
  }
}
