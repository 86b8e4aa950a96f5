/*
 * Abstract data source for the pie chart view: a sector count, and for each zero-based index its
 * percentage, color and title.
 */
package com.lanvavel.swp.d2caccounts.hmmii.piechart;

import java.math.BigDecimal;

/**
 * AbsPieChartViewAdapter provides data to the PieChartView.
 */
public abstract class AbsPieChartViewAdapter {

    public abstract int getSectorCount();

    public abstract BigDecimal getPercentageForSector(int index);

    public abstract int getColorForSector(int index);

    public abstract String getTitleForSector(int index);
}
