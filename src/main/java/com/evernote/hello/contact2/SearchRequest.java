package com.evernote.hello.contact2;

import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.evernote.hello.ui.social.profilescreen.SocialProfileData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A one-shot search. It may be started once, and never after cancel(). Collecting, posting and
 * cancelling all require that it has been started.
 */
public class SearchRequest {

	private Object tag;
	private Pair<CompletionService<ProfileResult>, Collection<Future<ProfileResult>>> tasks;
	private Future pendingTask;
	
	private final String logTag = SearchRequest.class.getSimpleName();
	private boolean cancelled = false;
	private volatile boolean started = false;
	
	public SearchRequest() {}
	
	/**
	 * Start the search for the specified profile of the given encounter
	 */
	public final void start(SocialProfileData profile, long encounterId) {
		synchronized (this) {
			// Refusing a second start keeps tasks assigned exactly once, so later readers never
			// see it replaced.
			if (started || cancelled) {
				throw new RuntimeException("incorrect state");
			}
			else {
				started = true;
				tasks = ProfileTasks.submitSourcesFor(profile, encounterId);
			}
		}
	}
	
	/**
	 * Start the search for the specified collection of contacts
	 */
	public final void start(Collection<String> contacts) {
		synchronized (this) {
			if (started || cancelled) {
				throw new RuntimeException("incorrect state");
			}
			else {
				started = true;
				tasks = ProfileTasks.submitAllSources(contacts);
			}
		}
	}
	
	/**
	 * Collect the results of the finished tasks within the timeout, cancel
	 * the unfinished ones, and pool the results into an overall collection
	 */
	public final Collection<SocialContact> collectWithTimeout(long timeout) {
		// check execution state
		synchronized (this) {
			if (!started) {
				throw new RuntimeException("incorrect state");
			}
		}

		Collection<SocialContact> aggregate = new ArrayList<SocialContact>();
		Collection<Future<ProfileResult>> futures;
		
		futures = tasks.second;
		// Each task is waited on for whatever remains of the timeout. A task still unfinished
		// when the timeout runs out is cancelled.
		for (Future<ProfileResult> task: futures) {
			if (!task.isCancelled()) {
				// track elapsed time to prevent exceeding the timeout
				long beg = System.currentTimeMillis();
				try {
					ProfileResult result = task.get(timeout, TimeUnit.MILLISECONDS);
					
					// Only an error-free result holding exactly one profile is pooled.
					if (result != null && result.getProfiles() != null 
							&& result.getProfiles().size() == 1
							&& result.getError() == null) {
						aggregate.addAll(result.getProfiles());
					}
				}
				catch (Exception ex) {
					task.cancel(true);
					Log.w(logTag, String.valueOf(ex.getMessage()));
				}
				
				long elapsed = System.currentTimeMillis() - beg;
				if (timeout - elapsed > 0) {
					timeout -= elapsed;
				}
				else {
					timeout = 0;
				}
			}
			else {
				task.cancel(true);
			}
		}
		
		return(aggregate);
	}
	
	/**
	 * Block the caller, waiting for each result, pooling them into an
	 * overall collection
	 */
	public final Collection<SocialContact> collectResults(boolean singleResult) {
		// check execution state
		synchronized (this) {
			if (!started) {
				throw new RuntimeException("incorrect state");
			}
		}

		Collection<SocialContact> aggregate = new ArrayList<SocialContact>();
		int count = 0;
		
		synchronized (this) {
			// The count is read once. take() is then called exactly that many times, and each call
			// returns the next task to finish in completion order.
			count = tasks.second.size();
		}
		
		for (int i=0; i<count; i++) {
			ProfileResult result = null;
			CompletionService<ProfileResult> completions = null;
			try {
				synchronized (tasks) {
					completions = tasks.first;
				}
				
				Future<ProfileResult> task = completions.take();
				// allow an abnormally long time for execution
				result = task.get(20000L, TimeUnit.MILLISECONDS);
			}
			catch (Exception ex) {
				Log.w(logTag, String.valueOf(ex.getMessage()));
			}
			
			// With singleResult, a result must hold exactly one profile; otherwise any non-empty
			// list counts. Results carrying an error never contribute.
			if (result != null 
					&& result.getProfiles() != null
					&& (singleResult
						? result.getProfiles().size() == 1
						: !result.getProfiles().isEmpty())
					&& result.getError() == null) {
				aggregate.addAll(result.getProfiles());
			}
		}
		
		return(aggregate);
	}
	
	/**
	 * Submit a handler that will post search results to the specified handler
	 */
	public final void postResultsTo(Handler resultHandler) {
		// A weak reference keeps the pending delivery from holding the handler alive.
		final WeakReference<Handler> handlerRef = new WeakReference<Handler>(resultHandler);
		
		// check execution state
		synchronized (this) {
			if (!started) {
				throw new RuntimeException("incorrect state");
			}
		}
		
		// Results are collected on the executor thread, not the caller's. Only the most recent
		// pendingTask is later cancelled by cancel().
		pendingTask = ProfileTasks.executor.submit(new HandlerNotifier(this, handlerRef));
	}
	
	/**
	 * Submit a callback that will receive search results
	 */
	public final void notifyCallback(ProfilesConsumer callback) {
		// check execution state
		synchronized (this) {
			if (!started) {
				throw new RuntimeException("incorrect state");
			}
		}
		
		pendingTask = ProfileTasks.executor.submit(new CallbackNotifier(this, callback));
	}
	
	/**
	 * Cancels the outstanding requests and the pending result delivery
	 */
	public final void cancel() {
		// Cancelling before start throws. A repeated cancel returns without doing anything.
		synchronized (this) {
			if (!started) {
				throw new RuntimeException("search request is not started");
			}
			else if (cancelled) {
				return;
			}
			cancelled = true;
		}

		Collection<Future<ProfileResult>> futures;
		synchronized (tasks) {
			futures = tasks.second;
		}
		for (Future<ProfileResult> task: futures) {		
			// Only tasks that are still running are interrupted.
			if (!(task.isDone() || task.isCancelled())) {
				task.cancel(true);
			}
		}
		
		if (pendingTask != null && !pendingTask.isCancelled() && !pendingTask.isDone()) {
			pendingTask.cancel(true);
		}
	}

	public final boolean isCancelled() {
		synchronized (this) {
			return(cancelled);
		}
	}
	
	public final Object getTag() { 
		return(tag);
	}
	
	public final void setTag(Object tag) {
		this.tag = tag;
	}
}
