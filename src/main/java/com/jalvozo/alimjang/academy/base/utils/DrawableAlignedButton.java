/*
 * A Button that draws its left icon itself, just before the centered label, instead of at the
 * view's edge. Only the left drawable is kept: onDraw shifts the label right and paints the icon
 * before it, and onMeasure makes the button tall enough for the icon. A left drawable must be set
 * before the view is measured or drawn, since both use it.
 */
package com.jalvozo.alimjang.academy.base.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableAlignedButton extends Button {

    private Drawable mLeftDrawable;

    public DrawableAlignedButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DrawableAlignedButton(Context context)
    {
        super(context);
    }

    public DrawableAlignedButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom)
    {
        // Top, right and bottom drawables are ignored and nothing goes to the superclass, so
        // TextView never places the icon itself.
        if (left != null) {
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
            mLeftDrawable = left;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();
        int center = mLeftDrawable.getIntrinsicWidth() / 2;
        // With a 24 px icon, the label moves 12 + 2 = 14 px right.
        canvas.translate((center + 2), 0);
        super.onDraw(canvas);
        canvas.restore();

        canvas.save();
        int textWidth = (int) getPaint().measureText(getText().toString());
        // The icon sits left of the label, ending 2 px before the unshifted centered text starts,
        // and is centered vertically.
        canvas.translate((getWidth() - textWidth) / 2 - mLeftDrawable.getIntrinsicWidth() - 2,
                (getHeight() - mLeftDrawable.getIntrinsicHeight()) / 2);
        mLeftDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = Math.max(getMeasuredHeight(),
                mLeftDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
