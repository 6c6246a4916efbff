/*
 * Subtype of the keyed-item contract that adds no methods of its own.
 */
package app.data;

public interface KeyedRecord<KeyType> extends KeyedItem<KeyType> {
}
