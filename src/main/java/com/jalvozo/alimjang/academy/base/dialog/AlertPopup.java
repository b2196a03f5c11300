/*
 * Shows a one-button alert. The constructor only stores the message, click handler and cancel
 * flag. onCreate, which runs on the first show, builds the fullscreen dimmed window, fills the
 * popup_alert layout, and wires the button and the background. The public fields dimAmount and
 * mButtonName must be set before that first show to take effect.
 */
package com.jalvozo.alimjang.academy.base.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvozo.alimjang.academy.R;
import com.jalvozo.alimjang.academy.base.BaseDialog;

public class AlertPopup extends BaseDialog {

    private View.OnClickListener mOkClickListener;
    public String mMessage;
    public boolean mCancelable;
    /**
     * Read once in onCreate, so changing it after the dialog has been created has no effect.
     */
    public float dimAmount = 0.5f;// 디폴트 값은 0.5f
    public String mButtonName = "";

    public AlertPopup(Context context, View.OnClickListener okClickListener, String mMessage, boolean mCancelable) {
        super(context,R.style.AppTheme_Dialog);
        this.mOkClickListener = okClickListener;
        this.mMessage = mMessage;
        this.mCancelable = mCancelable;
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
        lpWindow.dimAmount = dimAmount; // 요기를 0 과 1 사이에서 조절하면됨 0이 젤밝음 1이 젤어둠
        getWindow().setAttributes(lpWindow);
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_alert);
        final TextView tvMessage = findViewById(R.id.tv_message);
        final Button btnCom = findViewById(R.id.btn_comfirm);
        final RelativeLayout backgroundLayout = findViewById(R.id.backgroundGroup);

        if(!"".equals(mMessage)){
            // Turns the two-character sequence backslash-n into a real line break, so text typed
            // as Hello\nWorld shows on two lines. An empty message keeps the layout's own text.
            mMessage = mMessage.replaceAll("\\\\n","\n");
            tvMessage.setText(mMessage);
        }

        // Without a handler the button just dismisses. A supplied handler replaces that default,
        // so it must dismiss the dialog itself if the dialog should close.
        if(mOkClickListener == null)
        {
            btnCom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        else{
            btnCom.setVisibility(View.VISIBLE);
            btnCom.setOnClickListener(mOkClickListener);
        }

        if(!"".equals(mButtonName)){
            btnCom.setText(mButtonName);
        }

        if(mCancelable==true) {
            backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-checks the flag at tap time, so clearing mCancelable after creation stops
                    // background taps from closing the dialog.
                    if(mCancelable)
                        dismiss();
                }
            });
        }
    }
}
