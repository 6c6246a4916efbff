/*
 * Constraint flags a Column can carry, each keyed by a distinct power of two.
 */
package permission;

import app.data.KeyedItem;

public enum ColumnConstraint implements KeyedItem<Integer> {
    NotNull(0),PrimaryKey(1),AutoIncrementPrimaryKey(2),Unique(3);
    public final int value;
    ColumnConstraint(int bitOffset) {
        // The value is two raised to the offset, so NotNull is 1 and Unique(3) is 8.
        this.value = (int)Math.pow((double)2, (double)bitOffset);
    }

    public Integer getKey() {
        return value;
    }
}
