// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: what a line chart reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {

	float getLineWidth();

	float getCircleRadius();

	int getCircleColor(int index);

	boolean isDrawCircleHoleEnabled();

	int getHighLightColor();
}
