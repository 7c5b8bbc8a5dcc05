/*
 * Bound service that runs a subclass-defined after-login action when a client sends it a message.
 * It then replies through that message's replyTo Messenger, with what set to 0 on success or -1 on
 * failure. The handler is built with the no-argument Handler constructor during service
 * construction, so messages are handled on the thread that creates the service, normally the main
 * thread.
 */
package de.sydevia.cloud.login.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import de.sydevia.cloud.utilities.Consumer;

public abstract class AbstractAfterLoginService extends Service {
    private Messenger messenger = new Messenger(new MessageHandler(this));

    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    protected abstract void onAfterLoginAction(Consumer<Boolean> consumer);

    private void handleMetadataSyncComplete(Boolean success, Messenger callback) {
        // 0 signals success, -1 failure
        if (success) {
            sendReply(callback, 0);
        } else {
            sendReply(callback, -1);
        }
    }

    private void sendReply(Messenger messenger, int what) {
        try {
            messenger.send(Message.obtain(null, what));
        } catch (RemoteException e) {
            throw new IllegalStateException("Couldn't reply to caller", e);
        }
    }

    private final static class MessageHandler extends Handler {
        private AbstractAfterLoginService afterLoginService;

        MessageHandler(AbstractAfterLoginService afterLoginService) {
            this.afterLoginService = afterLoginService;
        }

        @Override
        public void handleMessage(Message msg) {
            // A Message is recycled once handleMessage returns, so replyTo is copied now for a
            // reply that may come later.
            final Messenger outMessenger = msg.replyTo;

            afterLoginService.onAfterLoginAction(
                    success -> afterLoginService.handleMetadataSyncComplete(success, outMessenger));

        }
    }
}
