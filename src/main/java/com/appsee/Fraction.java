/*
 * Holds a ratio of two ints; value divides them as doubles, so 1/4 gives 0.25.
 */
package com.appsee;

class Fraction {
    public int numerator;

    public int denominator;

    public Fraction() {
    }

    public Fraction(int num, int den) {
        numerator = num;
        denominator = den;
    }

    public double value() {
        return (double) numerator / denominator;
    }
}
