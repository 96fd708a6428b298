/*
 * Ends a pull-to-refresh gesture: the background step does no work by default, and the
 * post-execute step, on the UI thread, calls onRefreshComplete on the view the task was built
 * with. refreshInBackground and onRefreshFinished are protected hooks that a subclass can
 * override.
 */
package com.raltalia.MayiSeller.SelfView;

import android.os.AsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class RefreshTask extends AsyncTask<Void, Void, Void> {

    private PullToRefreshScrollView scrollView;
    private PullToRefreshWebView webView;
    
    public RefreshTask(PullToRefreshScrollView scrollView){
        this.scrollView = scrollView;
    }
    
    public RefreshTask(PullToRefreshWebView webView){
        this.webView = webView;
    }
    
    protected Void refreshInBackground(Void... skip) {
        return null;
    }
    
    protected void onRefreshFinished(Void skip) {
        // Each constructor sets just one view; the scroll view is checked first.
        if(scrollView != null){
            scrollView.onRefreshComplete();
        }else{
            webView.onRefreshComplete();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return refreshInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onRefreshFinished(result);
    }
    
}
