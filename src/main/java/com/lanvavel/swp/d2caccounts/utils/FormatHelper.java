/*
 * Turns BigDecimal and float values into display strings for currency, percent and quantity, and
 * scales percents for a pie chart. Most methods return an empty string for a null amount instead
 * of throwing. Currency and quantity formats cut extra digits toward zero, while the percent
 * formats round. A few formats are static and shared: some are built lazily and cached, and the
 * whole-number percent format has its rounding mode reset on every call.
 */
package com.lanvavel.swp.d2caccounts.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Currency;

public class FormatHelper {
    private static DecimalFormat baseCurrencyFormat;
    private static DecimalFormat quantityFormat;
    private static DecimalFormat percentFormat = new DecimalFormat("#0.00");
    private static DecimalFormat percentFormatTruncated = new DecimalFormat("#0");
    private static DecimalFormat baseCurrencyFormatTruncated;
    private static final BigDecimal BIG_DECIMAL_HUNDRED = new BigDecimal(100);

    /**
     * Builds a fresh two-decimal format for the given currency code on each call, and an unknown
     * code makes Currency.getInstance throw. A null amount is rejected by DecimalFormat rather
     * than mapped to an empty string. DOWN cuts toward zero, so 1234.567 with USD gives $1,234.56
     * in a US default locale.
     */
    public static String formatCurrency(BigDecimal amount, String currentId) {
        Currency currency = Currency.getInstance(currentId);
        DecimalFormat currencyFormat = new DecimalFormat("\u00A4#,##0.00");
        currencyFormat.setCurrency(currency);
        currencyFormat.setRoundingMode(RoundingMode.DOWN);
        currencyFormat.setMaximumFractionDigits(2);
        return currencyFormat.format(amount);
    }

    /**
     * Whole units of USD_BASE_CURRENCY, cut toward zero: 1234.99 gives $1,234.
     */
    public static String formatCurrencyTruncated(BigDecimal amount) {
        String formattedValue = "";
        if (amount != null) {
            Currency currency = Currency.getInstance(Constants.USD_BASE_CURRENCY);
            DecimalFormat currencyFormat = new DecimalFormat("\u00A4#,##0");
            currencyFormat.setCurrency(currency);
            currencyFormat.setRoundingMode(RoundingMode.DOWN);
            currencyFormat.setMaximumFractionDigits(0);

            //value section
            formattedValue = currencyFormat.format(amount);
        }

        return formattedValue;
    }

    /**
     * The code is looked up only when the amount is non-null, so a null amount returns an empty
     * string even for a bad code.
     */
    public static String formatCurrencyTruncated(BigDecimal amount, String currencyCode) {
        String formattedValue = "";
        if (amount != null) {
            Currency currency = Currency.getInstance(currencyCode);
            DecimalFormat currencyFormatTruncated = new DecimalFormat("\u00A4#,##0");
            currencyFormatTruncated.setCurrency(currency);
            currencyFormatTruncated.setRoundingMode(RoundingMode.DOWN);
            currencyFormatTruncated.setMaximumFractionDigits(0);

            formattedValue = currencyFormatTruncated.format(amount);
        }
        return formattedValue;
    }

    /**
     * The amount is taken as already a percent, not a fraction: 5 gives 5.00% and 0.05 gives
     * 0.05%. The shared format keeps DecimalFormat's default HALF_EVEN rounding, so 12.345 gives
     * 12.34%.
     */
    public static String formatPercent(BigDecimal amount) {
        String formattedValue = "";
        if (amount != null) {
            formattedValue = percentFormat.format(amount) + "%";
        }
        return formattedValue;
    }

    public static String formatPercentTruncated(BigDecimal amount) {
        String formattedValue = "";

        if (amount != null) {
            // Rounds half up to a whole number on the shared format: 12.5 gives 13%, 12.49 gives
            // 12%.
            percentFormatTruncated.setRoundingMode(RoundingMode.HALF_UP);

            formattedValue = percentFormatTruncated.format(amount) + "%";
        }
        return formattedValue;
    }

