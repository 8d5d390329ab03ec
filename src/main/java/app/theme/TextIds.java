/*
 * Holds one integer constant, labelText, assigned in the static initializer.
 */
package app.theme;

public abstract class TextIds {

    public static final int labelText;

    static {
        labelText = 2131755279;
    }

}
