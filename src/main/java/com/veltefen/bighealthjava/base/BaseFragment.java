package com.veltefen.bighealthjava.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veltefen.bighealthjava.network.Request;
import com.veltefen.bighealthjava.network.RetrofitManager;

/**
 * Base for fragments, the twin of BaseActivity. Subclasses supply the layout id and init();
 * onCreateView inflates the layout and then calls init(), and views are looked up in
 * onViewCreated.
 */
public abstract class BaseFragment extends Fragment {
    public Request httpRequest;

    public BaseFragment() {
        // Fetched in the constructor, as in BaseActivity, so it can already be used inside init().
        httpRequest = RetrofitManager.getRetrofitManager().getApiService();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        init(savedInstanceState);
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void init(Bundle savedInstanceState);

    /**
     * Shows msg in BaseActivity's custom centered toast, built from the given context. The app's
     * fragments are hosted by its BaseActivity screens.
     */
    protected void showToast(Context context, String msg) {
        ((BaseActivity) requireActivity()).showToast(context, msg);
    }
}
