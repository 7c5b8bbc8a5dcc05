/*
 * Holds five Size quota values behind getters; nothing in this class assigns the fields, so each
 * getter returns null until they are set from outside its methods.
 */
package de.sydevia.cloud.network.userinfo.data;

public class Quotas {

   private Size numberResource;
   private Size userTrafficUpload;
   private Size userTrafficDownload;
   private Size guestTraffic;
   private Size contentSize;


   public Size getContentSize() {
      return contentSize;
   }

   public Size getGuestTraffic() {
      return guestTraffic;
   }

   public Size getNumberResource() {
      return numberResource;
   }

   public Size getUserTrafficDownload() {
      return userTrafficDownload;
   }

   public Size getUserTrafficUpload() {
      return userTrafficUpload;
   }
}
