package com.veltefen.bighealthjava.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veltefen.bighealthjava.R;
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
     * Shows msg in the same custom centered toast as BaseActivity, built from the given context.
     */
    protected void showToast(Context context, String msg) {
        View layout = LayoutInflater.from(context).inflate(R.layout.view_toast_custom, null);
        TextView tvToast = layout.findViewById(R.id.tvToast);
        tvToast.setText(msg);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 20);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
