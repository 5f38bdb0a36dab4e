import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Loads and renders bitmap (sprite-sheet) fonts.
 *
 * <h3>Binary font file format</h3>
 * <pre>
 * byte   : skipped
 * byte   : line height minus 4
 * byte   : ascent
 * byte   : inter-character spacing (read then overridden to 0)
 * byte   : space-character width (read then overridden to 12)
 * int    : number of glyphs
 * char[] : Unicode code-points of each glyph
 * byte[][]: raw pixel data for each glyph (24 bytes per glyph)
 * </pre>
 */
public final class BitmapFont {

   /** Glyph metadata and pixel-buffer cache. */
   public GlyphSet glyphs;

   /** Height of one line of text in pixels. */
   public int lineHeight;

   /** Offset subtracted from the y position for bottom-anchored text. */
   public int ascent;

   /** Horizontal gap (in pixels) between adjacent characters. */
   public int spacing;

   /** Width (in pixels) of a space character. */
   public int spaceWidth;

   /**
    * Static pixel data table populated during {@link #loadFont}.
    * Index by the position of the code-point in {@link #codes}.
    */
   public static byte[][] glyphData;

   /** Sorted array of Unicode code-points supported by the loaded font. */
   private static char[] codes;

   /**
    * Loads a font from a binary resource.
    *
    * @param data raw bytes of the font file
    * @return a fully initialised {@code BitmapFont}
    */
   public static BitmapFont load(byte[] data) {
      return loadFont(data, false, 80);
   }

   /** Returns the pixel width of the given string. */
   public final int measureText(String text) {
      return this.textWidth(text.toCharArray());
   }

   // ------------------------------------------------------------------
   // Font loading
   // ------------------------------------------------------------------

   /**
    * Parses a raw binary font descriptor into a {@code BitmapFont} instance.
    *
    * @param data       raw font file bytes
    * @param glyphFlag  flag passed on to the {@link GlyphSet}
    * @param glyphSize  value passed on to the {@link GlyphSet}
    * @return initialised font
    */
   private static BitmapFont loadFont(byte[] data, boolean glyphFlag, int glyphSize) {
      BitmapFont font = new BitmapFont();

      try {
         ByteArrayInputStream bais = new ByteArrayInputStream(data);
         DataInputStream dis = new DataInputStream(bais);

         dis.readByte();
         font.lineHeight = dis.readByte() + 4;
         font.ascent = dis.readByte();

         font.spacing = dis.readByte();
         font.spacing = 0;

         font.spaceWidth = dis.readByte();
         font.spaceWidth = 12;

         int glyphCount = dis.readInt();
         codes = new char[glyphCount];
         glyphData = new byte[glyphCount][24];

         for (int i = 0; i < glyphCount; ++i) {
            codes[i] = dis.readChar();
         }

         for (int i = 0; i < glyphCount; ++i) {
            for (int j = 0; j < 24; ++j) {
               glyphData[i][j] = dis.readByte();
            }
         }

         sortGlyphs();

         font.glyphs = new GlyphSet(glyphData, glyphSize, glyphFlag);

      } catch (Exception e) {
         e.printStackTrace();
      }

      return font;
   }

   // ------------------------------------------------------------------
   // Glyph sorting
   // ------------------------------------------------------------------

   /** Sorts {@link #codes} and {@link #glyphData} in parallel (quicksort). */
   private static void sortGlyphs() {
      quickSort(0, codes.length - 1);
   }

   private static void quickSort(int left, int right) {
      int lo = left;
      int hi = right;
      char pivot = codes[(left + right) / 2];

      while (true) {
         while (codes[lo] < pivot && lo < right) {
            ++lo;
         }

         while (pivot < codes[hi] && hi > left) {
            --hi;
         }

         if (lo <= hi) {
            char tmpKey = codes[lo];
            byte[] tmpData = glyphData[lo];
            codes[lo] = codes[hi];
            glyphData[lo] = glyphData[hi];
            codes[hi] = tmpKey;
            glyphData[hi] = tmpData;
            ++lo;
            --hi;
         }

         if (lo > hi) {
            break;
         }
      }

      if (left < hi) {
         quickSort(left, hi);
      }

      if (lo < right) {
         quickSort(lo, right);
      }
   }

   // ------------------------------------------------------------------
   // Rendering
   // ------------------------------------------------------------------

   /**
    * Draws {@code text} onto {@code graphics} at ({@code x}, {@code y}) using
    * the given anchor {@code flags}.
    *
    * <p>The anchor supports:
    * <ul>
    *   <li>{@link Graphics#TOP} — moves the text down by one line height</li>
    *   <li>{@link Graphics#BOTTOM} — moves the text up by the ascent</li>
    *   <li>{@link Graphics#VCENTER} — moves the text down by half a line height</li>
    *   <li>{@link Graphics#RIGHT} — right-align</li>
    *   <li>{@link Graphics#HCENTER} — center horizontally</li>
    * </ul>
    *
    * @param graphics target graphics context
    * @param text     string to draw
    * @param x        anchor X
    * @param y        anchor Y
    * @param flags    anchor flags (see {@link Graphics})
    * @return width of the drawn text in pixels
    */
   public final int drawText(Graphics graphics, String text, int x, int y, int flags) {
      return drawChars(graphics, text.toCharArray(), x, y, flags);
   }

