/*
 * A Button that takes a dark grey text color when created from XML and reports every touch as
 * consumed.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class ButtonCus extends Button {

  private int uncheckedTextColor = Color.argb(0xff, 0x2b, 0x2b, 0x2b);

  public ButtonCus(Context context) {
    super(context);
  }

  public ButtonCus(Context context, AttributeSet attrs) {
    super(context, attrs);
    super.setTextColor(uncheckedTextColor);
  }

  @Override
  public boolean onTouchEvent(MotionEvent m) {
    // Returns true even when the Button's own handling does not, so no parent ever receives the
    // touch.
    super.onTouchEvent(m);
    return true;
  }

}
