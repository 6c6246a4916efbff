/*
 * Declares a publish call taking two strings, an id, an action and a flag, plus an active query.
 */
package app.events;

public interface StatusCallback {
	void publish(String title,String content,int id,String action,boolean ticked);
	boolean isActive();
	
}
