// Part of the Tencent ad SDK stand-in (ads are not rebuilt here): the one placeholder ad every
// loader shows, a view of one solid colour with the word "AD".
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdPlaceholder {

    public static TextView create(Context context) {
        TextView ad = new TextView(context);
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setTextColor(Color.DKGRAY);
        ad.setGravity(Gravity.CENTER);
        ad.setText("AD");
        return ad;
    }
}
