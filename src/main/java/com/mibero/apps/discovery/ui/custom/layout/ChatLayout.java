/*
 * A RelativeLayout that, once it holds at least three children, resizes itself to fit them side by
 * side. Its width becomes the sum of the first three children's measured widths plus 12.667 dp,
 * and its height becomes the third child's height. With fewer children, the normal RelativeLayout
 * measurement stands.
 */
package com.mibero.apps.discovery.ui.custom.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class ChatLayout extends RelativeLayout{
    public ChatLayout(Context context) {
        super(context);
    }

    public ChatLayout(Context context, AttributeSet attr) {
        super(context, attr, 0);
    }

    public ChatLayout(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() < 3){
            return;
        }
        // Example at 320 dpi: children 100, 40 and 20 px plus 12.667*2 = 25.33 px gives 185.33,
        // truncated to 185 px.
        int widthSize = (int)(getChildAt(0).getMeasuredWidth() + getChildAt(1).getMeasuredWidth() + getChildAt(2).getMeasuredWidth() + convertDpToPixel(12.667f,getContext()));

        int heightSize = getChildAt(2).getMeasuredHeight();

        setMeasuredDimension(widthSize, heightSize);
    }

    public static float convertDpToPixel(float dp, Context context){
        // Scales by densityDpi/160: at 480 dpi, 12.667 dp becomes 12.667*3 = 38.0 px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
