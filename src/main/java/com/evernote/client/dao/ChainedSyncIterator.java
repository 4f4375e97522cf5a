package com.evernote.client.dao;

import android.util.Log;

import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.sync.engine.SyncSource;

import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

/**
 * Iterates over the children of several sources in turn.
 */
public abstract class ChainedSyncIterator implements SyncSource
{
		/**
		 * The remaining sources.
		 */
		private Iterator sources = null;

		/**
		 * The child iterator currently being drained.
		 */
		protected SyncSource current = null;

		/**
		 * Opens the child iterator for a source.
		 *
		 * @param source
		 * @return
		 * @throws MediaStateException
		 */
		protected abstract SyncSource openChild(Object source)
			throws MediaStateException, ParserConfigurationException, XPathExpressionException;

		/**
		 * @param sources
		 */
		public ChainedSyncIterator(List sources)
		{
			super();
			// A null list leaves sources null, so the first next() already returns null.
			if (sources != null) {
				this.sources = sources.iterator();
			}
		}

		/**
		 * @return The next object, or null when all sources are exhausted.
		 * @throws MediaStateException
		 */
		@Override
		public final Object load()
			throws MediaStateException, EntityFailureException, ParserConfigurationException, XPathExpressionException
		{
			Object next = null;

			// The current child is drained first. Only when it returns null is it closed and the
			// next source tried.
			if (current != null) {
				next = current.load();

				if (next != null) {
					return (next);
				}

				//
				// This iterator is exhausted
				//

				Log.i("SwBaseIter", "next: mCurIter no next, closing and trying to switch to new one");

				// The exhausted child is closed before advance() opens another, so at most one
				// child is open at a time.
				current.reset();
				current = null;
			}

			//
			// (re-)advance
			//

			next = advance();

			if (next != null) {
				Log.i("SwBaseIter", "next: Advanced mCurIter to " + current);
			}
			else {
				Log.i("SwBaseIter", "no more, so returning null");
			}
			return (next);
		}

		@Override
		public final void reset()
		{
			Log.i("SwBaseIter", "close: ");

			//
			// close any prior sources
			//

			if (current != null) {
				Log.i("SwBaseIter", "close: mCurIter");

				current.reset();
			}

			// close() can be called repeatedly, and every later next() returns null.
			current = null;
			sources = null;
		}

		/**
		 * Opens children until one yields an object.
		 *
		 * @return
		 * @throws MediaStateException
		 */
		private Object advance()
			throws MediaStateException, EntityFailureException, ParserConfigurationException, XPathExpressionException
		{
			Object result = null;

			try {
				if (sources != null) {
					while (sources.hasNext()) {
						//
						// throws and lets callers control policy when there are errors
						//

						Object source = sources.next();

						// Children are opened in list order. A null child, or one whose first
						// next() yields nothing, is closed and skipped, so an empty source never
						// becomes current.
						current = openChild(source);

						if ((current != null) && ((result = current.load()) != null)) {
							// Stops with current still open, because subclasses act on the entity
							// just returned through current.
							break;
						}

						//
						// this child has nothing, so close it
						//

						if (current != null) {
							current.reset();
							current = null;
						}
					}
				}
			}
			finally {
				//
				// close the current child unless it yielded a result
				//

				if (result == null) {
					// If openChild or next throws, this closes the half-opened child, and current
					// is null by the time the exception reaches the caller.
					if (current != null) {
						current.reset();
						current = null;
					}
				}
			}

			// all sources are exhausted
			if (result == null) {
				// Dropping the source iterator makes every later next() return null without
				// touching the list again.
				sources = null;
			}
			return (result);
		}
}
