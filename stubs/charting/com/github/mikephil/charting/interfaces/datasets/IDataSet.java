// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: what a chart reads from any data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

	String getLabel();

	int getEntryCount();

	T getEntryForIndex(int index);

	int getColor(int index);

	int getValueTextColor();

	float getValueTextSize();

	void setValueTextColor(int color);

	void setValueTextSize(float size);
}
