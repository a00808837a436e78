// Stand-in for RippleView of the MaterialDesignLibrary (com.gc.materialdesign, in no registry): a plain RelativeLayout without the ripple.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {
    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
