package cbsw;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 256 registers in memory; each put is recorded as "address: bytes" in hexadecimal.
 */
public class TestBoard implements RegisterIo
{
    public final byte[] registers = new byte[256];
    public final List<String> puts = new ArrayList<>();

    @Override
    public void put(int address, ByteBuffer data)
    {
        StringBuilder put = new StringBuilder(String.format("%02x:", address));
        while (data.hasRemaining()) {
            registers[address] = data.get();
            put.append(String.format(" %02x", registers[address]));
        }
        puts.add(put.toString());
    }

    @Override
    public byte get(int address)
    {
        return registers[address];
    }

    @Override
    public void close()
    {
    }

    /** Puts a 32-bit count into four registers, least significant byte first. */
    public void putCount(int address, int count)
    {
        ByteBuffer.wrap(registers, address, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(count);
    }
}
