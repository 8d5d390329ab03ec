/*
 * Holds two integer constants, each assigned in the static initializer.
 */
package app.theme;

public abstract class ColorIds {

    public static final int colorOne;
    public static final int colorTwo;

    static {
        colorOne = 2131034158;
        colorTwo = 2131034159;
    }

}
