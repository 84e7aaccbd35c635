package cbsw;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Access to the 8-bit registers of a device, at 8-bit addresses.
 */
public interface RegisterIo
{
    /**
     * Writes the remaining bytes of data, one after the other, to the one register at address.
     */
    void put(int address, ByteBuffer data) throws IOException;

    /**
     * @return the value of the register at address
     */
    byte get(int address) throws IOException;

    void close();
}
