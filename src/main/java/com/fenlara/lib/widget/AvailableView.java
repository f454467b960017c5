/*
 * Shows an availability state as an icon and a coloured label. Each enum constant bundles the
 * drawable, colour and string resources plus an asset path for one state. The view starts at
 * NO_VALUE and init inflates the layout and applies it. setAvailabilityStatus picks a constant by
 * ordinal and refreshes the views, while setStatus only stores the value.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlara.lib.R;

public class AvailableView extends RelativeLayout {

  public static enum AVAILABILITY_STATUS {
    CLOSE(R.drawable.ic_available_closed, R.color.red_available_close, R.string.availability_close, "assets/ico_closed_annotation.png"),
    OPEN(R.drawable.ic_available_open, R.color.green_available_open, R.string.availability_open, "assets/ico_open_annotation.png"),
    NO_VALUE(R.drawable.ic_available_unknown, R.color.gray_available_unknow, R.string.availability_unknow, "assets/ico_unknown_annotation.png"),
    BUSY(R.drawable.ic_available_busy, R.color.orange_available_busy, R.string.availability_busy, "assets/ic_busy_annotation.png");

    public final int drawableRes;
    public final int colorRes;
    public final int textRes;
    public final String assetDrawableAddress;

    AVAILABILITY_STATUS(int dr, int col, int tex, String assetDrawableAddress) {
        this.drawableRes = dr;
        this.colorRes = col;
        this.textRes = tex;
        this.assetDrawableAddress = assetDrawableAddress;
    }
  }

  /**
   * Starts at NO_VALUE, so a new view shows the unknown state.
   */
  private AVAILABILITY_STATUS status = AVAILABILITY_STATUS.NO_VALUE;
  public ImageView image;
  public TextView text;

  public AvailableView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public AvailableView(Context context) {
    super(context);
    init(context);
  }
  private void init(Context context) {
    LayoutInflater.from(context).inflate(R.layout.available_view, this, true);
    image = (ImageView)findViewById(R.id.iv_available_view_image);
    text = (TextView)findViewById(R.id.tv_available_view_title);
    // Must follow the two lookups, since setFields writes to image and text.
    setFields(context);
  }

  private void setFields(Context context) {
    image.setImageResource(status.drawableRes);
    text.setText(context.getString(status.textRes));
    text.setTextColor(context.getResources().getColor(status.colorRes));
  }


  public AVAILABILITY_STATUS getStatus() {
    return status;
  }

  /**
   * Only stores the value; the icon and label change on the next setFields call.
   */
  public void setStatus(AVAILABILITY_STATUS status) {
    this.status = status;
  }

  public void setAvailabilityStatus(int id) {
    // Maps by declaration order: 0 CLOSE, 1 OPEN, 2 NO_VALUE, 3 BUSY; any other id throws
    // ArrayIndexOutOfBoundsException.
    this.setStatus(AVAILABILITY_STATUS.values()[id]);
    setFields(getContext());
    invalidate();
  }
}
