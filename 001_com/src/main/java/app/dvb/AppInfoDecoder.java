/*
 * Parses an application information table section (first byte 0x74) into Metadata with one
 * AppInfoTable per application, or returns null if none qualify. A BitArrayReader walks the
 * header, each application entry and its descriptors, jumping to each recorded end offset. An
 * entry is kept only when its descriptors give both the type 0x03 string from tag 0x02 and the tag
 * 0x15 string, joined in that order.
 */
package app.dvb;

import b9.DecoderInput;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.dvbsi.AppInfoTable;
import com.google.common.base.Charsets;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;

import n9.BitArrayReader;

import ta.MetadataDecoder;

public final class AppInfoDecoder extends MetadataDecoder {
    @Override
    public final Metadata decode(DecoderInput decoderInput, ByteBuffer buffer) {
        if (buffer.get() != 0x74) {
            return null;
        }

        ArrayList channels = new ArrayList<>();
        byte[] byteArray = buffer.array();
        BitArrayReader reader = new BitArrayReader(buffer.limit(), byteArray);
        // The reader starts at bit 0 of the backing array, so these 12 bits are the checked id
        // byte plus four flag bits.
        reader.skipBits(12);
        int headerSize = reader.readBits(12);
        // The length counts from here and includes a trailing 4-byte checksum, which is excluded:
        // length 32 read at byte 3 gives an end of 31.
        int sectionEnd = reader.getBytePosition() + headerSize - 4;
        reader.skipBits(44);
        int sizeSection = reader.readBits(12);
        reader.skipBytes(sizeSection);
        reader.skipBits(16);
        while (reader.getBytePosition() < sectionEnd) {
            // Skips 48 bits of identifiers; the 8-bit field after them is the value stored in the
            // AppInfoTable.
            reader.skipBits(48);
            int appId = reader.readBits(8);
            reader.skipBits(4);

            String someNameId = null;
            String someAttribute = null;

            int i = reader.readBits(12) + reader.getBytePosition();
            while (reader.getBytePosition() < i) {
                int tag = reader.readBits(8);
                int size = reader.readBits(8);
                int nextDescriptorOffset = reader.getBytePosition() + size;
                if (tag == 0x02) {
                    int typeValue = reader.readBits(16);
                    reader.skipBits(8);
                    if (typeValue == 0x03) {
                        // Each pass reads one length-prefixed string, keeping only the last, then
                        // skips a counted list of length-prefixed entries.
                        while (reader.getBytePosition() < nextDescriptorOffset) {
                            int length = reader.readBits(8);

                            byte[] bytes = new byte[length];
                            Charset utf8 = Charsets.a;
                            reader.readBytes(length, bytes);
                            String result = new String(bytes, utf8);
                            someNameId = result;
                            int subSizeSize = reader.readBits(8);
                            for (int index = 0; index < subSizeSize; index++) {
                                int subSize = reader.readBits(8);
                                reader.skipBytes(subSize);
                            }
                        }
                    }
                } else if (tag == 0x15) {
                    byte[] bytes = new byte[size];
                    Charset utf8 = Charsets.a;
                    reader.readBytes(size, bytes);
                    String result = new String(bytes, utf8);
                    someAttribute = result;
                }
                // setPosition takes a bit offset, so the byte offset is multiplied by 8; this
                // lands on the next descriptor however much a branch read.
                int skipAmount = nextDescriptorOffset * 8;
                reader.setPosition(skipAmount);
            }
            int skipAmount3 = i * 8;
            reader.setPosition(skipAmount3);
            if (someNameId != null && someAttribute != null) {
                String str = someNameId.concat(someAttribute);
                AppInfoTable table = new AppInfoTable(appId, str);
                channels.add(table);
            }
        }

        if (channels.isEmpty()) {
            return null;
        }
        return new Metadata(channels);
    }
}
