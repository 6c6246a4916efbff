/*
 * Decodes byte arrays into Codable objects through one protocol that is bound, at construction, to
 * a reusable input buffer.
 */
package app.codec;

import app.protocol.Protocol;
import app.protocol.ProtocolFactory;
import app.transport.ByteArrayInput;

/**
 * Facilitates deserialization of {@link app.codec.Codable} objects.
 */
public class ByteReader {

	private final ByteArrayInput buffer;
	private final Protocol reader;

	public ByteReader(ProtocolFactory factory) {
		this.buffer = new ByteArrayInput();
		this.reader = factory.getProtocol(buffer);
	}

	public void read(Codable retval, byte[] data) throws CodecException {
		try {
			buffer.reset(data);
			retval.readFrom(reader);
		} finally {
			// Runs even when readFrom throws, so the next read always starts with a reset
			// protocol.
			reader.reset();
		}
	}

}
