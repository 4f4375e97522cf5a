/*
 * Runnable that loads one search task's query and items into the search fragment's adapter and
 * redraws the list.
 */
package com.evernote.hello.ui.capture;

import android.util.Log;

import java.util.List;

final class SearchResultsUpdateTask implements Runnable {
    
    final SearchTask task;
    final List<SearchListItem> items;
    
    SearchResultsUpdateTask(SearchTask task, List<SearchListItem> items) {
        
        this.task = task;
        this.items = items;
    }
    
    public final void run() {
        
        // Logs the running thread's id at error level on every run.
        Log.e(SearchFragment.TAG, "THREAD ID: " + Thread.currentThread().getId());
        // A null result list or a missing adapter leaves the list as it was.
        if(this.items != null && this.task.fragment.adapter != null) {
            
            this.task.fragment.adapter.setQuery(this.task.query);
            this.task.fragment.adapter.setItems(this.items);
            this.task.fragment.adapter.notifyDataSetChanged();
        }
    }
}