    /**
     * Builds its own two-decimal HALF_UP format per call, so 12.345 gives 12.35% where
     * formatPercent gives 12.34%.
     */
    public static String formatPercentTruncatedUp(BigDecimal amount) {
        String formattedValue = "";

        if (amount != null) {
            DecimalFormat percentFormatUp = new DecimalFormat("#0.00");
            percentFormatUp.setRoundingMode(RoundingMode.HALF_UP);

            formattedValue = percentFormatUp.format(amount) + "%";
        }
        return formattedValue;
    }

    /**
     * The second argument of divide is the scale, and BigDecimal.ROUND_HALF_UP holds 4, so the
     * result keeps four decimals: 12.345 / 100 = 0.12345 becomes 0.1235. A null amount throws
     * NullPointerException.
     */
    public static BigDecimal formatPercentTruncatedUpForPieChart(BigDecimal amount) {
        return amount.divide(BIG_DECIMAL_HUNDRED, BigDecimal.ROUND_HALF_UP, BigDecimal.ROUND_HALF_UP);
    }

    public static String formatQuantity(BigDecimal amount) {
        String formattedValue = "";

        if (amount != null) {
            formattedValue = getQuantityFormat().format(amount);
        }
        return formattedValue;
    }

    /**
     * Built on the first call from USD_BASE_CURRENCY and then reused, so later changes to that
     * field do not reach the cached format.
     */
    private static DecimalFormat getBaseCurrencyFormat() {
        if (baseCurrencyFormat == null) {
            Currency currency = Currency.getInstance(Constants.USD_BASE_CURRENCY);
            baseCurrencyFormat = new DecimalFormat("\u00A4#,##0.00");
            baseCurrencyFormat.setCurrency(currency);
            baseCurrencyFormat.setRoundingMode(RoundingMode.DOWN);
            baseCurrencyFormat.setMaximumFractionDigits(2);
        }

        return baseCurrencyFormat;
    }

    private static DecimalFormat getBaseCurrencyFormatTruncated() {
        if (baseCurrencyFormatTruncated == null) {
            Currency currency = Currency.getInstance(Constants.USD_BASE_CURRENCY);
            baseCurrencyFormatTruncated = new DecimalFormat("\u00A4#,##0");
            baseCurrencyFormatTruncated.setCurrency(currency);
            baseCurrencyFormatTruncated.setRoundingMode(RoundingMode.DOWN);
            baseCurrencyFormatTruncated.setMaximumFractionDigits(0);
        }

        return baseCurrencyFormatTruncated;
    }

    /**
     * Created once and cached. DOWN cuts toward zero, and between two and five decimals are shown:
     * 3 gives 3.00, and 1234.1234567 gives 1,234.12345.
     */
    private static DecimalFormat getQuantityFormat() {
        if (quantityFormat == null) {
            quantityFormat = new DecimalFormat("#,##0.#####");
            quantityFormat.setRoundingMode(RoundingMode.DOWN);
            quantityFormat.setMinimumFractionDigits(2);
            quantityFormat.setMaximumFractionDigits(5);
        }

        return quantityFormat;
    }

    public static String formatCurrency(BigDecimal bigDecimalValue) {
        String formattedValue = "";
        if (bigDecimalValue != null) {
            Currency currency = Currency.getInstance(Constants.USD_BASE_CURRENCY);
            DecimalFormat currencyFormat = new DecimalFormat("\u00A4#,##0.00");
            currencyFormat.setCurrency(currency);
            currencyFormat.setRoundingMode(RoundingMode.DOWN);
            currencyFormat.setMaximumFractionDigits(2);

            //value section
            formattedValue = currencyFormat.format(bigDecimalValue);
        }
        return formattedValue;
    }

    /**
     * Treats the input as a fraction: 0.4567 becomes 45.67, and Math.round gives 46%. Math.round
     * rounds halves up, so 0.125 gives 13%.
     */
    public static String formatValueAsPercentageString(float amount) {
        amount *= 100;
        int roundedPercentage = Math.round(amount);
        String percentageString;
        percentageString = roundedPercentage + "%";
        return percentageString;
    }
}
