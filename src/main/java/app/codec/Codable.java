package app.codec;

import app.protocol.Protocol;

import java.io.Serializable;

/**
 * Implemented by classes that can be read from and written to a
 * {@link Protocol}.
 *
 * @param <T> the concrete implementing class type
 */
public interface Codable<T extends Codable, F> extends Serializable, Comparable<T> {

	/**
	 * Reads the contents of this object from the given protocol.
	 */
	void readFrom(Protocol protocol) throws CodecException;

	/**
	 * Writes the contents of this object to the given protocol.
	 */
	void writeTo(Protocol protocol) throws CodecException;

}
