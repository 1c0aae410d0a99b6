// Stand-in for the engine's util.MathUtil: value * multiplier / divisor without overflow (media3 Util.scaleLargeTimestamp).
package util;

public final class MathUtil {

    public static long scaleLargeValue(long value, long multiplier, long divisor) {
        return androidx.media3.common.util.Util.scaleLargeTimestamp(value, multiplier, divisor);
    }
}
