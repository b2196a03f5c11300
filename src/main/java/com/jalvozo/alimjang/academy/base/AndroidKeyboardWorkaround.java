/*
 * Keeps the activity's content clear of the soft keyboard by resizing the content frame's first
 * child to the visible window height on each global layout pass. assistActivity must run after
 * setContentView, because the constructor reads that child and its FrameLayout parameters. The
 * layout listener holds the instance, so no caller needs to keep a reference to it.
 */
package com.jalvozo.alimjang.academy.base;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidKeyboardWorkaround {
  private View mChildOfContent;
  private int usableHeightPrevious;
  private FrameLayout.LayoutParams frameLayoutParams;

  public static void assistActivity (Activity activity) {
    new AndroidKeyboardWorkaround(activity);
  }

  private AndroidKeyboardWorkaround(Activity activity) {
    FrameLayout content = activity.findViewById(android.R.id.content);
    mChildOfContent = content.getChildAt(0);

    mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        possiblyResizeChildOfContent();
      }
    });
    frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
  }

  private void possiblyResizeChildOfContent() {
    int usableHeightNow = computeUsableHeight();
    // usableHeightPrevious starts at 0, so the first pass always resizes; later passes act only
    // when the visible height changes.
    if (usableHeightNow != usableHeightPrevious) {
      int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
      int heightDifference = usableHeightSansKeyboard - usableHeightNow;

      // Example: a root of 2000 px with 1200 px visible gives a difference of 800, above 2000/4 =
      // 500, so the height becomes 1200. With 1950 px visible the difference is 50, so the height
      // returns to 2000.
      if (heightDifference > (usableHeightSansKeyboard / 4)) {
        // keyboard probably just became visible
        frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
      } else {
        // keyboard probably just became hidden
        frameLayoutParams.height = usableHeightSansKeyboard;
      }

      mChildOfContent.requestLayout();
      usableHeightPrevious = usableHeightNow;
    }
  }

  private int computeUsableHeight() {
    Rect r = new Rect();
    mChildOfContent.getWindowVisibleDisplayFrame(r);
    return (r.bottom - r.top);
  }

}
