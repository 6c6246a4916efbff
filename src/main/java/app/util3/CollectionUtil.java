/*
 * Builds collections from varargs items: one method creates any Collection class by reflection and
 * fills it, the other puts each item into a KeyedItemList.
 */
package app.util3;

import java.util.Collection;

import app.data.KeyedItem;
import app.data.KeyedItemList;

public class CollectionUtil {

	public static <ItemType, CollectionClassType extends Collection<?>, CollectionType extends Collection<ItemType>> CollectionType newCollection(
			Class<CollectionClassType> collectionType, ItemType... items) {
		try {
			// Instantiates through the no-argument constructor, and the cast is unchecked; any
			// caught failure is printed and the method returns null instead of throwing.
			CollectionType newColl = (CollectionType) collectionType.newInstance();
			if (items != null)
				for (ItemType item : items)
					newColl.add(item);
			return newColl;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	@SafeVarargs
	public static <KeyType, ItemType extends KeyedItem<KeyType>> KeyedItemList<KeyType, ItemType> toKeyedMap(
			ItemType... items) {
		KeyedItemList<KeyType, ItemType> map = new KeyedItemList<KeyType, ItemType>();
		// A null array gives an empty list rather than null.
		if (items != null)
			for (ItemType item : items)
				map.put(item);
		return map;
	}

}
