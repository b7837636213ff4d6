/*
 * Base for the app's activities: the constructor fetches the API service from the Retrofit manager
 * into the public httpRequest field, so subclasses can issue requests from the start. onCreate
 * hides the support action bar and paints a white status bar on Lollipop and later. It then sets
 * the layout from getLayoutId and only after that calls init, so subclasses find their views
 * already inflated in init. Subclasses also get a centered custom toast and an update dialog that
 * will not stack on itself.
 */
package com.veltefen.bighealthjava.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.network.Request;
import com.veltefen.bighealthjava.network.RetrofitManager;
import com.veltefen.bighealthjava.pages.commonview.UpdateDialog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public abstract class BaseActivity extends RxAppCompatActivity {
    public Request httpRequest;
    private UpdateDialog updateDialog;

    public BaseActivity() {
        // Assigned at construction, before onCreate runs, so the field is already set when init
        // uses it.
        httpRequest = RetrofitManager.getRetrofitManager().getApiService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a theme that provides a support action bar; with none, getSupportActionBar
        // returns null and this call throws.
        getSupportActionBar().hide();//隐藏标题栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The status bar colour only takes effect once the translucent flag is cleared and the
            // window draws system bar backgrounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#ffffff"));
        }
        setContentView(getLayoutId());
        init(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract void init(Bundle savedInstanceState);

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

    /**
     * Builds a new dialog unless the last one is still showing. It cannot be dismissed by touching
     * outside, and its download URL is read from preferences at the moment of the call.
     */
    protected synchronized void showUpdateDialog(String des) {
        if (updateDialog == null || !updateDialog.isShowing()) {
            updateDialog = new UpdateDialog(this);
            updateDialog.setTitle("发现新版本");
            updateDialog.setContent("此次更新了以下内容：\n" + des);
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.setDownUrl(PreferenceHelper.getString(Const.BH_UPDATE_URL));
            updateDialog.show();
        }
    }

}
