// Plain stand-in for com.tuo.customview.VerificationCodeView: the library is not served. A small
// working replacement: one EditText taking the code's digits.
package com.tuo.customview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Entry for a verification code of up to four digits. The listener hears inputComplete for each
 * digit typed and deleteContent for each digit removed.
 */
public class VerificationCodeView extends LinearLayout {
    private static final int CODE_LENGTH = 4;

    private final EditText editText;
    private InputCompleteListener inputCompleteListener;

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.addTextChangedListener(new TextWatcher() {
            private int lengthBefore;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lengthBefore = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputCompleteListener == null) {
                    return;
                }
                for (int i = lengthBefore; i < s.length(); i++) {
                    inputCompleteListener.inputComplete();
                }
                for (int i = s.length(); i < lengthBefore; i++) {
                    inputCompleteListener.deleteContent();
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /** The digits entered so far. */
    public String getInputContent() {
        return editText.getText().toString();
    }

    /** Hears digits typed and removed. */
    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }
}
