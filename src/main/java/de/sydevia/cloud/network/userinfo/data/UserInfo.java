/*
 * Wraps a user's Quotas; getQuotas returns null until the field is populated.
 */
package de.sydevia.cloud.network.userinfo.data;

public class UserInfo {

   private Quotas quotas;

   public Quotas getQuotas() {
      return quotas;
   }
}
