/*
 * Runs a three-part sign-in handshake and reports one final outcome to a listener. The three parts
 * are readiness, registration and authorization. start builds a session and calls connect, which
 * asks the connector only for the parts not yet done. Connector callbacks set the matching flag
 * bits, and checkReady finishes once all three are set. Server errors, a rejected authorization or
 * a failed settings flush end the session through fail, while other connection errors retry up to
 * Config.maxRetries. The finished flag makes sure the listener hears at most one outcome.
 */
package unnamed;

import java.io.IOException;

public final class AuthSession {
   /**
    * Counts reconnect attempts made after connection errors and is never reset.
    */
   private int retryCount = 0;
   // bit 1: ready, bit 2: registered, bit 4: authorized
   private int flags = 0;

   public static void start(PersistentConfig settings, ClientFactory connector, ClientFactory.SessionFactory listener) {
      (new AuthSession(settings, connector, listener)).connect();
   }

   private AuthSession(PersistentConfig settings, ClientFactory connector, ClientFactory.SessionFactory listener) {
      this.settings = settings;
      this.connector = connector;
      this.listener = listener;
      this.finished = false;
      // A known uid means registration was already done, so bit 2 is set up front and no
      // registration request is sent.
      if(Config.uid != null) {
         this.flags |= 2;
      }

   }

   /**
    * Each request is null when its flag bit is already set, so a retry repeats only the steps
    * still outstanding.
    */
   private void connect() {
      if(!this.finished) {
         boolean notReady = false;
         if((this.flags & 1) != 1) {
            notReady = true;
         }

         AuthRequest authRequest = null;
         if((this.flags & 4) != 4) {
            authRequest = new AuthRequest(Config.appName, Config.appVersion, (new StringBuffer()).append(Config.serverHost).append(":").append(Config.serverPort).toString());
         }

         RegistrationRequest registrationRequest = null;
         if((this.flags & 2) != 2) {
            registrationRequest = new RegistrationRequest(Config.appVersion, Config.appName, Config.platform, null, Config.locale, Config.deviceId);
         }

         this.connector.authenticate(notReady, authRequest, registrationRequest, this);
      }
   }

   public final void onReady() {
      this.flags |= 1;
      this.checkReady();
   }

   public final void onError(Exception e) {
      this.handleServerError(e);
   }

   /**
    * A null entry is ignored and leaves bit 2 unset. The uid and customer id are flushed to
    * storage before the flag is set, so a flush failure ends the session with code 7100. That code
    * falls to the default message, "Internal server error.".
    */
   public final void onRegistered(ChannelEntry entry) {
      if(entry != null) {
         String uid = entry.name;
         this.settings.setValue("app_uid", uid);
         this.settings.setValue("app_customerId", entry.href);

         try {
            this.settings.flushStorage();
         } catch (IOException e) {
            this.fail(messageForCode(7100), 7100);
            return;
         }

         this.connector.setUid(uid);
         this.flags |= 2;
         this.checkReady();
      }

   }

   public final void handleError(Exception e) {
      this.handleServerError(e);
   }

   /**
    * Returns true only when it has ended the session, so callers know whether to fall back to a
    * retry. Exceptions that are not ServerException are not acted on here.
    */
   private boolean handleServerError(Exception e) {
      if(e instanceof ServerException) {
         this.fail(errorMessage((ServerException)e), ((ServerException)e).code);
         return true;
      } else {
         return false;
      }
   }

   private static String errorMessage(ServerException e) {
      return messageForCode(e.code);
   }

   /**
    * Maps a numeric code to one of three messages and passes the code as the single template
    * argument. The default message has no {0} slot, so the code does not appear in it.
    */
   private static String messageForCode(int code) {
      String message;
      switch(code) {
      case 1400:
      case 2000:
      case 2001:
      case 2002:
      case 2009:
      case 3001:
      case 3003:
      case 3004:
      case 3008:
      case 3100:
      case 4000:
      case 4001:
      case 4003:
      case 5030:
      case 6010:
         message = "Service unavailable. Please try again later. ({0})";
         break;
      case 3000:
      case 3002:
      case 4002:
         message = "You are not authorized to use this application. Sorry for any inconvenience caused. ({0})";
         break;
      default:
         message = "Internal server error.";
      }

      String unused = message;
      return TemplateFormatter.format(message, new String[]{String.valueOf(code)});
   }

   private void checkReady() {
      // 7 is all three bits (1|2|4), so finishing waits until ready, registered and authorized
      // have all arrived, in any order.
      if((this.flags & 7) == 7) {
         this.finish();
      }

   }

   public final void onAuthResult(AuthStatus result) {
      if("authorized".equals(result.status)) {
         this.flags |= 4;
         this.checkReady();
      } else {
         // Any status other than "authorized" is treated as code 3000. That code goes to
         // onFailure, not onRejected, because only 3001 and 3002 are routed as rejections.
         this.fail(messageForCode(3000), 3000);
      }
   }

   public final void onConnectionError(Exception e) {
      if(!this.finished) {
         if(this.handleServerError(e)) {
            return;
         }

         this.retry();
      }

   }

   /**
    * With Config.maxRetries at 3, the fourth connection error raises retryCount to 4, which
    * exceeds 3, so the session fails with code 2000 instead of connecting again.
    */
   private void retry() {
      ++this.retryCount;
      if(this.retryCount > Config.maxRetries) {
         this.fail("Cannot connect to server.", 2000);
      } else {
         this.connect();
      }

   }

   private void finish() {
      if(!this.finished) {
         this.finished = true;
         this.listener.onAuthenticated();
      }

   }

   private void fail(String message, int code) {
      if(!this.finished) {
         this.finished = true;
         // Codes 3001 and 3002 go to onRejected and every other code goes to onFailure.
         if(code != 3002 && code != 3001) {
            this.listener.onFailure(message);
         } else {
            this.listener.onRejected(message);
         }
      }

   }

   private final PersistentConfig settings;
   private final ClientFactory connector;
   private final ClientFactory.SessionFactory listener;
   private boolean finished;
}
