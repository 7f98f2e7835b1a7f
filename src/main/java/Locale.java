// Декодирование имён из кодировки Windows-1251 (по байту на символ)
public class Locale {
    static String decodeString(byte[] bytes) {
        char ch[] = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so byte 0xC0 compares as 192
            // rather than as a negative value.
            int b = bytes[i] & 0xFF;
            if (b >= 0xC0) {
                // Bytes from 0xC0 up map in order onto consecutive characters starting at 'А', so
                // 0xC0 gives 'А'.
                ch[i] = (char)('А' + b - 0xC0);
            } else if (b == 0xA8) {
                ch[i] = 'Ё';
            } else if (b == 0xB8) {
                ch[i] = 'ё';
            } else {
                // Any other byte keeps its own code, so ASCII text passes through unchanged.
                ch[i] = (char)b;
            }
        }
        return String.valueOf(ch);
    }
}
