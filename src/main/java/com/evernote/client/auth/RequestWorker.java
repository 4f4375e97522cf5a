package com.evernote.client.auth;

/**
 * Thread worker that polls the queue and fills in BaseResponses
 */
final class RequestWorker extends Thread {

    // the manager whose queue this worker drains
    final AuthRequestManager owner;

    RequestWorker(AuthRequestManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {

        BaseResponse currentRequest = owner.takeNextRequest(this);

        // we take the next work until there are no more
        while (currentRequest != null) {

            // A request without a callback is still completed, and its waiters get a default
            // result.
            Runnable runnable = currentRequest.callback;
            if (runnable != null) {
                runnable.run();
            }

            // let holder know the request is satisfied
            ResponseHolder holder = (ResponseHolder) owner.requestResults.remove(currentRequest);
            synchronized (holder) {
                holder.notifyAll();
            }

            currentRequest = owner.takeNextRequest(this);
        }
    }

}
