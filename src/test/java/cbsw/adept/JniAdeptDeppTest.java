/*
 * Runs the native Adept binding against a board held in the file named by COSMIX_BOARD. While the
 * file exists it is the connected device; once it is deleted, no device is found and open fails.
 */
package cbsw.adept;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Runs on the stand-in board: COSMIX_BOARD names its file, which these tests make and remove. */
class JniAdeptDeppTest
{
    private final Path board = Path.of(System.getenv("COSMIX_BOARD"));

    @Test
    void opensTheConnectedBoardAndPutsAndReadsItsRegisters() throws Exception
    {
        Files.write(board, new byte[256]);
        String[] device = JniAdeptDepp.selectConnectedDevice();
        assertEquals(board.toString(), device[1]);

        new JniAdeptDepp(device[1]).open();
        JniAdeptDepp.depp.enable();
        JniAdeptDepp.depp.put(0x60, ByteBuffer.wrap(new byte[] { 1, 2, 3 }));
        JniAdeptDepp.depp.put(0x10, ByteBuffer.wrap(new byte[] { (byte) 0xe8 }));
        // Three bytes went to one register, which keeps the last of them, 3.
        assertEquals(3, JniAdeptDepp.depp.get(0x60));
        assertEquals((byte) 0xe8, JniAdeptDepp.depp.get(0x10));
        JniAdeptDepp.depp.close();
        // After close, the file itself holds the value written to register 0x60.
        assertEquals(3, Files.readAllBytes(board)[0x60]);
    }

    @Test
    void findsNoBoardWhenNoneIsConnected() throws Exception
    {
        Files.deleteIfExists(board);
        assertNull(JniAdeptDepp.selectConnectedDevice());
        // With no file, open throws DeppException instead of returning a handle.
        assertThrows(JniAdeptDepp.DeppException.class, () -> new JniAdeptDepp(board.toString()).open());
    }
}
