/*
 * Writes src/main/resources/BitMap.bin, the font that BitmapFont.load reads: printable ASCII and
 * every other character of lang.dat and of the code's line 0, each drawn from a real font into a
 * 12x12 one-bit glyph (two bytes a row, the high bit leftmost). ASCII glyphs advance 7 pixels,
 * code points from 19968 advance 14.
 * Run from the project root: java tools/FontMaker.java
 */
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeSet;

public class FontMaker {
    public static void main(String[] args) throws Exception {
        TreeSet<Character> chars = new TreeSet<>();
        for (char c = 33; c < 127; c++) chars.add(c);
        String text = new String(Files.readAllBytes(Paths.get("src/main/resources/lang.dat")), StandardCharsets.UTF_8) + "\u4e3b\u83dc\u5355";
        for (char c : text.toCharArray()) if (c > ' ' && c != '^') chars.add(c);
        Font latin = Font.createFont(Font.TRUETYPE_FONT, new java.io.File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono-Bold.ttf")).deriveFont(11f);
        Font wide = Font.createFont(Font.TRUETYPE_FONT, new java.io.File("/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc")).deriveFont(12f);
        DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/resources/BitMap.bin"));
        out.writeByte(0);
        out.writeByte(12);  // line height minus 4
        out.writeByte(2);   // ascent
        out.writeByte(0);   // spacing
        out.writeByte(4);   // space width
        out.writeInt(chars.size());
        for (char c : chars) out.writeChar(c);
        for (char c : chars) out.write(glyph(c, c >= 19968 ? wide : latin));
        out.close();
        System.out.println(chars.size() + " glyphs");
    }

    static byte[] glyph(char c, Font font) {
        BufferedImage img = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font);
        g.drawString(String.valueOf(c), 0, c >= 19968 ? 11 : 10);
        byte[] bits = new byte[24];
        for (int y = 0; y < 12; y++) {
            for (int x = 0; x < 12; x++) {
                if ((img.getRGB(x, y) & 0xFF) > 127) bits[y * 2 + x / 8] |= 0x80 >> (x % 8);
            }
        }
        return bits;
    }
}
