/*
 * Holds three integer id constants, each assigned once in the static initializer.
 */
package app.resource;

public abstract class DrawableIds {

    public static final int iconFirst;
    public static final int iconSecond;
    public static final int iconThird;


    static {
        iconFirst = 2131230924;
        iconSecond = 2131231164;
        iconThird = 2131231249;
    }

}
