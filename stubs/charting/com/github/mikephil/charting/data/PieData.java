// Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0 pre-release API), which no
// Maven registry serves: the one data set of a pie chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {

	public PieData(PieDataSet dataSet) {
		super(asList(dataSet));
	}

	private static List<PieDataSet> asList(PieDataSet dataSet) {
		List<PieDataSet> sets = new ArrayList<PieDataSet>();
		sets.add(dataSet);
		return sets;
	}

	public PieDataSet getDataSet() {
		return mDataSets.get(0);
	}
}