   /**
    * Internal character-array variant of {@link #drawText}.
    */
   private int drawChars(Graphics graphics, char[] chars, int x, int y, int flags) {
      if ((flags & Graphics.TOP) != 0) {
         y += this.lineHeight;
      } else if ((flags & Graphics.BOTTOM) != 0) {
         y -= this.ascent;
      } else if ((flags & Graphics.VCENTER) != 0) {
         y += this.lineHeight / 2;
      }

      int totalWidth = 0;
      if ((flags & Graphics.RIGHT) != 0) {
         totalWidth = textWidth(chars);
         x -= totalWidth;
      } else if ((flags & Graphics.HCENTER) != 0) {
         totalWidth = textWidth(chars);
         x -= totalWidth / 2;
      }

      if (totalWidth == 0) {
         for (int i = 0; i < chars.length; ++i) {
            totalWidth += drawChar(graphics, chars[i], x + totalWidth, y) + this.spacing;
         }
      } else {
         for (int i = 0; i < chars.length; ++i) {
            x += drawChar(graphics, chars[i], x, y) + this.spacing;
         }
      }

      return totalWidth;
   }

   /**
    * Draws a single character glyph at ({@code x},{@code y}).
    *
    * @return width of the drawn glyph in pixels
    */
   private int drawChar(Graphics g, char ch, int x, int y) {
      if (ch == ' ') {
         return this.spaceWidth;
      }
      int glyphIdx;
      if ((glyphIdx = findGlyph(ch, 0, codes.length - 1)) == -1) {
         return 0;
      }

      this.glyphs.drawIcon(glyphIdx, g, x, y);
      return ch >= 19968 ? 14 : 7;
   }

   // ------------------------------------------------------------------
   // Text metrics
   // ------------------------------------------------------------------

   /**
    * Returns the pixel width of {@code chars} rendered with this font.
    *
    * @param chars characters to measure
    * @return total pixel width including inter-character spacing
    */
   private int textWidth(char[] chars) {
      if (chars.length < 1) {
         return 0;
      }

      int width = charWidth(chars[0]);
      for (int i = 1; i < chars.length; ++i) {
         width += charWidth(chars[i]) + this.spacing;
      }
      return width;
   }

   /**
    * Returns the advance width of a single character.
    *
    * @param ch character to measure
    * @return advance width in pixels; 0 if not found in the font
    */
   private int charWidth(char ch) {
      if (ch == ' ') {
         return this.spaceWidth;
      }
      int glyphIdx;
      if ((glyphIdx = findGlyph(ch, 0, codes.length - 1)) < 0) {
         return 0;
      }
      return ch >= 19968 ? 14 : 7;
   }

   /**
    * Binary search for a character code in {@link #codes}.
    *
    * @param ch    code-point to find
    * @param lo    lower search bound (inclusive)
    * @param hi    upper search bound (inclusive)
    * @return index of the glyph, or -1 if not found
    */
   private static int findGlyph(char ch, int lo, int hi) {
      if (hi < lo) {
         return -1;
      }

      int mid = (lo + hi) / 2;
      if (codes[mid] == ch) {
         return mid;
      }

      return ch < codes[mid]
         ? findGlyph(ch, lo, mid - 1)
         : findGlyph(ch, mid + 1, hi);
   }

   // ------------------------------------------------------------------
   // Word-wrapping
   // ------------------------------------------------------------------

   /**
    * Splits {@code text} into lines that each fit within {@code maxWidth}
    * pixels when rendered with this font.
    *
    * <p>New-line characters ({@code '\n'}) force a line break and are converted
    * to spaces in the output lines. A line without a break point is cut where
    * it overflows.
    *
    * @param text     source string
    * @param maxWidth maximum line width in pixels
    * @return array of wrapped lines
    */
   final String[] wrap(String text, int maxWidth) {
      Vector lines = new Vector();
      int len = text.length();
      int lineStart = 0;
      int lineWidth = 0;
      int lastBreak = 0;
      int i = 0;

      while (true) {
         if (lineWidth >= maxWidth || i >= len) {
            if (lastBreak == lineStart || i >= len) {
               lastBreak = i;
            }

            lines.addElement(text.substring(lineStart, lastBreak).replace('\n', ' '));
            if (i >= len) {
               break;
            }

            lineStart = lastBreak;
            lineWidth = 0;
            i = lastBreak;
         }

         char ch = text.charAt(i);
         int charW = ch == '\n' ? maxWidth : charWidth(ch);

         if (ch == ' ' || ch == '\n') {
            lastBreak = i + 1;
         }

         lineWidth += charW;
         ++i;
      }

      String[] result = new String[lines.size()];
      for (int j = 0; j < lines.size(); ++j) {
         result[j] = (String) lines.elementAt(j);
      }
      return result;
   }
}
