/*
 * Static helpers shared by the screens: classpath resource loading (images with a 1x1 fallback,
 * raw bytes, and text split into lines), literal string splitting, placeholder filling,
 * pixel-width word wrapping, a lazily seeded shared Random, and a few Graphics helpers for framed
 * boxes, transformed image regions and full-screen clipping. The shared state is the Random,
 * created on the first nextAbsInt or nextInt call and reused after, and a lazily created instance
 * whose only use here is to supply a Class for resource lookup. fillIn builds on split, and
 * readLines on replaceAll. Most loaders return null instead of throwing when a resource cannot be
 * read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 游戏通用工具类，提供资源加载、绘制辅助以及随机数生成等静态工具
 **/
public final class GameUtil {
    /**
     * Shared generator, created and time-seeded on the first nextAbsInt or nextInt call; every
     * later call draws from the same sequence.
     */
    private static Random random;
    /**
     * Created on demand by getInstance only so readBytes has a Class to resolve resources through.
     */
    private static GameUtil instance;

    /**
     * Any failure, a missing file included, is swallowed, so callers get a drawable image rather
     * than an exception and a 1x1 image is the only sign of a failed load.
     */
    public static Image loadImage(String name) {//加载图片，失败时返回1x1空白图像
        try {
            return Image.createImage(name);
        } catch (Exception e1) {
            return Image.createImage(1, 1);
        }
    }

    public static void log(String s) {//输出日志
        System.out.println(s);
    }

