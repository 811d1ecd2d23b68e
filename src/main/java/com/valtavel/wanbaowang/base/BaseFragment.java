/*
 * Ties the fragment lifecycle to two hooks: onCreate stores context, onCreateView returns
 * initView's result, and onActivityCreated then calls initData, so a subclass can use context in
 * both and its views in initData.
 */
package com.valtavel.wanbaowang.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: context is the host activity, initView builds the view and
 * initData fills it once the view exists.
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are not passed on, so initView must build its view by itself.
        return initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public abstract View initView();

    public void initData() {
    }
}
