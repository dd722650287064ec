/*
 * Builds a WebView in code and loads the page at the "url" string of the fragment's arguments. The
 * arguments must be set before the view is made, and each new view loads the page again.
 */
package com.dalrino.benbenuser.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalrino.benbenuser.base.BaseFragment;

/**
 * One tab of 计费规则: the rule page at the "url" argument.
 */
public class CarRuleFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
