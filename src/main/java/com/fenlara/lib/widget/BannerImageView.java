/*
 * Image view that fills the width it is offered and sets its height to keep the drawable's aspect
 * ratio; with no drawable it measures 0 by 0.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class BannerImageView extends ImageView {

  public BannerImageView(Context context) {
    super(context);
  }

  public BannerImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public BannerImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    try {

      Drawable d = getDrawable();

      if (d == null)
        setMeasuredDimension(0, 0);
      else {
        float ratio = (float)(d.getIntrinsicWidth()) / (float)d.getIntrinsicHeight();
        int sizeW = View.MeasureSpec.getSize(widthMeasureSpec);
        // A 400x200 drawable gives ratio 2, so width 1080 yields height 540.
        int sizeH = (int)(sizeW / ratio);

        setMeasuredDimension(sizeW, sizeH);
      }
    } catch (Exception e) {
      // Any failure in the calculation falls back to ImageView's normal measuring.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

}