    /**
     * Splits on LF (byte 10) only and decodes each line separately as UTF-8, which is sound
     * because a 10 byte never occurs inside a multi-byte UTF-8 sequence. Returns null if reading
     * or decoding fails.
     */
    public static final String[] readLines(String name) {
        String[] buffer = null;
        byte[] data;
        try {
            data = ResourceLoader.getInstance().readResource(name);
            Vector v = new Vector();
            InputStream in = new ByteArrayInputStream(data);//创建在字节数组中使用的输入流。
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                // The newline byte itself is never stored; it only closes the current line.
                if (c != 10) {
                    bos.write(c);
                }
                if (c == 10) {
                    v.addElement(new String(bos.toByteArray(), "UTF-8"));
                    bos.reset();
                }
            }
            // Text after the last newline still becomes a line, so a file without a trailing
            // newline loses nothing, while a trailing newline adds no empty line.
            if (bos.size() > 0) {
                v.addElement(new String(bos.toByteArray(), "UTF-8"));
            }
            buffer = new String[v.size()];
            for (int i = 0; i < v.size(); i++) {
                // Entry 0 is always replaced by the fixed menu title literal, whatever the file's
                // first line holds; the other indices keep their file positions.
                if (i == 0) {
                    buffer[i] = "主菜单";
                } else {
                    buffer[i] = (String) v.elementAt(i);
                    // A caret marks an embedded line break, e.g. the line "Yes^No" becomes "Yes",
                    // newline, "No"; the trailing carriage return left by CRLF files is then
                    // removed.
                    buffer[i] = replaceAll(buffer[i], "^", "\n");
                    if (buffer[i].endsWith("\r")) {
                        buffer[i] = buffer[i].substring(0, buffer[i].length() - 1);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return buffer;
    }

    /**
     * Replaces every literal occurrence of key, scanning left to right and cutting the consumed
     * prefix off src each time. Empty src or key returns src unchanged. Example: src "a^b^", key
     * "^", target "X": i=1 appends "aX" and src becomes "b^"; i=1 appends "bX" and src becomes "";
     * the result is "aXbX".
     */
    static String replaceAll(String src, String key, String target) {
        if (src.length() == 0)
            return src;
        int len = key.length();
        if (len == 0)
            return src;
        StringBuffer result = new StringBuffer();
        int i;
        while ((i = src.indexOf(key)) != -1) {
            if (i != 0) {
                // Since len equals key.length(), this end index is just i, so exactly the text
                // before the match is kept.
                result.append(src.substring(0, i - len + key.length())
                        + target);
            } else {
                result.append(target);
            }
            src = src.substring(i + len);
        }
        result.append(src);
        return result.toString();
    }

    /**
     * Reads the whole resource one byte at a time, resolved through obj's class. A missing
     * resource gives a null stream whose read throws, so that case, a null obj and any I/O error
     * all return null.
     */
    public static byte[] readResource(String name, Object obj) {
        try {
            Class c = obj.getClass();
            InputStream inputStream = c.getResourceAsStream(name);
            byte[] buffer = new byte[1];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (inputStream.read(buffer) != -1) {
                byteArrayOutputStream.write(buffer[0]);
            }
            inputStream.close();
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {

        }
        return null;
    }

    //分割
    public static String[] split(String original, String regex) {
        // Splits on a literal separator, not a regular expression, keeping empty pieces. No match
        // returns a one-element array holding original. Examples: "a,,b" on "," gives "a", "",
        // "b"; "a," gives "a" and a trailing "".
        Vector nodes = new Vector();
        // Parse nodes into vector
        int index = original.indexOf(regex);
        int length = regex.length();
        if (index >= 0) {
            // Add sub node
            String subNode = original.substring(0, index);
            nodes.addElement(subNode);

            // Add sub node
            int oldIndex = index;
            //循环分割字符串
            while (true) {
                // The search resumes just past the previous separator; when none is left, the end
                // of the string closes the last piece and ends the loop.
                index = original.indexOf(regex, oldIndex + length);
                if (index == -1) {
                    index = original.length();
                }

                subNode = original.substring(oldIndex + length, index);
                nodes.addElement(subNode);
                oldIndex = index;

                if (index == original.length()) {
                    break;
                }
            }

        } else {
            return new String[]{original};
        }
        // Get node results from vector
        String[] result = new String[nodes.size()];
        for (int loop = 0; loop < nodes.size(); loop++) {
            result[loop] = (String) nodes.elementAt(loop);
        }
        nodes.removeAllElements();
        nodes = null;

        return result;
    }

    // 将字符串按宽度分割成字符串数组
    public static String[] wrapText(Font font, String str, int width) {
        // Greedy wrap by pixel width. spaceIndex is the index just after the last space or newline
        // in the current line and equals startIndex while no break point has been seen. When the
        // running width reaches width, the line ends at spaceIndex if there is one, otherwise at
        // index, and scanning restarts from the break point. Newlines in the output become spaces.
        Vector vector = new Vector();
        int length = str.length();
        int startIndex = 0;
        int currentWidth = 0;
        int spaceIndex = 0;
        int index = 0;

        while (true) {
            // Example with 6-pixel characters, width 30, "ab cd ef": after "ab cd" the width is
            // 30, so the line breaks after the space at index 2 giving "ab ", scanning resumes at
            // "c", and at the end the rest "cd ef" is emitted. An empty str yields one empty line.
            if (currentWidth >= width || index >= length) {
                // 没有可断开的空格或已到末尾时，在当前位置断行
                if (spaceIndex == startIndex || index >= length) {
                    spaceIndex = index;
                }
                vector.addElement(str.substring(startIndex, spaceIndex).replace('\n', ' '));
                if (index >= length) {// 已到末尾
                    break;
                }
                // Restarting at the break point rescans the characters measured since it, so their
                // widths count toward the new line.
                startIndex = spaceIndex;
                currentWidth = 0;
                index = spaceIndex;
            }
            char currentChar = str.charAt(index);
            // A newline is charged the full width so the next check forces a break right after it.
            int charWidth = currentChar == '\n' ? width : font.charWidth(currentChar);

            if (currentChar == ' ' || currentChar == '\n') {
                spaceIndex = index + 1;
            }
            currentWidth += charWidth;
            index++;
        }

        String[] result = new String[vector.size()];
        for (int loop = 0; loop < vector.size(); loop++) {
            result[loop] = (String) vector.elementAt(loop);
        }
        return result;
    }

    /**
     * Replaces every occurrence of placeholder with value via split: n separators give n+1 pieces
     * and value goes between each pair. Example: "Use %1 or %1" with "%1" and "3" splits into "Use
     * ", " or ", "" and yields "Use 3 or 3". Text without the placeholder is returned unchanged.
     */
    public static String fillIn(String text, String placeholder, String value) {
        StringBuffer stringBuffer = new StringBuffer();
        if (text.indexOf(placeholder) != -1) {
            String[] array = GameUtil.split(text, placeholder);
            int count = array.length;
            for (int loop = 0; loop < count - 1; loop++) {
                stringBuffer.append(new StringBuffer().append(array[loop]).append(value).toString());
            }
            stringBuffer.append(array[count - 1]);
        } else {
            stringBuffer.append(text);
        }
        return stringBuffer.toString();
    }


    private static void initRandom() {
        // Seeded from the current time in milliseconds.
        Date now = new Date();
        random = new Random(now.getTime());
    }

    /**
     * Lazily initialises the shared generator, then returns the absolute value of its next int.
     */
    public static int nextAbsInt() {
        if (random == null) {
            initRandom();
        }
        return Math.abs(random.nextInt());
    }

    /**
     * Returns a value from 0 to |maxValue| - 1; zero returns 0 without touching the generator. The
     * remainder keeps the sign of the raw int, so it is negated when negative: raw -17 with
     * maxValue 5 gives -2, returned as 2.
     */
    public static int nextInt(int maxValue) {
        if (maxValue == 0) {
            return maxValue;
        }
        if (random == null) {
            initRandom();
        }
        int result = random.nextInt() % maxValue;
        if (result < 0) {
            return -result;
        }
        return result;
    }

    /**
     * Returns 0..size-1 in random order: each position i2 swaps with a random position from i2 to
     * the end, so settled slots are never revisited. size 0 gives an empty array. Example size 3:
     * from [0,1,2], roll 2 at i2=0 gives [2,1,0]; the last step always rolls 0.
     */
    public static int[] shuffledIndices(int size) {
        int[] result = new int[size];
        int i = 0;
        while (i < size) {
            // Post-increment assigns the old i, so result[i] = i.
            result[i] = i++;
        }
        int i2 = 0;
        while (i2 < size) {
            int roll = nextInt(size - i2);
            int tmp = result[i2];
            result[i2] = result[i2 + roll];
            result[i2 + roll] = tmp;
            i2++;
        }
        return result;
    }

    /**
     * Lazy instance used only as an object whose getClass() supplies resource lookup.
     */
    private static final Object getInstance() {
        if (instance == null) {
            instance = new GameUtil();
        }
        return instance;
    }

    /**
     * Prefixes "/" so name is resolved from the classpath root, e.g. "lvl.dat" becomes "/lvl.dat".
     * Returns null when the resource is missing or reading fails.
     */
    public static final byte[] readBytes(String name) {
        try {//读字节
            DataInputStream dataInputStream = new DataInputStream(getInstance().getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString()));
            // The array size is whatever available() reports right after opening; the loop then
            // reads exactly that many single bytes.
            byte[] bArrays = new byte[dataInputStream.available()];
            for (int i = 0; i < bArrays.length; i++) {
                bArrays[i] = (byte) dataInputStream.read();
            }
            // A failed close is ignored so the bytes already read are still returned.
            try {
                dataInputStream.close();
                dataInputStream = null;
            } catch (Exception e) {
            }
            return bArrays;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Treats both null and the literal "0" as absent, returning fallback; any other value, the
     * empty string included, is returned as is.
     */
    public static String orDefault(String value, String fallback) {
        return value != null && !value.equals("0") ? value : fallback;
    }

    /**
     * Turns each backslash-u escape with four hex digits into the char it encodes and copies
     * everything else. A backslash not followed by u, or with fewer than six characters left, is
     * kept literally. Non-hex digits make Integer.parseInt throw, and nothing here catches it.
     * Example: backslash-u 0041 becomes 'A'.
     */
    public static String unescapeUnicode(String encoded) {
        int pos = 0;
        int len = encoded.length();
        StringBuffer builder = new StringBuffer();
        while (pos < len) {
            char ch = encoded.charAt(pos);
            if (ch == '\\' && pos + 6 <= len && encoded.charAt(pos + 1) == 'u') {
                String chHex = encoded.substring(pos + 2, pos + 2 + 4);
                builder.append((char) Integer.parseInt(chHex, 16));
                pos += 6;
            } else {
                builder.append(ch);
                pos++;
            }
        }
        return builder.toString();
    }

    /**
     * Draws a white box with a two-pixel border and cut corners: white fill and side strips first,
     * then black outer lines and corner pixels, then grey shading on the top row and left inner
     * column. Later colours overwrite earlier ones, so the order matters. The outline reaches two
     * pixels left and right of the box and one above and below.
     */
    static void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(16777215);
        g.fillRect(x, y, w, h);
        g.fillRect(x - 1, y + 1, 1, h - 2);
        g.fillRect(x + w, y + 1, 1, h - 2);
        g.setColor(0);
        g.fillRect(x - 2, y + 1, 1, h - 2);
        g.fillRect(x + w + 1, y + 1, 1, h - 2);
        g.fillRect(x, y - 1, w, 1);
        g.fillRect(x, y + h, w, 1);
        g.fillRect(x - 1, y, 1, 1);
        g.fillRect(x + w, y, 1, 1);
        g.fillRect(x - 1, y + h - 1, 1, 1);
        g.fillRect(x + w, y + h - 1, 1, 1);
        g.setColor(8947848);
        g.fillRect(x, y, w, 1);
        g.fillRect(x - 1, y + 1, 1, h - 2);
        g.fillRect(x, y + 1, 1, 1);
        g.fillRect(x + w, y + 1, 1, 1);
        g.fillRect(x, y + h - 1, 1, 1);
    }

    /**
     * Draws the width by height region at originX, originY of source mirrored horizontally, placed
     * at posX, posY by anchor; the three rotating helpers below differ only in the Sprite
     * transform.
     */
    public static void drawMirrored(Graphics g, Image source, int posX, int posY, int anchor, int originX, int originY, int width, int height) {
        g.drawRegion(source, originX, originY, width, height, Sprite.TRANS_MIRROR, posX, posY, anchor);
    }

    public static void drawRotated180(Graphics g, Image source, int posX, int posY, int anchor, int originX, int originY, int width, int height) {
        g.drawRegion(source, originX, originY, width, height, Sprite.TRANS_ROT180, posX, posY, anchor);
    }

    public static void drawRotated90(Graphics g, Image source, int posX, int posY, int anchor, int originX, int originY, int width, int height) {
        g.drawRegion(source, originX, originY, width, height, Sprite.TRANS_ROT90, posX, posY, anchor);
    }

    public static void drawRotated270(Graphics g, Image source, int posX, int posY, int anchor, int originX, int originY, int width, int height) {
        g.drawRegion(source, originX, originY, width, height, Sprite.TRANS_ROT270, posX, posY, anchor);
    }


    public static void resetClip(Graphics g) {//重置裁剪
        // Restores a full-screen clip after drawing code that narrowed it.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
