/*
 * Ten integer resource ids in ascending order, held in one shared static array read by index.
 */
package app.lock;

public abstract class LauncherIconIds {

    public static final int[] iconIds = {
            2131231077,
            2131231078,
            2131231080,
            2131231081,
            2131231082,
            2131231083,
            2131231084,
            2131231085,
            2131231086,
            2131231087
    };

}
