package org.velronix.performance;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A stopwatch per instance, started at creation, and number truncation for the result files.
 */
public class PerformanceManager {

    private long _startTime = System.currentTimeMillis();

    public void resetTime() {
        _startTime = System.currentTimeMillis();
    }

    /**
     * Milliseconds since creation or the last reset.
     */
    public long getTimeInMillis() {
        return System.currentTimeMillis() - _startTime;
    }

    /**
     * Cuts, not rounds, to two decimal places: 2.789 gives 2.78.
     */
    public static double truncateNumber(double value) {
        return truncateNumber(value, 2);
    }

    public static double truncateNumber(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.DOWN).doubleValue();
    }
}
