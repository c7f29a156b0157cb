/*
 * Inflates a layout holding four EditText boxes and wires them so that typing moves focus forward
 * and delete moves it back. Each change is reported to an optional OnCodeInputListener. initViews,
 * called from the constructor, looks up the boxes and calls setupListeners. setupListeners adds
 * the boxes to editTexts in order and gives each an editor-action listener, a key listener and a
 * text listener that capture its index. getVerificationCode joins the trimmed box texts, and
 * clearCode empties every box.
 */
package com.welrevex.main.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welrevex.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入验证码界面，支持4位验证码
 *
 */
public class VerificationInputUI extends ConstraintLayout {

    public OnCodeInputListener inputListener;
    public void setOnCodeInputListener(OnCodeInputListener inputListener){
        this.inputListener = inputListener;
    }

    public interface OnCodeInputListener{
        /**
         * index is the box concerned, 0 to 3. isInputEnd is true on the keyboard's Next action, or
         * when the fourth box gets one character and the joined code has at least 4 characters.
         */
        void onCodeInput(int index,boolean isInputEnd);
    }

    public EditText codeEditText1;
    public EditText codeEditText2;
    public EditText codeEditText3;
    public EditText codeEditText4;

    public final void initViews(){
        inflate(this.getContext(), R.layout.view_verification_input,this);

        codeEditText1 = findViewById(R.id.code_edit_1);
        codeEditText2 = findViewById(R.id.code_edit_2);
        codeEditText3 = findViewById(R.id.code_edit_3);
        codeEditText4 = findViewById(R.id.code_edit_4);

        setupListeners();
    }

    /**
     * Boxes in order 1 to 4, so a box's position here is the index passed to the listener.
     */
    public List<EditText> editTexts = new ArrayList<>();
    /**
     * 监听事件的初始化
     */
    public final void setupListeners(){
        editTexts.add(codeEditText1);
        editTexts.add(codeEditText2);
        editTexts.add(codeEditText3);
        editTexts.add(codeEditText4);

        for (int i=0;i<editTexts.size();i++){

            // A per-iteration local gives each anonymous listener a fixed index to capture, since
            // the loop variable changes.
            int index = i;
            // 软键盘中"下一步Next"按钮的监听
            editTexts.get(i).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        if (null != inputListener) {
                            inputListener.onCodeInput(index,true);
                        }
                    }
                    // Returning false lets the default Next handling run as well.
                    return false;
                }
            });

            // 事件监听分发
            editTexts.get(i).setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Delete on an empty box other than the first clears the previous box and
                        // focuses it, reporting index-1. Otherwise only the current index is
                        // reported, and returning false lets the box perform the delete itself.
                        if (TextUtils.isEmpty(editTexts.get(index).getText()) && index > 0) {
                            editTexts.get(index - 1).setText("");
                            editTexts.get(index - 1).requestFocus();

                            if (null != inputListener) {
                                inputListener.onCodeInput((index-1),false);
                            }
                        }else {
                            if (null != inputListener) {
                                inputListener.onCodeInput(index,false);
                            }
                        }
                    }
                    return false;
                }
            });

            // 事件分发
            editTexts.get(i).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A box holding exactly one character sends focus to the next box and clears
                    // it. The fourth box has no next box.
                    if (index < 3 && null!=s && s.length()==1) {
                        editTexts.get(index + 1).requestFocus();
                        // This empty setText fires the next box's own text listener, which reports
                        // onCodeInput(index+1, false).
                        editTexts.get(index + 1).setText("");
                    }

                    if (index == 3 && null!=s && s.length()==1){
                        String code = getVerificationCode();
                        // A filled fourth box ends input only if the whole code is complete. With
                        // boxes "1", "2", "", "7" the code is "127", its length 3 is below 4, so
                        // false is reported.
                        if (code.length() >= 4){
                            // 输入完成，处理Done的事件
                            if (null != inputListener) {
                                inputListener.onCodeInput(index,true);
                            }
                        }else {
                            if (null != inputListener) {
                                inputListener.onCodeInput(index,false);
                            }
                        }
                    }else {
                        if (null != inputListener) {
                            inputListener.onCodeInput(index,false);
                        }
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }


    public VerificationInputUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews runs here, so the box fields and editTexts are set before any other method can
        // use them.
        initViews();
    }



    /**
     * Clears focus only on the first focused box found, checking boxes 1 to 4 in order, and never
     * calls the parent's clearFocus.
     */
    @Override
    public void clearFocus(){
        if (codeEditText1.isFocused()){
            codeEditText1.clearFocus();
        }else
        if (codeEditText2.isFocused()){
            codeEditText2.clearFocus();
        }else
        if (codeEditText3.isFocused()){
            codeEditText3.clearFocus();
        }else
        if (codeEditText4.isFocused()){
            codeEditText4.clearFocus();
        }
    }

    /**
     * Each setText fires that box's text listener, so the listener receives onCodeInput(index,
     * false) once per box.
     */
    public void clearCode(){
        for(EditText editText : editTexts){
            editText.setText("");
        }
    }

    public String getVerificationCode (){

        // Empty boxes add nothing, so the result can be shorter than 4 characters, and surrounding
        // whitespace in a box is dropped.
        StringBuffer code = new StringBuffer();
        for (EditText editText : editTexts) {
           code.append(editText.getText().toString().trim());
        }
        return code.toString();
    }

    public EditText getCodeEditText1(){
        return codeEditText1;
    }
}
