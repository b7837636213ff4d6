/*
 * Shows the signed-in user's profile page: avatar, name line, health number, shortcuts to
 * settings, files and reports, and device rows for xuetangyi and shouhuan. onViewCreated fills the
 * page from PreferenceHelper and wires the clicks. onResume asks the server for the user's
 * equipment and updates the shouhuan row from the answer. The shouhuan binding is also cached in
 * the BH_SHOUHUAN_BANGDING_RECORD preference as "|<userId>true" entries. onResume writes these
 * entries, and the shouhuan click reads them to choose between the band page and the authorization
 * web page.
 */
package com.veltefen.bighealthjava.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.base.BaseFragment;
import com.veltefen.bighealthjava.beans.BaseBean;
import com.veltefen.bighealthjava.beans.UserEquipmensBean;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.network.ObserverManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TabMineFragment extends BaseFragment {
    private ImageView userAvatar;//头像
    private TextView userName;//用户名
    private TextView healthNum;//健康号
    private ImageView settingImg;

    private LinearLayout myFileView;
    private LinearLayout myReportView;
    private TextView xueTangYiConnectTxt;
    private TextView xueTangYiState;
    private TextView shouHuanConnect;
    private TextView shouHuanState;
    /** The device list request of the last resume, dropped when the fragment goes. */
    private Disposable disposable;

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userAvatar = view.findViewById(R.id.avatar_img);
        // An empty stored avatar URL falls back to the bundled ic_avator image; otherwise Glide
        // loads the URL centre-cropped with a 120 px corner radius.
        if(TextUtils.isEmpty(PreferenceHelper.getString(Const.BH_USER_AVATAR))){
            userAvatar.setImageResource(R.mipmap.ic_avator);
        }else{
            Glide.with(this).load(PreferenceHelper.getString(Const.BH_USER_AVATAR))
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(120))).into(userAvatar);
        }
        userName = view.findViewById(R.id.name_txt);
        // The name line is filled from the stored phone number, and the health number is the
        // stored user id after a fixed label.
        userName.setText(PreferenceHelper.getString(Const.BH_PHONE_NUM));
        healthNum = view.findViewById(R.id.health_num_txt);
        healthNum.setText("健康号："+PreferenceHelper.getString(Const.BH_USER_ID));
        settingImg = view.findViewById(R.id.mine_setting_img);
        settingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
            }
        });
        myFileView = view.findViewById(R.id.my_file_view);
        myFileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getContext(), MyFilesActivity.class);
                startActivity(intent);
            }
        });
        myReportView = view.findViewById(R.id.my_report_view);
        myReportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getContext(), MyReportsActivity.class);
                startActivity(intent);
            }
        });
        xueTangYiConnectTxt = view.findViewById(R.id.xuetangyi_connect);
        xueTangYiState = view.findViewById(R.id.xuetangyi_state);
        shouHuanConnect = view.findViewById(R.id.shouhuan_connect);
        shouHuanState = view.findViewById(R.id.shouhuan_state);
        // User type "1" hides the whole xuetangyi row. For any other type the row is shown, and
        // its state label changes only when the stored connect state is exactly the string "true";
        // otherwise the layout's text stays.
        if(PreferenceHelper.getString(Const.BH_USER_TYPE).equals("1")){
            view.findViewById(R.id.xuetangyi_layout).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.xuetangyi_layout).setVisibility(View.VISIBLE);
            if(PreferenceHelper.getString(Const.BH_XUETANGYI_CONNECT_STATE).equals("true")){
                xueTangYiState.setText("已连接");
            }
        }

        shouHuanState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binding is checked against the cached record: for user id 42 the record must
                // contain "|42true". A match opens MyHuaweiBandActivity; otherwise WebViewActivity
                // opens on an OAuth authorization page.
                if(PreferenceHelper.getString(Const.BH_SHOUHUAN_BANGDING_RECORD).contains("|"+PreferenceHelper.getString(Const.BH_USER_ID)+"true")){
                    Intent intent=new Intent();
                    intent.setClass(getContext(), MyHuaweiBandActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent();
                    intent.setClass(getContext(), WebViewActivity.class);
                    intent.putExtra("TITLE", "手环授权");
                    // The authorization request asks for a code with offline access. It puts the
                    // current user id into the redirect target and lists only read scopes for
                    // health data.
                    intent.putExtra("URL","https://oauth-login.cloud.huawei.com/oauth2/v3/authorize?response_type=code&access_type=offline&state=state_parameter_passthrough_value&client_id=YOUR_CLIENT_ID&redirect_uri=https://api.bighealth.example/hwapi/sntcallback?userId="+PreferenceHelper.getString(Const.BH_USER_ID)+
                            "&scope=openid+https://www.huawei.com/healthkit/heightweight.read+https://www.huawei.com/healthkit/step.read+https://www.huawei.com/healthkit/distance.read+" +
                            "https://www.huawei.com/healthkit/speed.read+https://www.huawei.com/healthkit/calories.read+https://www.huawei.com/healthkit/strength.read+https://www.huawei.com/healthkit/activity.read+" +
                            "https://www.huawei.com/healthkit/location.read+https://www.huawei.com/healthkit/sleep.read+https://www.huawei.com/healthkit/heartrate.read+https://www.huawei.com/healthkit/stress.read+" +
                            "https://www.huawei.com/healthkit/nutrition.read+https://www.huawei.com/healthkit/activityrecord.read+https://www.huawei.com/healthkit/bloodpressure.read&display=touch&t&");
                    intent.putExtra("FROMPAGE", "TabMineFragment");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_mine;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The equipment request runs on the IO scheduler and delivers on the main thread because
        // the success callback changes views. It is sent on every resume, and only the latest
        // Disposable is kept.
        httpRequest.getUserEquipments().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverManager<BaseBean<List<UserEquipmensBean>>>() {
            @Override
            public void onDisposable(Disposable d) {
                disposable = d;
            }

            @Override
            public void onSuccess(BaseBean<List<UserEquipmensBean>> baseResult) {
                // Only entries whose device code is "2" affect the shouhuan row: bind status 1
                // shows it bound, and any other status shows it unbound. With several such entries
                // the last one decides the row. An empty list changes nothing, and the fail, toast
                // and finish callbacks do nothing.
                for(int i=0;i<baseResult.getObj().size();i++){
                    UserEquipmensBean entity = baseResult.getObj().get(i);
                    if(entity.getOtherInformation().getDeviceDetail().getDeviceCode().equals("2")){
                        if(entity.getBindStatus()==1){
                            // The entry is appended only when this user's entry is missing, so
                            // repeated resumes do not grow the record: "|7true" for user 42
                            // becomes "|7true|42true" once and then stays. An unbound status never
                            // removes the entry.
                            if(!PreferenceHelper.getString(Const.BH_SHOUHUAN_BANGDING_RECORD).contains("|"+PreferenceHelper.getString(Const.BH_USER_ID)+"true")){
                                PreferenceHelper.putString(Const.BH_SHOUHUAN_BANGDING_RECORD,PreferenceHelper.getString(Const.BH_SHOUHUAN_BANGDING_RECORD)+"|"+PreferenceHelper.getString(Const.BH_USER_ID)+"true");
                            }
                            setShouHuanConnect();
                        }else{
                            setShouHuanDisconnect();
                        }
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onToast(String message) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field stays null until the first request's onDisposable has run, hence the check.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private void setXueTangYiConnect(String state){
        xueTangYiConnectTxt.setText("已连接");
        xueTangYiState.setText("解绑");
        xueTangYiState.setTextColor(getResources().getColor(R.color.color_08c2a9));
        xueTangYiState.setBackground(getResources().getDrawable(R.drawable.shape_mine_bangding));
    }
    private void setXueTangYiDisconnect(){
        xueTangYiConnectTxt.setText("未连接");
        xueTangYiState.setText("未绑定");
        xueTangYiState.setTextColor(getResources().getColor(R.color.color_ffb300));
        xueTangYiState.setBackground(getResources().getDrawable(R.drawable.shape_mine_unbangding));
    }
    /**
     * Bound look: connected text, bound label, color_08c2a9 text and the bound shape background.
     * setShouHuanDisconnect is the mirror, with color_ffb300 and the unbound shape.
     */
    private void setShouHuanConnect(){
        shouHuanConnect.setText("已连接");
        shouHuanState.setText("已绑定");
        shouHuanState.setTextColor(getResources().getColor(R.color.color_08c2a9));
        shouHuanState.setBackground(getResources().getDrawable(R.drawable.shape_mine_bangding));
    }
    private void setShouHuanDisconnect(){
        shouHuanConnect.setText("未连接");
        shouHuanState.setText("未绑定");
        shouHuanState.setTextColor(getResources().getColor(R.color.color_ffb300));
        shouHuanState.setBackground(getResources().getDrawable(R.drawable.shape_mine_unbangding));
    }
}
