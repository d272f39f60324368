/*
 * Accumulates an MD5 hash of typed values that are written through a DataOutputStream into a
 * DigestOutputStream. Its target stream discards the bytes, so only the hash sees them. Doubles
 * are hashed as text in signed scientific notation with a set number of significant digits, so
 * values that agree to that accuracy hash alike. digest() returns the hash and resets it.
 * addDigest mixes a finished hash into the running one after flushing pending writes, which keeps
 * the input order.
 */
package com.pellaren.wasa.gui;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Digest
{
    private MessageDigest md5;
    private DigestOutputStream digestStream = null;
    private DataOutputStream out = null;

    private String doubleFormatString;

    public Digest()
    {
        try
        {
            md5 = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException exc)
        {
            throw new RuntimeException("MD5 not supported");
        }

        // Discards every byte; the DigestOutputStream wrapper has already fed it to md5.
        OutputStream nullStream = new OutputStream()
        {
            @Override
            public void write(int b) throws IOException
            {
                // ignore
            }
        };

        digestStream = new DigestOutputStream(nullStream, md5);
        out = new DataOutputStream(digestStream);

        // Default of 12 significant digits.
        setAccuracy(12);
    }

    public void setAccuracy(int n)
    {
        // n counts significant digits: n = 12 gives "%+.11E", so 0.1 becomes "+1.00000000000E-01".
        doubleFormatString = "%+." + (n-1) + "E";
    }

    public void addDouble(double d)
    {
        // map -0.0 to +0.0 so both give the same digest
        if (d == 0)
        {
            d = +0.0;
        }
        try
        {
            // A null locale applies no localization, so the decimal point does not change with the
            // default locale; writeUTF puts a two-byte length before the text, which keeps
            // neighboring strings from running together.
            out.writeUTF(String.format((Locale) null, doubleFormatString, d));
        }
        catch (IOException exc)
        {
            throw new RuntimeException("add digest double");
        }
    }

    public void addString(String s)
    {
        try
        {
            out.writeUTF(s);
        }
        catch (IOException exc)
        {
            throw new RuntimeException("add digest string");
        }
    }

    public void addInt(int i)
    {
        try
        {
            // Four big-endian bytes.
            out.writeInt(i);
        }
        catch (IOException exc)
        {
            throw new RuntimeException("add digest int");
        }
    }

    public void addBoolean(boolean b)
    {
        try
        {
            out.writeBoolean(b);
        }
        catch (IOException exc)
        {
            throw new RuntimeException("add digest boolean");
        }
    }

    /**
     * After this, out is null, so the add methods can no longer be used; digest() still works
     * because md5 is kept.
     */
    public void close()
    {
        try
        {
            if (out != null)
            {
                out.flush();
                out.close();
            }
            out = null;

            if (digestStream != null)
            {
                digestStream.flush();
                digestStream.close();
            }
            digestStream = null;
        }
        catch (IOException exc)
        {
            // ignore
        }
    }

    public byte[] digest()
    {
        // Completing the hash also resets md5, so a second call hashes only what was added since
        // the first; the result is 16 bytes.
        return md5.digest();
    }

    public void addDigest(byte[] d)
    {
        try
        {
            // Sends every byte already written to md5 before d, so the order of inputs is kept.
            digestStream.flush();
            out.flush();
        }
         catch (IOException exc)
        {
            throw new RuntimeException("add digest to digest");
        }

        md5.update(d);
    }

    public static String digestToString(byte[] d)
    {
        // The sign argument 1 reads the bytes as a positive number; the width 2 × length keeps
        // leading zeros, so a 16-byte digest always gives 32 uppercase hex digits.
        BigInteger big = new BigInteger(1, d);
        return String.format("%0" + (2 * d.length) + "X", big);
    }

    @Override
    protected void finalize()
    {
        // Runs close when the object is garbage collected.
        close();
    }

}
