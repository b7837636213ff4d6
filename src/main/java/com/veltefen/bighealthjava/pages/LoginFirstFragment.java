/*
 * Shows the first login step: it fetches the privacy configuration, shows its login image and
 * saves the privacy and agreement URLs to preferences. Until the user has agreed once, it blocks
 * with a consent dialog; refusing that dialog leads to a second dialog that can close the
 * activity. A checkbox gates the next button. A text line with two clickable spans opens the saved
 * URLs in WebViewActivity. The URLs are read from preferences at click time, so a span whose key
 * is still empty shows a toast instead of opening a page.
 */
package com.veltefen.bighealthjava.pages;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.base.BaseFragment;
import com.veltefen.bighealthjava.beans.BaseBean;
import com.veltefen.bighealthjava.beans.PrivacyBean;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.network.ObserverManager;
import com.veltefen.bighealthjava.pages.WebViewActivity;
import com.veltefen.bighealthjava.pages.commonview.ConfirmDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LoginFirstFragment extends BaseFragment {
    private CheckBox checkBox;
    private TextView agreeText;
    private Button nextBtn;
    private ImageView imageView;
    /**
     * confirmDialog is the first consent prompt and confirmDialog2 the follow-up shown only when
     * the first is refused; they are fields so the anonymous listeners can dismiss the dialog they
     * belong to.
     */
    private ConfirmDialog confirmDialog, confirmDialog2;
    /** The privacy policy request, dropped when the view goes. */
    private Disposable disposable;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_first;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(R.id.image);
        // The request runs on the IO scheduler with callbacks on the main thread, since onSuccess
        // touches views and shows dialogs. onFinish and onFail do nothing, so a failed fetch keeps
        // the layout's image, leaves the URL preferences as they were and shows no dialog.
        httpRequest.getPrivacyPolicy().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverManager<BaseBean<PrivacyBean>>() {
            @Override
            public void onSuccess(BaseBean<PrivacyBean> privacyBeanBaseBean) {
                // The image is loaded only when the server sends a non-empty address; otherwise
                // whatever the layout sets stays.
                if (!TextUtils.isEmpty(privacyBeanBaseBean.getObj().getLoginImg())) {
                    Glide.with(view).load(privacyBeanBaseBean.getObj().getLoginImg()).into(imageView);
                }
                // Index 0 of the reminder clickpoints is stored as the privacy URL and index 1 as
                // the user agreement URL, so the response must carry at least two clickpoints or
                // get() throws; the spans below open these stored values.
                PreferenceHelper.putString(Const.BH_PRIVACY_URL,privacyBeanBaseBean.getObj().getPopupReminderMap().getClickpoint().get(0).getUrl());
                PreferenceHelper.putString(Const.BH_AGREEMENT_URL,privacyBeanBaseBean.getObj().getPopupReminderMap().getClickpoint().get(1).getUrl());
                // The flag defaults to false, so a first launch shows the consent dialog; once
                // either dialog's agree button sets it, later visits skip both dialogs.
                boolean agreePrivacyPolicy = PreferenceHelper.getBoolean(Const.BH_PRIVACY_POLICY_AGREE, false);
                if (!agreePrivacyPolicy) {
                    //弹框
                    confirmDialog = new ConfirmDialog(getContext(), new ConfirmDialog.DialogListener() {
                        @Override
                        public void ok() {
                            PreferenceHelper.putBoolean(Const.BH_PRIVACY_POLICY_AGREE, true);
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void cancle() {
                            // Refusing the first dialog does not exit: it builds a second dialog
                            // from popupNotReminderMap with the same two-link layout, and only
                            // refusing that one finishes the host activity.
                            confirmDialog2 = new ConfirmDialog(getContext(), new ConfirmDialog.DialogListener() {
                                @Override
                                public void ok() {
                                    PreferenceHelper.putBoolean(Const.BH_PRIVACY_POLICY_AGREE, true);
                                    confirmDialog2.dismiss();
                                }

                                @Override
                                public void cancle() {
                                    confirmDialog2.dismiss();
                                    getActivity().finish();
                                }
                            });
                            confirmDialog2.setTitle("温馨提示");
                            confirmDialog2.setMessage(privacyBeanBaseBean.getObj().getPopupNotReminderMap().getContent());
                            // setClick1 and setClick2 take the start, end and URL of each linked
                            // range exactly as the server's clickpoints give them.
                            confirmDialog2.setClick1(privacyBeanBaseBean.getObj().getPopupNotReminderMap().getClickpoint().get(0).getStart(),privacyBeanBaseBean.getObj().getPopupNotReminderMap().getClickpoint().get(0).getEnd(),privacyBeanBaseBean.getObj().getPopupNotReminderMap().getClickpoint().get(0).getUrl());
                            confirmDialog2.setClick2(privacyBeanBaseBean.getObj().getPopupNotReminderMap().getClickpoint().get(1).getStart(),privacyBeanBaseBean.getObj().getPopupNotReminderMap().getClickpoint().get(1).getEnd(),privacyBeanBaseBean.getObj().getPopupNotReminderMap().getClickpoint().get(1).getUrl());
                            confirmDialog2.setConfirm("同意并继续");
                            confirmDialog2.setCancle("不同意并退出");
                            // Touching outside cannot close the dialog, so the user has to pick
                            // one of its two buttons.
                            confirmDialog2.setCanceledOnTouchOutside(false);
                            confirmDialog2.show();
                            // The second dialog is shown before the first is dismissed, so a
                            // prompt stays on screen throughout.
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.setTitle("温馨提示");
                    confirmDialog.setMessage(privacyBeanBaseBean.getObj().getPopupReminderMap().getContent());
                    confirmDialog.setClick1(privacyBeanBaseBean.getObj().getPopupReminderMap().getClickpoint().get(0).getStart(),privacyBeanBaseBean.getObj().getPopupReminderMap().getClickpoint().get(0).getEnd(),privacyBeanBaseBean.getObj().getPopupReminderMap().getClickpoint().get(0).getUrl());
                    confirmDialog.setClick2(privacyBeanBaseBean.getObj().getPopupReminderMap().getClickpoint().get(1).getStart(),privacyBeanBaseBean.getObj().getPopupReminderMap().getClickpoint().get(1).getEnd(),privacyBeanBaseBean.getObj().getPopupReminderMap().getClickpoint().get(1).getUrl());
                    confirmDialog.setConfirm("同意并继续");
                    confirmDialog.setCancle("不同意");
                    confirmDialog.setCanceledOnTouchOutside(false);
                    confirmDialog.show();
                }
            }

            @Override
            public void onDisposable(Disposable d) {
                disposable = d;
            }

            @Override
            public void onToast(String msg) {
                showToast(getContext(), msg);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(Throwable e) {

            }
        });
        checkBox = view.findViewById(R.id.check);
        // setChecked(false) runs before the listener is attached, so it does not reach nextBtn,
        // which is only assigned further down.
        checkBox.setChecked(false);
        // The next button's enabled state mirrors the box: checked enables it, unchecked disables
        // it.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }
            }
        });
        agreeText = view.findViewById(R.id.agree_text);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        // The text is 20 characters: 《隐私协议》 sits at indices 7 to 12 and 《用户协议》 at 14 to 19. The
        // ranges 7–13 and 14–20 used below therefore each cover one bracketed title, and 和 at
        // index 13 stays plain.
        spannableString.append("我已阅读并同意《隐私协议》和《用户协议》");
        // Range 14–20 opens the user agreement URL, read at click time; an empty value shows a
        // toast instead of starting WebViewActivity.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (TextUtils.isEmpty(PreferenceHelper.getString(Const.BH_AGREEMENT_URL))) {
                    showToast(getContext(),"用户协议地址为空");
                } else {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("TITLE", "用户协议");
                    intent.putExtra("URL", PreferenceHelper.getString(Const.BH_AGREEMENT_URL));
                    startActivity(intent);
                }

            }
        }, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Range 7–13 does the same for the privacy URL.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (TextUtils.isEmpty(PreferenceHelper.getString(Const.BH_PRIVACY_URL))) {
                    showToast(getContext(),"隐私协议地址为空");
                } else {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("TITLE", "隐私协议");
                    intent.putExtra("URL", PreferenceHelper.getString(Const.BH_PRIVACY_URL));
                    startActivity(intent);
                }

            }
        }, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both clickable ranges are also coloured with the same offsets, so the coloured text is
        // exactly the tappable text.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4B99D0")), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4B99D0")), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not deliver touches to the ClickableSpans.
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());
        agreeText.setText(spannableString);
        nextBtn = view.findViewById(R.id.next);
        // Starts disabled to match the unchecked box; only the checkbox listener enables it.
        nextBtn.setEnabled(false);
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Navigation.findNavController(v).navigate(R.id.action_loginfragmentfirst_to_loginfragmentsecond);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the privacy request so its callbacks, which use imageView and getContext(), do
        // not run after the view is torn down.
        disposable.dispose();
    }
}
