package app.codec;

import java.io.ByteArrayOutputStream;

import app.protocol.Protocol;
import app.protocol.ProtocolFactory;
import app.transport.StreamOutput;

/**
 * Facilitates serialization of {@link app.codec.Codable} objects.
 */
public class ByteWriter {

	private final ByteArrayOutputStream stream;
	private final StreamOutput output;
	private Protocol writer;

	public ByteWriter(ProtocolFactory factory) {
		this.stream = new ByteArrayOutputStream();
		this.output = new StreamOutput(this.stream);
		this.writer = factory.getProtocol(output);
	}

	/** Serializes the given object to a {@code byte[]}. */
	public byte[] serialize(Codable data) throws CodecException {
		// Clears earlier output so the result holds only this object; toByteArray returns a new
		// copy that later calls leave unchanged.
		stream.reset();
		data.writeTo(writer);
		return stream.toByteArray();
	}

}
