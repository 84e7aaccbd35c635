package cbsw.adept;

import cbsw.RegisterIo;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The DEPP register port of a device, through Digilent's Adept runtime (dmgr and depp).
 */
public class JniAdeptDepp implements RegisterIo
{
    static {
        System.loadLibrary("jniadeptdepp");
    }

    /** A failure of the Adept runtime. */
    public static class DeppException extends IOException
    {
        public DeppException(String message)
        {
            super(message);
        }
    }

    /** the device that open() opened */
    public static JniAdeptDepp depp;

    private final String device;

    /** interface handle from DmgrOpen, 0 while closed */
    private long hif;

    /**
     * @param device connection string or name of the device
     */
    public JniAdeptDepp(String device)
    {
        this.device = device;
    }

    /**
     * @return {name, connection} of the first connected device, or null when none is connected
     */
    public static native String[] selectConnectedDevice();

    public void open() throws DeppException
    {
        hif = dmgrOpen(device);
        depp = this;
    }

    public void enable() throws DeppException
    {
        deppEnable(hif);
    }

    @Override
    public void put(int address, ByteBuffer data) throws DeppException
    {
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        deppPutRegRepeat(hif, address, bytes);
    }

    @Override
    public byte get(int address) throws DeppException
    {
        return deppGetReg(hif, address);
    }

    @Override
    public void close()
    {
        if (hif != 0)
            close(hif);
        hif = 0;
    }

    private static native long dmgrOpen(String device) throws DeppException;

    private static native void deppEnable(long hif) throws DeppException;

    private static native void deppPutRegRepeat(long hif, int address, byte[] data) throws DeppException;

    private static native byte deppGetReg(long hif, int address) throws DeppException;

    /** DeppDisable, then DmgrClose */
    private static native void close(long hif);
}
