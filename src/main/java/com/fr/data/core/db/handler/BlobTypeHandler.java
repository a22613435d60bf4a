/*
 * Turns many value kinds into bytes and binds them as a binary stream. It accepts byte arrays,
 * streams, Blobs, uploaded images, BufferedImages (as PNG), BinaryObjects and anything else by its
 * string form. Reading returns the Blob itself for BLOB columns, and otherwise the column's bytes
 * wrapped in a BinaryObject.
 */
package com.fr.data.core.db.handler;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreConstants;
import com.fr.data.core.db.BinaryObject;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.report.core.UploadedImage;
import com.fr.util.Utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.imageio.ImageIO;

public class BlobTypeHandler
    implements SQLTypeHandler {

    public BlobTypeHandler() {
    }

    public void setValue(PreparedStatement pst, int columnIndex, Object value, int columnType, Dialect dialect)
        throws SQLException {
        // Starts empty so that a failed stream read or image encode binds a zero-length value
        // instead of failing.
        byte buffer[] = new byte[0];
        if (value instanceof byte[])
            buffer = (byte[])value;
        else
        if ((value instanceof InputStream) || (value instanceof Blob)) {
                if (value instanceof Blob) {
                    // A Blob is read through its binary stream, the same path as a plain
                    // InputStream.
                    value = ((Blob)value).getBinaryStream();
                }
                try {
                    // Reads in 32768-byte chunks until read returns -1, collecting everything in
                    // memory.
                    byte bs[] = new byte[32768];
                    int size = 0;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    for (; (size = ((InputStream)value).read(bs)) != -1; baos.write(bs, 0, size));
                    buffer = baos.toByteArray();
                }
                catch (IOException ex) {
                    FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                }
            } else
            if (value instanceof UploadedImage)
                buffer = ((UploadedImage)value).getBytes();
            else
            if (value instanceof BufferedImage) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    // ImageIO.write returns false when no PNG writer fits the image, and the
                    // buffer then stays empty.
                    if (ImageIO.write((BufferedImage)value, "png", bos)) {
                        buffer = bos.toByteArray();
                        bos.close();
                    }
                }
                catch (IOException ex) {
                    FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                }
            } else
            if (value instanceof BinaryObject)
                buffer = ((BinaryObject)value).getBytes();
            else
                buffer = (new StringBuffer("")).append(value).toString().getBytes();
        // The exact buffer length is passed so the driver reads precisely these bytes.
        pst.setBinaryStream(columnIndex, new ByteArrayInputStream(buffer), buffer.length);
    }

    public Object getValue(ResultSet rs, int columnIndex, int columnType, Dialect dialect)
        throws SQLException {
        // 2004 is java.sql.Types.BLOB; such columns return the driver's Blob object unread.
        if (columnType == 2004)
            return rs.getBlob(columnIndex);
        try {
            InputStream is = rs.getBinaryStream(columnIndex);
            byte byteData[] = Utils.inputStream2Bytes(is);
            return new BinaryObject(byteData);
        }
        catch (Throwable throwable) {
            // Any failure while reading the stream, including an Error, returns the default image
            // instead of propagating.
            return BaseCoreConstants.getDefaultImage();
        }
    }
}
