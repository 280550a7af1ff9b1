/*
 * Shows the stay site's menu page in a WebView with JavaScript, auto-opened windows and DOM
 * storage enabled. The stay is passed as JSON in the arguments, and a missing stay finishes the
 * host activity. The custom client keeps link navigation inside the view and clears the WebView
 * cache each time a page finishes loading.
 */
package com.melvorix.guestapp.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.melvorix.guestapp.R;
import com.melvorix.guestapp.Util.Gsonify;
import com.melvorix.modulesdk.Model.Stay;

public class StayWebFragment extends Fragment {

    private static final String TAG = StayWebFragment.class.getSimpleName();

    private static final String STAY = "stay";

    /**
     * Stores the stay as JSON so onCreateView can rebuild it after recreation.
     */
    public static StayWebFragment newInstance(Stay stay) {
        StayWebFragment fragment = new StayWebFragment();
        Bundle args = new Bundle();
        args.putString(STAY, Gsonify.objectToJson(stay));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_stay_web, container, false);

        Stay stay = (Stay) Gsonify.objectfromJson(getArguments().getString(STAY), Stay.class);
        // Returning early leaves the view without a loaded page while the activity finishes.
        if(stay == null) {
            getActivity().finish();
            return rootView;
        }

        WebView webView = rootView.findViewById(R.id.web_view);

        webView.loadUrl(stay.getSite().getMenuUrl());

        webView.setWebViewClient(new MyBrowser());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.getSettings().setDomStorageEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


        webView.loadUrl(stay.getSite().getMenuUrl());


                return rootView;
    }

    /**
     * Having a WebViewClient set keeps clicked links loading in this WebView instead of an outside
     * browser.
     */
    private class MyBrowser extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Passing true also removes cached files on disk, so later loads fetch the menu again.
            view.clearCache(true);
        }
    }

}
