/*
 * Holds one ingredient's fields as text, price and weight included, so screens show them as
 * stored.
 */
package uk.co.dravenix.alchemyforskyrim;

/**
 * One ingredient row; the effect fields hold effect names or effect ids, as the query read them.
 */
public class Ingredient {

    private final String name;
    private final String image;
    private final String price;
    private final String weight;
    /**
     * The varargs array is kept as passed, and the getters read positions 0 to 3. With fewer than
     * four entries, they throw ArrayIndexOutOfBoundsException.
     */
    private final String[] effects;

    public Ingredient(String name, String image, String price, String weight, String... effects) {
        this.name = name;
        this.image = image;
        this.price = price;
        this.weight = weight;
        this.effects = effects;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * In the tests a database row's first effect is an id that getEffectByDbId turns into a name;
     * for Wheat that name is Restore Health.
     */
    public String getFirstEffect() {
        return effects[0];
    }

    public String getSecondEffect() {
        return effects[1];
    }

    public String getThirdEffect() {
        return effects[2];
    }

    public String getFourthEffect() {
        return effects[3];
    }
}
