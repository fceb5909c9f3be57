package fontparser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the font-file reader that FontScanner calls (no registry serves it): reads the
 * 'name' table of a TrueType/OpenType file and gives the font's full name and its language.
 * A Chinese name (Windows language 0x0804, 0x0404, 0x0C04, 0x1004, 0x1404) is preferred,
 * then a US English one, then any other.
 */
public class FontParser {

    /**
     * @throws IOException when the file is not a TrueType/OpenType font or has no name
     */
    public FontInfo parse(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            int tag = in.readInt();
            if (tag != 0x00010000 && tag != 0x4F54544F && tag != 0x74727565) { // 1.0, 'OTTO', 'true'
                throw new IOException("not a TrueType/OpenType font: " + file);
            }
            int tables = in.readUnsignedShort();
            in.skipBytes(6);
            long nameOffset = -1;
            for (int i = 0; i < tables; i++) {
                int tableTag = in.readInt();
                in.skipBytes(4);
                long offset = in.readInt() & 0xFFFFFFFFL;
                in.skipBytes(4);
                if (tableTag == 0x6E616D65) { // 'name'
                    nameOffset = offset;
                }
            }
            if (nameOffset < 0) {
                throw new IOException("no name table: " + file);
            }
            return readNames(in, nameOffset);
        }
    }

    private FontInfo readNames(RandomAccessFile in, long tableOffset) throws IOException {
        in.seek(tableOffset);
        in.skipBytes(2);
        int count = in.readUnsignedShort();
        long strings = tableOffset + in.readUnsignedShort();
        FontInfo best = null;
        int bestRank = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            in.seek(tableOffset + 6 + 12L * i);
            int platform = in.readUnsignedShort();
            int encoding = in.readUnsignedShort();
            int language = in.readUnsignedShort();
            int nameId = in.readUnsignedShort();
            int length = in.readUnsignedShort();
            int offset = in.readUnsignedShort();
            if (nameId != 4 && nameId != 1) {
                continue;
            }
            Charset charset = platform == 1 && encoding == 0 ? StandardCharsets.ISO_8859_1
                    : platform == 0 || platform == 3 ? StandardCharsets.UTF_16BE : null;
            if (charset == null) {
                continue;
            }
            int lang = platform == 3 ? language : platform == 1 && language == 0 ? 0x0409 : language;
            int rank = (isChinese(platform, language) ? 0 : lang == 0x0409 ? 2 : 4) + (nameId == 4 ? 0 : 1);
            if (rank >= bestRank) {
                continue;
            }
            byte[] bytes = new byte[length];
            in.seek(strings + offset);
            in.readFully(bytes);
            String name = new String(bytes, charset).trim();
            if (!name.isEmpty()) {
                best = new FontInfo(name, lang);
                bestRank = rank;
            }
        }
        if (best == null) {
            throw new IOException("font has no name");
        }
        return best;
    }

    private static boolean isChinese(int platform, int language) {
        return platform == 3 && (language == 0x0804 || language == 0x0404 || language == 0x0C04
                || language == 0x1004 || language == 0x1404);
    }
}
