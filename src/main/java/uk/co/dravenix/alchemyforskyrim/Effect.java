/*
 * An effect's name, as EffectCursor reads it from a row.
 */
package uk.co.dravenix.alchemyforskyrim;

public class Effect {

    private final String name;

    public Effect(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
