/*
 * Collects the phone number for the second login step, formats it into groups of 3, 4 and 4 digits
 * as the user types, and asks the server for an SMS code before moving to the third step.
 * mCountNum tracks a resend countdown: 61 means no countdown has run, 1 to 60 a running one and 0
 * a finished one. The number and the count go to the third step in a Bundle, and the number is
 * also saved in the BH_PHONE_NUM preference. onResume reads a count back from the fragment
 * arguments and restarts the countdown from it. This lets the click handler skip a new request for
 * the same number while the countdown runs.
 */
package com.veltefen.bighealthjava.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import com.google.gson.Gson;
import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.base.BaseFragment;
import com.veltefen.bighealthjava.beans.BaseBean;
import com.veltefen.bighealthjava.beans.MsgCodeBean;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.network.ObserverManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 第二个输入手机号界面
 */
public class LoginSecondFragment extends BaseFragment {
    private EditText editText;
    private Button mGetIdentifyCodeBtn;
    /**
     * Last number sent, without spaces, kept in step with the BH_PHONE_NUM preference.
     */
    private String phone = "";


    private int mCountNum;//倒计时时间

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_second;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // 61 is treated like 0 by the click handler: a fresh code may be requested.
        mCountNum = 61;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imageView = view.findViewById(R.id.back_img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(v).navigate(R.id.action_loginfragmentsecond_to_loginfragmentfirst);
            }
        });
        editText = view.findViewById(R.id.phone_edit);
        SpannableString hint = new SpannableString(getResources().getString(R.string.string9));
        // The hint is sized at 17dp through a span, independent of the text size used for typed
        // digits.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(17, true);
        hint.setSpan(ass, 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(hint));
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling the soft keyboard right after requesting focus brings it up without a tap on
        // the field.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        final ImageView deleteImg = view.findViewById(R.id.delete_img);
        // The clear icon starts hidden but keeps its space; the watcher shows it once more than 3
        // characters are present.
        deleteImg.setVisibility(View.INVISIBLE);
        mGetIdentifyCodeBtn = view.findViewById(R.id.identify_code_btn);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence == null || charSequence.length() == 0)
                    return;
                // Text longer than 13 characters, the length of a full "xxx xxxx xxxx", is left as
                // it is.
                if (charSequence.length() > 13) {
                    return;
                }
                // Reformat as "xxx xxxx xxxx": keep the separator slots, drop other spaces
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < charSequence.length(); i++) {
                    // A space at index 3 or 8 is kept and any other space is dropped. When the
                    // builder reaches 4 or 9 characters ending in a digit, a space goes in before
                    // that digit; typing 1234 thus becomes 123 4.
                    if (i != 3 && i != 8 && charSequence.charAt(i) == ' ') {
                        continue;
                    } else {
                        stringBuilder.append(charSequence.charAt(i));
                        if (stringBuilder.length() == 4 || stringBuilder.length() == 9) {
                            if (stringBuilder.charAt(stringBuilder.length() - 1) != ' ')
                                stringBuilder.insert(stringBuilder.length() - 1, ' ');
                        }
                    }
                }
                // The text is replaced only when the rebuilt string differs, which also ends the
                // recursion: setText fires this listener again and the second pass changes
                // nothing. The cursor goes one past the edit, one further for an insert that lands
                // after a new separator, and one back for a deletion. Example: the fourth digit
                // gives start 3, before 0 and "123 4"; charAt(3) is a space, so index goes from 4
                // to 5, behind the 4.
                if (!stringBuilder.toString().equals(charSequence.toString())) {
                    int index = start + 1;
                    if (stringBuilder.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }
                    editText.setText(stringBuilder.toString());
                    editText.setSelection(index);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only a complete 13-character "xxx xxxx xxxx" enables the code button.
                if (editable.toString().length() == 13) {
                    mGetIdentifyCodeBtn.setEnabled(true);
                } else {
                    mGetIdentifyCodeBtn.setEnabled(false);
                }
                if (editable.toString().length() > 3) {
                    deleteImg.setVisibility(View.VISIBLE);
                } else {
                    deleteImg.setVisibility(View.GONE);
                }
            }
        });
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher, which disables the code button and sets the icon to
                // GONE; the next line then makes it INVISIBLE instead.
                editText.setText("");
                deleteImg.setVisibility(View.INVISIBLE);
            }
        });
        mGetIdentifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                // The typed digits, spaces removed, are compared with the number saved after the
                // last successful code request.
                if (editText.getText().toString().trim().replaceAll(" ", "").equals(PreferenceHelper.getString(Const.BH_PHONE_NUM))) {
                    System.out.println("--->>>>> second aaaa mCountNum = " + mCountNum);
                    // Only a finished (0) or never-started (61) countdown sends a new request. A
                    // running one, say 42, skips the request and navigates straight away with
                    // count_num 42.
                    if (mCountNum == 0 || mCountNum == 61) {
                        System.out.println("--->>>>> second bbbb");
                        // Reset to 61 before the request so that the count passed on success is
                        // the full 61.
                        mCountNum = 61;
                        Map<String, String> map = new HashMap<>();
                        map.put("phone", editText.getText().toString().trim().replaceAll(" ", ""));
                        String json = new Gson().toJson(map);
                        // The body is the JSON object {"phone": digits}, with the formatting
                        // spaces stripped.
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                        httpRequest.getMsgCode(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverManager<BaseBean<MsgCodeBean>>() {
                            @Override
                            public void onSuccess(BaseBean<MsgCodeBean> msgCodeBeanBaseBean) {
                                // Only a successful response saves the number and navigates;
                                // onFail and onFinish do nothing, so a failed request leaves the
                                // user on this screen.
                                Bundle bundle = new Bundle();
                                bundle.putString("PHONE_NUM", editText.getText().toString().trim().replaceAll(" ", ""));
                                bundle.putInt("count_num", mCountNum);
                                phone = editText.getText().toString().trim().replaceAll(" ", "");
                                PreferenceHelper.putString(Const.BH_PHONE_NUM,phone);
                                Navigation.findNavController(v).navigate(R.id.action_loginfragmentsecond_to_loginfragmentthird, bundle);
                            }

                            @Override
                            public void onDisposable(Disposable d) {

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
                    } else {
                        System.out.println("--->>>>> second cccc");
                        Bundle bundle = new Bundle();
                        bundle.putString("PHONE_NUM", editText.getText().toString().trim().replaceAll(" ", ""));
                        bundle.putInt("count_num", mCountNum);
                        phone = editText.getText().toString().trim().replaceAll(" ", "");
                        PreferenceHelper.putString(Const.BH_PHONE_NUM,phone);
                        Navigation.findNavController(v).navigate(R.id.action_loginfragmentsecond_to_loginfragmentthird, bundle);
                    }
                } else {
                    // A number other than the saved one always requests a new code and restarts
                    // the count at 61, whatever countdown is running.
                    System.out.println("--->>>>> second dddd");
                    mCountNum = 61;
                    Map<String, String> map = new HashMap<>();
                    map.put("phone", editText.getText().toString().trim().replaceAll(" ", ""));
                    String json = new Gson().toJson(map);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                    httpRequest.getMsgCode(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverManager<BaseBean<MsgCodeBean>>() {
                        @Override
                        public void onSuccess(BaseBean<MsgCodeBean> msgCodeBeanBaseBean) {
                            Bundle bundle = new Bundle();
                            bundle.putString("PHONE_NUM", editText.getText().toString().trim().replaceAll(" ", ""));
                            bundle.putInt("count_num", mCountNum);
                            phone = editText.getText().toString().trim().replaceAll(" ", "");
                            PreferenceHelper.putString(Const.BH_PHONE_NUM,phone);
                            Navigation.findNavController(v).navigate(R.id.action_loginfragmentsecond_to_loginfragmentthird, bundle);
                        }

                        @Override
                        public void onDisposable(Disposable d) {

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
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored number is expected to have at least 11 digits and is shown split 3-4-4, e.g.
        // 12345678901 as 123 4567 8901. Setting it fires the watcher, which enables the code
        // button because the text is 13 characters.
        phone = PreferenceHelper.getString(Const.BH_PHONE_NUM);
        if (!phone.isEmpty()) {
            editText.setText(phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7, 11));
        }
        if (getArguments() != null) {
            // getInt returns 0 when count_num is absent, and intervalRange with a count of 0
            // completes at once, so mCountNum ends at 0 and a new request is allowed.
            mCountNum = getArguments().getInt("count_num");
            countDown(mCountNum);
        }
    }

    private void countDown(long time) {
        // intervalRange emits 0 up to time-1, one second apart and starting at once, and map turns
        // each value into time-aLong-1. Time 61 therefore counts 60, 59 and so on down to 0, and
        // onComplete then also sets 0.
        Observable.intervalRange(0, time, 0, 1, TimeUnit.SECONDS).map(new Function<Long, Long>() {
            @Override
            public Long apply(Long aLong) throws Exception {
                return (time - aLong - 1);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Long aLong) {
                // Ticks that arrive while the fragment is not added leave mCountNum unchanged.
                if (isAdded()) {
                    mCountNum = new Long(aLong).intValue();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                if (isAdded()) {
                    mCountNum = 0;
                }
            }
        });
    }
}
