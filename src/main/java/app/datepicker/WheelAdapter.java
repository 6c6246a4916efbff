package app.datepicker;

/**
 * Interface for a wheel adapter.
 */
public interface WheelAdapter<T> {

	public T getItem(int index);

	public int getItemsCount();

	/**
	 * Meant as the inverse of getItem. The adapters here implement the raw type, so items travel
	 * as Object.
	 */
	public int indexOf(T object);
}
