/*
 * Static formulas for barometric quantities built on the standard-atmosphere constants below:
 * pressure reduced to sea level (QNH, QFF), pressure corrected to a reference height (QFE) and
 * pressure altitude. Each method first checks its inputs and throws IllegalArgumentException when
 * any is out of range, then evaluates a closed-form expression. Pressures are compared with Po,
 * given in pascals, so callers pass pascals and get pascals back; heights are in metres and
 * temperatures in degrees Celsius.
 */
package com.elvevan.usbterps.derivedparams;

public class DerivedParameters {


    private final static double default_Kelvin = 273.15;

    private final static double g = 9.80665;
    private final static double To = default_Kelvin + 15;// T∘=288.15 K (15 °C)
    private final static double beta = -0.0065;
    private final static double Po = 1013.25E2;// P∘=101 325 Pa
    private final static double R = 287.05287;
    private final static double MIN_HD = 0.0;
    private final static double MIN_HS = -20.0;
    private final static int DEFAULT_MIN_PRESSURE = 0;

    private DerivedParameters() {
    }

    //used for QNH Calculation
    public static double getQNH(double qfe, double hs) {
        if (!((qfe >= DEFAULT_MIN_PRESSURE) && (hs >= MIN_HS))) {
            throw new IllegalArgumentException();
        }
        // Raises qfe/Po to -R*beta/g, adds the height term and takes the inverse power. With hs =
        // 0 the result is qfe unchanged, and a positive hs gives a higher pressure.
        double temp = Math.pow((qfe / Po), ((-R * beta) / g)) - ((beta * hs) / To);

        return Po * Math.pow(temp, (-g / (R * beta)));

    }

    //used for QFF calculation
    public static double getQFF(double qfe, double hs, double ts) {
        if (!((ts > -default_Kelvin) && (hs >= MIN_HS) && (qfe >= DEFAULT_MIN_PRESSURE))) {
            throw new IllegalArgumentException();
        }
        // Isothermal reduction at the measured temperature ts in kelvin. With hs = 0, exp(0) = 1,
        // so qfe is returned unchanged.
        return (qfe) * (Math.exp((hs * g) / (R * (ts + default_Kelvin))));
    }

    //overloaded for QFE Calculation
    public static double getQFE(double p, double hd) {
        if (!((p >= DEFAULT_MIN_PRESSURE) && (hd >= MIN_HD))) {
            throw new IllegalArgumentException();
        }
        double temp = Math.pow((p / Po), ((-R * beta) / g)) - ((beta * hd) / To);
        return Po * Math.pow(temp, (-g / (R * beta)));

    }

    //overloaded for QFE Calculation
    public static double getQFE(double p, double hd, double tqfe) {
        if (!((p >= DEFAULT_MIN_PRESSURE) && (hd >= MIN_HD) && (tqfe > -default_Kelvin))) {
            throw new IllegalArgumentException();
        }
        double temp = (1 - ((beta * hd) / (tqfe + default_Kelvin)));
        return p * Math.pow(temp, (-g / (R * beta)));

    }

    //used for Pressure Altitude calculation
    public static double getPressureAltitude(double p) {
        if (!(p >= DEFAULT_MIN_PRESSURE)) {
            throw new IllegalArgumentException();
        }
        // Inverts the standard pressure-height law. p = Po gives func1 = 0 and 0 m, and a lower p
        // gives a negative func1, which becomes a positive altitude when divided by the negative
        // beta.
        double func1 = Math.pow(p / Po, (-R * beta) / g) - 1;
        return (To * func1) / beta;
    }
}
