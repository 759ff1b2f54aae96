// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: the data sets of a chart with their shared value formatter and text style.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

	protected List<T> mDataSets;
	private IValueFormatter mValueFormatter;

	/**
	 * Keeps the list as given and computes no minimum, maximum or ranges. MPAndroidChart's
	 * constructor works these out from the data sets.
	 */
	public ChartData(List<T> sets) {
		mDataSets = sets == null ? new ArrayList<T>() : sets;
	}

	public List<T> getDataSets() {
		return mDataSets;
	}

	public int getEntryCount() {
		int count = 0;
		for (T set : mDataSets) {
			count += set.getEntryCount();
		}
		return count;
	}

	/**
	 * Keeps the formatter on the chart data itself. MPAndroidChart instead hands it to every data
	 * set and ignores a null formatter.
	 */
	public void setValueFormatter(IValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	public IValueFormatter getValueFormatter() {
		return mValueFormatter;
	}

	public void setValueTextSize(float size) {
		for (T set : mDataSets) {
			set.setValueTextSize(size);
		}
	}

	public void setValueTextColor(int color) {
		for (T set : mDataSets) {
			set.setValueTextColor(color);
		}
	}
}
