package cbsw;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A control space: named fields in the 8-bit registers of a device. A field of more than 8 bits
 * spans consecutive registers, least significant byte first.
 */
public class Csr
{
    /** A field of width bits, from bit lsb of the register at address on. */
    private record Field(int address, int lsb, int width) {
        int registers() {
            return (lsb + width + 7) / 8;
        }
    }

    private final Map<String, Field> fields = new LinkedHashMap<>();

    /** register values read by cache() */
    private final byte[] cached = new byte[256];

    /**
     * Reads the register map, &lt;field name address lsb width/&gt; elements, from the XML at url.
     */
    public static Csr unmarshall(String url)
    {
        Csr csr = new Csr();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url).getElementsByTagName("field");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                csr.fields.put(e.getAttribute("name"), new Field(Integer.decode(e.getAttribute("address")),
                        Integer.parseInt(e.getAttribute("lsb")), Integer.parseInt(e.getAttribute("width"))));
            }
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            throw new IllegalArgumentException("Cannot read the register map " + url, ex);
        }
        return csr;
    }

    private Field field(String name)
    {
        Field field = fields.get(name);
        if (field == null)
            throw new IllegalArgumentException("No field " + name);
        return field;
    }

    /**
     * Writes value into the field, keeping the other bits of its registers as the device holds them.
     */
    public void put(String name, int value, RegisterIo io) throws IOException
    {
        Field f = field(name);
        long mask = ((1L << f.width()) - 1) << f.lsb();
        long bits = ((long) value << f.lsb()) & mask;
        for (int i = 0; i < f.registers(); i++) {
            int registerMask = (int) (mask >>> 8 * i) & 0xFF;
            int old = io.get(f.address() + i) & ~registerMask;
            io.put(f.address() + i, ByteBuffer.wrap(new byte[] { (byte) (old | (bits >>> 8 * i) & registerMask) }));
        }
    }

    public void put(String name, boolean value, RegisterIo io) throws IOException
    {
        put(name, value ? 1 : 0, io);
    }

    /**
     * Reads every register that holds a field.
     */
    public void cache(RegisterIo io) throws IOException
    {
        for (Field f : fields.values())
            for (int i = 0; i < f.registers(); i++)
                cached[f.address() + i] = io.get(f.address() + i);
    }

    /**
     * @return the field's value as of the last cache(), in hexadecimal
     */
    public String get(String name)
    {
        Field f = field(name);
        long value = 0;
        for (int i = f.registers() - 1; i >= 0; i--)
            value = value << 8 | cached[f.address() + i] & 0xFF;
        return Long.toHexString(value >>> f.lsb() & ((1L << f.width()) - 1));
    }
}
