/*
 * Declares one method that receives an event's arguments as a varargs array.
 */
package app.events;

public interface Dispatcher {
	/**
	 * 通过可变参数数组分发事件
	 */
	void dispatch(Object...args);

}
