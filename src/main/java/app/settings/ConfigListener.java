/*
 * Declares a listener that receives a named, numbered float value and an on/off flag.
 */
package app.settings;

public interface ConfigListener {
	void applyConfig(String name,int id,float value);
	void setActive(boolean value);

}
