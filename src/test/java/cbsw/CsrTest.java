/*
 * Checks Csr against the cosmixer register map on a TestBoard: put changes only its own field's
 * bits, and get answers from the values read by cache, not from the board.
 */
package cbsw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CsrTest
{
    private final Csr csr = Csr.unmarshall(CsrTest.class.getResource("/cbsw/cosmixer-csr.xml").toString());
    private final TestBoard board = new TestBoard();

    @Test
    void putKeepsTheOtherBitsOfItsRegister() throws Exception
    {
        board.registers[0x01] = (byte) 0xa4;
        csr.put("spi.csb34", true, board);
        csr.put("spi.mosi-select", false, board);
        assertEquals((byte) 0xa2, board.registers[0x01]);
        // 8*3*8 is 192, which is 0xc0, the byte that register 0x00 is expected to hold.
        csr.put("spi.tx.length", 8*3*8, board);
        assertEquals((byte) 0xc0, board.registers[0x00]);
    }

    @Test
    void getAfterCacheReturnsWhatTheBoardHoldsInHex() throws Exception
    {
        board.putCount(0x14, 0x12345678);
        board.registers[0x02] = 0x02;
        csr.cache(board);
        // Zeroing the count after cache shows that get reads the cached copy.
        board.putCount(0x14, 0);
        assertEquals("12345678", csr.get("coincidence.1.count"));
        assertEquals("1", csr.get("reset-counters"));
        assertEquals("0", csr.get("bitslip"));
    }
}
