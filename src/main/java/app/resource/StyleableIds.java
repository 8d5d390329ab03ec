/*
 * Named arrays of integer attribute ids, plus small int constants. Each array lists its ids in
 * ascending order, and both ids in attrsCompact also appear in attrsGroup. Any code that indexes
 * into these arrays depends on this order, so inserting or reordering entries shifts what every
 * later index selects.
 */
package app.resource;

public abstract class StyleableIds {

    public static final int[] attrsCompact = new int[] {
            16842755,
            16842961
    };

    public static final int[] attrsExtra = new int[] {
            2130903486,
            2130903487,
            2130903488,
            2130903489,
            2130903490,
            2130903491,
            2130903492
    };

    public static final int[] attrsGroup = new int[] {
            16842755,
            16842960,
            16842961
    };

    public static final int[] attrsLayout = new int[] {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130903484,
            2130903493,
            2130903494,
            2130903495,
            2130904118
    };

    public static final int[] attrsPair = new int[] {
            16843173,
            16844052
    };

    public static final int[] attrsSet = new int[] {
            16843173,
            16843551,
            16844359,
            2130903089,
            2130903584
    };

    public static final int[] attrsText = new int[] {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };

    /**
     * The mode constants count 0, 1, 2 and the type constants 0, 1. modeDefault and typeDefault
     * share 0, so the two groups cannot be told apart by value alone.
     */
    public static final int modeDefault = 0;
    public static final int modeSecond = 1;
    public static final int modeThird = 2;

    public static final int typeDefault = 0;
    public static final int typeSecond = 1;

}
