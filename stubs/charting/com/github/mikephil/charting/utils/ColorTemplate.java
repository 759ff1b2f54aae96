// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: the colour sets and holo blue of the library's ColorTemplate.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

	public static final int[] JOYFUL_COLORS = {
			Color.rgb(217, 80, 138), Color.rgb(254, 149, 7), Color.rgb(254, 247, 120),
			Color.rgb(106, 167, 134), Color.rgb(53, 194, 209)
	};

	public static final int[] COLORFUL_COLORS = {
			Color.rgb(193, 37, 82), Color.rgb(255, 102, 0), Color.rgb(245, 199, 0),
			Color.rgb(106, 150, 31), Color.rgb(179, 100, 53)
	};

	public static final int[] VORDIPLOM_COLORS = {
			Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140),
			Color.rgb(140, 234, 255), Color.rgb(255, 140, 157)
	};

	public static int getHoloBlue() {
		return Color.rgb(51, 181, 229);
	}
}
