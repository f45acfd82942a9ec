/*
 * Holds one address description: a key string, an integer EIS type, and a factor and offset; the
 * no-argument constructor leaves the defaults "default", 0, 1 and 0.
 */
package de.evbelor.utils.componentbuilder;

public class BasicAddress {
    protected String key = "default"; // todo add more e.g. Address.default,
                                      // Address.state, ...
    protected int eisType = 0;
    protected double factor = 1;
    protected double offset = 0;

    public BasicAddress() {

    }

    public BasicAddress(String key, int eisType, double factor, double offset) {
        this.key = key;
        this.eisType = eisType;
        this.factor = factor;
        this.offset = offset;
    }

    public int getEisType() {
        return eisType;
    }

    public double getFactor() {
        return factor;
    }

    public String getKey() {
        return key;
    }

    public double getOffset() {
        return offset;
    }

    @Override
    public String toString() {
        return getKey();
    }

}
