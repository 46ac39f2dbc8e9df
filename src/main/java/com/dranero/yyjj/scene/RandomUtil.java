/*
 * Static helpers for random choices: a probability test, an inclusive integer range, and a real
 * number between two bounds rounded to three decimals. Each call creates a new Random.
 */
package com.dranero.yyjj.scene;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

public class RandomUtil {

    /**
     * nextDouble is in [0,1), so a rate of 1 or more is always true and a rate of 0.3 is true
     * about 30% of the time. A null rate throws on unboxing.
     */
    public static boolean compareRate(Double rateVal) {
        return (new Random().nextDouble()) <= rateVal;
    }

    public static int random(int min, int max) {
        Random random = new Random();
        // Both ends are inclusive: random(3, 5) returns 3, 4 or 5. The call throws when max is
        // less than min.
        return random.nextInt(max - min + 1) + min;
    }

    public static Double getRandom(Double min, Double max) {
        Random random = new Random();
        double result = min + (max - min) * random.nextDouble();
        // 固定使用点作为小数分隔符，保证 parseDouble 可解析
        DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
        // Rounds to at most three decimals, so 1.23456 becomes "1.235" and is parsed back to
        // 1.235.
        String format = df.format(result);
        return Double.parseDouble(format);
    }

}
