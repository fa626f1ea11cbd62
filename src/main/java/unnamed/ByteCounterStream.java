package unnamed;

import java.io.OutputStream;

/**
 * 
 * This class keeps track how many bytes are written to it.
 *
 */
public final class ByteCounterStream extends OutputStream {
	public long count = 0;
	
	/**
	 * Get the count of bytes which has been written to this stream.
	 * @return The number of bytes written.
	 */
	public long getCount() {
		return count;
	}
	
	@Override
	public void write(int oneByte) {
		count++;
	}
	
	@Override
	public void write(byte[] buffer) {
		count += buffer.length;
	}
	
	@Override
	public void write(byte[] buffer, int offset, int length) {
		// The last check catches int overflow. For example, offset 1 with length Integer.MAX_VALUE
		// wraps to a negative sum.
		if(
			offset < 0 || offset > buffer.length || length < 0 ||
			offset + length > buffer.length || offset + length < 0
		) {
			throw new IndexOutOfBoundsException();			
		}
		
		count += length;
	}
}
