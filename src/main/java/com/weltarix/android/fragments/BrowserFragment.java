/*
 * Shows the current event's web page in a WebView that outlives the fragment's view. onResume
 * builds the WebView once, loads the event URL and attaches it to the layout container, and
 * onPause detaches it again, so a later resume reattaches the same page instead of reloading it.
 * The event comes from the hosting DetailActivity on the first resume, or later through
 * onEventDetailLoaded; both paths store it in the private State object. Cookie syncing runs only
 * between onResume and onPause.
 */
package com.weltarix.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.weltarix.android.DetailActivity;
import com.weltarix.android.Weltarix;
import com.weltarix.android.R;
import com.weltarix.android.models.Event;

public class BrowserFragment extends SherlockFragment {

    private View view;
    private LinearLayout webViewContainer;

    private State state;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Cookie syncing in onResume, onPause and the page-finished callback uses
        // CookieSyncManager.getInstance(), which needs this instance created first.
        CookieSyncManager.createInstance(getActivity());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_browser, container, false);
        return view;
    }

    @Override
    public void onResume() {
        Weltarix.trackScreen("Event Detail Browser");
        DetailActivity detailActivity = (DetailActivity) getActivity();
        // State is created once per fragment instance, so the event is read from the activity only
        // on the first resume; later events arrive through onEventDetailLoaded.
        if(state == null) {
            state = new State();
            if (detailActivity != null) {
                state.event = detailActivity.getEvent();
            }
        }
        CookieSyncManager.getInstance().startSync();
        // Looked up on every resume because onCreateView may have inflated a fresh view since the
        // last one.
        webViewContainer = (LinearLayout) view.findViewById(R.id.webviewContainer);
        if(state.webView == null) {
            state.webView = new WebView(getActivity());
            state.webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            state.webView.setWebViewClient(new MyWebViewClient());
            state.webView.getSettings().setBuiltInZoomControls(true);
            state.webView.getSettings().setSupportZoom(true);
            state.webView.getSettings().setLoadWithOverviewMode(true);
            state.webView.getSettings().setUseWideViewPort(true);
            state.webView.setBackgroundColor(Color.TRANSPARENT);

            // load the event's url into the webview
            if(state.event != null) {
                state.webView.loadUrl(state.event.getUrl());
                Weltarix.trackEvent("event_detail_browser", "open_url", state.event.getUrl());
            }
        } else {
            // A reused WebView already holds its page and onPageFinished will not fire again, so
            // the bar is hidden here.
            ProgressBar bar = (ProgressBar) view.findViewById(R.id.webviewProgressBar);
            bar.setVisibility(View.GONE);
        }

        // onPause removes the WebView from this container, so the same WebView can be added again
        // here without a parent.
        webViewContainer.addView(state.webView);

        super.onResume();
    }

    /**
     * A null event is ignored and the current page stays. Before the first onResume there is no
     * State yet, and onResume takes the event from the activity. The URL is reloaded only once a
     * WebView exists.
     */
    public void onEventDetailLoaded(Event event) {
        if(event != null && this.state != null) {
            this.state.event = event;
            if (this.state.webView != null) {
                this.state.webView.loadUrl(this.state.event.getUrl());
                Weltarix.trackEvent("event_detail_browser", "open_url", state.event.getUrl());
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading, so navigating to exactly the event's
            // URL is swallowed, while every other URL loads inside the view.
            return url.equals(state.event.getUrl());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressBar();
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Called for each resource, so the bar is shown again during a load until
            // onPageFinished hides it.
            showProgressBar();
        }
    }

    private void showProgressBar() {
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.webviewProgressBar);
        bar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.webviewProgressBar);
        bar.setVisibility(View.GONE);
        bar.clearAnimation();
    }

    @Override
    public void onPause() {
        webViewContainer.removeAllViews();
        CookieSyncManager.getInstance().stopSync();
        super.onPause();
    }

    /**
     * Keeps the event and its WebView across pause and resume; both stay null until the first
     * onResume.
     */
    private class State {
        public Event event = null;

        public WebView webView;
    }
}
