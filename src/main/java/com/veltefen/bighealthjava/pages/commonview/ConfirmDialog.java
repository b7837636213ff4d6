/*
 * Builds a pop-up dialog from values set before it is shown: a title, an optional coloured
 * message, and confirm and cancel buttons, each hidden when its text is empty. onCreate reads the
 * fields once, so every setter must be called before the dialog is first shown. Button taps go to
 * the DialogListener given to the constructor, and the dialog does not dismiss itself. Two
 * character ranges of the message can become blue links that open WebViewActivity with a
 * user-agreement or privacy-policy URL.
 */
package com.veltefen.bighealthjava.pages.commonview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.pages.WebViewActivity;

public class ConfirmDialog extends Dialog {
    private String title;
    private int imageResourceId;
    private String message;
    private String messageColor;
    private String confirm;
    private String cancle;
    private DialogListener dialogListener;

    /**
     * Link ranges within message, with start inclusive and end exclusive, as setSpan expects. 0
     * means unset, and links are made only when all four values are above zero.
     */
    private int start1;
    private int start2;
    private int end1;
    private int end2;
    private String url1;
    private String url2;

    public ConfirmDialog(Context context, DialogListener listener) {
        super(context);
        this.dialogListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageColor(String messageColor) {
        this.messageColor = messageColor;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public void setCancle(String cancle) {
        this.cancle = cancle;
    }

    /**
     * Range 1 becomes the user-agreement link, which opens url1.
     */
    public void setClick1 (int start1, int end1, String url1) {
        this.start1 = start1;
        this.end1 = end1;
        this.url1 = url1;
    }

    /**
     * Range 2 becomes the privacy-policy link, which opens url2.
     */
    public void setClick2 (int start2, int end2, String url2) {
        this.start2 = start2;
        this.end2 = end2;
        this.url2 = url2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_custom_pop_up);
        // A transparent window background leaves only the layout's own background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside the dialog do not close it. This setting leaves the back key as it is.
        setCanceledOnTouchOutside(false);

        TextView titleTxt = findViewById(R.id.title);
        TextView contentTxt = findViewById(R.id.content);
        TextView confirmTxt = findViewById(R.id.confirm);
        TextView cancleTxt = findViewById(R.id.cancel);

        if (TextUtils.isEmpty(title)) {
            titleTxt.setVisibility(View.GONE);
        } else {
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(title);
        }

        if (TextUtils.isEmpty(message)) {
            contentTxt.setVisibility(View.GONE);
        } else {
            contentTxt.setVisibility(View.VISIBLE);
            contentTxt.setText(message);
            if (!TextUtils.isEmpty(messageColor)) {
                // messageColor must be a string that Color.parseColor accepts, such as #RRGGBB;
                // anything else throws.
                contentTxt.setTextColor(Color.parseColor(messageColor));
            }

            // 需要把其中的注册协议、隐私协议变成URL
            if (message.length() > 44 && start1 > 0 && start2 > 0 && end1 > 0 && end2 > 0) {
                SpannableStringBuilder spannableString = new SpannableStringBuilder();
                spannableString.append(message);
                // Each span opens WebViewActivity from the dialog's context, with a fixed title
                // and its own URL.
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        System.out.println("--->>>>> 用户协议");
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("TITLE", "用户协议");
                        intent.putExtra("URL", url1);
                        getContext().startActivity(intent);
                    }
                }, start1, end1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        System.out.println("--->>>>> 隐私协议");
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("TITLE", "隐私协议");
                        intent.putExtra("URL", url2);
                        getContext().startActivity(intent);
                    }
                }, start2, end2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The same ranges are coloured blue so the links stand out from the rest of the
                // message.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4B99D0")), start1, end1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4B99D0")), start2, end2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                // ClickableSpan taps reach onClick only when the TextView uses LinkMovementMethod.
                contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
                // Replaces the plain text set above with the spanned version. The text colour set
                // earlier still applies outside the two ranges.
                contentTxt.setText(spannableString);
            }
        }

        if (TextUtils.isEmpty(cancle)) {
            cancleTxt.setVisibility(View.GONE);
        } else {
            cancleTxt.setVisibility(View.VISIBLE);
            cancleTxt.setText(cancle);
            cancleTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the listener is called. Closing the dialog is up to the listener.
                    dialogListener.cancle();
                }
            });
        }

        if (TextUtils.isEmpty(confirm)) {
            confirmTxt.setVisibility(View.GONE);
        } else {
            confirmTxt.setVisibility(View.VISIBLE);
            confirmTxt.setText(confirm);
            confirmTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogListener.ok();
                }
            });
        }
    }

    /**
     * Callback for the two buttons: ok for confirm, cancle for cancel.
     */
    public interface DialogListener {
        public void ok();
        public void cancle();
    }
}
