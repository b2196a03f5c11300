package com.jalvozo.alimjang.academy.base;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that the app's popups extend.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
