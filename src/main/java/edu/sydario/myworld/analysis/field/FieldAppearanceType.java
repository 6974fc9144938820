/*
 * Lists the fixed set of appearance choices a result field can carry, as shared constants compared
 * by identity.
 */
package edu.sydario.myworld.analysis.field;

public final class FieldAppearanceType {
    public static final FieldAppearanceType DEFAULT = new FieldAppearanceType("Default");

    public static final FieldAppearanceType COPY_FROM_SOURCE = new FieldAppearanceType("Copy From Source");

    public static final FieldAppearanceType BALANCE_AROUND_ZERO = new FieldAppearanceType("Balance Around Zero");

    private transient String _name;

    /**
     * Private, so these three constants are the only instances; toString gives their display name.
     */
    private FieldAppearanceType(String name) {
        _name = name;
    }

    public String toString() {
        return _name;
    }
}
