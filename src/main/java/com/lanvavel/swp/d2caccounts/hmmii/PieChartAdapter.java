/*
 * Supplies the pie chart with one sector per asset class. Each sector's percentage, color and
 * upper-cased name come from the list passed to the constructor, and a null list gives zero
 * sectors.
 */
package com.lanvavel.swp.d2caccounts.hmmii;

import com.lanvavel.swp.d2caccounts.hmmii.piechart.AbsPieChartViewAdapter;
import com.lanvavel.swp.d2caccounts.model.AssetClass;

import java.math.BigDecimal;
import java.util.List;

public class PieChartAdapter extends AbsPieChartViewAdapter {

    private List<AssetClass> assetAllocations;

    public PieChartAdapter(List<AssetClass> assetAllocations) {
        this.assetAllocations = assetAllocations;
    }

    @Override
    public int getSectorCount() {
        return assetAllocations != null ? assetAllocations.size() : 0;
    }

    /**
     * Returns null when the list is null or empty. Otherwise position must be within the list's
     * range.
     */
    public AssetClass getItem(int position) {
        return (assetAllocations != null && getSectorCount() > 0) ?
                assetAllocations.get(position) :
                null;
    }

    @Override
    public BigDecimal getPercentageForSector(int position) {
        return assetAllocations != null ? assetAllocations.get(position).getPercentageMarketValue() : null;
    }

    @Override
    public int getColorForSector(int position) {
        return assetAllocations != null ? assetAllocations.get(position).getColor() : 0;
    }

    @Override
    public String getTitleForSector(int position) {
        // toUpperCase() here uses the default locale.
        return assetAllocations != null ? assetAllocations.get(position).getName().toUpperCase() : null;
    }

}
