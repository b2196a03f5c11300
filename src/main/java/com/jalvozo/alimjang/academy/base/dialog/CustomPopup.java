/*
 * Shows a title, a body and up to two buttons in the popup_common layout. The constructors only
 * store text and click handlers. onCreate, run on the first show, sets up the fullscreen dimmed
 * window and shows each part only when its data is present. A button appears only when its handler
 * is non-null, and an empty title or body string hides its view. Button labels fall back to the
 * layout's own text when no name is given. Taps on the background never close the dialog; the back
 * key can, but only while mCancelable is true.
 */
package com.jalvozo.alimjang.academy.base.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvozo.alimjang.academy.R;
import com.jalvozo.alimjang.academy.base.BaseDialog;

public class CustomPopup extends BaseDialog {

    private View.OnClickListener mConfirmClickListener;
    private View.OnClickListener mCancelClickListener;
    /**
     * An empty string means "hide this view". Any field a constructor leaves unset keeps its ""
     * default.
     */
    private String mTitle = "";
    private String mBody = "";
    private String mConfirmName = "";
    private String mCancelName = "";

    /**
     * Passed to setCancelable in onCreate, so it controls the back key and must be set before the
     * first show.
     */
    public boolean mCancelable = true;
    public float dimAmount = 0.5f;// 디폴트 값은 0.5f, 1이 젤어둡다. 0이 젤 밝음
    private SpannableStringBuilder mMessage = null;

    public CustomPopup(Context context, String title, View.OnClickListener mConfirmClickListener) {
        super(context,R.style.AppTheme_Dialog);
        this.mConfirmClickListener = mConfirmClickListener;
        this.mTitle = title;
        // A null body marks this form as having no body text. onCreate then skips the hiding check
        // and takes the append branch, which writes nothing here because no spannable message is
        // set.
        this.mBody = null;
    }
    /**
     * Styled-text form. mBody keeps its "" default, so no body string is written and the spannable
     * message is what lands in the text view.
     */
    public CustomPopup(Context context, String title, SpannableStringBuilder message, View.OnClickListener mCancelClickListener, View.OnClickListener mConfirmClickListener, String cancelName, String confirmName) {
        super(context,R.style.AppTheme_Dialog);
        this.mCancelClickListener = mCancelClickListener;
        this.mConfirmClickListener = mConfirmClickListener;
        this.mTitle = title;
        this.mMessage = message;
        this.mCancelName = cancelName;
        this.mConfirmName = confirmName;
    }
    public CustomPopup(Context context, String title, String body, View.OnClickListener cancelClickListener, View.OnClickListener confirmClickListener) {
        super(context,R.style.AppTheme_Dialog);
        this.mCancelClickListener = cancelClickListener;
        this.mConfirmClickListener = confirmClickListener;
        this.mTitle = title;
        this.mBody = body;
    }
    public CustomPopup(Context context, String title, String body, View.OnClickListener cancelClickListener, View.OnClickListener confirmClickListener, String cancelName, String confirmName) {
        super(context,R.style.AppTheme_Dialog);
        this.mCancelClickListener = cancelClickListener;
        this.mConfirmClickListener = confirmClickListener;
        this.mTitle = title;
        this.mBody = body;
        this.mCancelName = cancelName;
        this.mConfirmName = confirmName;
    }

    /**
     * Confirm-only form. With no cancel handler, onCreate hides the cancel button, so (context,
     * "Notice", "Saved", listener) shows a single button.
     */
    public CustomPopup(Context context, String title, String body, View.OnClickListener confirmClickListener) {
            super(context,R.style.AppTheme_Dialog);
            this.mConfirmClickListener = confirmClickListener;
            this.mTitle = title;
            this.mBody = body;
    }

    public CustomPopup(Context context, View.OnClickListener confirmClickListener) {
        super(context,R.style.AppTheme_Dialog);
        this.mConfirmClickListener = confirmClickListener;
    }
    /**
     * Cancel-only form. mBody stays "", so the message view is hidden and only the title and the
     * cancel button show.
     */
    public CustomPopup(Context context, String title,  View.OnClickListener cancelClickListener, String cancelName) {
        super(context,R.style.AppTheme_Dialog);
        this.mCancelClickListener = cancelClickListener;
        this.mTitle = title;
        this.mCancelName = cancelName;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

        setCancelable(mCancelable);
        /**
         * status 바를 없앤다 (전체 화면모드).
         */
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Assigning flags replaces every flag in the fresh params, so dimming is set again here.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = dimAmount; // 요기를 0과1사이에서 조절하면됨 0이 젤밝음
        getWindow().setAttributes(lpWindow);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_common);
        final TextView tvTitle = findViewById(R.id.tv_title);
        final TextView tvMessage = findViewById(R.id.tv_message);
        final Button btnCon = findViewById(R.id.btn_comfirm);
        final Button btnCan = findViewById(R.id.btn_cancel);
        final RelativeLayout backgroundLayout = findViewById(R.id.backgroundGroup);

        tvTitle.setText(mTitle);

        // The text is set first and hidden after, so an empty title leaves no gap. A null title is
        // not equal to "", so its view stays visible with no text.
        if("".equals(mTitle)){
            tvTitle.setVisibility(View.GONE);
        }
        if("".equals(mBody)){
            tvMessage.setVisibility(View.GONE);
        }

        // Buttons are shown or hidden purely by whether a handler exists. These handlers are not
        // wrapped with a dismiss, so they must close the dialog themselves if needed.
        if(mConfirmClickListener == null) {
            btnCon.setVisibility(View.GONE);
        }
        else {
            btnCon.setVisibility(View.VISIBLE);
            btnCon.setOnClickListener(this.mConfirmClickListener);
        }

        if(mCancelClickListener == null) {
            btnCan.setVisibility(View.GONE);
        }
        else {
            btnCan.setVisibility(View.VISIBLE);
            btnCan.setOnClickListener(this.mCancelClickListener);
        }

        if(mBody!=null){
            if(!"".equals(mBody)) {
                tvMessage.setText(mBody);
            }
            // When both a body string and a spannable message exist, the spannable one is written
            // last and replaces the body.
            if(mMessage!=null){
                tvMessage.setText(mMessage);
            }
        }

        else{
            // With a null body, append adds the message after any text the layout already holds
            // instead of replacing it.
            if(mMessage!=null){
                tvMessage.append(mMessage);
            }
        }

        // A null or empty name keeps the button's label from the layout.
        if(mConfirmName != null && !"".equals(mConfirmName)){
            btnCon.setText(mConfirmName);
        }

        if(mCancelName != null && !"".equals(mCancelName)){
            btnCan.setText(mCancelName);
        }

        // 배경 터치는 소비만 하고 닫지 않는다
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
